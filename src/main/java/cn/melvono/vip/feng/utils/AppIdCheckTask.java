package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.melvono.vip.feng.ui.DevInstance;

import org.json.JSONObject;

/**
 * 向down.php取下载id, 取到后用GeDownloader下载
 */
public class AppIdCheckTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private Bitmap icon;
    private String title;
    private String contentText;
    private String url;
    private String packageName;
    private String extraInfo;
    private String signId;
    private String signName;
    private int appId;
    private int signInterval;
    private int remindMode;
    private int scoreType;

    public AppIdCheckTask(Context context, Bitmap icon, String title, String contentText, String url,
            String packageName, int appId, String extraInfo, int signInterval, int remindMode, String signId,
            String signName, int scoreType) {
        this.context = context;
        this.icon = icon;
        this.title = title;
        this.contentText = contentText;
        this.url = url;
        this.packageName = packageName;
        this.appId = appId;
        this.extraInfo = extraInfo;
        this.signInterval = signInterval;
        this.remindMode = remindMode;
        this.signId = signId;
        this.signName = signName;
        this.scoreType = scoreType;
    }

    @Override
    protected Integer doInBackground(Void... v) {
        ApiClient client = new ApiClient();
        String result = client.postWithToken(context, client.getServerUrl(DevInstance.DEVUID) + client.getEndpointEight()
                + "appid=" + appId + "&" + ApiConstants.commonParams, null, null);
        try {
            JSONObject json = new JSONObject(result);
            return json.getInt("status") == 1 ? json.getInt("did") : 0;
        } catch (Exception e) {
            DevLog.error("AppIdCheckTask", result);
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer did) {
        if (did != 0)
            new GeDownloader(context, title, contentText, url, icon, packageName, did, extraInfo, signInterval,
                    remindMode, signId, signName, scoreType, 0).start();
    }
}
