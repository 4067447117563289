/*
 * Runs one download job for a DownLoaderBean. run() fires the first-download and egg callbacks,
 * then doDownload calls executeDownload and turns its numeric result into listener callbacks, an
 * MD5 check, or a recursive retry. executeDownload sorts the link by host list and opens a probe
 * connection to learn the size and final URL. It then reuses or resets the local file, splits the
 * byte range into chunks for FileDownloadThread workers on the service pool, and polls once a
 * second to sum progress, restart stopped or slow workers, and detect completion. The instance
 * fields carry state between these steps and across retries.
 */
package com.welrerio.ge.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welrerio.ge.bean.DownBean;
import com.welrerio.ge.bean.DownLoadWrokManager;
import com.welrerio.ge.bean.DownLoaderBean;
import com.welrerio.ge.util.ComputationalUtil;
import com.welrerio.ge.util.FileDownloadThread;
import com.welrerio.ge.util.HTTPTools;
import com.welrerio.ge.util.MD5Util;
import com.welrerio.ge.util.NetWorkUtil;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * One instance serves one job, and doDownload retries by calling itself on the same instance.
 * Because of that, retryCount, idleCount, md5Cache, urlRecords and speedSamples all survive from
 * one attempt to the next.
 */
final class DownloadTask implements Runnable{
	/**
	 * 状态
	 */
	final DownService service;
	/**
	 * Result values of resolveDownloadType. They are final with constant initializers, so the
	 * switch in executeDownload can use them as case labels. Each one selects how the first
	 * connection is opened.
	 */
	private final int statusRequestDown = 0;
	private final int statusStandby = 1; 
	private final int statusContinue = 2;
	private final int statusMpk = 3;
	private final int statusContinueMpk = 4;
	private final int statusOtherHost = 5;
	
	private final int typeNormal = 1;
	private final int typeEgg = 2;
	private final int typeMpk = 3;
	private final int typeBackup = 4;
	private final int typeLimit = 5;
	
	
	
	private DownLoaderBean downLoaderBean = null;
	/**
	 * Maps DownBean id to the server MD5 string, or to null. It is filled by fetchMd5FromServer
	 * and by executeDownload when an MD5 was supplied. verifyFileMd5 and requestServerMd5 read it.
	 */
	private Map md5Cache = new HashMap();
	private Map pendingMap = new HashMap();
	private Map lastLinks  = new HashMap();
	/**
	 * Rolling per-second progress samples keyed "0" to "4" (poll count mod 5), used by
	 * computeAverageSpeed. Cleared after 20 polls in a row with no progress.
	 */
	private Map speedSamples = new HashMap();
	
	private int retryLimit = 15;
	/**记录最快线程的下载地址*/
	private Map urlRecords = new HashMap();
	
	/**下载失败重试次数*/
	private int retryCount = 0;
	/**无网络情况下，休眠的次数*/
	private int idleCount = 0;
	
	/**最小的块*/
	private int minChunkSize = 1024 * 2;
	/** 检测速度时间*/
	private int checkInterval = 10;
	
	/**
	 * Worker count used by computeThreadCount for files of 9 MB or more.
	 */
	int maxThreads = 5;
	/**
	 * Probe connection for the current attempt. It is disconnected once the headers are read,
	 * because each worker opens its own connection.
	 */
	HttpURLConnection connection = null;
	/**
	 * Written through the synchronized updateTimeOut, since a Timer thread may set it while
	 * executeDownload reads it.
	 */
	private boolean requestTimedOut = false;
	private boolean rangeSupported = false;
	/**
	 * When absolutePath and absoluteMd5 are both non-empty, resolveDownloadType takes its standby
	 * and mpk branches. In that case executeDownload caches the MD5 instead of asking the server
	 * for it.
	 */
	private String absolutePath=null;
	private String absoluteMd5=null;
	
	private  long timeoutMillis=5000;
	
	/**
	 * absolutePath and absoluteMd5 stay null here, so resolveDownloadType always takes its first
	 * branch for this job.
	 */
	public DownloadTask(DownService service, DownLoaderBean downLoaderBean) {
		this.service = service;
		this.downLoaderBean = downLoaderBean;
	}
	public DownloadTask(DownService service, DownLoaderBean downLoaderBean,String Path,String Md5) {
		this.service = service;
		this.downLoaderBean = downLoaderBean;
		this.absolutePath=Path;
		this.absoluteMd5=Md5;
	}
	/**
	 * @param times 重试次数
	 * @return 下载的结果,
	 * 			1:成功,
	 * 			2:下载异常，
	 *			4: 下载取消，
	 *			6:  本地存在缓存，并且已经下载完整
	 *			7： 下载请求超时，
	 */
	
