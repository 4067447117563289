/*
 * Mutable record of one APK download, shared by DownloadService and DownloadTask.
 */
package com.privonor.appoffer;

public class DownloadHolder {
	public long id; // id=time.current
	public String appId;
	public String name;
	public String url;
	public int adType; // 广告位类型
	public int progress = 0;
	public boolean isCancel = false;
}
