package cn.melvono.vip.feng.ui.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 广告切换动画
 */
public class ActivityStack {
	private static ActivityStack instance = null;
	public Animation defaultIn;
	public Animation defaultOut;
	public Animation forwardIn;
	public Animation forwardOut;
	public Animation backwardIn;
	public Animation backwardOut;

	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void create() {
		defaultIn = slide(0, 0, 1, 0);
		defaultOut = slide(0, 0, 0, -1);
		forwardIn = slide(1, 0, 0, 0);
		forwardOut = slide(0, -1, 0, 0);
		backwardIn = slide(-1, 0, 0, 0);
		backwardOut = slide(0, 1, 0, 0);
	}

	private Animation slide(float fromX, float toX, float fromY, float toY) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(500);
		return animation;
	}
}
