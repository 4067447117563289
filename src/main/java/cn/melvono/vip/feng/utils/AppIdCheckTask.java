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
    private String score;
    private String signId;
    private String signMess;
    private int appId;
    private int signType;
    private int signMark;
    private int signStatus;

    public AppIdCheckTask(Context context, Bitmap icon, String title, String contentText, String url,
            String packageName, int appId, String score, int signType, int signMark, String signId,
            String signMess, int signStatus) {
        this.context = context;
        this.icon = icon;
        this.title = title;
        this.contentText = contentText;
        this.url = url;
        this.packageName = packageName;
        this.appId = appId;
        this.score = score;
        this.signType = signType;
        this.signMark = signMark;
        this.signId = signId;
        this.signMess = signMess;
        this.signStatus = signStatus;
    }

    /**
     * Runs off the main thread. Returns the download id "did" only when the answer has status 1;
     * any other status, or an answer that cannot be parsed, gives 0.
     */
    @Override
    protected Integer doInBackground(Void... v) {
        ApiClient client = new ApiClient();
        String result = client.postWithToken(context, client.getServerUrl(DevInstance.DEVUID) + client.getEndpointEight()
                + "appid=" + appId + "&" + ApiConstants.commonParams, null, null);
        try {
            // A null or non-JSON result throws here and ends in the catch, which logs the raw
            // result and returns 0.
            JSONObject json = new JSONObject(result);
            return json.getInt("status") == 1 ? json.getInt("did") : 0;
        } catch (Exception e) {
            DevLog.error("AppIdCheckTask", result);
            return 0;
        }
    }

    /**
     * Runs on the main thread. 0 means no download id was found, so no GeDownloader is started.
     */
    @Override
    protected void onPostExecute(Integer did) {
        if (did != 0)
            new GeDownloader(context, title, contentText, url, icon, packageName, did, score, signType,
                    signMark, signId, signMess, signStatus, 0).start();
    }
}
