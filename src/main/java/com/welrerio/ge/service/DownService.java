package com.welrerio.ge.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.listener.DownLoadListener;
import com.welrerio.ge.listener.DownStateListener;
import com.welrerio.ge.util.DownPositionDB;
import com.welrerio.ge.util.MMYLog;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/** 下载服务：下载队列与几个下载空间，每个空间由一个 DownloadTask 下载 */
public class DownService extends Service {
	/** 下载地址库：apk、apke、金蛋、mpk 资源站与跳转下载站 */
	public static String[] locallApkHost = System.getProperty("ge.apk.hosts", "http://apk.download.example,http://apk2.download.example").split(",");
	public static String[] locallApkeHost = System.getProperty("ge.apke.hosts", "http://apke.download.example").split(",");
	public static String[] locallEggHost = System.getProperty("ge.egg.hosts", "http://apkegg.download.example").split(",");
	public static String[] locallMpkHost = System.getProperty("ge.mpk.hosts", "http://mpk.download.example").split(",");
	public static String[] loacallDownHost = System.getProperty("ge.down.hosts", "http://down.download.example").split(",");

	public String Channel;
	public DownLoadListener listener;
	public DownStateListener ds_listener;
	public DownPositionDB downPositonDB;
	public final ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

	private final DownLoaderBean[] downSpaces = { new DownLoaderBean(0), new DownLoaderBean(1), new DownLoaderBean(2) };
	private final Queue<DownBean> queue = new LinkedList<DownBean>();
	private final DownServiceBinder binder = new DownServiceBinder();

	public class DownServiceBinder extends Binder {
		public DownService getDownService() {
			return DownService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downPositonDB = new DownPositionDB(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void setOnDownListener(DownLoadListener listener) {
		this.listener = listener;
	}

	/** 加入下载队列；正在下载或已在队列中的拒绝 */
	public synchronized void down(DownBean bean) {
		for (DownLoaderBean space : downSpaces) {
			if (space.getDownBean() != null && space.getDownBean().getId().equals(bean.getId())) {
				if (listener != null) {
					listener.onDownRefused(queue, bean, 1);
				}
				return;
			}
		}
		for (DownBean queued : queue) {
			if (queued.getId().equals(bean.getId())) {
				if (listener != null) {
					listener.onDownRefused(queue, bean, 2);
				}
				return;
			}
		}
		queue.add(bean);
		if (listener != null) {
			listener.onDownQueueChange(queue, -1, bean, 1);
		}
		assignSpaces();
	}

	/** 把队列中的元素分配到空闲的下载空间 */
	private synchronized void assignSpaces() {
		for (final DownLoaderBean space : downSpaces) {
			if (space.getDownBean() != null || queue.isEmpty()) {
				continue;
			}
			DownBean bean = queue.poll();
			space.setDownBean(bean);
			space.setCancelDown(false);
			if (listener != null) {
				listener.onDownQueueChange(queue, space.getId(), bean, 2);
				listener.onDownStart(queue, space);
			}
			final DownloadTask task = new DownloadTask(this, space);
			threadPoolExecutor.execute(new Runnable() {
				public void run() {
					task.run();
					space.setDownBean(null);
					assignSpaces();
				}
			});
		}
	}

	/** 取消所有下载 */
	public synchronized void cancelAll() {
		queue.clear();
		for (DownLoaderBean space : downSpaces) {
			if (space.getDownBean() != null) {
				space.setCancelDown(true);
			}
		}
	}

	/** 下载时的地址后缀是否是可下载的 (.apk/.mpk) */
	public boolean downUrlFilter(String path) {
		return path != null && (path.endsWith(".apk") || path.endsWith(".mpk"));
	}

	public void L(Object msg) {
		MMYLog.d("DownService", String.valueOf(msg));
	}

	@Override
	public void onDestroy() {
		cancelAll();
		super.onDestroy();
	}
}
