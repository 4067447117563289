/*
 * Fetches one recommended app's details from the server on a background thread, turns them into a
 * new DevOnlyInfo, and can show them in a dialog. A caller sets up this instance with the chaining
 * methods openImageLoader and useNormalScreen, then executes it. doInBackground posts to a built
 * URL and passes the response to analysisInfoJson. That method fills a fresh instance through its
 * setters, stores it in loadedInfo and notifies DevInstance.listenerManager. On success, and only
 * if useNormalScreen was set, onPostExecute builds the dialog from loadedInfo with
 * showSingleScreen; the image setters fetch images during parsing, so those fetches run off the UI
 * thread.
 */
package cn.melvono.vip.feng.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.utils.VersionToastListener;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DimenHelper;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.ImageLoader;

import org.json.JSONObject;

/**
 * The same class does two jobs: the running task is the loader, and the instance built during
 * parsing holds the data. Only the loader's flags and loadedInfo matter before parsing, and only
 * the data fields of the built instance are filled.
 */
public class DevOnlyInfo extends AsyncTask<Void, Void, Boolean> {
	/* 连接控制 */
	private String GEERROR;
	/**
	 * Always points to this instance, set in the constructor; the chaining setters return it so
	 * calls can be strung together before execute.
	 */
	private DevOnlyInfo devSysInfo;
	Context context;
	/**
	 * The instance built by analysisInfoJson; it stays null until a parse succeeds, and
	 * onPostExecute shows it rather than this object.
	 */
	private DevOnlyInfo loadedInfo;

	/* 软件信息 */
	private String softIconURL;
	/**
	 * Read when analysisInfoJson builds the data instance, so it must be set before execute; when
	 * false, setSoftImage keeps only the URLs and softImages stays all null.
	 */
	private boolean openImageLoader;
	private Bitmap softIcon;
	/**
	 * Stops doInBackground from fetching when it is already true; it is set before the request and
	 * cleared only at the end of a successful parse.
	 */
	private boolean isLoadInfoBegin;
	/**
	 * Both arrays have two slots, matching the img1 and img2 keys read from the response.
	 */
	private String[] softImageUrl;
	private Drawable[] softImages;
	private String softDownUrl;
	private String softVersion;
	private String softSize;
	private int softScore;
	private String softIntroduce;
	private String softName;
	private boolean useNormalScreen;
	private int softID;
	private String imageType;
	private String softComment;
	private String softPackageName;

	/* sign 相关信息 */
	private String signId;
	/**
	 * Filled from the response's signmark key, which defaults to 3 when the key is absent.
	 */
	private int signMark;
	private String signMess;
	private int signStatus;
	/**
	 * Holds the response's signcontrol value, not a field named signtype.
	 */
	private int signType;

	/**
	 * Shared loader used for both the icon and the screenshots; its load calls run synchronously
	 * inside the setters.
	 */
	private ImageLoader imageUtil;

	/**
	 * Resets every data field to null, zero or false and gives both image arrays two empty slots,
	 * so a fresh instance reports no images from getSoftImage.
	 */
	public DevOnlyInfo(Context context) {
		GEERROR = "Null";
		this.context = context;
		this.devSysInfo = this;

		softID = 0;
		softName = null;
		softIcon = null;
		softIconURL = null;
		softDownUrl = null;
		softComment = null;
		softVersion = null;
		softSize = null;
		softScore = 0;
		softIntroduce = null;
		softPackageName = null;

		useNormalScreen = false;
		openImageLoader = false;

		// Two slots, because setSoftImage writes softImages by the index of the URL array it is
		// given.
		softImageUrl = new String[2];
		for (int i = 0; i < softImageUrl.length; i++) {
			softImageUrl[i] = null;
		}

		softImages = new Drawable[2];
		for (int i = 0; i < softImages.length; i++) {
			softImages[i] = null;
		}

		isLoadInfoBegin = false;
		imageUtil = ImageLoader.getInstance();
	}

