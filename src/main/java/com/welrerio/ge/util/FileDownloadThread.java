package com.welrerio.ge.util;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.service.DownService;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载文件的一段 [startPosition, endPosition]，写入 file 的相应位置，并记录已写到的位置 */
public class FileDownloadThread implements Runnable {
	private final DownService service;
	private final DownBean bean;
	private final boolean rangeSupported;
	private final int thread_id;
	private final URL url;
	private final File file;
	private final long endPosition;
	/**
	 * Only stored and returned here; run() never uses it.
	 */
	private final long writePosition;
	private volatile long curPosition;
	/** 线程已停止 */
	private volatile boolean finished;
	/** 分配的数据已下载完 */
	private volatile boolean finishedWork;
	private volatile boolean cancle;

	public FileDownloadThread(DownService service, DownBean bean, boolean rangeSupported, int threadId, URL url,
			File file, long startPosition, long endPosition, long writePosition) {
		this.service = service;
		this.bean = bean;
		this.rangeSupported = rangeSupported;
		this.thread_id = threadId;
		this.url = url;
		this.file = file;
		// Without range support the server sends the whole file from byte 0, so writing also
		// starts at 0 whatever startPosition is.
		this.curPosition = rangeSupported ? startPosition : 0;
		this.endPosition = endPosition;
		this.writePosition = writePosition;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile out = null;
		try {
			conn = NetWorkUtil.getNetWorkConnect(url.toString());
			if (rangeSupported) {
				// The range end is inclusive: "bytes=0-1023" asks for 1024 bytes. Starting at
				// curPosition lets a thread continue where it stopped.
				conn.setRequestProperty("Range", "bytes=" + curPosition + "-" + endPosition);
			}
			InputStream in = conn.getInputStream();
			out = new RandomAccessFile(file, "rw");
			// Each thread seeks to its own offset, so several threads can fill separate parts of
			// one file.
			out.seek(curPosition);
			byte[] buf = new byte[8192];
			int len;
			// cancle is checked before each read, so a cancel takes effect after at most one more
			// 8 KB chunk.
			while (!cancle && (len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				curPosition += len;
				// The position is saved after every chunk, so a restart resumes from the last byte
				// actually written.
				service.downPositonDB.updatePosition(bean.getId(), bean.getDataType(), thread_id, curPosition);
			}
			// Done when past the inclusive end (start 0, end 1023: curPosition 1024 > 1023) or
			// when the whole file size has been reached. A cancel always leaves this false. An
			// exception skips this line and keeps the previous value.
			finishedWork = !cancle && (curPosition > endPosition || curPosition >= bean.getSize());
		} catch (Exception e) {
			service.L(thread_id + " 号线程下载异常: " + e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				service.L(e);
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Set in finally, so it becomes true after success, error or cancel alike.
			finished = true;
		}
	}

	public long getCurPosition() {
		return curPosition;
	}

	public long getEndPosition() {
		return endPosition;
	}

	public long getWritePosition() {
		return writePosition;
	}

	public int getThread_id() {
		return thread_id;
	}

	public URL getUrl() {
		return url;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isFinishedWork() {
		return finishedWork;
	}

	public void setFinishedWork(boolean finishedWork) {
		this.finishedWork = finishedWork;
	}

	public void setCancle(boolean cancle) {
		this.cancle = cancle;
	}
}
