package cn.melvono.vip.feng.utils;

/**
 * 设备标识
 */
public class ScoreConfig {
    public static String imei = null;
    public static String wifiMac = null;
}
