/*
 * Receives each ad ImageView that InteractiveParser posts with what 100. On the handler's thread
 * it adds the view to the loader's flipper, restarts flipping, and makes the flipper the
 * container's only child.
 */
package cn.melvono.vip.feng.ui.interactive;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.melvono.vip.feng.model.AdItem;
import cn.melvono.vip.feng.utils.DevLog;

class InteractiveHandler extends Handler {
    final InteractiveAdLoader loader;

    InteractiveHandler(InteractiveAdLoader loader) {
        super();
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message message) {
       switch (message.what) {
           case 100:
               ImageView image = (ImageView) message.obj;
               loader.flipper.addView(image);
               // Emptying the container first detaches the flipper, since adding a view that
               // already has a parent throws.
               loader.container.removeAllViews();
               loader.flipper.startFlipping();
               loader.container.addView(loader.flipper);
               DevLog.debug("GEInter","interViewFlipper.getChildCount()="+loader.flipper.getChildCount()+"\t"+((AdItem) image.getTag()).describe());
               break;
           default:
               break;
       }
    }
}
