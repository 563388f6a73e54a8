package com.telvorix.common.util;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * A list row holding its content and, beyond its right edge, a menu view: a left swipe opens the
 * menu, a right swipe or a tap on the content closes it, touching another row closes it too.
 * Taps on the content's own views reach them while the menu is closed.
 * The open and close animations run at the default pace: the interpolators are not used.
 */
public class SwipeItemLayout extends FrameLayout {
	private static WeakReference<SwipeItemLayout> openItem;
	private final View contentView;
	private final View menuView;
	private final int touchSlop;
	private float downX, downY, lastX;
	private boolean dragging, tapToClose;
	private ValueAnimator animator;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		contentView.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(contentView.getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		contentView.layout(0, 0, width, b - t);
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), b - t);
	}

	private boolean isOpen() {
		return getScrollX() > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				SwipeItemLayout other = openItem != null ? openItem.get() : null;
				if (other != null && other != this) {
					other.smoothTo(0);
				}
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// while open, a tap on the visible part of the content only closes the menu
				tapToClose = isOpen() && ev.getX() < getWidth() - getScrollX();
				return tapToClose;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return dragging;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					int x = getScrollX() + (int) (lastX - ev.getX());
					scrollTo(Math.max(0, Math.min(x, menuView.getWidth())), 0);
					lastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					smoothTo(getScrollX() > menuView.getWidth() / 2 ? menuView.getWidth() : 0);
				} else if (tapToClose) {
					smoothTo(0);
				} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
					// the row took the touch, so it passes a plain tap on to its list
					AdapterView<?> list = (AdapterView<?>) getParent();
					int position = list.getPositionForView(this);
					if (position != AdapterView.INVALID_POSITION) {
						list.performItemClick(this, position, list.getItemIdAtPosition(position));
					}
				}
				dragging = tapToClose = false;
				return true;
		}
		return true;
	}

	private void smoothTo(int x) {
		if (animator != null) {
			animator.cancel();
		}
		if (x > 0) {
			openItem = new WeakReference<SwipeItemLayout>(this);
		} else if (openItem != null && openItem.get() == this) {
			openItem = null;
		}
		animator = ValueAnimator.ofInt(getScrollX(), x).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}
}
