/*
 * Builds a rotating text banner of ads. The constructor creates a colored ViewFlipper with click
 * and long-click listeners, a 10-second flip interval, and in/out animations picked by the
 * animation type, then starts flipping. Executing the task fetches JSON on the AsyncTask worker
 * thread and stores it in content. onPostExecute adds the flipper to the container and starts a
 * MiniParser thread, which builds one LinearLayout per item and posts each to MiniHandler. The
 * package-private fields are the state shared with those two classes.
 */
package cn.melvono.vip.feng.ui.mini;

import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.utils.ActivityStack;
import cn.melvono.vip.feng.ui.utils.VersionToastListener;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;

public class MiniAdLoader extends AsyncTask<Void, Void, Boolean> {

    String emptyMarker = "Null";
    private ActivityStack animations = null;
    String content = "";
    /**
     * Created in the constructor, so it is bound to the constructing thread's Looper; build the
     * loader on the UI thread.
     */
    MiniHandler handler = null;
    Context context = null;
    /**
     * The parser reads these colors when it builds each item's TextView.
     */
    int backgroundColor, textColor;
    ViewFlipper flipper = null;
    private int offset;
    private int animationType;
    LinearLayout container = null;

    public MiniAdLoader(Context context, int offset, int animationType,
                        LinearLayout container, int backgroundColor, int textColor) {
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.handler = new MiniHandler(this);
        // Negative offsets are clamped to 0 before being sent in the query.
        if(offset < 0){offset = 0;}
        this.offset = offset;
        this.animations = ActivityStack.getInstance();
        this.container = container;
        flipper = new ViewFlipper(context);
        flipper.setBackgroundColor(backgroundColor);
        flipper.setOnClickListener(new MiniClickListener(this));
        flipper.setOnLongClickListener(new VersionToastListener(context));
        flipper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper.setFlipInterval(10000);
        this.animationType = animationType;
        // Types not listed fall to default, the same pair as DEVMINIUP; this loader has no 3D
        // mode.
        switch (animationType) {
            case DevInstance.DEVMINIUP:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
            case DevInstance.DEVMINILEFT:
                flipper.setInAnimation(this.animations.forwardIn);
                flipper.setOutAnimation(this.animations.forwardOut);
                break;
            case DevInstance.DEVMINIFADE:
                flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_out));
                break;
            case DevInstance.DEVMINISPACE:
                flipper.setInAnimation(this.animations.backwardIn);
                flipper.setOutAnimation(this.animations.backwardOut);
                break;
            default:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
        }
        flipper.startFlipping();
    }

    /**
     * Runs on the worker thread and builds the URL as server URL + endpoint + "offset=N&" + common
     * params. It always returns true, leaving empty or failed replies to the parser.
     */
    protected Boolean fetchData(Void... v) {
        String url = new ApiClient().getServerUrl(DevInstance.DEVUID)
                + new ApiClient().getEndpointTwo() + "offset=" + this.offset + "&"
                + ApiConstants.commonParams;
        this.content = new ApiClient().postWithToken(this.context, url, null, null);
        return true;
    }

    public void setAnimationType(int newType) {
        this.animationType = newType;
        switch (this.animationType) {
            case DevInstance.DEVMINIUP:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
            case DevInstance.DEVMINILEFT:
                flipper.setInAnimation(this.animations.forwardIn);
                flipper.setOutAnimation(this.animations.forwardOut);
                break;
            case DevInstance.DEVMINIFADE:
                flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_out));
                break;
            case DevInstance.DEVMINISPACE:
                flipper.setInAnimation(this.animations.backwardIn);
                flipper.setOutAnimation(this.animations.backwardOut);
                break;
            default:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
        }
    }

    protected void handleResult(Boolean result) {
        if (result) {
            // With the handler on the main Looper, the parser's messages are handled only after
            // this UI-thread call returns. The flipper is therefore already in the container when
            // the first item arrives, and the handler then removes it and adds it back.
            new Thread(new MiniParser(this)).start();
            container.addView(flipper);
        }
    }

    /**
     * Only affects items the parser builds afterwards; views already in the flipper keep their
     * color.
     */
    public void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Recolors the flipper, and the container too when one is set.
     */
    public void setBackgroundColor(int color) {
        flipper.setBackgroundColor(color);
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    /**
     * Shows or hides the whole container, not just the flipper.
     */
    public void setVisibility(int visibility) {
        container.setVisibility(visibility);
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        return fetchData(v);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
