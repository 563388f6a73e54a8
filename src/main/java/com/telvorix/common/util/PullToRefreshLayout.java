package com.telvorix.common.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvorix.petmall.R;

/**
 * Wraps a scrolling child (ListView, ScrollView, WebView...). Pulling down past a threshold while
 * no child can scroll up calls onRefresh; pulling up while no child can scroll down calls
 * onLoadMore, unless stopLoadMore was called since the last refresh. The content stays moved by
 * the threshold until refreshFinish or loadmoreFinish; a one-line tip shows the state.
 */
public class PullToRefreshLayout extends RelativeLayout {
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
	private OnRefreshListener listener;
	private final TextView tip;
	private final float threshold;
	private final int touchSlop;
	private int state = IDLE;
	private boolean canLoadMore = true;
	private boolean pulling;
	private boolean pullingDown;
	private float downY, lastY, offset;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 60 * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		int pad = (int) (threshold / 4);
		tip.setPadding(0, pad, 0, pad);
		tip.setVisibility(INVISIBLE);
		addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh (0 = success) and allows load-more again. */
	public void refreshFinish(int refreshResult) {
		canLoadMore = true;
		if (state == REFRESHING) {
			state = IDLE;
			move(0);
		}
	}

	public void loadmoreFinish(int loadMoreResult) {
		if (state == LOADING) {
			state = IDLE;
			move(0);
		}
	}

	/** No more pages: pulling up does nothing until the next refresh. */
	public void stopLoadMore() {
		canLoadMore = false;
	}

	private boolean canScroll(int direction) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != tip && child.getVisibility() == VISIBLE && child.canScrollVertically(direction)) {
				return true;
			}
		}
		return false;
	}

	private void move(float y) {
		offset = y;
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != tip) {
				getChildAt(i).setTranslationY(y);
			}
		}
		tip.setVisibility(y == 0 ? INVISIBLE : VISIBLE);
		tip.setTranslationY(y > 0 ? y - tip.getHeight() : getHeight() + y);
		boolean over = Math.abs(y) >= threshold;
		tip.setText(state != IDLE ? R.string.ptr_loading : y > 0 ? (over ? R.string.ptr_release : R.string.ptr_pull)
				: (over ? R.string.ptr_release_up : R.string.ptr_pull_up));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				lastY = ev.getY();
				if (!pulling && state == IDLE && Math.abs(ev.getY() - downY) > touchSlop
						&& (dy > 0 && !canScroll(-1) || dy < 0 && canLoadMore && !canScroll(1))) {
					// the gesture is ours from now on: the children lose it
					pulling = true;
					pullingDown = dy > 0;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				if (pulling) {
					float y = offset + dy / 2;
					move(pullingDown ? Math.max(0, y) : Math.min(0, y));
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					release();
					return true;
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void release() {
		if (offset >= threshold) {
			state = REFRESHING;
			move(threshold);
			if (listener != null) {
				listener.onRefresh(this);
			}
		} else if (-offset >= threshold) {
			state = LOADING;
			move(-threshold);
			if (listener != null) {
				listener.onLoadMore(this);
			}
		} else {
			move(0);
		}
	}
}
