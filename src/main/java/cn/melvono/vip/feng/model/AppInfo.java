package cn.melvono.vip.feng.model;

import android.graphics.Bitmap;

public class AppInfo {
	
	private boolean enabled = false;
	
	private String name = null;
	
	private Bitmap icon = null;
	
	private String url = null;
	
	private String appName = null;
	
	private String packageName = null;
	
	private String summary = null;
	
	private String extra = null;
	
	private String downloadUrl = null;
	
	private String signId = null;
	
	private int status = -1;
	
	private int signMark = -1;
	
	private String title = null;
	
	private String description = null;
	
	private String tag = null;
	
	private int rank = -1;
	
	private int count = -1;
	
	private boolean selected = false;
	
	private int type;
	
	public AppInfo(boolean enabled, int type, String name, Bitmap icon,
			String appName, String packageName, String summary, String extra, String signId, String downloadUrl,
			String url, int status, String description, int signMark,
			String title, String tag, int rank) {
		
		super();
		this.enabled = enabled;
		this.type = type;
		this.name = name;
		this.icon = icon;
		this.appName = appName;
		this.packageName = packageName;
		this.summary = summary;
		this.extra = extra;
		this.signId = signId;
		this.downloadUrl = downloadUrl;
		this.url = url;
		this.status = status;
		this.description = description;
		this.signMark = signMark;
		this.title = title;
		this.rank = rank;
		this.tag = tag;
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
	
	public int getType() {
		return type;
	}

	public void setSignMark(int signMark) {
		this.signMark = signMark;
	}
	
	public String getName() {
		return name;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public Bitmap getIcon() {
		return icon;
	}

	public String getAppName() {
		return appName;
	}

	public String getPackageName() {
		return packageName;
	}
	
	public String getSummary() {
		return summary;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getSignId() {
		return signId;
	}
	
	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public int getSignMark() {
		return signMark;
	}

	public String getTitle() {
		return title;
	}

	public int getRank() {
		return rank;
	}

	public int getCount() {
		return count;
	}
	
	
}
