package com.welrerio.ge.util;

public class ComputationalUtil {
	/** 字节/秒 转为可读的速度 */
	public static String getDownloadSpeed(int speed) {
		if (speed >= 1024 * 1024) {
			return String.format("%.2fMB/s", speed / 1048576f);
		}
		if (speed >= 1024) {
			return String.format("%.1fKB/s", speed / 1024f);
		}
		return speed + "B/s";
	}
}
