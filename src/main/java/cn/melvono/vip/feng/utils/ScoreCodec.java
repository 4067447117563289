package cn.melvono.vip.feng.utils;

import android.util.Base64;

/**
 * 积分的可逆编码: 倒序后Base64; 无法解码时返回空串
 */
public class ScoreCodec {
    public static String encode(String text) {
        return Base64.encodeToString(new StringBuilder(text).reverse().toString().getBytes(), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        try {
            return new StringBuilder(new String(Base64.decode(text, Base64.DEFAULT))).reverse().toString();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
