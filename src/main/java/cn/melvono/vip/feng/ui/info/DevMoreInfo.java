/*
 * Fetches a list of recommended apps from the server on a background thread, parses each JSON
 * entry into its own DevMoreInfo value object, and can show the list in a dialog whose rows start
 * a download flow when tapped. One class plays both roles: the instance run as the AsyncTask owns
 * loadInfos, while each parsed entry is a separate instance used only through its getters and
 * setters. doInBackground posts the request and calls analysisInfoJson, which fills loadInfos and
 * hands it to DevInstance.listenerManager. onPostExecute then calls showListScreen only when
 * parsing succeeded and useNormalScreen(true) was called before execution.
 */
package cn.melvono.vip.feng.ui.info;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.DimenHelper;
import cn.melvono.vip.feng.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevMoreInfo  extends AsyncTask {

	/**
	 * Per-entry fields are filled by the setters during parsing, while dateLength is the most
	 * entries a parse keeps.
	 */
	private int softID, softScore, signType, signStatus,dateLength;
	private String softName, softDownUrl, softComment,softPackageName,signId,signMess;
	private Bitmap softIcon;
	/**
	 * Always this instance, set in the constructor so useNormalScreen can return it for chaining.
	 */
	private DevMoreInfo geSysInfo;
	private List loadInfos;
	/**
	 * While isLoadInfoBegin is true, doInBackground issues no request; useNormalScreen decides
	 * whether onPostExecute opens the list dialog.
	 */
	private boolean useNormalScreen,isLoadInfoBegin;
	private int signMark;
	/**
	 * analysisInfoJson treats a response equal to this text the same as an empty body.
	 */
	private String GEERROR="Null";
    DimenHelper displayUtil = DimenHelper.getInstance();
	Context context;
	ImageLoader imageUtil;
	
	/**
	 * Debug output is written only while DevInstance.isDevOpenTest is true.
	 */
	private void logDebug(String message) {
		if (DevInstance.isDevOpenTest)
			DevLog.debug("GEDumutiple", message);
	}
	
	public DevMoreInfo(Context c, int dateNum){
        this.context = c;
        this.geSysInfo=this;
        this.softID = 0;
        this.softName = null;
        this.softIcon = null;
        this.softDownUrl = null;
        this.softComment = null;
        this.softScore = 0;
        this.softPackageName = null;
        this.useNormalScreen=false;
        this.isLoadInfoBegin=false;
        
        // Zero or negative counts become 0, which makes analysisInfoJson keep no entries.
        if(dateNum<=0){
        	this.dateLength = 0;
        }else{
        	this.dateLength = dateNum;	
        }
        this.loadInfos=new ArrayList();
        imageUtil=ImageLoader.getInstance();
	}
	
	
	 /**
	  * Returns geSysInfo, which is this object, so the call can be chained before execute.
	  */
	 public DevMoreInfo useNormalScreen(boolean mode) {
	    this.useNormalScreen = mode;
	    return this.geSysInfo;
	  }
	
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	protected void onCancelled(){
		super.onCancelled();
	}
	
	protected void onProgressUpdate(Void... v){
		super.onProgressUpdate(v);
	}
	
	
	//解析服务器返回的应用列表并保存.
	private boolean analysisInfoJson(String content) {
		// Returns true only when the body is non-empty, not equal to GEERROR, has status 1, and
		// every kept entry parses. Any failure, including a missing required key, is caught,
		// printed and turned into false.
		boolean isResult=false;
		try {
			logDebug("content:"+ content);
			if (content == null||content.equals(GEERROR) || content.trim().length() <= 0) {
				throw new Exception("服务器返回数据为空 content:"+ content);
			}
			JSONObject jsonResult = new JSONObject(content);
			int status = jsonResult.getInt("status");
			logDebug("status:"+ status);
			if (status != 1) {
				throw new Exception("这批应用都被下载完 status:"+ status);
				
			}
			// Earlier entries are dropped only after the status check passes, so a rejected
			// response keeps the previous list.
			loadInfos.clear();
			JSONObject jsonData = new JSONObject(jsonResult.getString("data"));			
			// The data object is keyed "1", "2", and so on rather than being an array; with 8 keys
			// and dateLength 5, only keys "1" to "5" are read.
			int lenDate = jsonData.length();
			if (lenDate > this.dateLength)
				lenDate = this.dateLength;

			for (int i = 1; i <= lenDate; ++i) {
				JSONObject jsonApp = new JSONObject(jsonData.getString(String
						.valueOf(i)));
				DevMoreInfo info = new DevMoreInfo(this.context,
						this.dateLength);
				// These keys are required; a missing one throws and aborts the whole parse.
				info.setSoftID(jsonApp.getInt("appid"));
				info.setSoftName(jsonApp.getString("title"));
				info.setSoftDownUrl(jsonApp.getString("download"));
				info.setSoftComment(jsonApp.getString("recommend"));
				info.setSoftPackageName(jsonApp.getString("packagename"));
				info.setSoftIcon(jsonApp.getString("logo"));	

			     // Optional signing keys fall back to signcontrol 0, signmark 3, empty signid and
			     // signmsg, and signstatus 0.
			     int SignType=0;
			        if(jsonApp.has("signcontrol")){
			        	SignType=jsonApp.getInt("signcontrol");
			        }
			        
			        int SignMark=3;
			        if(jsonApp.has("signmark")){
			        	SignMark=jsonApp.getInt("signmark");
			        }
			        
			        String SignId="";
			        if(jsonApp.has("signid")){
			        	SignId=jsonApp.getString("signid");
			        }
			        
			        String SignMess="";
			        if(jsonApp.has("signmsg")){
			        	SignMess=jsonApp.getString("signmsg");
			        }
			        
			        int SignStatus=0;
			        if(jsonApp.has("signstatus")){
			        	SignStatus=jsonApp.getInt("signstatus");
			        }
			        
			        //逐一保存签名信息
			        info.setSignId(SignId);
			        info.setSignMess(SignMess);
			        info.setSignMark(SignMark);
			        info.setSignType(SignType);
			        info.setSignStatus(SignStatus);

				this.loadInfos.add(info);
				// The list is published and the guard flag reset only after the last kept entry.
				// When no entry is kept, neither happens, though the method still returns true.
				if(i==lenDate){
					//全部解析完成后交给listenerManager
					DevInstance.listenerManager.setInfoList(loadInfos);
					isLoadInfoBegin=false;
				}
			}
			isResult=true;
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("analysisJsonException");
			isResult=false;
		}

		return isResult;
	}

 
 
	//请求服务器
	protected Boolean doInBackground(Void... v) {
		// The flag is set before the request and cleared in analysisInfoJson only after the last
		// entry is parsed. An empty or failed parse therefore leaves it set, and later calls on
		// this instance return false without a request.
		boolean isResult=false;
		if(isLoadInfoBegin==false){
			isLoadInfoBegin=true;
			// Builds the endpoint URL from the developer id, the endpoint path and the shared
			// query parameters, creating a new ApiClient for each part.
			String  serverUrl=new ApiClient().getServerUrl(DevInstance.DEVUID)+new ApiClient().getEndpointSeven()+ApiConstants.commonParams;  		
			String result=new ApiClient().postWithToken(this.context, serverUrl, null, null);      
			isResult = analysisInfoJson(result);
		}
		return isResult;
	}

	protected void onPostExecute(Boolean isResult) {
		    // Exceptions while building the dialog are printed and swallowed, so a UI failure does
		    // not escape the task's completion callback.
		    if ((isResult) && (this.useNormalScreen)) {
		      try {
		    	showListScreen(loadInfos);
		      } catch (Exception e) {
			    e.printStackTrace();
		      }
		    }

	}

	  //进行网络列表显示
	 public void showListScreen(List GEAppsInfo) {

		    // Builds a ListView on the nine-patch background and shows it in an AlertDialog; for a
		    // null or empty list no adapter is set and nothing is shown.
		    Drawable listbg = this.imageUtil.loadDrawable(this.context,
					    "ge_info_bg.9.png", null);
		    //配置bg形象,listView
	        ListView listView = new ListView(this.context);
	        listView.setBackgroundDrawable(listbg);
	        listView.setLayoutParams(
	        		new LinearLayout.LayoutParams(
	        				ViewGroup.LayoutParams.FILL_PARENT, 
	        				ViewGroup.LayoutParams.WRAP_CONTENT));
	        // Zero divider height and cache colour hint keep rows flush and transparent while
	        // scrolling; each row draws its own separator image instead.
	        listView.setDividerHeight(0);
	        listView.setCacheColorHint(0);
	        
	        
			if ((GEAppsInfo == null) || (GEAppsInfo.size() <= 0)) {
			}else{
		        listView.setAdapter(new GEInfoListAdapter(this.context, GEAppsInfo));
		        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			          // The tapped position indexes GEAppsInfo directly, so the adapter and this
			          // handler must share the same list in the same order.
			          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            if (GEAppsInfo.size() > 0) {
			            	DevMoreInfo GEInfo = (DevMoreInfo)GEAppsInfo.get(position);
			            	int flowStyle = 1;
			            	String version=new ApiClient().getApiVersion(context);
							 try {
								// The download flow starts only if the navigation check passes.
								// "RE" and flowStyle 1 are passed with the entry's fields, and any
								// exception is printed and ignored.
								if (new ApiClient().isNavigateSDSupported()) {
								new ApiClient().surf(context, GEInfo.getSoftDownUrl(),
								    "RE", GEInfo.getSoftID(),
								    GEInfo.getSoftPackageName(),
								    version,
								    GEInfo.getSignId(),
								    GEInfo.getSignType(),
							        GEInfo.getSignMark(), 
							        GEInfo.getSignMess(), 
							        GEInfo.getSignStatus(),
							        flowStyle);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}  
			           	}
			          }
			    });
			        
			        //显示listView
			        AlertDialog dialog = new AlertDialog.Builder(this.context).create();
			        // Zero spacing lets the list fill the dialog, and touching outside does not
			        // close it.
			        dialog.setView(listView, 0, 0, 0, 0);
			        dialog.setCanceledOnTouchOutside(false);
					dialog.show();
			}
	 }
	 
	/**
	 * Builds each row as an AbsoluteLayout of fixed-position children and reads the row data from
	 * the list given to the constructor.
	 */
	class GEInfoListAdapter extends ArrayAdapter<DevMoreInfo> {
	    private Context context;
	    private List info;

	    public GEInfoListAdapter(Context context, List GEAppsInfo)
	    {
	      super(context, 0, GEAppsInfo);
	      this.context = context;
	      this.info = GEAppsInfo;
	    }

	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	      AbsoluteLayout absContainer = null;

	      ImageView separate = null;
	      ImageView geIcon = null;
	      TextView geName = null;
	      ImageView gestar = null;
	      TextView geScore =null;
	      TextView geComment = null;
	      // New rows create their children with ids 8, 1, 2, 3, 5 and 4, and recycled rows find
	      // them again by the same ids, so both branches must use matching ids.
	      if (convertView == null) {
	        absContainer = new AbsoluteLayout(this.context);
	        absContainer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

	        separate = new ImageView(this.context);
	        separate.setId(8);
	        // The separator strip spans the row width, is 10 pixels high, and sits at the top-left
	        // corner.
	        absContainer.addView(separate, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 10, 0, 0));

	        geIcon = new ImageView(this.context);
	        geIcon.setId(1);
	        // Most sizes and offsets go through dipToPx so they scale with screen density, for
	        // example a 48 by 48 dp icon placed 2 dp from the left and 10 dp from the top. The
	        // star image offset of 50, 40 and the separator height are raw pixels.
	        absContainer.addView(geIcon, new AbsoluteLayout.LayoutParams(displayUtil.dipToPx(this.context, 48), 
	        		displayUtil.dipToPx(this.context, 48), 
	        		displayUtil.dipToPx(this.context, 2), 
	        		displayUtil.dipToPx(this.context, 10)));

	        geName = new TextView(this.context);
	        geName.setId(2);
	        geName.setTextColor(Color.WHITE);
	        geName.setTextSize(18.0F);
	        geName.setPadding(5, 3, 0, 0);
	        absContainer.addView(geName, new AbsoluteLayout.LayoutParams(
	        		displayUtil.dipToPx(this.context, 230), 
	        		displayUtil.dipToPx(this.context, 42), 
	        		displayUtil.dipToPx(this.context, 48), 
	        		displayUtil.dipToPx(this.context, 8)));

		      gestar = new ImageView(this.context);
		      gestar.setId(3);
		      absContainer.addView(gestar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 50, 40));

	        geScore = new TextView(this.context);
	        geScore.setId(5);
	        geScore.setTextColor(Color.WHITE);
	        geScore.setTextSize(15.0F);
	        geScore.setPadding(5, 3, 0, 0);

	        int geScoreMarginLeft = displayUtil.dipToPx(this.context, 118);
	        int geScoreMarginTop = displayUtil.dipToPx(this.context, 34);

	        absContainer.addView(geScore, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
	          .WRAP_CONTENT, geScoreMarginLeft, geScoreMarginTop));

	        geComment = new TextView(this.context);
	        geComment.setId(4);
	        geComment.setTextColor(Color.WHITE);
	        geComment.setTextSize(14.0F);
	        geComment.setPadding(3, 0, 3, 0);

	        int geCommentMarginLeft = displayUtil.dipToPx(this.context, 50);
	        int geCommentMarginTop = displayUtil.dipToPx(this.context, 60);
	        absContainer.addView(geComment, new AbsoluteLayout.LayoutParams(displayUtil.dipToPx(this.context, 280), displayUtil.dipToPx(this.context, 72), geCommentMarginLeft, geCommentMarginTop));

	        convertView = absContainer;
	      }
	      else {
	        absContainer = (AbsoluteLayout)convertView;

	        geIcon = (ImageView)absContainer.findViewById(1);

	        geName = (TextView)absContainer.findViewById(2);

	        gestar = (ImageView)absContainer.findViewById(3);

	        geScore = (TextView)absContainer.findViewById(5);

	        geComment = (TextView)absContainer.findViewById(4);

	        separate = (ImageView)absContainer.findViewById(8);
	      }

	     //间隔线显示
	      BitmapDrawable separatedrawable = new BitmapDrawable(imageUtil
	        .loadBitmap(this.context, "ge_info_separate.png", ""));
	      // The separator bitmap is tiled in both directions and reloaded on every getView call.
	      separatedrawable.setTileModeXY(BitmapShader.TileMode.REPEAT, BitmapShader.TileMode.REPEAT);
	      separate.setScaleType(ImageView.ScaleType.FIT_XY);
	      separate.setBackgroundDrawable(separatedrawable);

	      DevMoreInfo GEInfo = (DevMoreInfo)this.info.get(position);

	      geIcon.setImageBitmap(GEInfo.getSoftIcon());
		     
	      geName.setText(GEInfo.getSoftName());
	      gestar.setImageBitmap(imageUtil
	        .loadBitmap(this.context, "ge_star_bg.png",""));
		      
	      // The score is capped at 100. analysisInfoJson sets no score, so entries it builds keep
	      // the constructor's 0 and show no stars or percentage.
	      int starLev = GEInfo.getSoftScore();
	      if (starLev > 100)
	        starLev = 100;

	      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	        displayUtil.dipToPx(this.context, 15), displayUtil
	        .dipToPx(this.context, 15));

	      // Scores of 10 or more show a percentage and one star per full ten; for example, 75
	      // gives "   75%" and 7 star images. Below 10, nothing is shown.
	      if (starLev >= 10) {
	        geScore.setText("   " + starLev + "%");
	        for (int j = 0; j < starLev / 10; ++j) {
	          ImageView geStarIcon = new ImageView(this.context);
	          geStarIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
	          geStarIcon.setImageBitmap(imageUtil
	            .loadBitmap(this.context, "ge_star.png", ""));
	          geStarIcon.setFocusable(false);
	          absContainer.addView(geStarIcon, params);
	        }
	      }

	      geComment.setText(GEInfo.getSoftComment());

	      return convertView;
	    }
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
	
	/**
	 * Returns the bitmap stored by setSoftIcon, or null if none was loaded.
	 */
	public Bitmap getSoftIcon() {
		if(softIcon!=null)
			return softIcon;
		else
			return null;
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
	
	/**
	 * Stores the value as given, without the constructor's clamping of zero or negative counts.
	 */
	public void setDateLength(int dateLength) {
		this.dateLength = dateLength;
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
		return this.softComment;
	}
	
	public String setSoftDownUrl(String softDownUrl) {
		this.softDownUrl = softDownUrl;
		return this.softDownUrl;
	}
	
	public int setSoftID(int softID) {
		this.softID = softID;
		return this.softID;
	}
	
	/**
	 * Stores the Bitmap the image loader returns for the given logo string, called with a null
	 * context and name. It returns the string passed in, not the bitmap.
	 */
	public String setSoftIcon(String softIcon) {
		this.softIcon = this.imageUtil.loadBitmap(null, null, softIcon);		
		return softIcon;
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

	/**
	 * With the raw AsyncTask type, these Object methods are the real overrides. Each forwards to
	 * the typed method, passing a Void array of the same length whose elements are all null.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		return doInBackground(new Void[arg0.length]);
	}

	@Override
	protected void onPostExecute(Object result) {
		onPostExecute((Boolean)result);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		onProgressUpdate((Void[])values);
	}
}
