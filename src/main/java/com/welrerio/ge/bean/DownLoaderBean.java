package com.welrerio.ge.bean;

/** 下载空间：一次容纳一个下载元素 */
public class DownLoaderBean {
	private final int id;
	private DownBean downBean;
	private volatile boolean cancelDown;
	private volatile boolean running;
	private int requestDownNum;

	public DownLoaderBean(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public DownBean getDownBean() {
		return downBean;
	}

	public void setDownBean(DownBean downBean) {
		this.downBean = downBean;
	}

	public boolean isCancelDown() {
		return cancelDown;
	}

	public void setCancelDown(boolean cancelDown) {
		this.cancelDown = cancelDown;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setRequestDownNum(int requestDownNum) {
		this.requestDownNum = requestDownNum;
	}
}