	private int executeDownload(int times) {
		// times is doDownload's retryCount, 0 to 4. It picks the standby host index, marks the
		// final retry when it equals 4, and shifts which mirror each worker starts on. The return
		// codes are listed in the Javadoc above; any exception becomes 2.
		DownBean downBean = downLoaderBean.getDownBean();
		
		// Clears the speed left over from a previous attempt before this one reports anything.
		downBean.setDownloadSpeed(0);
		connection = null;
		pendingMap.put(downBean.getId(), null);
		// Stays null until chunking begins, which is why the catch block checks it before stopping
		// workers.
		DownLoadWrokManager[] workManagers =null;
		int exeDown;
		
		try {
			if(service.ds_listener!=null){
				service.ds_listener.onIntoDownloadMethod(downLoaderBean);
			}
			
			int downState = resolveDownloadType(downBean);
			service.L("下载状态类型为： "+downState);
			switch (downState) {
				//通过相对地址请求下载地址
				case statusRequestDown:
					// The link stays on the bean across retries, so the contains check stops the
					// channel suffix being added twice. For example, link ".../x" with Channel "c"
					// becomes ".../x-c" once.
					if (downBean.getLink()!=null&&service.Channel!=null
							&& !(downBean.getLink().contains(service.Channel))) {
						downBean.setLink(downBean.getLink() +"-"+ service.Channel);
					}
					// Starts a Timer that runs RequestTimeoutTask after timeoutMillis. The check
					// below calls updateTimeOut(null), which only reads the flag: success needs
					// the flag unset and a non-null connection.
					scheduleTimeout(downLoaderBean);
					if(service.ds_listener!=null){
						service.ds_listener.onRequestDownStart(downLoaderBean);
					}
					
					long requestStart=System.currentTimeMillis();
					connection = requestConnection(downBean, 0);	
					if (!updateTimeOut(null) && connection != null) {//如果连接不为空 和没有超时
						if(service.ds_listener!=null&&connection!=null){
							
							service.L(downBean.getId()+" "+absolutePath+" 请求down成功");
							service.ds_listener.onRequestDownSuccess(downLoaderBean);
						}
						
						break;//没有超时，退出
					}
					if(service.ds_listener!=null){
						service.ds_listener.onRequestDownTimeOut(downLoaderBean);
					}
					
					//预连接超时
					long requestEnd=System.currentTimeMillis();
					// If the failed request returned within the timeout window, the one-second
					// sleep delays the caller before it gets code 7. doDownload only logs code 7
					// and does not retry.
					if((requestEnd-requestStart)<=timeoutMillis){
						Thread.sleep(1000);
					}
					return 7;
					
				case statusStandby:
					//从备用地址列表中，获取相同index地址下载
					if(times==4){//重试
						if (downBean.isEgg()) {
							service.L("apk备用地址下载→ 金蛋 ,错误次数→"+times+"："+downBean.getLink() );
						}else{
							int index = times%service.locallApkeHost.length;
							String last_host = service.locallApkeHost[index];
							String file_name=absolutePath;
							String url = last_host + file_name;
							downBean.setLink(url);
							service.L("apke备用地址下载：错误次数→"+ times +": "+ downBean.getLink());
						}
					}else{
						if (downBean.isEgg()) {
							// The mirror is chosen by times modulo the list length. With two egg
							// hosts, times 2 picks host 0 and times 3 picks host 1.
							int index = times%service.locallEggHost.length;
							String last_host = service.locallEggHost[index];
							String file_name=absolutePath;
							String url = last_host + file_name;
							downBean.setLink(url);
							service.L("apk备用地址下载→ 金蛋："+downBean.getLink() );
						} else {
							int index = times%service.locallApkHost.length;
							String last_host = service.locallApkHost[index];
							String file_name = absolutePath;
							String url = last_host + file_name;
							downBean.setLink(url);
							service.L("apk备用地址下载→ 正常资源："+downBean.getLink() );
						}
					}
					if(service.ds_listener!=null){
						service.ds_listener.onRequestStandbyDownStart(downLoaderBean);
					}
					connection = requestConnection(downBean, 1);
					if (service.ds_listener!=null&&connection!=null) {
						service.L(downBean.getId()+" "+ absolutePath+ " 请求备用地址成功");
						service.ds_listener.onRequestStandbyDownSuccess(downLoaderBean);
					}
					break;
				case statusContinue:
				case statusOtherHost:
					if(service.ds_listener!=null){
						service.ds_listener.onRequestContinueDownStart(downLoaderBean);
					}
					// On the last retry, a link on an apk host is moved to the apke list.
					// reorderUrls finds no apke entry equal to the apk link, so its key stays 0
					// and element 0 is the first apke host plus the same path.
					if(times==4){//重试
						if(isHostInList(service.locallApkHost, downBean.getLink())){
							String [] link_urls=reorderUrls(service.locallApkeHost,downBean.getLink());//获取链接的所有地址
							if(link_urls!=null&&link_urls.length>0&&link_urls[0]!=null&&
									link_urls[0].length()>0){
								downBean.setLink(link_urls[0]);
								
							}
						}
						
						service.L("错误次数为："+times+"引用的下载地址为："+downBean.getLink());
					}
					
					connection = requestConnection(downBean, 2);
					// The continue branches copy MD5 and path from the bean, so the write-back
					// after the connection keeps them unchanged.
					absoluteMd5=downBean.getAbsoluteMd5();
					absolutePath=downBean.getAbsolutePath();
					if(service.ds_listener!=null&&connection!=null){
						service.ds_listener.onRequestContinueDownSuccess(downLoaderBean);
					}
					
					break;
					
				case statusMpk:
					//备用地址已放到地址库  locallMpkHost
					String url = service.locallMpkHost[0]+ absolutePath;
					downBean.setLink(url);
					service.L("mpk备用地址下载→ 正常资源：" + downBean.getLink());
					if(service.ds_listener!=null){
						service.ds_listener.onRequestStandbyDownStart(downLoaderBean);
					}
					connection = requestConnection(downBean, 3);
					if (service.ds_listener!=null&&connection!=null) {
						service.L(downBean.getId()+" "+ absolutePath+ " 请求备用地址成功");
						
					}
					break;
				case statusContinueMpk:
					
					if(service.ds_listener!=null){
						service.ds_listener.onRequestContinueDownStart(downLoaderBean);
					}
					
					connection = requestConnection(downBean, 4);
					absoluteMd5=downBean.getAbsoluteMd5();
					absolutePath=downBean.getAbsolutePath();
					if(service.ds_listener!=null&&connection!=null){
						service.ds_listener.onRequestContinueDownSuccess(downLoaderBean);	
					}
					
					break;
					
			}
			// Cancellation is checked once, after the connect step, before any file work starts.
			if (downLoaderBean.isCancelDown()) {
				service.L("在请求跳转地址时用户点击取消 ");
				return 4;
			}
			
			service.L("请求跳转地址已过：conn = " + connection);
			// If requestConnection failed in any branch but the request-down one, connection is
			// null here. getURL then throws, and the outer catch returns 2, which doDownload
			// retries.
			URL url = connection.getURL();
			// requestConnection accepts only a positive content length, so size here is the full
			// byte count reported by the server.
			int size = connection.getContentLength();
			downBean.setSize(size);
			
			File file = new File(downBean.getSavePath());
			file.mkdirs();
			String urlString = url.toString();
			//截取后获得 下载后缀 url 的路径
			String finalUrl = url.getPath();
			//获取真实下载链接
			downBean.setLink(urlString);
			downBean.setAbsoluteMd5(absoluteMd5);
			downBean.setAbsolutePath(absolutePath);
			downBean.setAfterJumpLink(urlString);
			// Range support must be read from the headers before disconnect. It decides whether
			// multiple workers are used.
			rangeSupported = supportsRange(connection, downBean);
			connection.disconnect();
			
			service.L(downBean.getId() + " " + absolutePath + " " + "得到的长地址路径：" + finalUrl);
			service.L(downBean.getId()+" "+ absolutePath+ " "+ "得到的长地址: " + urlString);
			service.L(downBean.getId()+" "+ absolutePath+ " "+ "得到的数据大小：" + size);
			
			//比对下载后缀与URL下载后缀是否匹配，如不匹配，直接返回错误  
			if (!service.downUrlFilter(finalUrl)) {
				String lastLink = (String) lastLinks.get(downBean.getId());
				if (lastLink!=null && !lastLink.equals("")) {
					service.downUrlFilter(lastLink);
				}
				
				if(finalUrl!=null&&finalUrl.contains("404.html")){
					downBean.setErrorType(1);
				}else {
					downBean.setErrorType(4);
				}
				
					throw new Exception(downBean.getId()
							+ "   " + "错误类型：后缀不匹配\n" + "请求地址："
							+ downBean.getLink() + "\n" + "返回的长地址为："
							+ urlString);
			}
			
			// Compares the final host with the apke host that times selects. On a match,
			// onRequestSourceStation fires.
			String serverUrl = "http://" + url.getAuthority();
			if (service.locallApkeHost[times
					% service.locallApkeHost.length].equals(serverUrl)) {
				if(service.ds_listener!=null){
					service.ds_listener.onRequestSourceStation(downLoaderBean);
				}
				
			}
			
			File targetFile = new File(file, downBean.getSaveFileName());
			service.L(downBean.getId() + "   " + "存储文件地址："
					+ targetFile.getAbsolutePath());
			// createNewFile does nothing if the file exists, so a partial file from an earlier
			// attempt is kept for resuming.
			targetFile.createNewFile();
			downBean.setSaveFile(targetFile);
	
			// 本地已存在，是否下载完毕
			long localFileSize = targetFile.length();
			
			// Local length decides the path. If it equals size and is non-zero, the file is
			// verified and may return 6. If it is longer than size, the file and stored positions
			// are reset. If it is zero, only the positions are reset. A shorter non-zero file
			// resumes from the stored positions.
			if (size == localFileSize && localFileSize>0 ) {
				service.L(downBean.getId() + "   " + "本地已经存在，该文件："
						+ targetFile.getAbsolutePath() + "\n,正在进行md5验证");
				if (service.listener != null) {
					service.listener.onVerifyMd5(downBean);
				}
				//校验本地文件是否完整
				if (fetchMd5FromServer(downBean, urlString)) {
					if (verifyFileMd5(downBean, targetFile)) {
						return 6;
					} else {
						service.downPositonDB.resetData(
								downBean.getId(), downBean.getDataType());
						targetFile.delete();
						targetFile.createNewFile();
						downBean.setSaveFile(targetFile);
						service.L("本地缓存数据文件已经损坏,清楚缓存，重新开始下载");
						
						if (service.ds_listener != null) {
							service.ds_listener.onResetDown(downLoaderBean);
						}
					}
				} else if(downBean.getPostfix().equals(".apk")&&verifyApkArchive(targetFile)){//apk的验证
						service.L(downBean.getId()+ "   " + "该文件："+ targetFile.getAbsolutePath()
								+ "\n,无法获取服务端，md5值仅做简单 apk验证");
						return 6;
				}
				
			}else if(localFileSize>size){
				//清空缓存，重新下载
				service.downPositonDB.resetData(downBean.getId(), downBean.getDataType());
				targetFile.delete();
				targetFile.createNewFile();
				downBean.setSaveFile(targetFile);
			}else if(localFileSize==0){
				service.downPositonDB.resetData(downBean.getId(), downBean.getDataType());
			}
			
			//如果有md5值不去请求
			if (absoluteMd5!=null&&
					absolutePath!=null&&
					absoluteMd5.length()>0&&
					absolutePath.length()>0
					) {
				md5Cache.put(downBean.getId(), absoluteMd5);
			}else{
				requestServerMd5(downBean, urlString);
			}
			//得到下载链接组
			String urls[] = splitUrls(urlString);
			
			//获取本地下载位置
			long localPosition[] = service.downPositonDB.getDownloadPositionById(downBean.getId(),downBean.getDataType());
			
			
			//获取参照分块线程块大小
			int threads_number = 1;
			 
			// Without range support the whole file goes to one worker, since the server could not
			// serve separate chunks.
			if (rangeSupported) {
				 threads_number = computeThreadCount(urlString, size);		
			} 
			
			 
			service.L("本次任务为：" + threads_number + " 线程,"+ urls.length + " 点下载");
			
			int chunkSize = 0;
			// Ceiling division. For example, size 10,000,001 with 3 threads gives chunkSize
			// 3,333,334.
			if (size%threads_number == 0) {
				chunkSize = size/ threads_number;
			} else {
				chunkSize = size/ threads_number+1;
			}
			
			//创建任务管理列表
			workManagers = new DownLoadWrokManager[threads_number];

			//创建下载线程
			for (int i = 0; i < workManagers.length; i++) {
				// With chunkSize 100 and size 250, worker 0 covers 0 to 100, worker 1 covers 101
				// to 200, and worker 2 covers 201 to 250. The last worker's end is always forced
				// to size.
				long temPosition = i == 0 ? 0: i * chunkSize + 1;
				long startPosition = i == 0 ? 0 : (i * chunkSize + 1);
				startPosition = localPosition[i] >= startPosition ? 
									localPosition[i] : startPosition; 
				
				long endPosition =(i + 1) * chunkSize;
				endPosition = endPosition > size ? size : endPosition;
				endPosition = (i == threads_number - 1) ? size : endPosition;
				
				service.L(downBean.getId()+ "   " + i+ " 号，线程"
						+ "下载到的数据大小为 -> "
						+(startPosition - temPosition)+ "  tem_startPosition = "+ temPosition
						+ "  startPosition =  "+ startPosition+ "    endPosition = "+ endPosition);
				
				// Each worker starts on mirror (i + times) mod the mirror count, so each retry
				// rotates the sources. With three mirrors and times 1, workers 0, 1 and 2 use
				// mirrors 1, 2 and 0.
				int k=(i + times)%urls.length;
				String down_url=urls[k];
				FileDownloadThread thread = new FileDownloadThread(service,
						downBean, rangeSupported, i, new URL(down_url),
						targetFile, startPosition, endPosition,startPosition);
				
				workManagers[i] = new DownLoadWrokManager(i, 0,thread);
				
				// A chunk already complete from a resumed file is marked finished without being
				// run.
				if (endPosition > startPosition) {
					workManagers[i].setOldPosition(startPosition);
					service.threadPoolExecutor.execute(workManagers[i].getDownThread());
				} else {
					workManagers[i].getDownThread().setFinishedWork(true);
				}
				
				service.L(downBean.getId()+ "   " + i+ "号线程，数据源  \n-> "+ down_url+ "\n");
			}
			boolean isFinished = false;
			int time = 0;
			// totalProgress starts from this remainder on every poll. Worker 0 then adds its
			// position, and each later worker adds its position minus the previous worker's end.
			int remainder = size % threads_number;
			long lastProgress = 0L;
			boolean netAvailable = NetWorkUtil.checkDownloadNetWork(service);
			long zeroSpeedTimes = 0L;
			int speed = 0;
			
			// The loop ends when all workers finish (the labelled break), on cancellation, or when
			// the network check inside the loop fails. Each pass sleeps one second, so time counts
			// roughly seconds.
			downloading: while (!isFinished
					&& !(downLoaderBean.isCancelDown()) 
					&&netAvailable
					){
				
				downLoaderBean.setRunning(true);
				netAvailable = NetWorkUtil.checkDownloadNetWork(service);
				long totalProgress = remainder;
				time++;
				
				for (int i = 0; i < workManagers.length; i++) {
					//累计各线程已下载的数据
					if (i == 0) {
						FileDownloadThread downThread = workManagers[i].getDownThread();
						totalProgress = downThread.getCurPosition() - 0L + totalProgress;
						workManagers[i].setCurPosition(downThread.getCurPosition());
					} else {
						totalProgress = workManagers[i].getDownThread().getCurPosition()
								- workManagers[i - 1].getDownThread().getEndPosition() + totalProgress;
						workManagers[i].setCurPosition(workManagers[i].getDownThread().getCurPosition());
					}
					if (!downLoaderBean.isCancelDown() && NetWorkUtil.checkDownloadNetWork(service)){
						if (workManagers[i].getDownThread().isFinished()) {
							// Finished but without finishedWork means the worker stopped before
							// its range was done. That happens after an error, or after a cancel
							// from checkThreadSpeed or the zero-speed reset.
							if (!workManagers[i].getDownThread().isFinishedWork()) {
								//线程尚未完成分配的任务就已停止
								long temLocalPosition[] = service.downPositonDB
										.getDownloadPositionById(downBean.getId(),
												downBean.getDataType());
								
								int thread_id = workManagers[i]
										.getDownThread().getThread_id();
								
								// More than 10 restarts of one worker aborts the whole attempt
								// with result 2. checkThreadSpeed lowers this counter when it
								// cancels a slow worker, so a restart caused by speed alone does
								// not count.
								workManagers[thread_id].setErrorNumber(workManagers[thread_id].getErrorNumber()+1);
								if (workManagers[thread_id].getErrorNumber()>10) {
									throw new Exception(downBean.getId()
											+ "   " + thread_id
											+ " 号线程，错误次数太多了，算了吧，放弃！！等待下轮下载吧!\n" 
											+ "引用的下载地址："+ workManagers[thread_id].getDownThread().getUrl().toString());
								}
								// The range is rebuilt from freshly stored positions, so the
								// replacement worker continues where the stopped one got to. The
								// end is capped at size.
								long startPosition = thread_id == 0 ? 0
										: (thread_id * chunkSize + 1);
								startPosition = temLocalPosition[thread_id] >= startPosition ? 
													temLocalPosition[thread_id] : startPosition; 
								
								long endPosition = (thread_id + 1)* chunkSize;
								endPosition = endPosition > size ? size : endPosition;
								
								if (startPosition < endPosition) {
									service.L(downBean.getId()
											+ "   "+ thread_id+ "号线程，错误次数： "+ workManagers[thread_id].getErrorNumber()+ " 未完成分配的下载任务提前停止，现重新开启，继续下载..\n" 
											);
									String temUrl = workManagers[thread_id]
											.getDownThread().getUrl().toString();
									// By default the next mirror after the one that failed is
									// used. indexOfUrl returns 0 for an unknown URL, which then
									// selects mirror 1.
									String resUrl = urls[(indexOfUrl(temUrl, urls)+1)
										                 %urls.length];
									
									// The fastest URL recorded by checkThreadSpeed replaces the
									// next mirror, unless it is the same URL that just failed.
									String newUrl=(String)urlRecords.get("url");

									if(newUrl!=null&&
											(newUrl.length()>0)&&
											!temUrl.equals(newUrl)){
										 String tMess=thread_id
										 		+"号线程，使用高速地址...\n";
										 	service.L(tMess);
									}else{
										newUrl=resUrl;
									}
									service.L(
											downBean.getId()+ "   "+ thread_id+ "号线程，数据源 \n-> "
											+ newUrl+"\n");
									FileDownloadThread thread = new FileDownloadThread(service,
											downBean, rangeSupported, thread_id, new URL(newUrl),
											targetFile, startPosition, endPosition,startPosition);
									
									workManagers[thread_id].setOldPosition(startPosition);
									workManagers[thread_id].setDownThread(thread);
									// Resetting downTimes restarts this worker's ten-poll speed
									// window from its new start position.
									workManagers[thread_id].setDownTimes(0);
									
									service.threadPoolExecutor
											.execute(workManagers[thread_id]
														.getDownThread());
									Thread.sleep(500l);
								} else {
									workManagers[i].getDownThread().setFinishedWork(true);
								}
							}
						}
					} 
				}
				
				// The download counts as finished only when every worker has finishedWork set.
				isFinished = true;
				for (int i = 0; i < workManagers.length; i++) {
					if (!workManagers[i].getDownThread().isFinishedWork()) {
						isFinished = false;
						break;
					}
				}
				if (isFinished) {
					// setDownState(1) is what the check after the loop reads to return 1.
					service.downPositonDB.updateThreadState(2,
							downBean.getId(),downBean.getDataType());
					downBean.setDownState(1);
					break downloading;
				}
				//判断下载速度
				int increment = (int) (totalProgress - (time == 1 ? totalProgress : lastProgress));
				if (increment < 0) {
					increment = 0;
				}
				speed = computeAverageSpeed(time, increment, speedSamples);

				checkThreadSpeed(workManagers, urlRecords);
				service.L(downBean.getId()+ " 下载速度：  "+ ComputationalUtil.getDownloadSpeed(speed));
				// After 20 polls in a row with no growth, every worker is cancelled and marked
				// finished. On the next pass they show as stopped early and are restarted from
				// stored positions, with a fresh speed history and no fastest URL.
				if(increment==0){
					zeroSpeedTimes++;
					if(zeroSpeedTimes>=20){//如果连续20次没有速度，结束所有下载，重新开启
						for (int i = 0; i < workManagers.length; i++) {
							Thread.sleep(100);
							if(workManagers[i]!=null){
								workManagers[i].getDownThread().setCancle(true);
								workManagers[i].getDownThread().setFinished(true);
								workManagers[i].setDownTimes(0);
							}
						}
						zeroSpeedTimes=0;
						speedSamples.clear();
						urlRecords.clear();
						
						service.L(downBean.getId()+ ": 等了 20秒了，还是没有数据，暂停之前的下载，重新开启");
					}
				}else{
					zeroSpeedTimes=0;
				}
				downBean.setProgress(totalProgress);
				downBean.setDownloadSpeed(speed);
				if (service.listener != null) {
					service.listener.onDownProgressChange(downBean, speed,(int)totalProgress, size);
				}
				//下载进程的同步等待
				Thread.sleep(1000);
				lastProgress = totalProgress;
			}
			service.L(downBean.getId()+ ": 消耗了："+ time+ "秒");
			
			if (downBean.getDownState() == 1) {
				exeDown = 1;
				if(service.listener!=null){
					service.listener.onDownProgressChange(downBean, 0,size, size);
				}
				return exeDown;
			}else if(downLoaderBean.isCancelDown()){
				exeDown=4;
				for (int i = 0; i < workManagers.length; i++) {
					workManagers[i].getDownThread().setCancle(true);
					workManagers[i].getDownThread().setFinished(true);
				}
				return exeDown;
			}else if(!netAvailable){
				for (int i = 0; i < workManagers.length; i++) {
					workManagers[i].getDownThread().setCancle(true);
					workManagers[i].getDownThread().setFinished(true);
				}
				return 2;
			}
			
			
			exeDown = 4;
			for (int i = 0; i < workManagers.length; i++) {
				workManagers[i].getDownThread().setCancle(true);
				workManagers[i].getDownThread().setFinished(true);
			}
			return exeDown;
		}catch (Exception e) {
			service.L("下载最外层捕获到的异常: " + e);
			if(workManagers !=null){
				// Entries are filled in order, so the loop stops at the first null slot left by an
				// exception during setup.
				for (int i = 0; i < workManagers.length && workManagers[i] != null; i++) {
					workManagers[i].getDownThread().setCancle(true);
					workManagers[i].getDownThread().setFinished(true);
				}
			}
			exeDown = 2;
		}
		return exeDown;
	}
	/**
	 * 计算平均速度,
	 * 对封装好的Map，存放最近5次 做一个平均值的运算
	 * @param times
	 * @param times_speed
	 * @param speedMap
	 * @return
	 */
	private synchronized int computeAverageSpeed(int times, int times_speed,Map speedMap){
		// Stores the sample under key times % 5, then averages as many entries as the map holds,
		// up to five. For example, after polls 1 to 3 with 100, 200 and 300 bytes, key_size is 3,
		// indexes 3, 2 and 1 are read, and 600 / 3 gives 200.
		int speed = 0;
		
		long index = 0;
		try{
			speedMap.put(String.valueOf(times%5),times_speed);
			int key_size = speedMap.size();
			int av_size = 0;
			for(;key_size>0&&av_size<10;av_size++,key_size--){
				index = key_size%5;
				Integer t_speed = (Integer)speedMap.get(String.valueOf(index));
				int less_speed=0;
				if(t_speed==null){
					service.L("************  ahahaahahahahahahah  ****i="+key_size+"** times = "+times+"**********"+index);
				}else{
					less_speed=t_speed;
				}
				speed = speed + less_speed;
			}
			speed = speed/(av_size==0?1:av_size);
		}catch(Exception e){
			service.L("出错的key = "+index);
			service.L(e);
		}
		return speed;
	}
	/**
	 * 返回相应的下载类型
	 *
	 * @param downBean
	 * @return
	 */
	private int resolveDownloadType(DownBean downBean){
		// The default is statusMpk. Without MD5 and path: an apk, apke or egg host gives continue,
		// an mpk host gives continue-mpk, a down host gives request-down, and anything else gives
		// other-host. With both set: an apk-family host gives standby and an mpk host stays
		// statusMpk. Otherwise dataType "1" gives standby, "2" stays statusMpk, and any other
		// value gives request-down or other-host.
		int type=statusMpk;
		if(absoluteMd5==null||absolutePath==null||
				absoluteMd5.length()<=0||absolutePath.length()<=0){
			
			if(isHostInList(service.locallApkHost, downBean.getLink())||
					isHostInList(service.locallApkeHost, downBean.getLink())||
					isHostInList(service.locallEggHost, downBean.getLink())){
				type=statusContinue;
			}else{
				if(isHostInList(service.locallMpkHost, downBean.getLink())){
					type=statusContinueMpk;
				}else{
					type=isHostInList(service.loacallDownHost, downBean.getLink())?statusRequestDown:statusOtherHost;
				}
			}
			
			
		}else{
			if(isHostInList(service.locallApkHost, downBean.getLink())||
					isHostInList(service.locallApkeHost, downBean.getLink())||
					isHostInList(service.locallEggHost, downBean.getLink())){
				type=statusStandby;
			}else{
				if(!isHostInList(service.locallMpkHost, downBean.getLink())){
					if (downBean.getDataType().equals("1")) {
						type=statusStandby;
					}else if(!downBean.getDataType().equals("2")){
						type=isHostInList(service.loacallDownHost, downBean.getLink())?statusRequestDown:statusOtherHost;
					}
				}
				
			}
		}
		
		
	
		return type;
	}
	
	
	/**
	 * 返回相应的线程个数
	 * 
	 */

