/*
 * Fetches interstitial ad entries from the server on a background thread, parses them into a queue
 * of DevPopAd value objects, and shows the first queued entry's image in a dialog with a close
 * button. The instance run as the AsyncTask owns the apps queue, while each parsed entry is a
 * separate instance holding one ad's fields, image and logo. onLoaded does nothing, so the caller
 * calls showAd itself after the task finishes. Closing the dialog drops the shown entry, so the
 * next showAd presents the following one.
 */
package cn.melvono.vip.feng.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;
import cn.melvono.vip.feng.utils.DevLog;
import cn.melvono.vip.feng.utils.DimenHelper;
import cn.melvono.vip.feng.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DevPopAd extends AsyncTask{

	/**
	 * parseResponse rejects a response equal to this text like an empty body.
	 */
	private String nullMarker = "Null";
	private int softID, softScore, signType, signStatus;
	private String softName, softDownUrl, extraInfo,softPackageName, signId, signMess,softRecommend;
	/**
	 * appImages and logoImages hold the bitmaps for a single entry; apps is the queue of parsed
	 * entries, front first.
	 */
	private List appImages, logoImages, apps;
	private int signMark;
	private Context context;
	/**
	 * Holds the last dialog opened by showAdDialog, or null before any is shown.
	 */
	Dialog dialog;
	
	protected Boolean doInBackground(Void... v) {
		return fetchAds();
	}

	protected void updateProgress(Void... v) {
		super.onProgressUpdate(v);
	}

	/**
	 * Receives the parse result from onPostExecute but does nothing, so showing the ad is left to
	 * callers.
	 */
	protected void onLoaded(Boolean result) {
	}

	  public DevPopAd(Context c) {
	      this.context = c;
	      this.softID = 0;
	      this.softScore = 0;
	      this.softName = null;
	      this.softDownUrl = null;
	      this.extraInfo = null;
	      this.appImages = new ArrayList();
	      this.logoImages = new ArrayList();
	      this.softPackageName = null;
	      this.softRecommend = null;
	      this.signId=null;
	      this.signMess=null;
	      // Signing fields start at -1 or null until parseResponse sets them; there, missing keys
	      // default instead to 3, 0 and empty strings.
	      this.signMark=-1;
	      this.signType=-1;
	      this.signStatus=-1;
	      this.apps = new ArrayList();
	  }
	  
	 
    
    public void setSoftID(int softID) {
        this.softID = softID;
      }

	  public void setSoftName(String softName) {
	        this.softName = softName;
	      }
	  
	  public String getSoftRecommend() {
	        return this.softRecommend;
	      }
	  
	  public void setSoftRecommend(String softRecommend) {
	        this.softRecommend = softRecommend;
	      }

	  public void setSoftDownUrl(String softDownUrl) {
	        this.softDownUrl = softDownUrl;
	      }

	  public void setSoftPackageName(String softPackageName) {
	        this.softPackageName = softPackageName;
	      }

	  /**
	   * Appends the bitmap the image loader returns for this path. parseResponse adds exactly one
	   * per entry, which getAppImage then reads at index 0.
	   */
	  public void addAppImage(String path) {
	        this.appImages.add(ImageLoader.getInstance().loadBitmap(null, null, path));
	      }

	  public void addLogo(String path) {
	        this.logoImages.add(ImageLoader.getInstance().loadBitmap(null, null, path));
	      }
	  
	  public void setSignId(String signId) {
	        this.signId = signId;
	      }

	  public void setSignMark(int signMark) {
	        this.signMark = signMark;
	      }

	  public void setSignType(int signType) {
	        this.signType = signType;
	      }

	  public void setSignMess(String signMess) {
	        this.signMess = signMess;
	      }

	  public void setSignStatus(int signStatus) {
	        this.signStatus = signStatus;
	      }

	  public int getSoftID() {
	        return this.softID;
	      }

	  public int getSoftScore() {
	        return this.softScore;
	      }

	  public String getSoftName() {
	        return this.softName;
	      }

	  public String getSoftDownUrl() {
	        return this.softDownUrl;
	      }

	  public String getSoftPackageName() {
	        return this.softPackageName;
	      }

	  public String getSignId() {
	        return this.signId;
	      }

	  public int getSignMark() {
	        return this.signMark;
	      }

	  public String getSignMess() {
	        return this.signMess;
	      }

	  public int getSignType() {
	        return this.signType;
	      }

	  public int getSignStatus() {
	        return this.signStatus;
	      }

	  /**
	   * Reads the first stored bitmap and throws if none was added, as on the instance that only
	   * runs the task.
	   */
	  public Bitmap getAppImage() {
	        return (Bitmap)this.appImages.get(0);
	      }
   
	  public Bitmap getLogo() {
	        return (Bitmap)this.logoImages.get(0);
	      }

    public void showAd(Context context) {
        showAdDialog(context);
      }

    public int getAppCount() {
        return this.apps.size();
      }

	  /**
	   * Drops the front of the queue; a null or empty queue is left alone.
	   */
	  final void removeFirstApp() {
	        if ((this.apps != null) && (this.apps.size() > 0))
	          this.apps.remove(0);
	  }
	  
	  //进行广告图片显示
	  private void showAdDialog(Context context) {
		    // Uses the front queue entry without removing it. A null image removes that entry
		    // instead, and an empty queue shows a toast.
		    ImageLoader imageUtil = ImageLoader.getInstance();
		    DimenHelper displayUtil = DimenHelper.getInstance();
	        if (this.apps.size() > 0) {
	          DevPopAd adInfo = (DevPopAd)this.apps.get(0);
	          Bitmap imgbit = adInfo.getAppImage();
		      //将外层图片放入RelativeLayout
	          if (imgbit != null) {
	            
	            RelativeLayout relativeLayout = new RelativeLayout(context);
	            // The dialog content is as wide as the bitmap in pixels and as tall as its
	            // children.
	            RelativeLayout.LayoutParams paramsRL=
	            		new RelativeLayout.LayoutParams(imgbit.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
	            
	            //显示外层图片
	            ImageView adView = new ImageView(context);
	            adView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            adView.setImageBitmap(imgbit);
	            relativeLayout.addView(adView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	            
	            ImageView closeView = new ImageView(context);
	            closeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	            // The close icon and the toast use the task's own context, while the views use the
	            // context passed in.
	            final Bitmap imgClose=imageUtil.loadBitmap(this.context,"ge_close_pop.png",null);
	            closeView.setImageBitmap(imgClose);
	            closeView.setContentDescription("关闭");
	            // Left and bottom padding of 10 dp enlarge the close icon's tap area toward the
	            // image.
	            closeView.setPadding(displayUtil.dipToPx(context, 10),0,0,displayUtil.dipToPx(context, 10));	           

	            RelativeLayout.LayoutParams paramsRL2 = new RelativeLayout.LayoutParams(
	            		ViewGroup.LayoutParams.WRAP_CONTENT, 
	            		ViewGroup.LayoutParams.WRAP_CONTENT);
	            
	            // Pins the close icon to the top-right corner of the image.
	            paramsRL2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
	            relativeLayout.addView(closeView, paramsRL2);

	            if (imgbit != null) {
	              // The dialog theme is looked up by the resource name "dialogstyle", and touching
	              // outside does not close the dialog.
	              this.dialog = new Dialog(context,ApiClient.getResourceId(context, "style", "dialogstyle"));
	              this.dialog.addContentView(relativeLayout, paramsRL);
	              this.dialog.setCanceledOnTouchOutside(false);	             
	              this.dialog.show();
	            } else {
	              removeFirstApp();
	            }

	            // Tapping the image starts the download flow tagged "AD" with flowStyle 1 when the
	            // navigation check passes. It neither closes the dialog nor dequeues the entry.
	            adView.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View v) {
	                int flowStyle = 1;
	                //点击后,显示下载信息
	                String version=new ApiClient().getApiVersion(context);
	                if (new ApiClient().isNavigateSDSupported()){
	                  new ApiClient().surf(context,  adInfo.getSoftDownUrl(), "AD", 
	                		  adInfo.getSoftID(), adInfo.getSoftPackageName(),
	                        version, adInfo.getSignId(), 
	                        adInfo.getSignType(), adInfo.getSignMark(), 
	                        adInfo.getSignMess(), adInfo.getSignStatus(),flowStyle);
	                }
	                  
	              }
	            });

	            // Closing cancels the dialog and dequeues the shown entry, so the next showAd
	            // moves on.
	            closeView.setOnClickListener(new View.OnClickListener() {
	              public void onClick(View v) {
	                DevPopAd.this.dialog.cancel();
	                DevPopAd.this.removeFirstApp();
	              }
	            });
	          } else {
	            // 图片加载失败的广告移出队列
	            removeFirstApp();
	          }
	        } else {
	            new ApiClient().showToast(this.context,"示例广告商插屏广告图片加载失败");
	       
	        }
	      }
    
	  /**
	   * Returns false and logs the message when the body is empty, equals nullMarker, has a status
	   * other than 1, or an entry lacks a required key. Entries parsed before a failure stay in
	   * apps, and data with no entries returns true.
	   */
	  private boolean parseResponse(String jsonStr) {
		    String tag = "DevPop";
		    boolean parsed = true;
		    try {
		      if ((jsonStr == null) || (jsonStr.equals(this.nullMarker))
		          || (jsonStr.trim().length() <= 0)) {
		        throw new Exception("Service return null"+jsonStr);
		      }
		      JSONObject jobj = new JSONObject(jsonStr);
		      int rstatus = jobj.getInt("status");

		      if (rstatus != 1) {
		        throw new Exception("status:"+rstatus+",请检查网络或者插屏广告已被安装完。");
		      }
		      // Entries are keyed "1" to n in the data object, and all of them are read. The queue
		      // is not cleared first, so each successful parse appends after any earlier entries.
		      JSONObject jApps = new JSONObject(jobj.getString("data"));
		      final int dataLength = jApps.length();

		      for (int i = 1; i <= dataLength; ++i) {
		        JSONObject jApp = new JSONObject(jApps.getString(String.valueOf(i)));

		        DevPopAd adInfo = new DevPopAd(context);
		        adInfo.setSoftID(jApp.getInt("appid"));
		        adInfo.setSoftName(jApp.getString("title"));
		        adInfo.setSoftDownUrl(jApp.getString("download"));
		        adInfo.setSoftPackageName(jApp.getString("packagename"));
		        adInfo.addAppImage(jApp.getString("appimage"));
		        adInfo.addLogo(jApp.getString("logo"));
		        adInfo.setSoftRecommend(jApp.getString("recommend"));
		        
		        // Optional signing keys default to signcontrol 0, signmark 3, empty signid and
		        // signmsg, and signstatus 0.
		        int SignType=0;
		        if(jApp.has("signcontrol")){
		        	SignType=jApp.getInt("signcontrol");
		        }
		        
		        int SignMark=3;
		        if(jApp.has("signmark")){
		        	SignMark=jApp.getInt("signmark");
		        }
		        
		        String SignId="";
		        if(jApp.has("signid")){
		        	SignId=jApp.getString("signid");
		        }
		        
		        String SignMess="";
		        if(jApp.has("signmsg")){
		        	SignMess=jApp.getString("signmsg");
		        }
		        
		        int SignStatus=0;
		        if(jApp.has("signstatus")){
		        	SignStatus=jApp.getInt("signstatus");
		        }
		        
		        adInfo.setSignId(SignId);
		        adInfo.setSignMess(SignMess);
		        adInfo.setSignMark(SignMark);
		        adInfo.setSignType(SignType);
		        adInfo.setSignStatus(SignStatus);

		        this.apps.add(adInfo);
		      }

		    } catch (Exception e) {
		      DevLog.error(tag, e.getMessage());
		      parsed = false;
		    }
		    return parsed;
		  }
	  
	 //请求插屏广告到服务器,查找符合条件的数据.
	 private Boolean fetchAds() {
		    // Posts to the interstitial endpoint built from the developer id, the endpoint path
		    // and the shared parameters, then parses the reply into apps.
		    String serverUrl = new ApiClient().getServerUrl(DevInstance.DEVUID)+new ApiClient().getEndpointFour()+ApiConstants.commonParams;
		    String result = new ApiClient().postWithToken(this.context, serverUrl, null, null);

		    return Boolean.valueOf(parseResponse(result));
	  }

	  public Dialog getDialog() {
	    return this.dialog;
	  }

	/**
	 * With the raw AsyncTask type, these Object methods are the real callbacks. They forward to
	 * the typed doInBackground, updateProgress and onLoaded, and the typed doInBackground receives
	 * a Void array of null elements.
	 */
	@Override
	protected  Object doInBackground(Object... v) {
		return doInBackground(new Void[v.length]);
	}
	

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	protected void onProgressUpdate(Object...v){
		updateProgress((Void[])v);
	}
	
	protected void onCancelled(){
		super.onCancelled();
	}
	
	protected void onPostExecute(Object result){
		onLoaded((Boolean) result);
	}
	
}
