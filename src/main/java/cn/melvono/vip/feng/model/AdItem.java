package cn.melvono.vip.feng.model;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 广告项 (mini / interactive), 点击后由AdMessageTask按链接类型处理
 */
public class AdItem {
	int appId;
	int urlType;
	int size;
	int version;
	int tags;
	String url;
	String appName;
	String packageName;
	String description;
	String score;
	String shortDesc;
	String longDesc;
	Bitmap iconUrl;
	boolean isRunning = false;
	String adId = "Null";

	public AdItem(int appId, int urlType, String url, String appName, String packageName, Bitmap iconUrl,
			String description, String score, int size, int version, String shortDesc, String longDesc, int tags) {
		this.appId = appId;
		this.urlType = urlType;
		this.url = url;
		this.appName = appName;
		this.packageName = packageName;
		this.iconUrl = iconUrl;
		this.description = description;
		this.score = score;
		this.size = size;
		this.version = version;
		this.shortDesc = shortDesc;
		this.longDesc = longDesc;
		this.tags = tags;
	}

	/** 点击: 同一项处理中时不重复 */
	public void click(Context context) {
		if (!isRunning) {
			isRunning = true;
			new AdMessageTask(this, context).execute();
		}
	}

	public String describe() {
		return "appid=" + appId + " linktype=" + urlType + " title=" + appName + " package=" + packageName + " url=" + url;
	}
}
