package com.welrerio.ge.service;

import com.welrerio.ge.bean.DownLoaderBean;

import java.util.Timer;
import java.util.TimerTask;

/** 请求下载地址超时：下载尚未开始时标记为超时 */
final class RequestTimeoutTask extends TimerTask {
	private final DownloadTask task;
	private final DownLoaderBean bean;
	private final Timer timer;

	RequestTimeoutTask(DownloadTask task, DownLoaderBean bean, Timer timer) {
		this.task = task;
		this.bean = bean;
		this.timer = timer;
	}

	@Override
	public void run() {
		if (!bean.isRunning()) {
			DownloadTask.updateTimeOutOf(task, true);
		}
		timer.cancel();
	}
}
