/*
 * Replacement of the maker's library (com.shejiaomao), not the real thing: a ListView with one pull-to-refresh
 * header and a load-more footer (a tap on it loads more).
 */
package com.shejiaomao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
	private static final int STATE_LOADING = 2;
	private static final int STATE_END = 3;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mRefreshEnable;
	private boolean mLoadEnable;
	private boolean mRefreshing;
	private int mFooterState;
	private float mLastY;
	private int mPull;
	private int mPullTrigger;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullTrigger = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setMinHeight(mPullTrigger);
		mFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLoadEnable && mFooterState == 0) {
					startLoadMore();
				}
			}
		});
		addFooterView(mFooter, null, false);
		setPullLoadEnable(false);
	}

	/** changes the height in place: new layout params would lose the list's view type of the header/footer */
	private static void setHeight(View view, int height) {
		view.getLayoutParams().height = height;
		view.requestLayout();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		setHeight(mFooter, enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
		stopLoadMore(0);
	}

	public void startLoadMore() {
		stopLoadMore(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** state 0: more to load, 2: loading, 3: no more */
	public void stopLoadMore(int state) {
		mFooterState = state;
		mFooter.setText(state == STATE_LOADING ? "正在加载…" : state == STATE_END ? "没有更多了" : "查看更多");
	}

	public void stopRefresh() {
		mRefreshing = false;
		mPull = 0;
		setHeight(mHeader, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (ev.getY() - mLastY) / 2;
			mLastY = ev.getY();
			if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || mPull > 0)) {
				mPull = Math.max(0, mPull + dy);
				mHeader.setText(mPull >= mPullTrigger ? "松开刷新" : "下拉刷新");
				setHeight(mHeader, mPull);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing && mPull >= mPullTrigger && mListener != null) {
				mRefreshing = true;
				mHeader.setText("正在刷新…");
				setHeight(mHeader, mPullTrigger);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				stopRefresh();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
