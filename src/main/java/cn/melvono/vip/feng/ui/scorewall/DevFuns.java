/*
 * Activity that builds a score-wall screen in code: a themed header with a back icon, a title and
 * a score counter, above an ExpandableListView of three app groups, with a progress spinner on
 * top. onCreate runs initialize, which creates the handler, the group titles and the child lists,
 * and then buildLayout, which starts a LoadWallTask. That task fills the lists from the
 * installed-app database, the package manager and a server reply. Background code in LoadWallTask,
 * IconLoader and EmptyGroupFiller reports back through sendWhat and sendMessage, which post
 * numbered messages to the ScoreWallHandler. onAppStateChanged moves entries between groups or
 * reloads the wall, and finish unbinds the download service and drops the lists.
 */
package cn.melvono.vip.feng.ui.scorewall;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.database.InstalledAppDao;
import cn.melvono.vip.feng.model.AppInfo;
import cn.melvono.vip.feng.model.InstalledApp;
import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.scorewall.adapter.ScoreWallAdapter;
import cn.melvono.vip.feng.ui.utils.AppInstallListener;
import cn.melvono.vip.feng.ui.utils.FunsHolder;
import cn.melvono.vip.feng.ui.utils.VersionToastListener;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.DimenHelper;
import cn.melvono.vip.feng.utils.GeDownloader;
import cn.melvono.vip.feng.utils.ImageLoader;
import cn.melvono.vip.feng.utils.ScoreManager;

import java.util.ArrayList;
import java.util.List;

public class DevFuns extends Activity implements AppInstallListener{
	/**
	 * Static, so every instance reads the same values when buildLayout runs. "blue", "red" and
	 * "black" pick their own header background, and any other theme, including the empty default,
	 * gets the green one. A null title falls back to the built-in heading text.
	 */
	public static String theme = "",title;
	
	/**
	 * Static hook: when set, buildLayout binds it to the new activity before the first load
	 * starts.
	 */
	public static FunsHolder callback = null;
	
	/**
	 * parseResponse treats a server reply equal to this marker like an empty reply.
	 */
	String emptyMarker = "Null";
	
	Context context = null;
	
	/**
	 * Created in initialize. sendWhat and sendMessage do nothing while it is null.
	 */
	ScoreWallHandler handler = null;
	
	private  LinearLayout rootLayout = null;

	ExpandableListView listView = null;
	
	/**
	 * Raw list of the three group headings. Heading i belongs to childLists.get(i).
	 */
	List groupTitles = null;
	
	/**
	 * Index 0, 1 and 2 match the three headings. releaseLists sets it to null, so background code
	 * checks for null before using it.
	 */
	List<List<AppInfo>> childLists = null;

	ProgressBar progressBar = null;
	
	/**
	 * Sent as the page= query parameter of every wall request, including retries.
	 */
	int page = 0;
	
	/**
	 * Set to true in LoadWallTask.finishLoad whether or not the load succeeded.
	 */
	boolean loaded = false;

	ScoreWallAdapter adapter = null;
	
	boolean firstRefresh = true;
	
	/**
	 * Package names read from the installed-app table by LoadWallTask.
	 */
	List recordedPackages = new ArrayList();
	
	/**
	 * Names of installed packages without the system flag, collected by LoadWallTask.
	 */
	List userPackages = new ArrayList();
	ScoreManager scoreHelper = null;
	ImageLoader imageLoader = null;
	private DimenHelper dimenHelper = null;
	
	TextView scoreView ;
	
	/**
	 * Incremented by every parseResponse call and not reset in the code shown. A failed parse
	 * retries only while it is below 3, so reloads started later from onAppStateChanged get fewer
	 * retries.
	 */
	int retryCount = 0;
	
	/**
	 * Order matters: scoreHelper must exist before loadGroupTitles asks it for the button unit,
	 * and the handler must exist before buildLayout starts the load task.
	 */
	private void initialize() {
		context = DevFuns.this;
		imageLoader = ImageLoader.getInstance();
		dimenHelper = DimenHelper.getInstance();
		scoreHelper = ScoreManager.getInstance(context);
		handler = new ScoreWallHandler(DevFuns.this);
		loadGroupTitles();
		// Replaces the adapter that loadGroupTitles just made. It wraps the same title and child
		// lists.
		adapter = new ScoreWallAdapter(context, groupTitles, childLists);
	}
	
