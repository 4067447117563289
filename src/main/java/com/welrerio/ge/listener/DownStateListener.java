package com.welrerio.ge.listener;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;

/** 下载过程各阶段的统计回调 (DownService.ds_listener) */
public interface DownStateListener {
	void onAppDownFirst(DownLoaderBean bean);
	void onIntoDownloadMethod(DownLoaderBean bean);
	void onRequestDownStart(DownLoaderBean bean);
	void onRequestDownSuccess(DownLoaderBean bean);
	void onRequestDownTimeOut(DownLoaderBean bean);
	void onRequestDownError(DownBean bean);
	void onRequestStandbyDownStart(DownLoaderBean bean);
	void onRequestStandbyDownSuccess(DownLoaderBean bean);
	void onRequestStandbyDownError(DownBean bean);
	void onRequestContinueDownStart(DownLoaderBean bean);
	void onRequestContinueDownSuccess(DownLoaderBean bean);
	void onRequestContinueDownError(DownBean bean);
	void onRequestSourceStation(DownLoaderBean bean);
	void onResetDown(DownLoaderBean bean);
	void onDownFinish(DownLoaderBean bean);
	void onDownFinishVerifySuccess(DownLoaderBean bean);
	void onDownCancle(DownLoaderBean bean);
}