	/**
	 * Logs only when DevInstance.isDevOpenTest is on, under a fixed tag, so release runs write
	 * nothing.
	 */
	private void log(String logContent) {
		if (DevInstance.isDevOpenTest)
			DevLog.debug("GESingleInfo", logContent);
	}

	/**
	 * Parses a response shaped as status, then data, then the app object under key "1", into a new
	 * instance. Any problem, such as the "Null" sentinel, blank text, status other than 1, a
	 * missing required key or a bad JSON string, is logged and returns false, leaving loadedInfo
	 * unchanged.
	 */
	private boolean analysisInfoJson(String content) {
		try {
			log("content:" + content);
			// The sentinel and blank checks run before any JSON parsing; for example, a response
			// of "   " trims to length 0 and goes straight to the failure path.
			if (content.equals(GEERROR) || content.trim().length() <= 0
					|| content == null) {
				throw new Exception("服务器返回数据为空 content:" + content);
			}
			JSONObject jsonResult = new JSONObject(content);
			// Status must be exactly 1; any other value throws into the catch block below, so no
			// instance is built and no listener is notified.
			int status = jsonResult.getInt("status");
			log("status:" + status);
			if (status != 1) {
				throw new Exception("此应用已被下载过 status:" + status);
			}

			// data and the app entry under key "1" are stored as JSON strings or objects, and each
			// is parsed again from its string form.
			JSONObject jsonData = new JSONObject(jsonResult
					.getString("data"));
			JSONObject jsonApp = new JSONObject(jsonData
					.getString("1"));

			// A separate instance receives the data, and it inherits only the image-loader flag.
			// useNormalScreen stays false on it, so its own task, if ever run, would never show a
			// dialog.
			DevOnlyInfo gesi = new DevOnlyInfo(context);
			gesi.openImageLoader(openImageLoader);
			gesi.setSoftID(jsonApp.getInt("appid"));
			gesi.setSoftName(jsonApp.getString("title"));
			gesi.setSoftDownUrl(jsonApp.getString("download"));
			gesi.setSoftComment(jsonApp.getString("recommend"));
			gesi.setSoftVersion(jsonApp.getString("versionname"));
			// softsize is read with get and String.valueOf, so a numeric size such as 12.5 becomes
			// "12.5" and a text value passes through unchanged.
			gesi.setSoftSize(String.valueOf(jsonApp.get("softsize")));
			gesi.setSoftIntroduce(jsonApp.getString("content"));
			gesi.setSoftPackageName(jsonApp.getString("packagename"));
			gesi.setSoftIconURL(jsonApp.getString("logo"));
			// The URL must be stored first, because setSoftIcon loads the bitmap from the URL it
			// is passed and the getter reads it back here.
			gesi.setSoftIcon(gesi.getSoftIconURL());
			gesi.setImageType(jsonApp.getString("imgtype"));
			JSONObject jsonImages = new JSONObject(jsonApp
					.getString("appimage"));
			// Exactly two screenshot URLs are read, which fits the two slots in softImages that
			// setSoftImage fills by index.
			String[] imageUrls = new String[2];
			imageUrls[0] = jsonImages.getString("img1");
			imageUrls[1] = jsonImages.getString("img2");
			gesi.setSoftImage(imageUrls);
			// These sign fields are optional: with no sign keys the instance gets control 0, mark
			// 3, empty id and message, and status 0.
			int signControl = 0;
			int signMark = 3;
			String signId = "";
			String signMess = "";
			int signStatus = 0;
			if (jsonApp.has("signcontrol")) {
				signControl = jsonApp.getInt("signcontrol");
			}
			if (jsonApp.has("signmark")) {
				signMark = jsonApp.getInt("signmark");
			}
			if (jsonApp.has("signid")) {
				signId = jsonApp.getString("signid");
			}
			if (jsonApp.has("signmsg")) {
				signMess = jsonApp.getString("signmsg");
			}
			if (jsonApp.has("signstatus")) {
				signStatus = jsonApp.getInt("signstatus");
			}
			gesi.setSignId(signId);
			gesi.setSignMess(signMess);
			gesi.setSignMark(signMark);
			// signcontrol is stored through setSignType, so getSignType returns the signcontrol
			// value.
			gesi.setSignType(signControl);
			gesi.setSignStatus(signStatus);
			// loadedInfo is assigned before listeners are notified, so a listener reading it back
			// through this task sees the new instance.
			loadedInfo = gesi;
			// Called on the background thread, so listeners must not touch views directly.
			DevInstance.listenerManager.notifyInfoLoaded(loadedInfo);

			// Cleared only on success; after a failed parse the flag stays true and this instance
			// will not fetch again.
			isLoadInfoBegin = false;
			return true;
		} catch (Exception e) {
			log("analysisJsonException-" + e.toString());
		}
		return false;
	}

