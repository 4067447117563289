/*
 * Runs on a background thread to turn the loader's fetched JSON into image banners. It checks the
 * reply, then for each numbered item loads the banner and logo bitmaps and sizes an ImageView to
 * the screen. It tags that view with an AdItem and posts it to the loader's handler with what 100,
 * so views reach the flipper one by one as they load. Any failure ends the run in the catch block,
 * and items already posted stay shown.
 */
package cn.melvono.vip.feng.ui.interactive;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.utils.ImageLoader;
import cn.melvono.vip.feng.utils.DevLog;

import org.json.JSONObject;

class InteractiveParser implements Runnable {
    final InteractiveAdLoader loader;

    InteractiveParser(InteractiveAdLoader loader) {
        super();
        this.loader = loader;
    }

    public void run() {
        try {
            DevLog.debug("GEInter","content:"+loader.content);
            // Null, the literal marker text, or whitespace-only content counts as an empty reply
            // and aborts before any parsing.
            if(loader.content == null || loader.content.equals(loader.emptyMarker) || loader.content.trim().length() <= 0){
                throw new Exception("服务器返回数据为空 content>"+loader.content);
            }
            JSONObject jo = new JSONObject(loader.content);
            int status = jo.getInt("status");
            DevLog.debug("GEInter","status:"+status);
            // Only status 1 carries ads; any other value aborts with nothing posted.
            if(status != 1){
                throw new Exception("这批互动广告都被下载完 status>"+status);
            }
            int widthPixel = loader.context.getResources().getDisplayMetrics().widthPixels;
            int heightPixel = loader.context.getResources().getDisplayMetrics().heightPixels;
            DevLog.debug("GEInter","widthPixel="+widthPixel+"\theightPixel="+heightPixel);
            // Reparsing the text of data accepts it either as a nested object or as a string
            // holding JSON.
            JSONObject data = new JSONObject(jo.getString("data"));
            int length = data.length();
            ImageView interSys[] = new ImageView[length];
            // items are keyed "1".."length"
            for (int i = 1; i <= length; i++) {
                JSONObject itemOne = new JSONObject(data.getString(String.valueOf(i)));
                String url = itemOne.getString("adpic");
                Bitmap bitmap = ImageLoader.getInstance().loadBitmap(null, null, url);
                // Items whose banner bitmap fails to load are skipped and their array slot stays
                // null; the next number is still tried.
                if(bitmap == null){
                    continue;
                }
                // These fields are required: a missing one makes getString or getInt throw, which
                // ends the loop for the rest of the batch.
                String title = itemOne.getString("title");
                String recommend = itemOne.getString("recommend");
                String logoUrl = itemOne.getString("logo");
                int appid = itemOne.getInt("appid");
                int linktype = itemOne.getInt("linktype");
                String download = itemOne.getString("download");
                String packagename = itemOne.getString("packagename");

                // Optional fields fall back to fixed defaults when absent.
                String egg = "";
                if(itemOne.has("egg")){
                    egg = itemOne.getString("egg");
                }
                int signControl = 0;
                if(itemOne.has("signcontrol")){
                    signControl = itemOne.getInt("signcontrol");
                }
                int signMark = 3;
                if(itemOne.has("signmark")){
                    signMark = itemOne.getInt("signmark");
                }
                String signId = "";
                if(itemOne.has("signid")){
                    signId = itemOne.getString("signid");
                }
                String signmsg = "";
                if(itemOne.has("signmsg")){
                    signmsg = itemOne.getString("signmsg");
                }
                int signstatus = 0;
                if(itemOne.has("signstatus")){
                    signstatus = itemOne.getInt("signstatus");
                }

                Bitmap logoBitmap = ImageLoader.getInstance().loadBitmap(null, null, logoUrl);

                interSys[i - 1] = new ImageView(loader.context);
                // banner is scaled from a 480px-wide, 60px-high baseline
                double h;
                // Portrait example: a 720x1280 screen gives scale 1.5, height 90 and a 720x90
                // view. A 320-wide portrait screen is below the baseline and gets 320x60.
                if (widthPixel < heightPixel) {
                    double scale = widthPixel / 480.0;
                    h = scale * 60;
                    if (widthPixel >= 480) {
                        interSys[i - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, (int) h));
                    } else {
                        interSys[i - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
                    }

                } else {
                    // Landscape uses 90% of the width: 1280 wide gives scale 2.4 and a 1152x144
                    // view.
                    double scale = widthPixel * 0.9 / 480.0;
                    h = scale * 60;
                    if (widthPixel >= 480) {
                        interSys[i - 1].setLayoutParams(new ViewGroup.LayoutParams((int) (480 * scale), (int) h));
                    } else {
                        interSys[i - 1].setLayoutParams(new ViewGroup.LayoutParams(widthPixel, 60));
                    }
                }

                interSys[i - 1].setPadding(2, 2, 2, 2);
                interSys[i - 1].setImageBitmap(bitmap);
                interSys[i - 1].setScaleType(ImageView.ScaleType.FIT_CENTER);
                AdItem item = new AdItem(appid, linktype, download, title,
                        recommend, logoBitmap, packagename, egg,signControl,signMark,signId,signmsg,signstatus);
                interSys[i - 1].setTag(item);
                // Each view is posted as soon as it is built, and the handler attaches it on its
                // own thread.
                Message msg = new Message();
                msg.what = 100;
                msg.obj = interSys[i - 1];
                loader.handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DevLog.debug("GEInter","analysisJsonException");
        }

    }
}
