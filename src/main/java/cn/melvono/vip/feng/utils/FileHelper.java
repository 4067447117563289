package cn.melvono.vip.feng.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            DevLog.error("FileHelper", e.toString());
            return new byte[0];
        }
    }

    public boolean writeBytes(File file, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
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
        FileOutputStream out = new FileOutputStream(file, true);
        try {
            out.write(text.getBytes());
        } finally {
            out.close();
        }
    }

    public File ensureFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }
}