	private int computeThreadCount(String url, int size) {
		// Only URL types 1, 3 and 5 get more than one worker. The size is floored to whole MB:
		// 5,000,000 bytes is 4 MB and gets 3 threads, 20 MB gets maxThreads, and under 1 MB keeps
		// 1 thread.
		int threads_number = 1;

		switch (resolveUrlType(url)) {
			case 1:
			case 3:
			case 5:
				int sizeMb=size/1024/1024;
				if(1<=sizeMb&&
						9>sizeMb){
					threads_number = 3;
				}else if(sizeMb>=9){
					threads_number=maxThreads;
				}
				break;
		}
		return threads_number;
	}
	
	/**
	 * 返回相应链接的位置
	 * 
	 */
	private int indexOfUrl(String url,String[] urls){
		// Returns the last matching index, or 0 when the URL is not in the array.
		int index=0;
		for(int k=0;k<urls.length;k++){
			if(url.equals(urls[k])){
				index=k;
			}
		}
		return index;
	}
	
	/**
	 * 请求链接，获取数据大小，重定向地址
	 * 
	 * @param bean
	 * @param type
	 * 			0:正常下载
	 * 			1,3:备用地址下载
	 * 			2,4:续传下载
	 * 
	 */
	private HttpURLConnection requestConnection(DownBean bean,int type) {
		// Success needs status 200, a positive content length, and a final path that passes
		// downUrlFilter. Any other outcome is thrown, caught, and disconnected; the error callback
		// is chosen by type, and null is returned.
		HttpURLConnection conn = null;
		try {
			service.L(bean.getId()+ "    "+ absolutePath+ "  请求下载地址："+ bean.getLink());
			conn = NetWorkUtil.getNetWorkConnect(bean.getLink());
			service.L("666666666666666666666");
			int code = conn.getResponseCode();
			service.L(bean.getId()+ "   "+ absolutePath+ "   " +"服务器放回状态码："
					+ code);
			if (code == 200
					&& conn.getContentLength() > 0
					&& service.downUrlFilter(conn.getURL().getPath())) {
				return conn;
			} else if (code == 404) {
				bean.setErrorType(1);
			}
			
			throw new Exception(bean.getId()+ ": 请求地址："+ bean.getLink()+ "\n"
					+ "返回状态码：" + code 
					+ "数据长度：" + conn.getContentLength());

		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
			service.L(e);
			if(service.ds_listener!=null){
				
				switch (type) {
					case 0:
						service.ds_listener.onRequestDownError(bean);
						break;
					case 1:
					case 3:
						service.ds_listener.onRequestStandbyDownError(bean);
						break;
					case 2:
					case 4:
						service.ds_listener.onRequestContinueDownError(bean);
						break;
				}
			}
			
		}
		
		return conn;
	}

