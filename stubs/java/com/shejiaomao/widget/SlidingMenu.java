/*
 * Replacement of the maker's library (com.shejiaomao), not the real thing: a content (above) view that slides
 * aside to show the behind view (the menu); toggle() slides it in or out, a swipe or a tap on the content too.
 */
package com.shejiaomao.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mBehind;
	private View mAbove;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private float mOpen;
	private ValueAnimator mAnimator;
	private float mDownX;
	private boolean mSliding;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		mBehind = view;
		view.setVisibility(INVISIBLE);
		addView(view, 0);
		setBehindOffset(mBehindOffset);
	}

	public void setContent(View view) {
		mAbove = view;
		addView(view);
	}

	/** how much of the content stays in sight while the menu shows */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		if (mBehind != null) {
			((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
			mBehind.requestLayout();
		}
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mMenuShowing = !mMenuShowing;
		mBehind.setVisibility(VISIBLE);
		mAnimator = ValueAnimator.ofFloat(mOpen, mMenuShowing ? 1 : 0);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOpen = (Float) animation.getAnimatedValue();
				mAbove.setTranslationX(mOpen * (getWidth() - mBehindOffset));
				mBehind.setAlpha(1 - mFadeDegree * (1 - mOpen));
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mMenuShowing) {
					mBehind.setVisibility(INVISIBLE);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadow != null && mOpen > 0) {
			int left = (int) mAbove.getTranslationX();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	/** a tap on the content while the menu shows, or a swipe that the touch mode allows, slides */
	private boolean isSlide(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mSliding = mMenuShowing && mDownX >= mAbove.getTranslationX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTouchModeAbove != TOUCHMODE_NONE) {
			float dx = ev.getX() - mDownX;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			mSliding |= mMenuShowing ? dx < -slop : dx > slop && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
					|| mDownX < 48 * getResources().getDisplayMetrics().density);
		}
		return mSliding;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSlide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isSlide(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mSliding = false;
			toggle();
		}
		return true;
	}
}
