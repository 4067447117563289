/*
 * An Activity that also serves as the ad layer's entry point and settings holder. onCreate sets a
 * layout and runs initDev, which calls initialize and then a fixed sequence of setters and
 * loaders. initialize must come first, because it stores the static context, builds the
 * ScoreManager, UI handler and listener manager, starts the device-info task, registers a
 * package-added receiver and starts DevJiFenService, and most later calls use these. Settings live
 * in public static fields such as DEVUID, the test flag and the download style, while score values
 * go through ScoreManager. onDestroy calls finalize(Context), which unbinds the download service,
 * unregisters the receiver, stops the service and empties the download caches.
 */
package cn.melvono.vip.feng.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.melvono.vip.feng.ui.info.DevMoreInfo;
import cn.melvono.vip.feng.ui.info.DevOnlyInfo;
import cn.melvono.vip.feng.ui.interactive.InteractiveAdLoader;
import cn.melvono.vip.feng.ui.mini.MiniAdLoader;
import cn.melvono.vip.feng.ui.popup.PopController;
import cn.melvono.vip.feng.ui.scorewall.DevFuns;
import cn.melvono.vip.feng.ui.utils.ActivityStack;
import cn.melvono.vip.feng.ui.utils.DevListener;
import cn.melvono.vip.feng.ui.utils.FunsHolder;
import cn.melvono.vip.feng.ui.utils.ListenerManager;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DeviceInfoTask;
import cn.melvono.vip.feng.utils.DevInstallGetter;
import cn.melvono.vip.feng.utils.DevJiFenService;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.GeDownloader;
import cn.melvono.vip.feng.utils.KeyManager;
import cn.melvono.vip.feng.utils.ScoreManager;

import com.welrerio.ge.service.DownService;
import com.privonor.gameguide.pao.R;

import java.util.List;

/**
 * 广告接入层 对外提供调用方法：
 *1.广告接入初始化
 *2.得分积分墙入口调用
 *3.显示悬浮广告框
 */
public class DevInstance extends Activity implements DevListener{
	//发布到GE服务器的-----统计用户id
	public static String DEVUID = "";
	//游戏渠道---统计用户来源
	public static String DEVPID = "";
    // 是否点击开放积分墙
    public static boolean  isDevOpenIntegralWallScore = true;
    // 选择进入的是积分墙：1或者普通列表：0
    public static int  isDevIntegraWallOrNormalGE= 0;
    //是否是测试模式
    public static boolean isDevOpenTest;
  //全局context 最好用于后台服务
    private static Context context = null;
    //上下文UI的消息传递
    public static UiHandler uiHandler = null;
  //是否显示积分回馈通知
    public static boolean isDevShowRemindScore = true;
    public static String requestMessage = null;
    /**
     * Created in initialize; setOnDevListener adds to it, so that call needs initialize to have
     * run first.
     */
    public static ListenerManager listenerManager = null;
  //下载service对象  通知栏下载所以需要在全局
    public static DownService downService = null;
    /**
     * Filled on the first getInstance call and returned on every later call.
     */
    private static DevInstance geInstance = null;
    //单个信息容器
    private DevOnlyInfo devSinInfo = null;
    //多个信息容器
    private DevMoreInfo devDumInfo = null;
    //左侧浮动框
    MiniAdLoader devMini = null;
    //暂停框
    InteractiveAdLoader devInter = null;
   //插屏
    private PopController devpopConstroller = null;
 //获取设备信息
 	private DeviceInfoTask devDevice = null;
 	//获取得分工具类
 	private ScoreManager devscoreUtil = null;
 	//应用安装广播接收者
 	private  DevInstallGetter reciver = null;
 	//通知栏下载样式
 	public static int DEV_DOWN_STYLE = 0;
 	// 0:原生通知栏；1:自定义的通知栏
 	public static final int DEV_DOWN_STYLE_SYSTEM = 0;
 	/**
 	 * DEV_DOWN_STYLE holds one of these two values; initDev picks the system style.
 	 */
 	public static final int DEV_DOWN_STYLE_CUSTOM = 1;
 //悬浮框动画类型
 	public static final int DEVMINIUP = 0;
 	/**
 	 * Animation values for the mini loader. initDev passes 2 to loadMiniDev, which is DEVMINIFADE.
 	 */
 	public static final int DEVMINILEFT = 1;
 	public static final int DEVMINIFADE = 2;
 	public static final int DEVMINISPACE = 3;
 	