	/**
	 * Maps executeDownload's result to the job outcome. 1 is verified and finished, 6 finishes at
	 * once, 4 cancels, 7 is only logged, and anything else retries by calling itself. retryCount
	 * and idleCount are never reset here, so a job gets at most five network-error attempts and
	 * three no-network waits.
	 */
	@SuppressWarnings("static-access")
	private void doDownload() {
		service.L(downLoaderBean.getId()
				+ " 号下载空间，下载开始下载，重复次数为："+retryCount );
		
		int exeDown = executeDownload(retryCount);
		service.L(downLoaderBean.getId()
				+ " 号下载空间，exeDown = " + exeDown);
		DownBean bean = downLoaderBean.getDownBean();
		switch (exeDown) {
			case 1:
				service.L(downLoaderBean.getId()
						+ " 号下载空间，下载元素："
						+ bean.getId()
						+ " 完成,正在进行md5验证...");
				
				if (service.listener != null) {
					service.listener.onVerifyMd5(bean);
				}
				if(service.ds_listener!=null){
					service.ds_listener.onDownFinish(downLoaderBean);
				}
				
				// The download is accepted only if verifyFileMd5 passes. On failure, stored
				// positions are reset and the job is cancelled with error type 2, so the next run
				// starts over.
				if (verifyFileMd5(bean, bean.getSaveFile())) {
					service.L(downLoaderBean.getId()
							+ " 号下载空间，下载元素："
							+ bean.getId()
							+ " 完成，验证成功");
					service.downPositonDB.resetData(bean.getId(),
							bean.getDataType());
					downLoaderBean.setRunning(false);
					if (service.listener != null) {
						service.listener.onDownFinish(bean);
					}
					if(service.ds_listener!=null){
						service.ds_listener.onDownFinishVerifySuccess(downLoaderBean);
					}
					downLoaderBean.setDownBean(null);
					downLoaderBean.setRequestDownNum(0);
				} else {
					service.downPositonDB.resetData(bean.getId(),
							bean.getDataType());
					service.L(downLoaderBean.getId() + " 号下载空间，下载元素："
							+ bean.getId() + " 完成，md5验证失败");
					downLoaderBean.setDownBean(null);
					downLoaderBean.setRequestDownNum(0);
					downLoaderBean.setRunning(false);
					downLoaderBean.setCancelDown(true);
					if (service.listener != null) {
						bean.setErrorType(2);
						service.listener.onDownError(bean,bean.getErrorType());
					}
				}
				
				break;
		case 7:
				service.L(downLoaderBean.getId()
						+ " 号下载空间，下载元素："
						+ (bean!=null?bean.getId():null)
						+ " 下载请求down超时");
			break;
		case 6:
			// Result 6 means the local file was already complete and verified, so only cleanup and
			// the finish callbacks remain.
			service.downPositonDB.resetData(bean.getId(),bean.getDataType());
			service.L(downLoaderBean.getId()
					+ " 号下载空间，下载元素："
					+ bean.getId()
					+ " 完成，验证成功");
			downLoaderBean.setRunning(false);
			if(service.listener!=null){
				service.listener.onDownFinish(bean);
			}
			if(service.ds_listener!=null){
				service.ds_listener.onDownFinish(downLoaderBean);
				service.ds_listener.onDownFinishVerifySuccess(downLoaderBean);
			}
			downLoaderBean.setDownBean(null);
			downLoaderBean.setRequestDownNum(0);
			break;
		case 4:
			downLoaderBean.setRunning(false);
			if (service.listener != null) {
				service.listener.onDownCancel(downLoaderBean,7);
			}
			if(service.ds_listener!=null){
				service.ds_listener.onDownCancle(downLoaderBean);
			}
			
			downLoaderBean.setDownBean(null);
			downLoaderBean.setRequestDownNum(0);
			downLoaderBean.setCancelDown(true);
			break;
		default:
			// With the network up, each failure raises retryCount. Failures 1 to 4 retry with
			// times 1 to 4, and the fifth gives up with onDownError.
			if(NetWorkUtil.checkDownloadNetWork(service)){
				retryCount++;
				String mess="下载错误类为："+downLoaderBean.getDownBean().getErrorType() +" 重复下载次数为: "+retryCount +"  资源id： "+downLoaderBean.getDownBean().getId();
				service.L(mess);
				if(retryCount<5){
						doDownload();
				}else{
					
					downLoaderBean.setDownBean(null);
					downLoaderBean.setRequestDownNum(0);
					downLoaderBean.setRunning(false);
					downLoaderBean.setCancelDown(true);
					if(service.listener!=null){
						service.listener.onDownError(bean,bean.getErrorType());
					}
					service.L(mess);
				}
			}else{
				// Without a network, the thread sleeps three seconds per pass and retries until
				// idleCount reaches 3. The retry keeps the same retryCount.
				idleCount++;
				try {
					service.L("无网络下载异常，休眠,等待一段时间,休眠次数："+idleCount);
					Thread.currentThread().sleep(3000);
				} catch (InterruptedException e) {
					service.L("休眠异常: "+e);
				}
				if(idleCount<3){
					doDownload();
				}else{
					service.L("休眠次数："+idleCount+" 停止，结果是下载异常");
					downLoaderBean.setDownBean(null);
					downLoaderBean.setRequestDownNum(0);
					downLoaderBean.setRunning(false);
					downLoaderBean.setCancelDown(true);
					if(service.listener!=null){
						service.listener.onDownError(bean,bean.getErrorType());
					}
				}	
			}
			break;
		}
	}