	/**
	 * Returns false without a request when a load has already begun on this instance, otherwise
	 * the result of parsing the server reply.
	 */
	protected Boolean doInBackground(Void... values) {
		boolean r = false;
		if (!isLoadInfoBegin) {
			isLoadInfoBegin = true;

			// The URL joins the server base for DevInstance.DEVUID, an endpoint path and the
			// shared parameter string; the trim below removes outer whitespace from the joined
			// string.
			String url = new ApiClient().getServerUrl(DevInstance.DEVUID)
					+ new ApiClient().getEndpointSix()
					+ ApiConstants.commonParams;

			// The two null arguments are passed straight to postWithToken, and its returned text
			// goes unchecked to the parser, which handles the sentinel and blank cases.
			String data = new ApiClient().postWithToken(context, url.trim(),
					null, null);
			r = analysisInfoJson(data);
		}
		return r;
	}

	public String getImageType() {
		return imageType;
	}

	public String getSignId() {
		return signId;
	}

	public int getSignMark() {
		return signMark;
	}

	public String getSignMess() {
		return signMess;
	}

	public int getSignStatus() {
		return signStatus;
	}

	public int getSignType() {
		return signType;
	}

	public String getSoftComment() {
		return softComment;
	}

	public String getSoftDownUrl() {
		return softDownUrl;
	}

	public int getSoftID() {
		return softID;
	}

	public Bitmap getSoftIcon() {
		return softIcon;
	}

	public String getSoftIconURL() {
		return softIconURL;
	}

	/**
	 * Returns the array when at least one slot is set, so a caller can still get one null element;
	 * for example, {drawable, null} is returned as is, while {null, null} logs and returns null.
	 */
	public Drawable[] getSoftImage() {
		if (softImages[0] != null || softImages[1] != null) {
			return softImages;
		} else {
			log("示例公司:获取自定义图片失败");
		}
		return null;
	}

	public String getSoftIntroduce() {
		return softIntroduce;
	}

	public String getSoftName() {
		return softName;
	}

	public String getSoftPackageName() {
		return softPackageName;
	}

	public int getSoftScore() {
		return softScore;
	}

