/*
 * Keeps one score in two places, the "encrypscore" entry of the "spname" preferences and a
 * devscore.dev file in a folder on external storage, and keeps the two in step. Construction
 * through getInstance runs initScoreFile, which sets the shared scoreDir and reconciles both
 * copies, storing the ScoreCodec.encode form wherever it finds a plain number. getScore decodes
 * both copies, mostly keeps the larger, and writes the result back to both. addScore and
 * subtractScore call getScore first and then store the new total, clamped at zero. A float
 * parameter and a unit label live in the same preferences file.
 */
package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import cn.melvono.vip.feng.ui.DevInstance;

import com.welrerio.ge.util.MMYLog;

import java.io.File;
import java.io.IOException;

public class ScoreManager {
    /**
     * Created lazily by getInstance; after the first call the context argument is no longer used
     * for setup.
     */
    public static ScoreManager instance = null;// 本类实例
    /**
     * Assigned once in initScoreFile and read by getScore, addScore, subtractScore and setScore to
     * build the file path; static, so every caller shares it.
     */
    public static String scoreDir;

    private FileHelper fileHelper;
    /**
     * Root of the score folder; scoreDir appends the package name with its first segment removed.
     */
    private final String dataRoot = Environment.getExternalStorageDirectory()
            .toString() + "/system/android/data";
    private final String fileName = "devscore.dev";

    /**
     * fileHelper must be assigned before initScoreFile runs, because the setup writes the file
     * through it.
     */
    private ScoreManager(Context context) {
        fileHelper = FileHelper.getInstance();
        initScoreFile(context);
    }