	/**
	 * 从服务器获取 md5 值
	 * 
	 * @param bean
	 * @param url
	 */
	private void requestServerMd5(DownBean bean, String url) {

		// Runs in the background only when no non-empty MD5 is cached for this id. The result
		// shows up in md5Cache some time later.
		String md5 = (String) md5Cache.get(bean.getId());
		service.L(bean.getId() + ":  获取服务端md5");
		if (md5 != null && !md5.equals("")) {
			service.L("md5 已经有了,别在找见哥了");
		} else {
			ServerMd5Task task = new ServerMd5Task(this, bean, url);
			service.threadPoolExecutor.execute(task);
		}
	}

	/**
	 * 请求超时计时，到时后由 RequestTimeoutTask 处理
	 * @param bean
	 */
	private void scheduleTimeout(DownLoaderBean bean) {
		// Each call creates a new Timer and hands it, with this instance and the bean, to
		// RequestTimeoutTask.
		Timer timer = new Timer();
		timer.schedule(new RequestTimeoutTask(this, bean, timer), timeoutMillis);
	}

	
	/**
	 * 同步检查下载速度 ，不断调整链接的使用
	 * 
	 * @param managers 工作线程池
	 * @param urlRecords  记录最快线程的下载地址
	 */
	private void checkThreadSpeed(DownLoadWrokManager[] managers, Map urlRecords) {
		// Called once per poll. Unfinished workers get downTimes raised, and the check uses the
		// value from before the raise. Every checkInterval polls it measures bytes since
		// oldPosition. A worker under minChunkSize bytes in that window is cancelled, and the
		// fastest worker's URL is stored for the restart logic.
		for (int i = 0; i < managers.length; i++) {
			int times = managers[i].getDownTimes();// 同步提交下载时的次数
			
			if (!managers[i].getDownThread().isFinishedWork()) {
				// 下载次数未完成时，+1
				managers[i].setDownTimes(managers[i].getDownTimes() + 1);
			}
			if (times != 0 && times % checkInterval == 0) {// 每10次检测一次
				long end_position = managers[i].getCurPosition();
				long tempDownSize = end_position- managers[i].getOldPosition();
				service.L(i+ " 号，下载时间已到 检测的时间  tempDownSize = "+ tempDownSize);
				// 检查线程的速度
				// 1,如果该线程下载不达标，则暂停此线程的下载行为，重启下载链接
				// 2,如果该线程下载为0，则暂停此线程的下载行为，重启下载链接
				// 3, 如果该线程的平均速度低于最快线程的60%，停止该链接下载，重启
				if (tempDownSize < minChunkSize) {
					//暂停
					service.L(i+ " 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测");
					managers[i].getDownThread().setFinished(true);
					managers[i].getDownThread().setCancle(true);
					managers[i].setDownTimes(0);
					long resArr[] = computeSpeeds(managers);
					int index = (int) resArr[1];
					String url_best = managers[index].getDownThread().getUrl()
							.toString();
					service.L(index+ " 号下载最快，下载数据为："+ resArr[0]+ "  数据源："+ url_best);
					
					urlRecords.put("url", url_best);
				} else {// 速度符合下载
					long resArr[] = computeSpeeds(managers);
					int index = (int) resArr[1];
					long size = resArr[0];
					String url_best = managers[index].getDownThread().getUrl()
							.toString();
					service.L(index+ " 号下载最快，下载数据为："+ resArr[0]+ "  数据源："+ url_best);
					urlRecords.put("url", url_best);
					if (i == index) {
						// 更新好的写入位置
						managers[i].setOldPosition(end_position);
					} else {

						String threadUrl = managers[i].getDownThread().getUrl()
								.toString();
						
						// The average bytes per poll over the window is compared with 60% of the
						// fastest worker's rate. For example, if the fastest does 100,000 per
						// poll, a worker at 40,000 on a different URL is cancelled, and its
						// errorNumber is lowered to cancel out the restart's increase.
						int speed = (int)(tempDownSize/times);
						
						size = (int)(size * 0.6);
						service.L("size * 0.6 = "+size + "     "+speed);
						if ( size>speed
								&&minChunkSize<size
								&&!url_best.equals(threadUrl)) {
							service.L(i
									+ " 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测");
							managers[i].getDownThread().setFinished(true);
							managers[i].getDownThread().setCancle(true);
							managers[i].setErrorNumber(managers[i]
									.getErrorNumber() - 1);
							managers[i].setDownTimes(0);
						}else if(url_best.equals(threadUrl)){
							service.L(i
									+ " 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测");
								managers[i].setOldPosition(end_position);
						}else if(minChunkSize>size){
							service.L(i
									+ " 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载");
								managers[i].setOldPosition(end_position);
						}else{
							managers[i].setOldPosition(end_position);
						}
					}
				}
			}
		}
	}
	/**
	 * 验证下载完成文件的MD5
	 * 
	 * @param bean
	 * @param file
	 */
	private boolean verifyFileMd5(DownBean bean, File file) {
		
		// The comparison ignores case. With no server MD5, an .apk passes if the package manager
		// can parse it and an .mpk always passes. A non-null server MD5 that differs always fails.
		boolean verSucc = false;
	
			String serverMd5 = (String) md5Cache.get(bean.getId());
			String fileMd5 = MD5Util.GetFileMD5(file.getAbsolutePath());
			bean.setLocalMd5(fileMd5);
			bean.setServerMd5(serverMd5);
			service.L(bean.getId() + ": " + "serverMd5 = "+ serverMd5 
					+ "\n" + "fileMd5 = "+ fileMd5 
					+ "\n 旧版服务器传过来是 大写的就错了");
			if (serverMd5 != null && fileMd5 != null
				&& fileMd5.toLowerCase().equals(serverMd5.toLowerCase())) {//如果有校验码，并且相同
				verSucc = true;
				} else {
					service.L("该文件："+ file.getAbsolutePath()
							+ "\n,无法获取服务端，md5值仅做简单 apk验证");
					if (serverMd5==null&&bean.getPostfix().equals(".apk")&&verifyApkArchive(file)) {
							verSucc = true;
						}
				if (serverMd5==null&&bean.getPostfix().equals(".mpk")){
					verSucc = true;
				}
			}
		return verSucc;
	}

