package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收集设备标识, 生成请求参数串, 后台向open.php报告设备
 */
public class DeviceInfoTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private String devUid;
    private String devPid;
    private String json = null;

    public DeviceInfoTask(Context context, String devUid, String devPid) {
        this.context = context;
        this.devUid = devUid;
        this.devPid = devPid;
    }

    public void buildJson(String packageName) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ScoreConfig.imei = tm.getDeviceId();
        ScoreConfig.wifiMac = wm.getConnectionInfo().getMacAddress();
        Map<String, String> ids = new LinkedHashMap<String, String>();
        ids.put("uid", devUid);
        ids.put("pid", devPid);
        ids.put("imei", ScoreConfig.imei);
        ids.put("mac", ScoreConfig.wifiMac);
        ids.put("package", packageName);
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> id : ids.entrySet()) {
            params.append(params.length() > 0 ? "&" : "").append(id.getKey()).append("=").append(Uri.encode(id.getValue()));
        }
        ApiConstants.commonParams = params.toString();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ids.put("model", Build.MODEL);
        ids.put("release", Build.VERSION.RELEASE);
        ids.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        json = new JSONObject(ids).toString();
    }

    public String getDevUid() {
        return devUid;
    }

    public String getDevPid() {
        return devPid;
    }

    @Override
    protected String doInBackground(Void... v) {
        ApiClient client = new ApiClient();
        String result = client.postWithToken(context, client.getServerUrl(devUid) + client.getEndpointOne()
                + ApiConstants.commonParams, new String[] { "device" }, new String[] { json });
        DevLog.debug("DeviceInfoTask", "open:" + result);
        return result;
    }
}
