package cn.melvono.vip.feng.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 广告项 (mini / interactive), 点击后由AdMessageTask按链接类型处理
 */
public class AdItem {
	int appId;
	int urlType;
	int signType;
	int signMark;
	int signStatus;
	String url;
	String appName;
	String recommend;
	String packageName;
	String score;
	String signId;
	String signMess;
	Bitmap icon;
	/**
	 * Nothing in this class sets isRunning back to false, so once it is true, click() starts no
	 * further AdMessageTask for this item.
	 */
	boolean isRunning = false;
	String nullMarker = "Null";

	public AdItem(int appId, int urlType, String url, String appName, String recommend, Bitmap icon,
			String packageName, String score, int signType, int signMark, String signId, String signMess, int signStatus) {
		this.appId = appId;
		this.urlType = urlType;
		this.url = url;
		this.appName = appName;
		this.recommend = recommend;
		this.icon = icon;
		this.packageName = packageName;
		this.score = score;
		this.signType = signType;
		this.signMark = signMark;
		this.signId = signId;
		this.signMess = signMess;
		this.signStatus = signStatus;
	}

	/** 点击: 同一项处理中时不重复 */
	public void click(Context context) {
		if (!isRunning) {
			isRunning = true;
			new AdMessageTask(this, context).execute();
		}
	}

	/**
	 * Log text only. Fields are joined as they stand, so a null title, package or url prints as
	 * "null".
	 */
	public String describe() {
		return "appid=" + appId + " linktype=" + urlType + " title=" + appName + " package=" + packageName + " url=" + url;
	}
}