	/**
	 * Static bridges that let other classes in the package call these private methods on a given
	 * task.
	 */
	static boolean fetchMd5For(DownloadTask task, DownBean bean, String url) {
		return task.fetchMd5FromServer(bean, url);
	}

	static boolean updateTimeOutOf(DownloadTask task, Boolean timeOut) {
		return task.updateTimeOut(timeOut);
	}

	/**
	 * 验证Apk合法性
	 * 
	 * @param apkFile
	 * @return
	 */
	private boolean verifyApkArchive(File apkFile) {
		// getPackageArchiveInfo returns null for a file it cannot parse as a package. That, or any
		// exception, gives false.
		boolean result = false;
		try {
			PackageManager pManager = service.getPackageManager();
			PackageInfo info = pManager.getPackageArchiveInfo(
					apkFile.getAbsolutePath(),
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				result = true;
			}
		} catch (Exception e) {
			service.L(e);
		}
		return result;
	}

	/**
	 * 读取或设置超时标记，timeOut 为 null 时只读取
	 *  TimeOut true 超时
	 * @param timeOut
	 * @return
	 */
	private synchronized boolean updateTimeOut(Boolean timeOut) {
		
		// A null argument only reads the flag. The method is synchronized because the timer thread
		// and the download thread both use it.
		if (timeOut != null) {
			requestTimedOut = timeOut;
		}
		return requestTimedOut;
	}

