package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import cn.melvono.vip.feng.ui.DevInstance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP客户端
 */
public class ApiClient
{
    
    private String nullMarker = "Null";
    
    public ApiClient()
    {
    }

    public static int getResourceId( Context context, String resourceType, String resourceName)
    {
        int id = 0;
        try
        {
            Class<?> rc = Class.forName(context.getPackageName() + ".R$" + resourceType);
            Field field = rc.getField(resourceName);
            id = Integer.parseInt(field.get(field.getName()).toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return id;
    }
    

    public String getEndpointOne()
    {
        String s = "b3Blbi5waHA/";
        return new String(Base64Util.decode(s));
    }
    
    /**
     * 提交设备标识的请求方法
     * 
     * @param context
     *            上下文对象
     * @param requestUrl
     *            地址
     * @return
     * @throws IOException
     */
    public String postForm(Context context, String requestUrl, String imeiNumber, String simOperator)
            throws IOException
    {
        HttpClient httpClient = null;
        HttpPost httpPost = null;
        HttpResponse httpResponse = null;
        String content = null;
        httpClient = new DefaultHttpClient();
        httpPost = new HttpPost(requestUrl);
        HttpParams httpParams = new BasicHttpParams();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        String imei = ScoreConfig.imei;

        String wifiMac = ScoreConfig.wifiMac;

        String versionCode = "";
        try
        {
            versionCode = String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        }
        catch (NameNotFoundException e)
        {
        }

        nameValuePairs.add(new BasicNameValuePair("xversioncode", versionCode));
        nameValuePairs.add(new BasicNameValuePair("ximei", imei));
        nameValuePairs.add(new BasicNameValuePair("xwifimac", wifiMac));
        HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
        httpPost.setEntity(entity);
        httpPost.setParams(httpParams);
        try
        {
            httpResponse = httpClient.execute(httpPost);
            if (httpResponse != null)
                content = EntityUtils.toString(httpResponse.getEntity());
        }
        finally
        {
            httpClient.getConnectionManager().shutdown();
        }

        return content;
    }
    
    public String postWithToken(Context context, String requestUrl, String[] keys,
            String[] values)
    {
        
        String responseText = nullMarker;
        
        KeyManager keyManager = KeyManager.getInstance(context, "");
        String token = keyManager.getKey();
        
        HttpPost httpPost = new HttpPost(requestUrl);
        List<NameValuePair> postParams = null;
        postParams = new ArrayList<NameValuePair>();
        if (keys != null && keys.length > 0)
        {
            if (values != null && values.length > 0)
            {
                for (int i = 0; i < values.length; i++)
                {
                    BasicNameValuePair basicNameValuePair = new BasicNameValuePair(keys[i], values[i]);
                    postParams.add(basicNameValuePair);
                }
            }
        }
        BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("token", token);

        postParams.add(basicNameValuePair1);
        try
        {
            httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            DevLog.error("GEInstance:", "postJson:UnsupportedEncodingException");
            return responseText;
        }
        HttpResponse httpResponse = null;
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
        try
        {
            httpResponse = defaultHttpClient.execute(httpPost);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            DevLog.error("GEInstance:", "postJson:ClientProtocolException");
            defaultHttpClient.getConnectionManager().shutdown();
            return responseText;
        }
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        
        DevLog.debug("DevMainUtil", "Url:" + requestUrl + "      statusCode = " + statusCode);
        
        if (statusCode == 200)
        {
            try
            {
                responseText = EntityUtils.toString(httpResponse.getEntity());
                DevLog.error("DevMainUtil-download", responseText);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                DevLog.error("GEInstance:", "postJson:ParseException");
            }
        }
        else
        {
            DevLog.error("GEInstance", requestUrl + "      statusCode = " + statusCode);
        }
        defaultHttpClient.getConnectionManager().shutdown();
        return responseText;
    }
    
    public String getServerUrl(String appcode){
        
        if (appcode.equals("10000")){
            String s = "aHR0cDovL2VnZ3NlcnZlci5tb2JpbGU3LmNuL3Z0ZXN0Lw==";
            return System.getProperty("ge.server.url", new String(Base64Util.decode(s)));
        }else{
            String s = "aHR0cDovL2VnZ3NlcnZlci5tb2JpbGU3LmNuL3Y0Lw==";
            return System.getProperty("ge.server.url", new String(Base64Util.decode(s)));
        }
    }
    
    public void showToast(Context context, String message)
    {
        DevInstance.uiHandler.post( new ToastRunnable(this, context, message));
    }
    
    public String getEndpointTwo()
    {
        String s = "YWRtaW5pLnBocD8=";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointThree()
    {
        String s = "YWRpbnRlcmFjdGl2ZS5waHA/";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointFour()
    {
        String s = "dGFibGVwbGFxdWUucGhwPw==";
        return new String(Base64Util.decode(s));
    }
    

    public String getEndpointFive()
    {
        String s = "YWRyZWNvbW1lbmQucGhwPw==";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointSix()
    {
        String s = "YWRjdXN0b21vbmUucGhwPw==";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointSeven()
    {
        String s = "YWRjdXN0b20ucGhwPw==";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointEight()
    {
        String s = "ZG93bi5waHA/";
        return new String(Base64Util.decode(s));
    }

    public String getEndpointNine()
    {
        String s = "c3VjY2Vzcy5waHA/";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointTen()
    {
        String s = "bWVtYmVyYXBwLnBocD8=";
        return new String(Base64Util.decode(s));
    }
    
    public String getEndpointEleven()
    {
        String s = "aHR0cDovL2VnZ3NlcnZlci5tb2JpbGU3LmNuL3Y0L3Rva2VuLnBocA==";
        return System.getProperty("ge.token.url", new String(Base64Util.decode(new String(s))));
    }

    /**
     * 下载广告应用: 先取下载id, 再交给GeDownloader
     */
    public void surf(Context context, String url, String from, int appId, String packageName, String version,
            String signId, int signType, int signMark, String signMess, int signStatus, int flowStyle)
    {
        new AppIdCheckTask(context, null, packageName, from, url, packageName, appId, "0", signType, signMark,
                signId, signMess, signStatus).execute();
    }

    public boolean isNavigateSDSupported()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public String getApiVersion(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (NameNotFoundException e)
        {
            return "";
        }
    }
}
