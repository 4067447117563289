package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyManager
{
    private static KeyManager instance = null;
    
    private String storagePath = (Environment.getExternalStorageDirectory() + "/system/android/data/mobile7");
    private String fileName = "ini.dat";
    
    private Context context = null;
    
    private String key = null;
    
    private String prefKey = "sharedonlyma";
    
    private KeyManager(Context context,String key)
    {
        this.context = context;
        this.key = key;

    }
    
    public static synchronized KeyManager getInstance(Context context, String key)
    {
        if (instance == null)
        {
            instance = new KeyManager(context, key);
        }
        return instance;
    }
    
    private String readSavedKey(Context context)
    {
        SharedPreferences sharedPreferences = context.getSharedPreferences( "spname", Context.MODE_PRIVATE);
        return sharedPreferences.getString(prefKey, "");
    }
    
    private String requestKey(Context context, String path, String[] keys, String[] values)
            throws JSONException, IOException
    {
        String content = new ApiClient().postForm(context, path, "", "");
        DevLog.debug("DevOnlykeyManager", "Onlykey数据：" +  content);
        String onlyKey = null;
        if (content != null && content.trim().length() > 0)
        {
            JSONObject json = new JSONObject(content);
            if (json.getInt("status") == 1)
            {
                onlyKey = json.getString("token");
            }
        }
        return onlyKey;
    }
    
    private String readFile(String filePath, String fileName)
    {
        File folder = new File(filePath);
        File file = new File(filePath + "/" + fileName);
        String content = null;
        try
        {
            if (!folder.exists())
            {
                folder.mkdirs();
            }
            if (file.isFile() && file.exists())
            {
                content = new String(FileHelper.getInstance().readBytes(file));
            }
        }
        catch (Exception ex)
        {
            DevLog.error("DevOnlyKeyManager", ex.getMessage());
        }
        return content;
    }
    
    private void saveKey(String key, Context context)
    {
        context.getSharedPreferences( "spname", Context.MODE_PRIVATE).edit().putString(prefKey,
                key).commit();
    }
    
    private boolean writeFile(String key, String Path)
    {
        
        boolean isSuccess = false;
        try
        {
            File file = new File(Path);
            if (!file.exists())
            {
                file.mkdirs();
            }
            // the key is always written to the file inside the folder
            file = new File(file, fileName);
            if (!file.exists())
            {
                file.createNewFile();
            }
            isSuccess = FileHelper.getInstance().writeBytes(file, key.getBytes());
        }
        catch (Exception localException)
        {
            DevLog.error(getClass().getName(), localException.toString());
        }
        return isSuccess;
    }
    
    public String getKey()
    {
        return key;
    }
    
    public void setKey(String key)
    {
        this.key = key;
    }
    
    public void refreshKey()
    {
        String sdcardKey = readFile(storagePath, fileName);
        String memoryKey = readSavedKey(context);
        if (sdcardKey == null || sdcardKey.trim().equals(""))
            sdcardKey = null;
        
        if (memoryKey == null || memoryKey.trim().equals(""))
            memoryKey = null;
        
        DevLog.debug("GEMayiKeyManager",  "sdcardKey = " + sdcardKey + " memoryKey = " + memoryKey);
        
        if (sdcardKey == null && memoryKey == null)
        {
            try
            {
                String path = new ApiClient().getEndpointEleven();
                String newKey = requestKey(context, path, null, null);
                if (newKey != null)
                {
                    saveKey(newKey, context);
                    writeFile(newKey, storagePath);
                    setKey(newKey);
                }
            }
            catch (Exception e)
            {
                DevLog.error(getClass().getName(), e.toString());
            }
        }
        else if (sdcardKey != null && memoryKey == null)
        {
            saveKey(sdcardKey, context);
            setKey(sdcardKey);
        }
        else if (sdcardKey == null && memoryKey != null)
        {
            writeFile(memoryKey, storagePath);
            setKey(memoryKey);
        }
        else if (sdcardKey != null && memoryKey != null && !sdcardKey.equals(memoryKey))
        {
            writeFile(memoryKey, storagePath);
            setKey(memoryKey);
        }
        else if (sdcardKey != null && memoryKey != null && sdcardKey.equals(memoryKey))
        {
            setKey(memoryKey);
        }
    }
}