	/**
	 * 是否支持分断下载
	 * 
	 * @param conn
	 *            Accept-Ranges=bytes   这种是正常的状态，支持断点续传
	 * 
	 * @return
	 */
	
	private boolean supportsRange(URLConnection conn, DownBean bean) {
		// Any header whose value list, as text, contains "bytes" counts as range support, such as
		// Accept-Ranges: [bytes].
		Map heads = conn.getHeaderFields();
		for (Iterator iter = heads.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			String key = (String) element.getKey();
			List list = (List) element.getValue();
			service.L(bean.getId() + ": " + key + " = " + list);
			if (list != null && list.toString().contains("bytes")) {
				service.L(bean.getId() + ": " + bean.getLink()
						+ "  支持分断数据包下载");
				return true;
			}
		}
		return false;
	}
	/**
	 * 返回 长度最大的索引，与长度值
	 * @param array
	 * @return [0]  array的值，[1] 索引值
	 */
	private long[] findMaxIndex(long[] array){
		// The running maximum starts at 0 and needs a strictly larger value to change. So ties
		// keep the first index, and an all-zero array returns value 0 at index 0.
		long res[] = new long[2];
		for(int i = 0;i<array.length;i++){
			if(res[0]<array[i]){
				res[0]=array[i];
				res[1]=i;
			}
		}
		return res;
	}
	