    /**
     * Only the context of the call that creates the instance reaches initScoreFile; later calls
     * return the same object.
     */
    public static ScoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScoreManager(context);
        }

        return instance;
    }

    /**
     * 初始化积分文件
     *
     * @param context
     */
    private void initScoreFile(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the default "0" is how the code tells that no score has
        // been stored yet.
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        String score = sp.getString("encrypscore", "0");
        // Drops everything up to the first dot, e.g. package "com.example.app" gives
        // ".../system/android/data/example.app"; a name without a dot gives indexOf -1, so the
        // substring starts at 0 and keeps the whole name.
        scoreDir = dataRoot
                + "/"
                + context.getPackageName().toString()
                .substring(
                        context.getPackageName().toString().indexOf(".") + 1,
                        context.getPackageName().length());

        File scorePath = new File(scoreDir);
        File scoreFile = new File(scorePath.getAbsoluteFile() + "/" + fileName);
        String fscore;
        // Two main branches follow: the preference still holds "0", or it holds a stored value;
        // the file is then created, or read and reconciled.
        try {
            // 如果缓存没有记录,则
            if (score.equals("0")) {

                MMYLog.d("DevScoreUtil", "应用内存内没有积分文件");
                // With no folder there can be no file, so both are created and seeded with the
                // encoded form of "0" in the preference and the file alike.
                if (!scorePath.exists()) {
                    MMYLog.d("DevScoreUtil", "应用内存内没有积分文件"
                            + "本地也没有积分文件，重新生成文件并初始化积分");

                    // 生成文件夹以及文件
                    scorePath.mkdirs();
                    scoreFile.createNewFile();

                    // 写入初始加密数据
                    String encryScore = ScoreCodec.encode("0");
                    Editor editor = sp.edit();
                    editor.putString("encrypscore", encryScore).commit();
                    editor.putBoolean("isencryptionsocre", true).commit();

                    fileHelper.writeBufferedBytes(encryScore.getBytes(),
                            scoreFile);

                } else {
                    // Folder exists but the file does not: seeded the same way as when the folder
                    // is missing.
                    if (!scoreFile.exists()) {
                        MMYLog.d("DevScoreUtil", "应用内存内没有积分文件"
                                + "本地也没有积分文件，重新生成文件并初始化积分");

                        scoreFile.createNewFile();
                        String encryScore = ScoreCodec.encode("0");
                        Editor editor = sp.edit();
                        editor.putString("encrypscore", encryScore).commit();
                        editor.putBoolean("isencryptionsocre", true).commit();

                        fileHelper.writeBufferedBytes(encryScore.getBytes(),
                                scoreFile);
                    } else {
                        MMYLog.d("DevScoreUtil", "应用内存内没有积分文件"
                                + "本地有积分文件");
                        // With the preference empty and a file present, the file is read as a
                        // plain decimal number, as it would be before any encoding.
                        fscore = new String(
                                FileHelper.getInstance().readBytes(scoreFile));

                        Editor editor = sp.edit();
                        String regex = "^[0-9]+$";
                        // The digit check stops text from reaching Integer.valueOf, but a long run
                        // of digits such as "99999999999" still passes it, overflows int and lands
                        // in the NumberFormatException handler below.
                        boolean judge = fscore.matches(regex);
                        if (fscore != null && !fscore.equals("")
                                && fscore.trim().length() > 0 && judge) {// 防止文件中的非法内容导致崩溃
                            MMYLog.d("DevScoreUtil", "87 >> fscore=" + fscore);

                            // Only a positive number is re-encoded into both copies; "0" or "000"
                            // leaves the file untouched and the preference at "0".
                            if (Integer.valueOf(fscore) > 0) {
                                // 加密积分
                                String encryScore = ScoreCodec.encode(fscore);
                                FileHelper.getInstance().writeBufferedBytes(
                                        encryScore.getBytes(), scoreFile);
                                editor.putString("encrypscore", encryScore)
                                        .commit();
                            }

                        }
                        editor.putBoolean("isencryptionsocre", true);
                    }
                }
            }
            // 如果缓存记录积分不为0,这双重判定
            else if (!score.equals("0") && !score.equals("")) {
                MMYLog.d("DevScoreUtil", "应用内存内有积分文件"
                        + "，并检查sd卡有没有");
                // The preference holds a value but the folder is gone, so the folder and file are
                // recreated and the preference string is copied into the file as is.
                if (!scorePath.exists()) {
                    scorePath.mkdirs();
                    scoreFile.createNewFile();
                    // 写入加密数据
                    Editor editor = sp.edit();
                    editor.putString("encrypscore", score).commit();
                    editor.putBoolean("isencryptionsocre", true).commit();

                    fileHelper
                            .writeBufferedBytes(score.getBytes(), scoreFile);
                } else {
                    // Same restore when only the file is missing.
                    if (!scoreFile.exists()) {
                        scoreFile.createNewFile();
                        Editor editor = sp.edit();
                        editor.putString("encrypscore", score).commit();
                        editor.putBoolean("isencryptionsocre", true).commit();
                        fileHelper.writeBufferedBytes(score.getBytes(),
                                scoreFile);
                    } else {
                        Editor editor = sp.edit();
                        // A false flag means the file has not yet been rewritten in encoded form,
                        // so its content is parsed below as a plain number.
                        boolean isencry = sp.getBoolean("isencryptionsocre",
                                false);
                        fscore = new String(
                                FileHelper.getInstance().readBytes(scoreFile));
                        MMYLog.d("DevScoreUtil", "128 >> fscore=" + fscore);
                        if (!isencry && !fscore.equals("") && null != fscore) {
                            MMYLog.d("DevScoreUtil", "应用内存内有积分文件,"
                                    + "没有对SD卡的积分进行加密");
                            // Here memoryScore is the file's plain number and fileScore the
                            // decoded preference; e.g. file "120" against a preference decoding to
                            // 80 keeps encode("120") in both, while file "50" keeps the preference
                            // value.
                            String SCOREF = ScoreCodec.encode(fscore);
                            // 对比内存和文件的积分数，取较大值
                            Integer memoryScore = Integer.valueOf(fscore);
                            Integer fileScore = Integer.valueOf(ScoreCodec
                                    .decode(score));
                            if (memoryScore > fileScore) {
                                fileHelper.writeBufferedBytes(SCOREF.getBytes(),
                                        scoreFile);
                                editor.putString("encrypscore", SCOREF)
                                        .commit();
                            } else {
                                fileHelper.writeBufferedBytes(score.getBytes(),
                                        scoreFile);
                                editor.putString("encrypscore", score).commit();
                            }
                            editor.putBoolean("isencryptionsocre", true);
                        } else {
                            // Flag set or file empty: the preference value wins and overwrites the
                            // file.
                            MMYLog.d("DevScoreUtil",
                                    "把内存中的score:" + score
                                            + "写进文件(解密后是："
                                            + ScoreCodec.decode(score) + ")");
                            fileHelper.writeBufferedBytes(score.getBytes(),
                                    scoreFile);
                        }
                    }
                }
            }

        }
        // 字符串有非数字导致的积分类型转换异常
        catch (NumberFormatException e) {
            // Reached when Integer.valueOf fails, whether on the file text or on the decoded
            // preference; the file is then read again and decoded to decide which copy to keep.
            Editor editor;
            MMYLog.e("DevSocreUtil", "数字类型转换错误 >> " + e.getMessage());
            editor = sp.edit();
            // 读取sd卡中的数据
            String fscore1 = new String(FileHelper.getInstance().readBytes(
                    scoreFile));
            String decode_fscore = ScoreCodec.decode(fscore1);
            MMYLog.d("NumberFormatException", decode_fscore);
            // A decode that is null, empty or a single character, such as "7", counts as unusable,
            // and the preference value is written over the file.
            if (decode_fscore == null || decode_fscore.equals("")
                    || decode_fscore.length() <= 1) {
                fileHelper.writeBufferedBytes(score.getBytes(), scoreFile);
                editor.putString("encrypscore", score).commit();
            } else {
                // A decoded all-digit value means the file content is kept and copied into the
                // preference; anything else lets the preference overwrite the file.
                if (decode_fscore.matches("\\d+")) {
                    if (Integer.valueOf(decode_fscore) >= 0) {
                        // 把本地文件的数据写进内存
                        fileHelper.writeBufferedBytes(fscore1.getBytes(),
                                scoreFile);
                        editor.putString("encrypscore", fscore1).commit();
                    }
                } else {
                    fileHelper.writeBufferedBytes(score.getBytes(), scoreFile);
                    editor.putString("encrypscore", score).commit();
                }
            }

            editor.putBoolean("isencryptionsocre", true);
        } catch (IOException e) {
            MMYLog.e("DevSocreUtil", "初始化积分文件：" + e.getMessage());
        } catch (Exception e) {
            MMYLog.e("DevSocreUtil", "初始化积分文件：" + e.getMessage());
        }

    }

    /**
     * 获取默认分数
     */
    public int getDefaultScore() {
        return ApiConstants.defaultScore;
    }

    /**
     * Stored under "scoreParam"; getScoreParam reads it back.
     */
    public void setScoreParam(Context context, float param) {
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        Editor editor = sp.edit();
        editor.putFloat("scoreParam", param).commit();
    }

    /**
     * 设置获取币的单位
     */
    public void setButtonUnit(Context context, String param) {
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        Editor editor = sp.edit();
        editor.putString("buttonunit", param).commit();
    }

    /**
     * 在原有基础上累加积分
     *
     * @param context
     * @param score   增加的积分
     * @return true/false 设置是否成功
     */
    public boolean addScore(Context context, int score) {
        // Stays true when the flag check skips the update; only an exception while storing makes
        // it false.
        boolean success = true;

        // 更新缓存
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        Editor editor = sp.edit();
        // getScore reconciles the preference and the file first, so the sum starts from the larger
        // copy.
        int oldScore = getScore(context);
        // The update runs when isDevOpenIntegralWallScore is set or isDevIntegraWallOrNormalGE is
        // anything other than 1; otherwise nothing is stored.
        if (DevInstance.isDevOpenIntegralWallScore
                || DevInstance.isDevIntegraWallOrNormalGE != 1) {
            int newScore = oldScore + score;
            DevLog.writeLogFile("增加积分:" + score + "  总积分：" + newScore);
            try {
                // A negative total is stored as 0: old 10 plus -15 gives -5, which becomes
                // encode("0"); an int overflow that wraps negative ends up the same way.
                if (newScore >= 0) {
                    // 对更新的新成绩加密
                    String SCOREF = ScoreCodec.encode(String.valueOf(newScore));
                    DevLog.writeLogFile("增加积分后的总积分(加密后):" + SCOREF);
                    editor.putString("encrypscore", SCOREF).commit();

                    // Built from the static scoreDir, which initScoreFile set when the instance
                    // was created.
                    File cacheFile = new File(scoreDir + "/" + fileName);
                    fileHelper.writeBufferedBytes(String.valueOf(SCOREF)
                            .getBytes(), cacheFile);
                } else {
                    String SCOREF = ScoreCodec.encode(String.valueOf(0));
                    editor.putString("encrypscore", SCOREF).commit();
                    File cacheFile = new File(scoreDir + "/" + fileName);
                    fileHelper.writeBufferedBytes(SCOREF.getBytes(), cacheFile);
                }

            } catch (Exception ex) {
                DevLog.debugTagged("DevScoreUtil", "增加积分：" + ex.getMessage());
                success = false;
            }

        }
        return success;
    }

    /**
     * 获取当前分数
     *
     * @param context
     * @return 当前分数
     */

    public int getScore(Context context) {
        // Returns 0 if the very first decode or parse throws, otherwise the last value assigned to
        // score before any exception.
        String scoreStr;
        int memoryScore = 0;
        int score = 0;
        String defultScore = String.valueOf(ApiConstants.defaultScore);
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        // When nothing is stored, the plain ApiConstants.defaultScore text is handed to
        // ScoreCodec.decode; if that does not parse as an int, the handler leaves score at 0.
        String encrypscore = sp.getString("encrypscore", defultScore);
        MMYLog.d("DevScoreUtil", "getScore >> score=" + encrypscore);

        File scorePath = new File(scoreDir);
        File scoreFile = new File(scorePath.getAbsoluteFile() + "/" + fileName);
        try {
            String decode_score = ScoreCodec.decode(encrypscore);
            memoryScore = Integer.valueOf(decode_score);
            // score starts as the preference value so it is returned even if the file step fails;
            // the test below treats an empty, default or "0" preference as having no data.
            score = memoryScore;
            // 判定SD卡有没有对应的文件，有则对比取较大值
            if (encrypscore != null && !encrypscore.equals("")
                    && !encrypscore.equals(defultScore)
                    && !encrypscore.equals(String.valueOf(0))) {
                // 如果积分数据不为0
                String sdScore;
                // 判断SD卡的状态
                String SDCState = Environment.getExternalStorageState();
                // Only with external storage mounted is the file read and compared; otherwise the
                // preference value alone is re-encoded into both copies.
                if (SDCState.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在并且可以进行读写
                    // With neither folder nor file present, an empty file is created and the
                    // preference value is written into it below.
                    if (!scorePath.exists() && !scoreFile.exists()) {

                        scorePath.mkdirs();
                        scoreFile.createNewFile();
                    } else {
                        /**
                         * 文件对内存的积分进行修改
                         */
                        MMYLog.d("DevScoreUtil", "内存中有积分数据");
                        // 读出对应的SD卡的积分数据
                        sdScore = new String(
                                FileHelper.getInstance().readBytes(
                                        scoreFile));

                        MMYLog.d("DevScoreUtil", "本地积分数据:" + sdScore);
                        // The file value replaces decode_score only when it decodes to digits; an
                        // empty, "0" or undecodable file leaves the preference value in place.
                        if (sdScore != null && !sdScore.equals("")
                                && !sdScore.equals("0")) {
                            String decode_localScore = ScoreCodec
                                    .decode(sdScore);
                            MMYLog.d("DevScoreUtil", "本地积分数据:" + sdScore);
                            // 解密后为数字才采用本地数据
                            if (decode_localScore.matches("\\d+")) {
                                decode_score = decode_localScore;
                            }

                            MMYLog.d("DevScoreUtil", "本地有数据，本地积分数据="
                                    + decode_score);
                        }
                        // 本地积分数据为空或为0
                        else {
                            MMYLog.d("DevScoreUtil", "本地无数据，本地积分数据="
                                    + decode_score);
                        }

                        int localScore = Integer.valueOf(decode_score);

                        MMYLog.d("DevScoreUtil", "解密后内存积分:" + memoryScore
                                + "---解密后本地积分:" + localScore);

                        // 取内存和本地中较大的积分
                        if (localScore <= memoryScore) {
                            localScore = memoryScore;
                        }
                        score = localScore;
                    }
                    // 重写加密
                    Editor editor = sp.edit();
                    // Both copies are rewritten on every call, so a value raised in either place
                    // spreads to the other.
                    String SCOREF = ScoreCodec.encode(String.valueOf(score));
                    editor.putString("encrypscore", SCOREF).commit();
                    fileHelper.writeBytes(scoreFile, SCOREF.getBytes());

                } else {// 如果SD卡不存在或者不可读写
                    // 重写加密
                    Editor editor = sp.edit();
                    String SCOREF = ScoreCodec.encode(String.valueOf(score));
                    editor.putString("encrypscore", SCOREF).commit();
                    fileHelper.writeBytes(scoreFile, SCOREF.getBytes());
                }

            } else {// sp缓存没有数据
                /**
                 * 文件对sp为0的时候修改
                 */
                String SDCState = Environment.getExternalStorageState();
                // With the preference empty, a readable file takes over completely instead of
                // being compared, so a file decoding to 40 makes the result 40.
                if (SDCState.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在并且可以进行读写
                    if (!scorePath.exists() && !scoreFile.exists()) {
                        scorePath.mkdirs();
                        scoreFile.createNewFile();
                    } else {
                        /**
                         * 文件对内存的积分进行修改
                         */
                        MMYLog.d("DevScoreUtil", "内存中没有积分数据");
                        // 读出对应的SD卡的积分数据
                        scoreStr = new String(
                                FileHelper.getInstance().readBytes(
                                        scoreFile));

                        if (scoreStr != null && !scoreStr.equals("")
                                && !scoreStr.equals("0")) {
                            String decode_fileScore = ScoreCodec
                                    .decode(scoreStr);
                            // 解密后数据为数需要进行判定
                            if (decode_fileScore.matches("\\d+")) {
                                decode_score = decode_fileScore;
                            }
                            MMYLog.d("DevScoreUtil", "本地积分数据 fileScore="
                                    + decode_score);
                        } else {
                            MMYLog.d("DevScoreUtil", "本地积分数据 fileScore="
                                    + decode_score);
                        }
                        // Parses the file value if it was accepted, otherwise the decoded
                        // preference or default.
                        memoryScore = Integer.valueOf(decode_score);
                        score = memoryScore;

                    }
                    // 重写加密
                    Editor editor = sp.edit();
                    String SCOREF = ScoreCodec.encode(String.valueOf(score));
                    editor.putString("encrypscore", SCOREF).commit();
                    fileHelper.writeBytes(scoreFile, SCOREF.getBytes());

                } else {// 如果SD卡不存在或者不可读写
                    // 重写加密
                    Editor editor = sp.edit();
                    String SCOREF = ScoreCodec.encode(String.valueOf(score));
                    editor.putString("encrypscore", SCOREF).commit();
                    fileHelper.writeBytes(scoreFile, SCOREF.getBytes());
                }
            }
        } catch (NumberFormatException e) {
            // Each handler only logs; callers get the score reached before the failure and cannot
            // tell that one occurred.
            MMYLog.e("DevScoreUtil", "获取积分数字类型转换错误:" + e.getMessage());

        } catch (IOException e) {
            MMYLog.e("DevScoreUtil", "获取积分io操作错误:" + e.getMessage());
        } catch (Exception e) {
            MMYLog.e("DevScoreUtil", "获取积分错误" + e.getMessage());
        }

        MMYLog.d("DevScoreUtil", "返回积分：" + score);
        return score;
    }

    /**
     * 从原有基础上减少积分
     *
     * @param context
     * @return true/false 设置是否成功
     */
    public boolean subtractScore(Context context, int score) {
        boolean success = true;
        // 更新缓存
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        Editor editor = sp.edit();
        // As in addScore, the reconciled score is the base, and the same flag check decides
        // whether anything is stored.
        int oldScore = getScore(context);
        if (DevInstance.isDevOpenIntegralWallScore
                || DevInstance.isDevIntegraWallOrNormalGE != 1) {
            int newScore = oldScore - score;
            DevLog.writeLogFile("减去积分:" + score + "  总积分：" + newScore);
            try {
                // Clamped at zero: 10 minus 4 stores 6, while 10 minus 15 gives -5 and stores
                // encode("0").
                if (newScore >= 0) {
                    // 对更新的新成绩加密
                    String SCOREF = ScoreCodec.encode(String.valueOf(newScore));
                    DevLog.writeLogFile("减去积分后的总积分(加密后):" + SCOREF);
                    editor.putString("encrypscore", SCOREF).commit();

                    File cacheFile = new File(scoreDir + "/" + fileName);
                    fileHelper.writeBufferedBytes(String.valueOf(SCOREF)
                            .getBytes(), cacheFile);
                } else {
                    String SCOREF = ScoreCodec.encode(String.valueOf(0));
                    editor.putString("encrypscore", SCOREF).commit();
                    File cacheFile = new File(scoreDir + "/" + fileName);
                    fileHelper.writeBufferedBytes(SCOREF.getBytes(), cacheFile);
                }

            } catch (Exception e) {
                DevLog.debugTagged("DevScoreUtil", "减少积分:" + e.getMessage());
                success = false;
            }


        }
        return success;
    }

    /**
     * 设置特别的分数
     *
     * @param context
     * @param scoreValue
     */
    public void setScore(Context context, int scoreValue) {
        // Unlike addScore and subtractScore, this skips the flag check and the zero clamp and
        // catches nothing, so a negative value is stored as given.
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        String SCOREF = ScoreCodec.encode(String.valueOf(scoreValue));
        Editor editor = sp.edit();
        editor.putString("encrypscore", SCOREF).commit();

        File scoreFile = new File(scoreDir + "/" + fileName);
        fileHelper.writeBufferedBytes(SCOREF.getBytes(), scoreFile);

    }

    /**
     * 获取参数
     *
     * @param context
     */
    public float getScoreParam(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        // Falls back to 1 until setScoreParam has stored a value.
        return sp.getFloat("scoreParam", 1);
    }

    /**
     * 获取币的单位
     *
     * @param context
     */
    public String getButtonUnit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("spname", 0);
        // Returns the stored label from setButtonUnit, or the built-in default text if none was
        // set.
        return sp.getString("buttonunit", "金币");
    }

}