	public String getSoftSize() {
		return softSize;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * Runs on the UI thread after doInBackground. It builds the dialog only when the load
	 * succeeded and useNormalScreen is true, and any exception while building is printed instead
	 * of thrown.
	 */
	protected void onPostExecute(Boolean done) {
		if (done && useNormalScreen) {
			try {
				// loadedInfo is non-null here because done is true only after analysisInfoJson
				// assigns it.
				showSingleScreen(loadedInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * 是否开启图片加载器
	 */
	public DevOnlyInfo openImageLoader(boolean openImageLoader) {
		// Must be called before execute, because the parser copies this flag into the instance it
		// builds.
		this.openImageLoader = openImageLoader;
		return devSysInfo;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public void setSignId(String signId) {
		this.signId = signId;
	}

	public void setSignMark(int signMark) {
		this.signMark = signMark;
	}

	public void setSignMess(String signMess) {
		this.signMess = signMess;
	}

	public void setSignStatus(int signStatus) {
		this.signStatus = signStatus;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}

	public String setSoftComment(String softComment) {
		this.softComment = softComment;
		return softComment;
	}

	public String setSoftDownUrl(String softDownUrl) {
		this.softDownUrl = softDownUrl;
		return softDownUrl;
	}

	public int setSoftID(int softID) {
		this.softID = softID;
		return softID;
	}

	/**
	 * Loads the bitmap synchronously from the given URL and stores it; it does not update
	 * softIconURL, so callers set that separately.
	 */
	public String setSoftIcon(String url) {
		softIcon = imageUtil.loadBitmap(null, null, url);
		return url;
	}

	public void setSoftIconURL(String softIconURL) {
		this.softIconURL = softIconURL;
	}

	/**
	 * Replaces the stored URL array with the caller's array. When loading is on, each URL is
	 * loaded into the softImages slot with the same index, so the array may hold at most two URLs.
	 */
	public String[] setSoftImage(String[] imageUrls) {
		softImageUrl = imageUrls;
		if (openImageLoader) {
			// Each load blocks until it returns; from analysisInfoJson this happens on the
			// background thread.
			for (int i = 0; i < softImageUrl.length; i++) {
				log(softImageUrl[i]);
				softImages[i] = imageUtil.loadDrawable(null, null,
						softImageUrl[i]);
			}
			return imageUrls;
		} else {
			return imageUrls;
		}
	}

	public String setSoftIntroduce(String softIntroduce) {
		this.softIntroduce = softIntroduce;
		return softIntroduce;
	}

	public String setSoftName(String softName) {
		this.softName = softName;
		return softName;
	}

	public String setSoftPackageName(String softPackageName) {
		this.softPackageName = softPackageName;
		return softPackageName;
	}

	public int setSoftScore(int softScore) {
		this.softScore = softScore;
		return softScore;
	}

	public String setSoftSize(String softSize) {
		this.softSize = softSize;
		return softSize;
	}

	public String setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
		return softVersion;
	}

	/**
	 * 显示单应用界面
	 * 
	 * @param mgesi
	 */
	public void showSingleScreen(final DevOnlyInfo mgesi) {

		// Builds the whole view tree in code: a header with icon, title, size and download button,
		// then a white scrolling body with the recommendation, the introduction and up to two
		// screenshots. The tree is shown in a dialog, so this must run on the UI thread.
		DimenHelper dimen = DimenHelper.getInstance();

		LinearLayout ll_content = new LinearLayout(context);
		ll_content.setOrientation(LinearLayout.VERTICAL);
		// The root takes half the screen in each direction; a 1080 by 1920 screen gives a 540 by
		// 960 layout.
		ll_content.setLayoutParams(new ViewGroup.LayoutParams((int) (dimen
				.getScreenWidth(context) * 0.5), (int) (dimen.getScreenHeight(context) * 0.5)));

		RelativeLayout rl_info_title = new RelativeLayout(context);
		// The header background is a nine-patch loaded by file name through ImageLoader with this
		// context.
		rl_info_title.setBackgroundDrawable(ImageLoader.getInstance().loadDrawable(
				context, "ge_info_head.9.png", null));
		rl_info_title.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button bt_down = new Button(context);
		// These fixed ids let the title and size row be placed relative to the button and icon
		// with RIGHT_OF, LEFT_OF and BELOW rules.
		bt_down.setId(0x0000C546);
		bt_down.setPadding(5, 5, 5, 5);
		Drawable dpressed = ImageLoader.getInstance().loadDrawable(context, "ge_info_down_pressed.png",
				null);
		Drawable dnormal = ImageLoader.getInstance().loadDrawable(context, "ge_info_down.png",
				null);
		bt_down.setBackgroundDrawable(ImageLoader.getInstance().createSelector(dpressed,
				dnormal));
		bt_down.setText("免费下载");
		bt_down.setTextColor(Color.BLACK);
		bt_down.setTextSize(17);

		// 下载按钮
		RelativeLayout.LayoutParams layoutParams_bt_down = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Right-aligned and vertically centered, the button fixes the header's right edge, and the
		// title's LEFT_OF rule keeps text from running under it.
		layoutParams_bt_down.rightMargin = dimen.dipToPx(context, 5);
		layoutParams_bt_down.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		layoutParams_bt_down.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		rl_info_title.addView(bt_down, layoutParams_bt_down);

		// 软件icon
		ImageView iv_icon = new ImageView(context);
		// A 60 dp square on the header's left; its id anchors the RIGHT_OF rules of the title and
		// size row.
		iv_icon.setId(0x0000C547);
		iv_icon.setContentDescription("示例公司");
		iv_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams layoutParams_iv_icon = new RelativeLayout.LayoutParams(
				dimen.dipToPx(context, 60), dimen.dipToPx(context, 60));
		layoutParams_iv_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);
		layoutParams_iv_icon.setMargins(5, 10, 0, 10);
		layoutParams_iv_icon.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		rl_info_title.addView(iv_icon, layoutParams_iv_icon);

		TextView tv_title = new TextView(context);
		tv_title.setId(0x0000C548);
		// The title joins name and version with " V", so name Foo and version 1.2 show as "Foo
		// V1.2".
		tv_title.setText(mgesi.getSoftName() + " V"
				+ mgesi.getSoftVersion()); /* soft title */
		tv_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// 设置跑马灯滚动的次数，设置为-1是可以一直循环
		tv_title.setMarqueeRepeatLimit(-1);
		// 设置为单行滚动
		tv_title.setSingleLine(true);
		// 跑马灯需要获得焦点才能滚动
		tv_title.setFocusable(true);
		tv_title.setFocusableInTouchMode(true);
		tv_title.setHorizontallyScrolling(true);
		
		tv_title.setTextSize(20);
		tv_title.setTextColor(Color.WHITE);

		RelativeLayout.LayoutParams layoutParams_tv_title = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_tv_title.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		// The title sits between the icon and the button, so long names are clipped there and
		// scroll as a marquee.
		layoutParams_tv_title.addRule(
				RelativeLayout.RIGHT_OF, 0x0000C547);
		layoutParams_tv_title.addRule(RelativeLayout.LEFT_OF,
				0x0000C546);
		layoutParams_tv_title.setMargins(5, 10, 5, 0);
		rl_info_title.addView(tv_title, layoutParams_tv_title);

		LinearLayout ll_size = new LinearLayout(context);
		ll_size.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams layoutParams_ll_size = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The size row hangs below the title and right of the icon, so it lines up with the title
		// text.
		layoutParams_ll_size.addRule(RelativeLayout.BELOW,
				0x0000C548);
		layoutParams_ll_size.addRule(
				RelativeLayout.RIGHT_OF, 0x0000C547);
		layoutParams_ll_size.setMargins(5, 2, 0, 5);

		rl_info_title.addView(ll_size, layoutParams_ll_size);

		TextView tv_sizetitle = new TextView(context);

		tv_sizetitle.setTextColor(Color.WHITE);
		tv_sizetitle.setTextSize(15);
		tv_sizetitle.setText("大小：");
		tv_sizetitle.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_size.addView(tv_sizetitle);

		TextView tv_size = new TextView(context);
		// An "M" is appended to the raw size text, so "12.5" is shown as "12.5M".
		tv_size.setText(mgesi.getSoftSize() + "M");
		tv_size.setTextColor(Color.WHITE);
		tv_size.setTextSize(15);
		tv_size.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_size.addView(tv_size);

		ll_content.addView(rl_info_title);

		// 顶层滚动
		ScrollView sv_content = new ScrollView(context);
		// Below the header, the ScrollView holds one vertical LinearLayout, as a ScrollView allows
		// only one direct child.
		sv_content.setBackgroundColor(Color.WHITE);
		sv_content.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_content.addView(sv_content);

		LinearLayout ll_center = new LinearLayout(context);
		ll_center.setOrientation(LinearLayout.VERTICAL);
		ll_center.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		sv_content.addView(ll_center);

		LinearLayout ll_cent_center = new LinearLayout(context);
		ll_cent_center.setOrientation(LinearLayout.VERTICAL);
		ll_cent_center.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_center.addView(ll_cent_center);

		// 软件推荐语
		TextView tv_softComment = new TextView(context);
		tv_softComment.setTextColor(Color.BLACK);
		tv_softComment.setGravity(Gravity.CENTER);
		tv_softComment.setText(mgesi.getSoftComment());
		// A long press on the recommendation text is handled by VersionToastListener.
		tv_softComment.setOnLongClickListener(new VersionToastListener(
				context));
		LinearLayout.LayoutParams layoutParams_tv_softComment = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_tv_softComment.setMargins(10, 10, 0, 10);
		ll_cent_center.addView(tv_softComment, layoutParams_tv_softComment);

		// 软件简介
		LinearLayout ll_titles = new LinearLayout(context);
		// The grey bands are section headers that separate the introduction and screenshot parts.
		ll_titles.setBackgroundColor(Color.GRAY);
		ll_titles.setOrientation(LinearLayout.VERTICAL);
		ll_titles.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_center.addView(ll_titles);

		TextView tv_titles = new TextView(context);
		tv_titles.setTextSize(17);
		tv_titles.setTextColor(Color.BLACK);
		tv_titles.setText("内容简介");
		tv_titles.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams layoutParams_tv_titles = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_tv_titles.setMargins(0, 5, 0, 5);
		layoutParams_tv_titles.gravity = Gravity.CENTER_HORIZONTAL;

		ll_titles.addView(tv_titles, layoutParams_tv_titles);

		TextView tv_detail = new TextView(context);
		tv_detail.setTextColor(Color.BLACK);
		tv_detail.setText(mgesi.getSoftIntroduce());

		LinearLayout.LayoutParams layoutParams_tv_detail = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_tv_detail.setMargins(10, 10, 10, 10);
		ll_center.addView(tv_detail, layoutParams_tv_detail);

		LinearLayout ll_thumbnail_title = new LinearLayout(context);
		ll_thumbnail_title.setBackgroundColor(Color.GRAY);
		ll_thumbnail_title.setOrientation(LinearLayout.VERTICAL);
		ll_thumbnail_title.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_center.addView(ll_thumbnail_title);

		TextView tv_thumbnail_title = new TextView(context);
		tv_thumbnail_title.setGravity(Gravity.CENTER);
		tv_thumbnail_title.setTextColor(Color.BLACK);

		tv_thumbnail_title.setTextSize(17);
		tv_thumbnail_title.setText("截图");

		LinearLayout.LayoutParams layoutParams_tv_thumbnail_title = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_tv_thumbnail_title.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams_tv_thumbnail_title.setMargins(0, 5, 0, 5);

		tv_thumbnail_title.setLayoutParams(layoutParams_tv_thumbnail_title);
		ll_thumbnail_title.addView(tv_thumbnail_title);

		LinearLayout ll_thumbnail_center = new LinearLayout(context);
		ll_thumbnail_center.setOrientation(LinearLayout.HORIZONTAL);
		ll_thumbnail_center.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_center.addView(ll_thumbnail_center);

		// Four screenshot views are built but all start hidden. Views 1 and 2 share a horizontal
		// row, while views 3 and 4 are stacked in a vertical column, and the image type picks
		// which pair is used.
		ImageView App_imageView1 = new ImageView(context);
		App_imageView1.setVisibility(View.GONE);
		App_imageView1.setContentDescription("示例公司");

		// A weight of 1 on both views in the horizontal row splits its width evenly between them.
		LinearLayout.LayoutParams layoutParams_App_imageView1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layoutParams_App_imageView1.setMargins(10, 10, 10, 10);
		ll_thumbnail_center.addView(App_imageView1,
				layoutParams_App_imageView1);

		ImageView App_imageView2 = new ImageView(context);
		App_imageView2.setVisibility(View.GONE);
		App_imageView2.setContentDescription("示例公司");

		LinearLayout.LayoutParams layoutParams_App_imageView2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layoutParams_App_imageView2.setMargins(0, 10, 10, 10);
		ll_thumbnail_center.addView(App_imageView2,
				layoutParams_App_imageView2);

		LinearLayout ll_thumbnail_below = new LinearLayout(context);
		ll_thumbnail_below.setOrientation(LinearLayout.VERTICAL);
		ll_thumbnail_below.setGravity(Gravity.CENTER_HORIZONTAL);
		ll_thumbnail_below.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ll_center.addView(ll_thumbnail_below);

		ImageView App_imageView3 = new ImageView(context);
		App_imageView3.setVisibility(View.GONE);
		App_imageView3.setContentDescription("示例公司");

		LinearLayout.LayoutParams layoutParams_App_imageView3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layoutParams_App_imageView3.setMargins(10, 10, 10, 0);
		ll_thumbnail_below.addView(App_imageView3, layoutParams_App_imageView3);

		ImageView App_imageView4 = new ImageView(context);
		App_imageView4.setVisibility(View.GONE);
		App_imageView4.setContentDescription("示例公司");

		LinearLayout.LayoutParams layoutParams_App_imageView4 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		layoutParams_App_imageView4.setMargins(10, 10, 10, 10);
		ll_thumbnail_below.addView(App_imageView4, layoutParams_App_imageView4);

		// Null when neither screenshot loaded, for example when openImageLoader was false during
		// parsing.
		Drawable[] soft_image = mgesi.getSoftImage(); /* App_Custom_Image */

		ImageView App_imageView;
		ImageView App_imageView_bottom;
		// 每张图片的控件实例
		String imageType = mgesi.getImageType();
		// Type "1" uses the side-by-side pair, type "2" the stacked pair, and any other value
		// shows no screenshots. A null type throws here, which onPostExecute catches and prints,
		// so no dialog appears.
		if (imageType.equals("1")) {
			App_imageView = App_imageView1;
			App_imageView_bottom = App_imageView2;
		} else if (imageType.equals("2")) {
			App_imageView = App_imageView3;
			App_imageView_bottom = App_imageView4;
		} else {
			App_imageView = null;
			App_imageView_bottom = null;
		}
		// Each chosen view prefers its own image and falls back to the other; with {null, d2},
		// both views show d2.
		if (soft_image != null) {
			if (soft_image[0] != null && App_imageView != null) {
				App_imageView.setBackgroundDrawable(soft_image[0]);
			} else {
				if (soft_image[1] != null && App_imageView != null) {
					App_imageView.setBackgroundDrawable(soft_image[1]);
				}
			}
			if (soft_image[1] != null && App_imageView_bottom != null) {
				App_imageView_bottom.setBackgroundDrawable(soft_image[1]);
			} else {
				if (soft_image[0] != null && App_imageView_bottom != null) {
					App_imageView_bottom.setBackgroundDrawable(soft_image[0]);
				}
			}
		}
		// 软件的icon是否为空
		final Bitmap soft_icon = mgesi.getSoftIcon();
		// Without a loaded bitmap, the icon view gets the default resource as a background instead
		// of an image.
		if (soft_icon == null) {
			iv_icon.setBackgroundDrawable(context.getResources().getDrawable(
					ApiConstants.DEFAULT_ICON));
		} else { /* App_Custom_Icon */
			iv_icon.setImageBitmap(soft_icon);
		}

		// Only the pair chosen above is made visible, so views with no image still take up space
		// in the layout.
		if (App_imageView != null) {
			App_imageView.setVisibility(View.VISIBLE);
		}
		if (App_imageView_bottom != null) {
			App_imageView_bottom.setVisibility(View.VISIBLE);
		}

		// The click handler gets this task, the icon bitmap, which may be null, and the displayed
		// data instance.
		bt_down.setOnClickListener(new DownloadClickListener(this, soft_icon,
				mgesi));

		// The view is set with zero spacing so the custom layout fills the dialog.
		AlertDialog dialog = new AlertDialog.Builder(this.context)
				.create();
		dialog.setView(ll_content, 0, 0, 0, 0);
		// Touching outside does not close the dialog, though the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 是否启用原生UI
	 */
	public DevOnlyInfo useNormalScreen(
			boolean autoShowInfo) {
		// Must be set before execute; onPostExecute reads it to decide whether to show the dialog.
		this.useNormalScreen = autoShowInfo;
		return devSysInfo;
	}

}