	/**
	 * 计算速度
	 * @param managers
	 * @return
	 */
	private long[] computeSpeeds(DownLoadWrokManager[] managers){
		// Each worker's rate is bytes past its write position divided by its poll count. Workers
		// with a poll count of 0 stay at 0.
		long speedArray[] = new long[managers.length];
		
		for(int i = 0;i<managers.length;i++){
			int times = managers[i].getDownTimes();//返回检测的次数
			long tem_speed = managers[i].getDownThread().getCurPosition()-
									managers[i].getDownThread().getWritePosition();
			if(times!=0){
				speedArray[i]=tem_speed/times;
			}
		}
		return findMaxIndex(speedArray);
	}
	/**
	 * 返回相应的url 列表
	 * 
	 * @param url
	 * @return
	 */
	private String[] splitUrls(String url) {
		// Only apk-host (type 3) and mpk-host (type 5) URLs expand to the full mirror list. Every
		// other type downloads from the single URL.
		String urls[] = null;
		switch(resolveUrlType(url)){
			case 1:
				urls = new String[1];
				urls[0] = url;
				break;
			case 2:
				urls = new String[1];
				urls[0] = url;
				break;
			case 3:
				urls = reorderUrls(service.locallApkHost,url);
				break;
			case 5:
				urls = reorderUrls(service.locallMpkHost,url);
				break;
			default:
				urls = new String[1];
				urls[0] = url;
				break;
				
		}
	
		return urls;
	}

	/**
	 * 对下载链接重新排定，并且链接不同资源头
	 * 
	 */
	private String[] reorderUrls(String baseUrls[],String url){
		String urls[] = new String[baseUrls.length];
		String subStr = url.substring(url.indexOf("/",10), url.length());
		int key = 0;
		for(int i = 0;i<urls.length;i++){
			urls[i]=baseUrls[i].trim()+subStr;
			if(urls[i].equals(url)){
				key=i;
			}
		}
		
		if(key!=0){
			String temUrl =urls[key];
			urls[key]=urls[0];
			urls[0]=temUrl;
		}
	
		return urls;
	}
	
	/**
	 * 地址类型定义
	 *  1: 金蛋
	 *  2: apke
	 *  3: 正常 apk
	 *  4: 未知
	 *  5: 正常 mpk
	 */
	private int resolveUrlType(String url){
		int status = 4;
		if (url.indexOf("apkegg") == 7) {
			service.L("下载地址类型为 （金蛋）： " + url);
			status = 1;
		} else if (url.indexOf("apke") == 7) {
			service.L("下载地址类型为 （apke）： " + url);
			status = 2;
		} else if (isHostInList(service.locallApkHost, url)) {
			service.L("下载地址类型为 （正常 apk ）： " + url);
			status = 3;
		}else if (isHostInList(service.locallMpkHost, url)) {
			service.L("下载地址类型为 （正常 Mpk ）： " + url);
			status = 5;
		} else {
			service.L("下载地址类型为 （未知）： " + url);
			status = 4;
		}
		return status;
	}
	/**
	 * 通过服务器端地址，获取Md5
	 * 
	 * @param bean
	 * @param url
	 * @return 通过服务器端地址，获取Md5
	 */
	private boolean fetchMd5FromServer(DownBean bean, String url) {
		// Retries only on exceptions, up to five times. A reply with a status other than 1 caches
		// null and returns false at once. The endpoint can be replaced with the ge.md5.url system
		// property.
		boolean result = true;

		for (int i = 0; i < 5; i++) {
			try {
				String keys[] = { "id", "appid", "url" };
				String values[] = { bean.getId(), bean.getAppid(), url };
				service.L("请求获取服务端md5");
				for (int j = 0; j < keys.length; j++) {
					service.L("请求md5值：" + keys[j] + " → " + values[j]);
				}
				
				String csRes = HTTPTools.getInstance().sendPostRegData(
						System.getProperty("ge.md5.url", "http://md5.download.example/md5.php"), keys, values);
				
				service.L(bean.getId() + ": " + "appid → "
						+ bean.getAppid() + "   获取服务端md5,结果：" + csRes);

				JSONObject json = new JSONObject(csRes);
				int status = json.getInt("status");
				if (status == 1) {
					JSONObject data = json.getJSONObject("data");
					String md5 = data.getString("md5");
					md5Cache.put(bean.getId(), md5);
					return result;
				} else {
					md5Cache.put(bean.getId(), null);
					return false;
				}
			} catch (Exception e) {
				service.L(e);
			}
		}

		return false;
	}
	
	private boolean isHostInList(String[] hostArray, String url) {
		try {
			URL url2 = new URL(url);
			boolean result = false;
			String host = "http://" + url2.getAuthority();
			for (String h:hostArray) {
				service.L("host = " + host + "  address = " + h);
				if (h.equals(host)) {
					result = true;
					break;
				}
			}
			return result;
		} catch (Exception e) {
			service.L(e);
		}
		return false;
	}
	@Override
	public void run() {
		// If the job was cancelled before it started, the cancel callback fires with code 7 and
		// the bean is cleared. Otherwise doDownload runs on this thread, including all its
		// retries. Any exception that escapes is caught here.
		try {
			DownBean bean = downLoaderBean.getDownBean();
			
			if(service.ds_listener!=null&&bean!=null&&!service.downPositonDB.isExist(bean.getId(), bean.getDataType())){
				service.ds_listener.onAppDownFirst(downLoaderBean);
			}
			
			//马上验证金蛋
			if(bean.getGoldenEggsState()!=0){
				if (service.listener != null)
					service.listener.onDownVerificationEggs(downLoaderBean);
			}
			if (downLoaderBean.isCancelDown()) {
				if (service.listener != null)
					service.listener.onDownCancel(downLoaderBean,7);
				downLoaderBean.setRunning(false);
				downLoaderBean.setDownBean(null);
				downLoaderBean.setRequestDownNum(0);
			}else{
				doDownload();
				downLoaderBean.setRunning(false);
			}
			
		} catch (Exception e) {
			service.L("run 方法层异常:  " + e);
		}
	}
}
