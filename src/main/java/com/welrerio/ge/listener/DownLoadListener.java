package com.welrerio.ge.listener;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

import java.util.Queue;

/** 下载服务的事件回调 */
public interface DownLoadListener {
	/** handle 1: 加入下载队列, 2: 分配到下载空间 downSpaceIndex */
	void onDownQueueChange(Queue queue, int downSpaceIndex, DownBean downBean, int handle);

	/** handle 1: 正在下载, 2: 已在下载队列中 */
	void onDownRefused(Queue queue, DownBean downBean, int handle);

	void onDownStart(Queue queue, DownLoaderBean downLoaderBean);

	void onDownProgressChange(DownBean downBean, int speed, int progress, int count);

	void onVerifyMd5(DownBean downBean);

	void onDownVerificationEggs(DownLoaderBean downLoaderBean);

	void onDownFinish(DownBean downBean);

	void onDownError(DownBean downBean, int error);

	void onDownCancel(DownLoaderBean downLoaderBean, int downSpaceIndex);
}
