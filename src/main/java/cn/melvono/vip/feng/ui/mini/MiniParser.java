/*
 * Runs on a background thread to turn the mini loader's fetched JSON into single-line text
 * banners. After checking the reply and status, it computes a text scale from the screen. For each
 * numbered item it builds a TextView with a 40x40 logo and the recommend text inside a screen-wide
 * LinearLayout tagged with an AdItem, then posts it to the loader's handler with what 200. Any
 * exception ends the run and is only logged, and items already posted remain.
 */
package cn.melvono.vip.feng.ui.mini;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.utils.ImageLoader;
import cn.melvono.vip.feng.utils.DevLog;

import org.json.JSONObject;

class MiniParser implements Runnable {
    final MiniAdLoader loader;

    MiniParser(MiniAdLoader loader) {
        super();
        this.loader = loader;
    }

    public void run() {
        try {
            DevLog.debug("GEMini","content:"+loader.content);
            // Null, the literal marker text, or blank content aborts before any JSON is parsed.
            if(loader.content == null || loader.content.equals(loader.emptyMarker) || loader.content.trim().length() <= 0){
                throw new Exception("服务器返回内容为空 content>"+loader.content);
            }
            JSONObject jo = new JSONObject(loader.content);
            int status = jo.getInt("status");
            DevLog.debug("GEMini","status:"+status);
            // Any status other than 1 aborts with nothing posted.
            if(status != 1 ){
                throw new Exception("当前mini广告已经下载过 status > "+status);
            }
            int widthPixel = loader.context.getResources().getDisplayMetrics().widthPixels;
            int heightPixel = loader.context.getResources().getDisplayMetrics().heightPixels;
            DevLog.debug("GEMini","widthPixel="+widthPixel+"\theightPixel="+heightPixel);
            // scale relative to a 480px baseline on the shorter screen side
            float sysScaleWidth = 0.0f;
            // Example: a 1080x1920 portrait screen gives 2.25, and a 1920x1080 landscape screen
            // also gives 2.25 from its height.
            if (widthPixel < heightPixel) {
                sysScaleWidth = widthPixel / 480.0f;
            } else {
                sysScaleWidth = heightPixel / 480.0f;
            }
            DevLog.debug("GEMini","sysScaleWidth="+sysScaleWidth);
            // The data value is reparsed, so it may be a nested object or a string holding JSON;
            // items are read under keys 1 to length.
            JSONObject data = new JSONObject(jo.getString("data"));
            int length = data.length();
            TextView miniTV[] = new TextView[length];
            LinearLayout miniLLView[] = new LinearLayout[length];
            for (int i = 0; i < length; i++) {
                JSONObject jsonItem = new JSONObject(data.getString(String
                        .valueOf(i + 1)));
                // Required fields throw when missing, which ends the loop for the rest of the
                // batch.
                String title = jsonItem.getString("title");
                int appid = jsonItem.getInt("appid");
                String logoUrl = jsonItem.getString("logo");
                Bitmap logoBitmap = ImageLoader.getInstance().loadBitmap(null, null,
                        logoUrl);
                int linktype = jsonItem.getInt("linktype");
                String download = jsonItem.getString("download");
                String recommend = jsonItem.getString("recommend");
                String packagename = jsonItem.getString("packagename");

                // Optional fields take fixed defaults when absent.
                int signControl = 0;
                if(jsonItem.has("signcontrol")){
                    signControl = jsonItem.getInt("signcontrol");
                }
                int signMark = 3;
                if(jsonItem.has("signmark")){
                    signMark = jsonItem.getInt("signmark");
                }
                String signId = "";
                if(jsonItem.has("signid")){
                    signId = jsonItem.getString("signid");
                }
                String signmsg = "";
                if(jsonItem.has("signmsg")){
                    signmsg = jsonItem.getString("signmsg");
                }
                int signstatus = 0;
                if(jsonItem.has("signstatus")){
                    signstatus = jsonItem.getInt("signstatus");
                }

                LinearLayout ll = new LinearLayout(loader.context);
                ll.setLayoutParams(new ViewGroup.LayoutParams(widthPixel,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                miniTV[i] = new TextView(loader.context);
                // Text grows only when the scale is above the baseline, so 2.25 gives 31.5. At or
                // below 1.0 it stays 14, in the sp units that setTextSize(float) uses.
                if (sysScaleWidth > 1.0f) {
                    miniTV[i].setTextSize(14.0f * sysScaleWidth);
                } else {
                    miniTV[i].setTextSize(14);
                }
                miniTV[i].setBackgroundColor(loader.backgroundColor);
                miniTV[i].setTextColor(loader.textColor);
                miniTV[i].setGravity(Gravity.CENTER);
                // The layout, not the TextView, carries the AdItem tag, which the handler reads
                // for its log line; egg is fixed to "0" here.
                ll.setTag(new AdItem(appid, linktype, download, title,
                        recommend, logoBitmap, packagename,"0",signControl,signMark,signId,signmsg,signstatus));
                Drawable drawable = ImageLoader.getInstance().loadDrawable(null,
                        title, logoUrl);
                // The logo drawable is resized to 40x40 and placed to the left of the text.
                miniTV[i]
                        .setCompoundDrawablesWithIntrinsicBounds(
                                ImageLoader.getInstance().resizeDrawable(loader.context,
                                        drawable, 40, 40), null, null, null);
                miniTV[i].setText(" " + recommend);
                miniTV[i].setSingleLine(true);
                ll.setGravity(Gravity.CENTER);
                ll.addView(miniTV[i]);
                miniLLView[i] = ll;
                // Each layout is posted as soon as it is built, so items appear one by one.
                Message msg = new Message();
                msg.what = 200;
                msg.obj = miniLLView[i];
                loader.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            DevLog.debug("GEMini","analysisJsonException > "+e.toString());
        }
    }
}
