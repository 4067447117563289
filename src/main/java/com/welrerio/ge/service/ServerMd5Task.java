package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownBean;

/** 在后台向 md5 服务请求文件的 md5 */
final class ServerMd5Task implements Runnable {
	private final DownloadTask task;
	private final DownBean bean;
	private final String url;

	ServerMd5Task(DownloadTask task, DownBean bean, String url) {
		this.task = task;
		this.bean = bean;
		this.url = url;
	}

	/**
	 * Runs fetchMd5For on whichever thread executes this, keeping the md5 request off the caller's
	 * thread.
	 */
	@Override
	public void run() {
		DownloadTask.fetchMd5For(task, bean, url);
	}
}
