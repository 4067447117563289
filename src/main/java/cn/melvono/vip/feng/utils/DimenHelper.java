package cn.melvono.vip.feng.utils;

import android.content.Context;

public class DimenHelper {
    private static DimenHelper instance = null;

    public static DimenHelper getInstance() {
        if (instance == null) {
            instance = new DimenHelper();
        }
        return instance;
    }

    public int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