 	//暂停框动画类型
 	public static final int DEVINTERUP = 0;
 	/**
 	 * Animation values for the pause box. initDev passes 3 to loadInterDev, which is
 	 * DEVINTERSPACEZ.
 	 */
 	public static final int DEVINTERLEFT = 1;
 	public static final int DEVINTERFADE = 2;
 	public static final int DEVINTERSPACEZ = 3;
 	
 	public static final int DEVINTERSPACEY = 4;
 	
 	
 	//是否在列表点击是打开功能
 		public static boolean isDevOpenList = false;
    
    /**
	 * 构造
	 */
	private DevInstance(){
		
	}

	/**
	 * initialize must come first, because setOnDevListener, setSocreUnit, setScoreParam,
	 * setDefalutScore and the loaders all use objects it creates.
	 */
	protected void initDev() {

		initialize(this, "YOUR_DEV_UID", "YOUR_DEV_PID");
		/**通知栏下载样式设置  0:原生通知栏；1:自定义的通知栏*/
		setDownProgressStyle(DevInstance.DEV_DOWN_STYLE_SYSTEM);
		
		/** 广告测试模式--上线版本请设置成 false  true:测试模式  false:正式集成模式*/
		setTestMode(true);
		
		// Registers this activity as its own listener, so onDevSucceed logs the points reported.
		setOnDevListener(DevInstance.this);
		
		/**通知栏图标设置*/
		setNotificationIcon(R.drawable.ab_background);
		
		/** 设置是否开通广告积分墙功能 true：是，false：否*/
		setOpenIntegralWall(true);
		
		/** 设置是否显示积分回馈提示通知栏通知 true：显示，false：隐藏*/
		setScoreRemind(true);
		
		/** 是否在点击广告的时候进入聚积分墙列表*/
		openFunsByAnyClick(false);
		
		/** 积分单位*/
		setSocreUnit("金蛋");
		
		/** 积分比例*/
		setScoreParam(10);
		
		/**设置默认积分*/
		setDefalutScore(300);
		
		/**  true   是否需要icon*/
		loadOneInfo(true, true);
		
		/** 插屏*/
		loadP();
	
		
		/** 多个广告获取*/
		loadManyInfo(15, true);
		
		// loadMiniDev must come before setMiniBackColor, setMiniTextColor and the mini visibility
		// call, which only act once devMini is non-null.
		loadMiniDev(15, 2, ((LinearLayout)findViewById(com.privonor.appoffer.R.color.screen_transparent)));
		
		setMiniBackColor(Color.RED);
		
		setMiniTextColor(Color.GREEN);
		
		setMiniVisible(View.VISIBLE);
		
		// loadInterDev likewise creates devInter before setInterVisible uses it.
		loadInterDev(15, 3,  ((LinearLayout)findViewById(com.shejiaomao.R.color.abs__background_holo_light)));
		
		setInterVisible(View.VISIBLE);
		// The button's clicks are handled by DevButtonClickListener, which is given this instance.
		Button popButton=(Button)findViewById(com.shejiaomao.R.color.abs__background_holo_dark);
		popButton.setOnClickListener(new DevButtonClickListener(this));
	}



	public static DevInstance getInstance(){
 		if(geInstance == null){
 			geInstance = new DevInstance();
 		}
 		return geInstance;
 	}
 	
	/**
	 * 得分积分墙
	 */
	public static void loadFuns(){
		// Starts the score wall from the static context, so it needs initialize to have stored
		// one.
		context.startActivity(new Intent(context, DevFuns.class));
	}

	/**停止广告服务
	 * @return 无
	 */
	private void stopGetScoreTask(){
		// Stops the service that initialize started.
		Intent intent = new Intent(context, DevJiFenService.class);
		context.stopService(intent);
	}
	
	/** 反注册广播接收者 处理安装事务 上下文
	 * @param context 上下文
	 * @return 无
	 */
	private void unRegistReciver(Context context){
		// The null check and reset make a second call a no-op.
		if(reciver !=null){
			context.unregisterReceiver(reciver);
			reciver = null;
		}
	}
	
	private void unbindService(Context context){
		try {
			// Downloads are cancelled before unbinding. The connection field is cleared after
			// unbinding, so a repeated call only logs.
			if(downService != null){
				downService.cancelAll();
			}
			if(GeDownloader.downServiceConnection != null){
				DevLog.debugDownload("GENotifiDownLoader", "unbindService");
				context.unbindService(GeDownloader.downServiceConnection);
				GeDownloader.downServiceConnection = null;
			}else{
				DevLog.debugDownload("GENotifiDownLoader", "conn is null >>"+GeDownloader.downServiceConnection);
			}
			
		} catch (Exception e) {
			// Failures are printed and swallowed here, so finalize still goes on to unregister the
			// receiver.
			e.printStackTrace();
		}
	
	}
	
