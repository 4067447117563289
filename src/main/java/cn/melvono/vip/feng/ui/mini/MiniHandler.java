/*
 * Receives each item layout that MiniParser posts with what 200. On the handler's thread it adds
 * the layout to the loader's flipper, restarts flipping, and makes the flipper the container's
 * only child again.
 */
package cn.melvono.vip.feng.ui.mini;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.utils.DevLog;

class MiniHandler extends Handler {
    final MiniAdLoader loader;

    MiniHandler(MiniAdLoader loader) {
        super();
        this.loader = loader;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                LinearLayout ll = (LinearLayout) msg.obj;
                loader.flipper.addView(ll);
                // Removing all views detaches the flipper first, since adding a view that already
                // has a parent throws.
                loader.container.removeAllViews();
                loader.flipper.startFlipping();
                loader.container.addView(loader.flipper);
                DevLog.debug("GEMini","miniViewFlipper.getChildCount()="+loader.flipper.getChildCount()+"\t"+((AdItem) ll.getTag()).describe());
                break;
            default:
                break;
        }
    }
}
