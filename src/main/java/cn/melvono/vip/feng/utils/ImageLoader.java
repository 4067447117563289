package cn.melvono.vip.feng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.InputStream;
import java.net.URL;

/**
 * 图片: url为null或空串时按文件名读SDK的assets图片, 否则下载url
 */
public class ImageLoader {
    private static ImageLoader instance = null;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public Bitmap loadBitmap(Context context, String name, String url) {
        try {
            InputStream in = (url == null || url.length() == 0) ? context.getAssets().open(name)
                    : new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            DevLog.error("ImageLoader", name + " " + url + " " + e);
            return null;
        }
    }

    public Drawable loadDrawable(Context context, String name, String url) {
        Bitmap bitmap = loadBitmap(context, name, url);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public Drawable createSelector(Drawable pressed, Drawable normal) {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
        selector.addState(new int[0], normal);
        return selector;
    }

    /** 缩放到 width x height dip */
    public Drawable resizeDrawable(Context context, Drawable drawable, int width, int height) {
        if (drawable == null)
            return null;
        DimenHelper dimen = DimenHelper.getInstance();
        Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                dimen.dipToPx(context, width), dimen.dipToPx(context, height), true);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
