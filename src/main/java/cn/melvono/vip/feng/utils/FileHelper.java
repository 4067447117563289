package cn.melvono.vip.feng.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FileHelper {
    private static FileHelper instance = null;

    public static FileHelper getInstance() {
        if (instance == null) {
            instance = new FileHelper();
        }
        return instance;
    }

    /** 读不到时返回空内容 */
    public byte[] readBytes(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            DevLog.error("FileHelper", e.toString());
            return new byte[0];
        }
    }

    public boolean writeBytes(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            DevLog.error("FileHelper", e.toString());
            return false;
        }
    }

    public void writeBufferedBytes(byte[] data, File file) {
        writeBytes(file, data);
    }

    /** 追加文本 */
    public void writeText(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes());
        }
    }

    public File ensureFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