	/**
	 * Posts a message that carries only a code in what. The handler decides what each code means.
	 */
	void sendWhat(int what){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = what;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same as sendWhat, but also passes the AppInfo in obj and its target group index in arg1.
	 */
	void sendMessage(int what, Object item, int groupIndex){
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = item;
			msg.arg1 = groupIndex;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Views are linked by the fixed ids 90900 to 90904, which the RIGHT_OF, LEFT_OF and BELOW
	 * rules refer to. These ids must stay distinct within this layout.
	 */
	private RelativeLayout buildLayout() {
		RelativeLayout layout = new RelativeLayout(context);
		layout.setBackgroundColor(Color.rgb(214, 214, 214));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		// The header is 55 dp tall. Its children are centred vertically inside it.
		int titleBarHeight = dimenHelper.dipToPx(context,55);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setId(90900);
		// Chooses the header background from theme. Green is used both for "green" and as the
		// fallback.
		headerLayout.setBackgroundDrawable((theme.equals("blue")) ? imageLoader.loadDrawable(context, "ge_blue.9.png", null) : (theme.equals("red")) ? imageLoader.loadDrawable(context, "ge_red.9.png", null) : (theme.equals("black")) ? imageLoader.loadDrawable(context, "ge_black.9.png", null) : (theme.equals("green")) ? imageLoader.loadDrawable(context, "ge_green.9.png", null) : imageLoader.loadDrawable(context, "ge_green.9.png", null));
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
		headerLayout.setLayoutParams(headerParams);
		layout.addView(headerLayout);
		ImageView exitIcon = new ImageView(context);
		Drawable backIcon = imageLoader.loadDrawable(context,"ge_ret.png", null);
		Drawable pressed = imageLoader.loadDrawable(context,"ge_ret_pressed.png", null);
		// Combines the normal and pressed images so the back icon changes while it is pressed.
		backIcon = imageLoader.createSelector(pressed, backIcon);
		exitIcon.setImageDrawable(backIcon);
		exitIcon.setContentDescription("返回");
		exitIcon.setId(90901);
		exitIcon.setPadding(20, 20, 20, 20);
		// Sized in raw pixels, unlike the dp-based header height and margins.
		RelativeLayout.LayoutParams exitIconParams = new RelativeLayout.LayoutParams(52, 52);
		exitIconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		exitIcon.setLayoutParams(exitIconParams);
		headerLayout.addView(exitIcon);
		
		exitIcon.setOnClickListener(new BackClickListener(DevFuns.this));
		
		ImageView dottedLine = new ImageView(context);
		RelativeLayout.LayoutParams dottedParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		dottedParams.addRule(RelativeLayout.RIGHT_OF, 90901);
		dottedParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		dottedLine.setLayoutParams(dottedParams);
		headerLayout.addView(dottedLine);
		Drawable	dotDrawable = imageLoader.loadDrawable(context,"ge_line.png", null);
		dottedLine.setImageDrawable(dotDrawable);
		TextView headerTextView  = new TextView(context);
		if(title!=null){
			headerTextView.setText(title);
		}else{
			headerTextView.setText("热门应用推荐");
		}
		headerTextView.setTextColor(Color.WHITE);
		headerTextView.setTextSize(18);
		RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		headerTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		headerTextView.setLayoutParams(headerTextParams);
		headerLayout.addView(headerTextView);
		
		headerTextView.setOnLongClickListener(new VersionToastListener(DevFuns.this));
		scoreView = new TextView(context);
		scoreView.setId(90902);
		// The score is read once, when the layout is built. scoreView is kept as a field so other
		// code can change the text later.
		int counts = scoreHelper.getScore(context);
		scoreView.setText(String.valueOf(counts));
		scoreView.setTextColor(Color.WHITE);
		scoreView.setTextSize(14);
		RelativeLayout.LayoutParams scoreViewParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		scoreViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		scoreViewParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		scoreViewParams.rightMargin = dimenHelper.dipToPx(context,20);
		
		scoreView.setLayoutParams(scoreViewParams);
		headerLayout.addView(scoreView);
		ImageView moneyIcon = new ImageView(context);
		Bitmap moneyBitmap = imageLoader.loadBitmap(context,"ge_money.png", null);
		moneyIcon.setImageBitmap(moneyBitmap);
		// Sized to the bitmap's own pixel size and placed just left of the score text through its
		// id.
		RelativeLayout.LayoutParams moneyParams = new RelativeLayout.LayoutParams(moneyBitmap.getWidth(), moneyBitmap.getHeight());
		moneyParams.rightMargin = dimenHelper.dipToPx(context,5);
		moneyParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		moneyParams.addRule(RelativeLayout.LEFT_OF,scoreView.getId());
		moneyIcon.setLayoutParams(moneyParams);
		headerLayout.addView(moneyIcon);

		// When the integral-wall score flag is off, both the counter and its icon are removed from
		// the layout.
		if(!DevInstance.isDevOpenIntegralWallScore){
			scoreView.setVisibility(View.GONE);
			moneyIcon.setVisibility(View.GONE);
		}
		listView = new ExpandableListView(context);
		listView.setVisibility(View.VISIBLE);
		listView.setId(90903);
		listView.setCacheColorHint(Color.WHITE);
		listView.setDivider(null);
		listView.setChildDivider(null);
        listView.setGroupIndicator(null);
        listView.setFadingEdgeLength(dimenHelper.dipToPx(context,15));
        listView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
        listView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// Fills the space below the header, found by the header's id.
		listViewParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
		layout.addView(listView,listViewParams);
		
		listView.setOnItemClickListener(new ItemClickListener(DevFuns.this));
		
		// A third adapter over the same lists as the one from initialize.
		adapter = new ScoreWallAdapter(context, groupTitles, childLists);
		progressBar = new ProgressBar(context);
		progressBar.setId(90904);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		// Added last so the spinner draws above the list.
		layout.addView(progressBar,progressParams);
		if(callback!=null){
			callback.bind(DevFuns.this);
		}
		// Starts the load as the last step. By then the handler, the lists and the views all
		// exist, and the task's onPreExecute immediately posts a message.
		new LoadWallTask(DevFuns.this).execute(new Void[0]);
		return layout;
	}
	
	/**
	 * Builds three headings, the first two ending in the unit from ScoreManager, with three empty
	 * child lists in the same order. LoadWallTask also calls this when a parse fails, which throws
	 * away any items added before the error.
	 */
	final void loadGroupTitles(){
		String unit = scoreHelper.getButtonUnit(context);
		groupTitles = new ArrayList();
		groupTitles.add("安装试玩获取" + unit);
		groupTitles.add("再次体验获取" + unit);
		groupTitles.add("曾下载过的");
		
		childLists = new ArrayList();
		childLists.add(new ArrayList());
		childLists.add(new ArrayList());
		childLists.add(new ArrayList());
		
		adapter = new ScoreWallAdapter(context, groupTitles, childLists);
	}
	
	/**
	 * Copies the package name of every app the database still lists as unscored into the shared
	 * pendingPackages map, using the name as both key and value. LoadWallTask later gives matching
	 * items sign mark 4.
	 */
	final void markUnscoredApps(){
		InstalledAppDao appDao = new InstalledAppDao(context);
			List unfinished  = appDao.getUnscoredApps();
			// A null or empty result leaves pendingPackages unchanged.
			if(unfinished==null || unfinished.size()<=0) {
				return;
			}
			DevLog.writeLogFile("数据库里有未成功获取积分记录吗  = "+unfinished.size());
			for (int index = 0; index < unfinished.size(); index++) {
			String packageName =  ((InstalledApp)unfinished.get(index)).getPackageName();
			DevLog.writeLogFile("未能成功获取积分的应用是："+packageName+" appid:"+((InstalledApp)unfinished.get(index)).getAppId());
			if(ApiConstants.pendingPackages!=null){
				ApiConstants.pendingPackages.put( packageName, packageName);
			}
		}	
	}

	/**
	 * Drops every list and the adapter. Background code that is still running then sees null and
	 * skips its work. The static pendingPackages map is only cleared, because it is shared.
	 */
	private void releaseLists() {
		if (childLists != null) {
			childLists.clear();
			childLists = null;
		}
		if (groupTitles != null) {
			groupTitles.clear();
			groupTitles = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		if (recordedPackages != null) {
			recordedPackages.clear();
			recordedPackages = null;
		}
		if (userPackages != null) {
			userPackages.clear();
			userPackages = null;
		}
		if (ApiConstants.pendingPackages != null && ApiConstants.pendingPackages.size() > 0) {
			ApiConstants.pendingPackages.clear();
		}
	}
	
	/**
	 * Empties each group in place, so the adapter keeps the same list objects, and tells the
	 * adapter to redraw. It then gives the package lists fresh empty instances and clears
	 * pendingPackages before a reload. markUnscoredApps refills that map at the start of the next
	 * fetch.
	 */
	private void resetLists(){
		// Assumes childLists has at least as many entries as groupTitles, which loadGroupTitles
		// guarantees with three of each.
		if(groupTitles!=null && childLists!=null){
			for(int index = 0;index <groupTitles.size();index++){
				if(childLists.get(index)!=null){
					childLists.get(index).clear();
				}
			}
		}
		
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
		if (recordedPackages != null && recordedPackages.size() > 0) {
			recordedPackages.clear();
			recordedPackages = new ArrayList();
		}else{
			recordedPackages = new ArrayList();
		}
		
		if (userPackages != null && userPackages.size() > 0) {
			userPackages.clear();
			userPackages = new ArrayList();
		}else{
			userPackages = new ArrayList();
		}

		if (ApiConstants.pendingPackages != null) {
			ApiConstants.pendingPackages.clear();
		}
	}
		
	/**
	 * Unbinds the static download service connection and sets it to null. A second call, such as
	 * finish running again from onDestroy, only logs.
	 */
	private void unbindNotifyService(){
		if(GeDownloader.downServiceConnection!=null){
			try{
				DevLog.debugDownload("GENotifiDownLoader", "unbindService");
				unbindService(GeDownloader.downServiceConnection);
				GeDownloader.downServiceConnection = null;
			}catch (Exception e) {
				DevLog.error("DevFuns", "unbind >"+e.getMessage());
			}
		}else{
			DevLog.debugDownload("GENotifiDownLoader", "conn is null >>"+GeDownloader.downServiceConnection);
		}
	}
	
	/**
	 * Writes debug output only while the test flag is on.
	 */
	public void logDebug(String content){
		if(DevInstance.isDevOpenTest){
			DevLog.debug("GEList",content);
		}
	}

	/**
	 * from and to are group indexes. Message 8 is posted in every case. from 1 reloads the whole
	 * wall. from 2 sets sign mark 3 on matching entries of group 2. Otherwise, when to is not -1,
	 * the matching entry moves from group from to group to. For example, from 0 to 2 sets status 0
	 * and sign mark 3, enables the entry, appends it to group 2 and removes it from group 0.
	 */
	@Override
	public void onAppStateChanged(String packageName, int from, int to) {
		
		sendWhat(8);
		if (from == 1) {
			
			DevLog.writeLogFile("如果是签到分类的应用签到成功，重新请求一次服务器");
			
			// Empties the groups first so the new task does not add duplicates of entries already
			// shown.
			resetLists();
			new LoadWallTask(DevFuns.this).execute(new Void[0]);
		} else if (from == 2 && groupTitles != null && groupTitles.size() > 0 && childLists != null) {
			
			DevLog.writeLogFile("应用安装之后回调此接口 包名："+packageName+",此应用重新获取积分成功");
			for (int index = 0; index < childLists.get(from).size(); index++) {
				if (childLists.get(from).get(index).getPackageName().equals(packageName)) {
					childLists.get(from).get(index).setSignMark(3);
				}
			}
			// Posted once after the loop, even when no entry matched.
			sendWhat(7);
		} else if (groupTitles != null && groupTitles.size() > 0 && childLists != null && to != -1){
			
			
			DevLog.writeLogFile("应用安装之后回调此接口 包名："+packageName+",原先是哪个分类："+from+",要被转移到："+to+"分类");
			for (int index = 0; index < childLists.get(from).size(); index++) {
				AppInfo item = childLists.get(from).get(index);
				if (item.getPackageName().equals(packageName)) {
					// Target 1 only resets the sign mark. Any target other than 1 or 2 just
					// enables the entry and moves it.
					switch (to) {
					case 1:
						
						item.setSignMark(0);
						break;
					case 2:
						item.setStatus(0);
						item.setSignMark(3);
						break;
					}
					item.setEnabled(true);
					// drop the placeholder entry of the target group before moving the item in
					if (childLists.get(to).get(0).getAppId() == -1) {
						childLists.get(to).clear();
					}
					
					childLists.get(to).add(item);
					// Removing by object takes this same instance out of the source group. The
					// target group keeps it.
					childLists.get(from).remove(item);
					sendWhat(7);
					}
				}
			}
		}
		

	/**
	 * Reached from the back key and again from onDestroy. Both helpers check for null, so a
	 * repeated call is harmless.
	 */
	@Override
	public void finish() {
		unbindNotifyService();
		releaseLists();
		super.finish();
	}
	 
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize();
		setContentView(buildLayout());
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	/**
	 * The first back press, with repeat count 0, finishes the activity. The method returns false
	 * for every key, reporting the event as not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
