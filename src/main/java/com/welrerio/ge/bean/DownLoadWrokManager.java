package com.welrerio.ge.bean;

import com.welrerio.ge.util.FileDownloadThread;

/** 一个下载线程的管理记录 */
public class DownLoadWrokManager {
	private final int id;
	private int errorNumber;
	private int downTimes;
	private long oldPosition;
	private long curPosition;
	private FileDownloadThread downThread;

	public DownLoadWrokManager(int id, int errorNumber, FileDownloadThread downThread) {
		this.id = id;
		this.errorNumber = errorNumber;
		this.downThread = downThread;
	}

	public FileDownloadThread getDownThread() {
		return downThread;
	}

	public void setDownThread(FileDownloadThread downThread) {
		this.downThread = downThread;
	}

	public int getErrorNumber() {
		return errorNumber;
	}

	public void setErrorNumber(int errorNumber) {
		this.errorNumber = errorNumber;
	}

	public int getDownTimes() {
		return downTimes;
	}

	public void setDownTimes(int downTimes) {
		this.downTimes = downTimes;
	}

	public long getOldPosition() {
		return oldPosition;
	}

	public void setOldPosition(long oldPosition) {
		this.oldPosition = oldPosition;
	}

	public long getCurPosition() {
		return curPosition;
	}

	public void setCurPosition(long curPosition) {
		this.curPosition = curPosition;
	}
}
