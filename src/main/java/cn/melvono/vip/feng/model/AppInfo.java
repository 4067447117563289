/*
 * Holds the display and sign data of one ad offer: app id, name, icon bitmap, description, urls,
 * package name, status and sign fields. The constructor fills every field except signInterval and
 * selected. After construction, only status, icon, enabled, signMark and signInterval can be
 * changed through setters.
 */
package cn.melvono.vip.feng.model;

import android.graphics.Bitmap;

public class AppInfo {
	
	private boolean enabled = false;
	
	private String downloadUrl = null;
	
	private Bitmap icon = null;
	
	private String url = null;
	
	private String appName = null;
	
	private String recommend = null;
	
	private String sendType = null;
	
	private String buttonUnit = null;
	
	private String packageName = null;
	
	private String egg = null;
	
	/**
	 * The constructor overwrites status, signMark and signStatus, so among these -1 defaults only
	 * signInterval keeps -1 until setSignInterval is called.
	 */
	private int status = -1;
	
	private int signMark = -1;
	
	private String signId = null;
	
	private String signMess = null;
	
	private String signDay = null;
	
	private int signStatus = -1;
	
	private int signInterval = -1;
	
	private boolean selected = false;
	
	private int appId;
	
	/**
	 * Argument order differs from field order: egg comes before packageName, signMess before
	 * signMark, and signDay before signStatus. Positional calls must follow this signature.
	 */
	public AppInfo(boolean enabled, int appId, String downloadUrl, Bitmap icon,
			String appName, String recommend, String sendType, String buttonUnit, String egg, String packageName,
			String url, int status, String signMess, int signMark,
			String signId, String signDay, int signStatus) {
		
		super();
		this.enabled = enabled;
		this.appId = appId;
		this.downloadUrl = downloadUrl;
		this.icon = icon;
		this.appName = appName;
		this.recommend = recommend;
		this.sendType = sendType;
		this.buttonUnit = buttonUnit;
		this.egg = egg;
		this.packageName = packageName;
		this.url = url;
		this.status = status;
		this.signMess = signMess;
		this.signMark = signMark;
		this.signId = signId;
		this.signStatus = signStatus;
		this.signDay = signDay;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public int getAppId() {
		return appId;
	}

	public void setSignMark(int signMark) {
		this.signMark = signMark;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * This is the only way to set signInterval, since the constructor does not take it.
	 */
	public void setSignInterval(int signInterval) {
		this.signInterval = signInterval;
	}
	
	public Bitmap getIcon() {
		return icon;
	}

	public String getAppName() {
		return appName;
	}

	public String getRecommend() {
		return recommend;
	}
	
	public String getSendType() {
		return sendType;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getUrl() {
		return url;
	}

	public String getEgg() {
		return egg;
	}
	
	public int getStatus() {
		return status;
	}

	public String getSignMess() {
		return signMess;
	}

	public int getSignMark() {
		return signMark;
	}

	public String getSignId() {
		return signId;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public int getSignInterval() {
		return signInterval;
	}
	
	
}
