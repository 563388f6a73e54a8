/*
 * Lays out adapter views in one horizontal row that can be dragged sideways. The observer only
 * sets dataChanged and requests a layout; the next onMeasure or onLayout then calls fill, which
 * drops all children and asks the adapter for fresh ones. Measuring adds up the child widths,
 * layout places the children side by side, and both touch methods move the content with scrollTo
 * inside the range that maxScroll gives.
 */
package com.telvorix.common.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays every view of its adapter left to right (the lists here are short, so there is no
 * recycling), scrolls sideways when they are wider than itself, reports a tap on an item to the
 * item click listener and rebuilds its items when the adapter's data change.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Set by the observer and by setAdapter, and cleared by fill; it defers the rebuild to the
	 * next measure or layout pass.
	 */
	private boolean dataChanged;
	private float lastX;
	private boolean dragging;
	private final int touchSlop;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Returns to the start, since the old scroll offset means nothing for the new data.
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fill() {
		dataChanged = false;
		removeAllViewsInLayout();
		// The adapter check in the loop condition leaves the view empty after setAdapter(null).
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
			// A child with its own click listener keeps it; only the other children are wired to
			// report item clicks with their position.
			if (!child.hasOnClickListeners()) {
				final int position = i;
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						performItemClick(v, position, adapter.getItemId(position));
					}
				});
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fill();
		}
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A child with a fixed width gets exactly that width; any other child is measured at
			// its natural width.
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize caps the summed width at what the parent allows: three 120-pixel children
		// under an AT_MOST 300 spec measure at 300, which leaves 60 pixels to scroll.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged) {
			fill();
			// When the data changed after measuring, the new children have no size yet, so they
			// are measured here at the view's current bounds.
			measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
		}
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Clamps the scroll after every layout so that a list that got shorter does not stay
		// scrolled past its last item.
		scrollTo(Math.max(0, Math.min(getScrollX(), maxScroll())), 0);
	}

	private int maxScroll() {
		// Content width is the last child's right edge plus the right padding; with no children
		// there is nothing to scroll.
		int right = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + getPaddingRight() : 0;
		return Math.max(0, right - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop && maxScroll() > 0) {
			dragging = true;
			lastX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			// Moving the finger left raises scrollX, and the result is kept between 0 and
			// maxScroll.
			scrollTo(Math.max(0, Math.min(getScrollX() + (int) (lastX - ev.getX()), maxScroll())), 0);
			lastX = ev.getX();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
		}
		return true;
	}
}