	/**
	 * An overload taking a Context, separate from Object.finalize(). The steps run in order; an
	 * exception in unRegistReciver, stopGetScoreTask or clearDownCache skips the steps after it
	 * and is only logged.
	 */
	public void finalize(Context context){
		
		try {
			//unregister
			unbindService(context);
			unRegistReciver(context);
			//stop
			stopGetScoreTask();
			//clear cache
			clearDownCache();
		
		} catch (Exception e) {
			DevLog.error("DevInstance", "finalizeError >"+e.getMessage());
		}
	}
	
	private void clearDownCache(){
		
		// Each shared collection is cleared and set to null only when it is non-empty; an empty
		// one stays as it is.
		if (ApiConstants.downloadCache != null && ApiConstants.downloadCache.size() > 0) {
			ApiConstants.downloadCache.clear();
			ApiConstants.downloadCache = null;
		}
		if (ApiConstants.downloadTasks != null && ApiConstants.downloadTasks.size() > 0) {
			ApiConstants.downloadTasks.clear();
			ApiConstants.downloadTasks = null;
		}
		if (ApiConstants.downloadApps != null && ApiConstants.downloadApps.size() > 0) {
			ApiConstants.downloadApps.clear();
			ApiConstants.downloadApps = null;
		}
		if (ApiConstants.downloadingIds != null && ApiConstants.downloadingIds.size() > 0) {
			// Notifications for downloads still listed are cancelled by id before the list is
			// dropped; this relies on the static context.
			NotificationManager nm = (NotificationManager) context.
					getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < ApiConstants.downloadingIds.size(); i++) {
				nm.cancel(ApiConstants.downloadingIds.get(i).intValue());
			}
			ApiConstants.downloadingIds.clear();
			ApiConstants.downloadingIds = null;
		}
	}
	/**
	 * 初始化
	 * @param context 上下文
	 */
	public void initialize(Context context, String devUID, String devPID){
		// Writes the static context. loadFuns, stopGetScoreTask and clearDownCache all depend on
		// this assignment.
		this.context = context;
	
		// 发现新版本:
		ApiConstants.hasNewVersion = false;
		// 创建一个得分工具类
		
		devscoreUtil = ScoreManager.getInstance(context);
		// 上下文UI的消息传递
		uiHandler = new UiHandler(this, context.getMainLooper());
		// Reset here; setDefalutScore later stores the configured default.
		ApiConstants.defaultScore = 0;

		listenerManager = new ListenerManager();
		// 给广告列表通知回调监听器填充内容
		DevFuns.callback = new FunsHolder();
		
		// buildJson is called before execute, and DEVUID and DEVPID are read from the task right
		// after execute is called.
		devDevice = new DeviceInfoTask(context, devUID, devPID);
		devDevice.buildJson(context.getPackageName());
		// 获取设备信息
		devDevice.execute();
		DEVUID = devDevice.getDevUid();
		DEVPID = devDevice.getDevPid();
		
		//注册监听
		reciver = new DevInstallGetter();
		// The package scheme is what lets PACKAGE_ADDED broadcasts match this filter, and the
		// receiver is registered at the highest priority.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addDataScheme("package");
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(reciver, filter);
		
		// 刷新key
		KeyManager.getInstance(context, "").refreshKey();
		//创建应用管理栈
		ActivityStack.getInstance().create();
		// A DEVUID of "10000" zeroes the score and stores testID true in the "spname" preferences;
		// any other id stores false.
		if (DEVUID.equals("10000")) {
			setScore(0);
			context.getSharedPreferences(
					"spname", 0).edit().putBoolean("testID", true).commit();
		} else {
			context.getSharedPreferences(
					"spname", 0).edit().putBoolean("testID", false).commit();
		}
		// The service started here is the one stopGetScoreTask stops during finalize.
		Intent intent = new Intent(context, DevJiFenService.class);
		context.startService(intent);
		
	}
	public void openFunsByAnyClick(boolean open){
		DevInstance.isDevOpenList = open;
	}
	/**
	 * 设置小广告项间隔动画样式
	 * @param type GEInstance.DEVMINIUP GEInstance.DEVMINILEFT GEInstance.DEVMINIFADE
	 */
	public void setMiniAnimationType(int type){
		// This and the other mini and inter setters do nothing until loadMiniDev or loadInterDev
		// has created the loader.
		if(devMini !=null)
			devMini.setAnimationType(type);
	}
	
	/**
	 * 设置弹窗条目的背景颜色
	 * @param color 要设置的背景颜色
	 */
	public void setMiniBackColor(int color){
		if(devMini != null)
			devMini.setBackgroundColor(color);
	}
	
	/**
	 * 设置暂停框动画样式
	 * @param type 动画类型
	 */
	public void setInterAnimationType(int type){
		if(devInter !=null)
			devInter.setAnimationType(type);
	}
	
	/**
	 * 设置弹窗条目的文字颜色
	 * @param color 要设置的文字颜色
	 */
	public void setMiniTextColor(int color){
		if(devMini != null){
			devMini.setTextColor(color);
		}
	}
	
	
	
	/**
	 * 设置多个广告活动的样式
	 * @param skin 皮肤
	 */
	public void setListSkin(String skin){
		DevFuns.theme = skin;
	}
	
	/**
	 * 设置活动列表的标题
	 */
	public void setListName(String name){
		DevFuns.title = name;
	}
	
	/**
	 * 设置弹窗是否隐藏或显示
	 * @param isvisible View.visibale/Invisible
	 */
	public void setMiniVisible(int isvisible){
		
		// Posting to uiHandler runs the change on the main looper; uiHandler exists only after
		// initialize.
		uiHandler.post(new MiniVisibleRunnable(this, isvisible));
	}
	
	
	/**
	 * 设置隐藏或显示
	 * @param isvisible View.visibale/Invisible
	 */
	public void setInterVisible(int isvisible){
		
		uiHandler.post(new InterVisibleRunnable(this, isvisible));
	}
	
	/**
	 * 设置广告监听器
	 * @param listener 监听器
	 */
	public void setOnDevListener(DevListener listener){
		listenerManager.addListener(listener);
	}
	
	@Override
	public void onDevSucceed(int money) {
		logInfo("积分："+money);
	}
	
	
	
	
	
	
	@Override
	public void onDevFailed(String error) {
		
	}
	
	/** 设置下载样式
	 * @param position 下载样式
	 * @return 无
	 */
	public void setDownProgressStyle(int position){
		DEV_DOWN_STYLE = position;
	}
	/** 设置通知栏图标
	 * @param icon 图标资源id
	 * @return 无
	 */
	
	public void setNotificationIcon(int icon){
		ApiConstants.notifyIcon = icon;
	}
	/**
	 * 获取积分单位
	 * @return
	 */
	public String getScoreUnit(){
		return devscoreUtil.getButtonUnit(context);
	}
	/**
	 * 设置积分单位
	 * @param unit 积分单位
	 */
	public void setSocreUnit(String unit){
		devscoreUtil.setButtonUnit(context, unit);
	}
	
	/** 设置是否启用积分回馈提示
	 * @param isVoiceRemind 是否提示
	 * @return 无
	 */
	
	
	public void setScoreRemind(boolean isVoiceRemind){
		isDevShowRemindScore = isVoiceRemind;
	}
	
	/** 设置是否开放积分墙
	 * @param isOpenIntegral 是否启动积分墙
	 * @return 无
	 */
	public void setOpenIntegralWall(boolean isOpenIntegral){
		// Writes the static field through this, so the setting is shared by all instances.
		this.isDevOpenIntegralWallScore = isOpenIntegral;
	}
	/** 是否开启测试模式
	 * @param isOpenTest 是否启动
	 * @return 无
	 */
	public void setTestMode(boolean isOpenTest){
		this.isDevOpenTest = isOpenTest;
	}
	
	
	/**
	 * 插入分数
	 * @return
	 */
	public boolean addScore(int score){
		// Delegates to ScoreManager and returns its success flag unchanged.
		boolean addIsSuccess = devscoreUtil.addScore(context, score);
		return addIsSuccess;
	}
	/**
	 * 扣除积分
	 * @return
	 */
	public boolean minusScore(int score){
		boolean minusIsSuccess = devscoreUtil.subtractScore(context, score);
		return minusIsSuccess;
	}
	/**
	 * 获取积分数
	 * @return 用户积分
	 */
	public int getScore(){
		int score = devscoreUtil.getScore(context);
		return score;
	}
	/**
	 * 设置积分数
	 * @param score  要设置的积分数
	 */
    public void setScore(int score){
    	devscoreUtil.setScore(context, score);
	}
    
	/**
	 * 获取积分比例
	 * @return 换算的积分比例
	 */
	public float getScoreParam(){
		float  scoreParam = devscoreUtil.getScoreParam(context);
		return scoreParam;
	}
	/**
	 * 设置积分比例
	 * @param scoreParam 显示比例
	 */
    public void setScoreParam(float scoreParam){
    devscoreUtil.setScoreParam(context, scoreParam);
	}
    
	/**
	 * 获取默认积分
	 * @return 默认积分
	 */
	public int getDefalutScore(){
		int  defalutScore = this.devscoreUtil.getDefaultScore();
		return defalutScore;
	}
	
	public void setDefalutScore(int score){
		ApiConstants.defaultScore = score;
		SharedPreferences preferences = context.getSharedPreferences(
				"spname", 0);
		// The flag is missing on first launch, so the default is true. For example,
		// setDefalutScore(300) then sets the stored score to 300 and records false; a later call
		// with 500 only updates ApiConstants.defaultScore.
		boolean isInitScore = preferences.getBoolean("isFirstInit", true);
		DevLog.debugTagged("DevInstance", "是否是第一次设置默认积分:"+ isInitScore);
		if (isInitScore) {
			devscoreUtil.setScore(context, score);
			preferences.edit().putBoolean("isFirstInit", false).commit();
		}
	}
	
	/**
	 * 获取sdk版本
	 * @return
	 */
	public String getDevVersion(){  

		return "1.3.6";
	}
    
	/**
	 * 显示插屏
	 */
	public void showPopGe(Context applicationContext){
		// devpopConstroller is null until loadP has run.
		devpopConstroller.show(applicationContext);
	}
	
	/**
	 * 关闭插频
	 * @return
	 */
	public void closePopGe(){
		devpopConstroller.close();
	}
	
	/**
	 * 加载插屏控制器
	 */
	public void loadP(){
		// PopController.getInstance is given the static context set by initialize.
		devpopConstroller = PopController.getInstance(context);
	}
	
	
	
	/**加载多个广告数据
	 * @param adSumber 广告总次数
	 * @param isNeedIcon 是否需要广告图标
	 * @return 无
	 */
	public void loadManyInfo(int adSumber, boolean isNeedIcon){
		// adSumber is passed as the ad count, and the task is started with an empty argument
		// array.
		devDumInfo = new DevMoreInfo(context, adSumber);
		devDumInfo.useNormalScreen(isNeedIcon);
		devDumInfo.execute(new Void[0]);
	}
	
	/** 加载单个广告数据
	 * @param isDefaultIcon 是否是默认图
	 * @param isNeedIcon 是否需要图片
	 * @return 无
	 */
	public void loadOneInfo(boolean isDefaultIcon, boolean isNeedIcon){
		// Both options are set on the task before execute starts it.
		devSinInfo = new DevOnlyInfo(context);
		//是否是默认小图标
		devSinInfo.openImageLoader(isDefaultIcon);
		//是否请求广告图
		devSinInfo.useNormalScreen(isNeedIcon);	
		devSinInfo.execute();
	}
	
	/** 显示悬浮广告框
	 * @param adSumber 要显示广告个数
	 * @param animationType 动画显示类型  DEVMINIUP 向上DEVMINILEFT 左侧   DEVMINIFADE 逐渐显示
	 * @param layUp 显示广告框的布局
	 * @return 无
	 */
	public void loadMiniDev(int adSumber, int animationType, LinearLayout layUp){
		
		devMini = new MiniAdLoader(context, adSumber, animationType, layUp, 0, Color.WHITE);
		
		devMini.execute();
	}

	public void loadInterDev(int adSumber, int animationType, LinearLayout layUp){
		
		devInter = new InteractiveAdLoader(context, adSumber, animationType, layUp);
		devInter.execute();
	
	}


	@Override
	public void onSingleInfo(DevOnlyInfo response) {

		response.getSoftName();
	}



	@Override
	public void onDumutipleInfo(List infos) {
	}

	/** 打印输出信息
	 * @param msg 信息
	 * @return 无
	 */
	private void logInfo(String msg){
		DevLog.debug("GEInstance", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initDev, so its findViewById calls look up views in this
		// layout.
		setContentView(com.shejiaomao.R.layout.abs__action_bar_home);
		initDev();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and releases the receiver, service binding, service and
		// caches created by initialize.
		finalize(this);
	}
}
