/*
 * Builds a rotating banner of image ads. The constructor creates a ViewFlipper with click and
 * long-click listeners, a flip interval, and in/out animations chosen by the animation type, then
 * starts flipping. Executing the task fetches JSON on the AsyncTask worker thread and stores it in
 * content. onPostExecute then starts an InteractiveParser thread, which builds one ImageView per
 * ad and posts each to InteractiveHandler for adding to the flipper. The package-private fields
 * (context, flipper, container, content, handler, emptyMarker) are the state shared with those
 * helper classes.
 */
package cn.melvono.vip.feng.ui.interactive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.melvono.vip.feng.ui.DevInstance;
import cn.melvono.vip.feng.ui.utils.ActivityStack;
import cn.melvono.vip.feng.ui.utils.Rotate3dAnimation;
import cn.melvono.vip.feng.ui.utils.VersionToastListener;
import cn.melvono.vip.feng.utils.ApiClient;
import cn.melvono.vip.feng.utils.ApiConstants;

public class InteractiveAdLoader extends AsyncTask<Void,Void,Boolean> {

    /**
     * Exact reply text that the parser treats as empty, alongside null and blank content.
     */
    String emptyMarker = "Null";
    Context context = null;
    ViewFlipper flipper = null;
    LinearLayout container = null;
    private ActivityStack animations = null;
    String content = "";
    /**
     * Created during construction, so it is bound to the constructing thread's Looper. The handler
     * adds views, so build the loader on a thread with a Looper, normally the UI thread.
     */
    Handler handler = new InteractiveHandler(this);
    private int offset;
    private int animationType;

    public InteractiveAdLoader(Context context, int offset,
                               int animationType, LinearLayout container) {
        this.context = context;
        animations = ActivityStack.getInstance();
        // Negative offsets are clamped, so -5 is sent as offset=0.
        if(offset < 0){offset=0;}
        this.offset = offset;
        flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        flipper.setOnClickListener(new InteractiveClickListener(this));
        flipper.setOnLongClickListener(new VersionToastListener(context));
        // The interval is in milliseconds, so each ad stays 30 s before the next is shown.
        flipper.setFlipInterval(30000);
        this.container = container;
        this.animationType = animationType;
        // Types not listed fall to default, which uses the same animation pair as DEVINTERUP.
        switch (animationType) {
            case DevInstance.DEVINTERUP:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
            case DevInstance.DEVINTERLEFT:
                flipper.setInAnimation(this.animations.forwardIn);
                flipper.setOutAnimation(this.animations.forwardOut);
                break;
            case DevInstance.DEVINTERFADE:
                flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_out));
                break;
            case DevInstance.DEVINTERSPACEZ:
                flipper.setInAnimation(this.animations.backwardIn);
                flipper.setOutAnimation(this.animations.backwardOut);
                break;
            case DevInstance.DEVINTERSPACEY:
                // no flip animations; the whole flipper rotates in 3D instead
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                // The spin lasts 2000 ms after a 28000 ms start offset, so the first spin ends at
                // 30000 ms, in step with the flip interval. REVERSE with INFINITE alternates the
                // direction on each repeat.
                final Rotate3dAnimation rotation =
                        new Rotate3dAnimation(0, 360, 20.0f, true, flipper);
                rotation.setDuration(2000);
                rotation.setStartOffset(28000);
                rotation.setRepeatMode(Animation.REVERSE);
                rotation.setRepeatCount(Animation.INFINITE);
                rotation.setInterpolator(new DecelerateInterpolator());
                flipper.startAnimation(rotation);
                break;
            default:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
        }
        // Flipping starts with no children; the handler restarts it as each ad view arrives.
        flipper.startFlipping();
    }

    /**
     * Runs on the worker thread and builds the URL as server URL + endpoint + "offset=N&" + common
     * params. The posted reply is stored in content for the parser. It always returns true, so
     * empty or failed replies are filtered by the parser, not here.
     */
    protected Boolean fetchData(Void... v) {
        String url = new ApiClient().getServerUrl(DevInstance.DEVUID)
                + new ApiClient().getEndpointThree() + "offset=" + this.offset + "&"
                + ApiConstants.commonParams;
        this.content = new ApiClient().postWithToken(this.context, url, null, null);
        return true;
    }

    /**
     * Applies the same type-to-animation mapping as the constructor to the running flipper. It
     * changes views, so call it on the UI thread.
     */
    public void setAnimationType(int newType) {
        this.animationType = newType;
        flipper.setAnimationCacheEnabled(false);
        // drop the 3D rotation that type 4 started
        flipper.clearAnimation();
        switch (this.animationType) {
            case DevInstance.DEVINTERUP:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
            case DevInstance.DEVINTERLEFT:
                flipper.setInAnimation(this.animations.forwardIn);
                flipper.setOutAnimation(this.animations.forwardOut);
                break;
            case DevInstance.DEVINTERFADE:
                flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_in));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                        android.R.anim.fade_out));
                break;
            case DevInstance.DEVINTERSPACEZ:
                flipper.setInAnimation(this.animations.backwardIn);
                flipper.setOutAnimation(this.animations.backwardOut);
                break;
            case DevInstance.DEVINTERSPACEY:
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
                final Rotate3dAnimation rotation =
                        new Rotate3dAnimation(0, 360, 20.0f, true, flipper);
                rotation.setDuration(2000);
                rotation.setStartOffset(28000);
                rotation.setRepeatMode(Animation.REVERSE);
                rotation.setRepeatCount(Animation.INFINITE);
                flipper.startAnimation(rotation);
                break;
            default:
                flipper.setInAnimation(this.animations.defaultIn);
                flipper.setOutAnimation(this.animations.defaultOut);
                break;
        }
    }

    /**
     * Runs on the UI thread after fetchData. Parsing moves to a new thread because it loads a
     * bitmap per item from a URL.
     */
    protected void handleResult(Boolean result) {
        if (result) {
            // Clears any view animation on the flipper, except in the 3D mode, where clearing
            // would stop the rotation started earlier.
            if(this.animationType != DevInstance.DEVINTERSPACEY){
                flipper.clearAnimation();
            }
            new Thread(new InteractiveParser(this)).start();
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
        // AsyncTask runs this off the UI thread and hands its result to onPostExecute on the UI
        // thread.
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
