package cn.melvono.vip.feng.ui.scorewall.adapter;

/**
 * 积分墙状态: scoreMode 为最近点击的分组 (0 安装, 1 签到, 2 再次体验)
 */
public class ScoreWallConfig {
	public static int scoreMode = 0;

	public static int isSignApp = 0;
}
