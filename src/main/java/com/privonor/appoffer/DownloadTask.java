/*
 * Downloads one APK in the background with a progress notification, then hands the file to the
 * system installer. onPreExecute posts an ongoing notification keyed by the holder id.
 * doInBackground reuses a cached file whose package name matches, or streams the response through
 * ProgressResponseHandler, whose progress calls drive onProgressUpdate. onPostExecute always
 * clears the notification and the service's in-progress entry. It starts activation monitoring and
 * opens the installer only when isCancel is still false.
 */
package com.privonor.appoffer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.privonor.appoffer.http.HttpClient4Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends AsyncTask<String, Integer, String> {
	/**
	 * The owning service serves as the Context and receives the removeDownload and
	 * startMonitorActive callbacks.
	 */
	private DownloadService mContext;
	private DownloadHolder mDownloadHolder;
	private NotificationManager mNotificationManager;
	private Notification notification;

	public DownloadTask(DownloadService context, DownloadHolder downloadHolder) {
		this.mContext = context;
		this.mDownloadHolder = downloadHolder;
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		setUpNotification(mDownloadHolder);
	}

	@Override
	protected String doInBackground(String... params) {
		if (mDownloadHolder == null) {
			return null;
		}
		String downloadUrl = mDownloadHolder.url;
		File file = AppManagerService.getDownloadFile(downloadUrl);
		// A leftover file is reused only if its archive declares the expected package; otherwise
		// it is deleted and fetched again.
		if (file.exists()) {
			if (validatePack(mDownloadHolder.appId, downloadUrl)) {
				return file.getAbsolutePath();
			} else {
				file.delete();
			}
		}
		try {
			HttpGet httpGet = new HttpGet(downloadUrl);
			ProgressResponseHandler responseHandler = new ProgressResponseHandler(
					httpGet, file);
			// The handler returns the written file, or null when the entity has no stream;
			// exceptions go to the catch below.
			file = HttpClient4Util.createDefault().execute(httpGet, responseHandler);
		} catch (Exception e) {
			mDownloadHolder.isCancel = true;
			e.printStackTrace();
		} finally {
			// Removes the partial file after a failure so the cache check above does not find it
			// on the next attempt.
			if (mDownloadHolder.isCancel && file != null) {
				file.delete();
			}
		}
		// Covers a null from the handler and a file that writeToFile deleted after a read error or
		// a size mismatch.
		if (file == null || !file.exists()) {
			mDownloadHolder.isCancel = true;
			return null;
		}
		return file.getAbsolutePath();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		int progress = values[0];
		// Values below 100 update the custom progress view, for example 57 shows "57%". Exactly
		// 100 replaces it with a plain auto-cancel completion notice.
		if (progress < 100) {
			RemoteViews contentViews = notification.contentView;
			contentViews.setTextViewText(R.id.rate, progress + "%");
			contentViews.setProgressBar(R.id.progress, 100, progress, false);
			// Casting the long id to int truncates it, but every call here uses the same cast, so
			// all of them address one notification.
			mNotificationManager.notify((int) mDownloadHolder.id, notification);
		} else if (progress == 100) {
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.contentView = null;
			PackageManager pm = mContext.getPackageManager();
			Intent contentIntent = pm.getLaunchIntentForPackage(mContext
					.getPackageName());
			PendingIntent pi = PendingIntent.getActivity(mContext, 0,
					contentIntent, 0);

			notification.setLatestEventInfo(mContext, "下载完成",
					mDownloadHolder.name + "已下载完成", pi);
			mNotificationManager.notify((int) mDownloadHolder.id, notification);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Runs for every outcome, so the completion notice posted at 100 is removed here too.
		mNotificationManager.cancel((int) mDownloadHolder.id);
		// Freeing the entry first lets a later startDownload for this app run again, whether or
		// not the install happens.
		mContext.removeDownload(mDownloadHolder.appId);

		if (!mDownloadHolder.isCancel) {
			// Monitoring starts before the installer opens, so alarm ticks already run while the
			// user installs.
			mContext.startMonitorActive(mDownloadHolder.appId, mDownloadHolder.url, mDownloadHolder.adType);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(result)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	public void setUpNotification(DownloadHolder downloadHolder) {
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = downloadHolder.name + "开始下载";
		long when = System.currentTimeMillis();
		notification = new Notification(icon, tickerText, when);
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away while the download
		// runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, downloadHolder.name + "下载");
		notification.contentView = contentView;
		PackageManager pm = mContext.getPackageManager();
		Intent contentIntent = pm.getLaunchIntentForPackage(mContext
				.getPackageName());
		PendingIntent pi = PendingIntent.getActivity(mContext, 0,
				contentIntent, 0);
		notification.contentIntent = pi;
		mNotificationManager.notify((int) downloadHolder.id, notification);
	}

	/**
	 * Parses the archive at the download path and compares its package name with the app id; an
	 * archive that cannot be parsed counts as a mismatch.
	 */
	private boolean validatePack(String packageName, String url) {
		File file = AppManagerService.getDownloadFile(url);
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo pInfo = packageManager.getPackageArchiveInfo(
				file.getPath(), PackageManager.GET_ACTIVITIES);
		if (pInfo != null) {
			ApplicationInfo aInfo = pInfo.applicationInfo;
			String packName = aInfo.packageName;
			return packageName.equals(packName);
		}
		return false;
	}

	/**
	 * Writes the response body into the target file and reports whole-percent progress through the
	 * enclosing task.
	 */
	class ProgressResponseHandler implements ResponseHandler<File> {
		private File file;
		private HttpGet httpGet;

		public ProgressResponseHandler(HttpGet httpGet, File file) {
			this.httpGet = httpGet;
			this.file = file;
		}

		@Override
		public File handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			if (file == null) {
				throw new RuntimeException("file is null!");
			}
			HttpEntity entity = response.getEntity();
			return writeToFile(entity);
		}

		public File writeToFile(HttpEntity entity)
				throws ClientProtocolException, IOException {
			if (entity == null) {
				throw new RuntimeException("entity is null!");
			}
			InputStream instream = entity.getContent();
			FileOutputStream fos = null;
			if (instream == null) {
				return null;
			}

			long total = entity.getContentLength();
			if (total > Long.MAX_VALUE) {
				throw new RuntimeException("status is ill!");
			}

			// 文件已完整下载，无需再次下载
			if (file.exists() && file.length() == total) {
				// Aborting the request drops the connection instead of reading the unread body.
				try {
					httpGet.abort();
					instream.close();
				} catch (Exception e) {
				}
				return file;
			}

			if (!file.exists()) {
				file.createNewFile();
			}

			long count = 0;
			int oldprogress = -1, progress = 0;
			try {
				// Opening without append overwrites whatever an earlier attempt left in the file.
				fos = new FileOutputStream(file);
				byte[] tmp = new byte[8 * 1024];
				int l;
				while ((l = instream.read(tmp)) != -1) {
					fos.write(tmp, 0, l);
					count += l;
					// For example, with total 2,000,000 the first 8,192 bytes give 0. Since
					// oldprogress starts at -1, that 0 is still published, and later values are
					// published when the percentage rises by one or more.
					progress = (int) (count * 100 / total);
					if (progress - oldprogress >= 1) {
						publishProgress(progress);
						oldprogress = progress;
					}
				}
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// 下载出错：删除不完整的文件，按下载失败处理
				file.delete();
			} finally {
				instream.close();
				if (fos != null) {
					fos.close();
				}
				// Deletes whenever the bytes counted differ from the size on disk; the caller then
				// finds no file and treats the download as failed.
				if (count != file.length()) {
					file.delete();
				}
			}
			return file;
		}
	}
}
