/*
 * Intercepts a vertical drag only when the inner list cannot scroll further that way and a
 * matching listener is set. While the finger moves, the layout scrolls itself by half the drag. On
 * release past the threshold it parks at ±threshold, remembers which end is refreshing and calls
 * that end's listener; a shorter pull or a cancel springs back to 0. No new pull starts until the
 * matching complete call clears the refreshing state.
 */
package com.bratetor.mei.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * A vertical layout around a list. Pulled down past a threshold while the list is at its top, it
 * calls the header listener; pulled up at the list's end, the footer listener. The list follows
 * the finger by half the distance, and stays there until the refresh is completed.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int NONE = 0;
	private static final int HEADER = 1;
	private static final int FOOTER = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * touchSlop filters taps from drags. threshold is 60dp: at density 2 that is 120px, which
	 * takes a 240px drag because the content moves half as far.
	 */
	private final int touchSlop;
	private final int threshold;
	private float downY;
	/**
	 * The end being dragged during the current gesture. It is cleared on every up or cancel.
	 */
	private int pulling = NONE;
	/**
	 * The end whose refresh is still open. While set, no new pull is intercepted.
	 */
	private int refreshing = NONE;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Every gesture's distance is measured from this down position, including in
			// onTouchEvent.
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && refreshing == NONE) {
			float dy = ev.getY() - downY;
			// A pull counts only past the slop and only toward an end the list has reached.
			if (dy > touchSlop && headerListener != null && listAtTop()) {
				pulling = HEADER;
			} else if (dy < -touchSlop && footerListener != null && listAtEnd()) {
				pulling = FOOTER;
			}
		}
		// Once an end is chosen, this view takes the rest of the gesture from the list.
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pulling == HEADER && dy > 0 || pulling == FOOTER && dy < 0) {
				// Negative scroll moves content down. A 100px downward drag gives scrollTo(0,
				// -50), and drags back past the start are ignored.
				scrollTo(0, (int) (-dy / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int pulled = pulling;
			pulling = NONE;
			// Only a release refreshes. A cancel always springs back.
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= threshold) {
				refreshing = pulled;
				// Parks the content one threshold away, so the pulled end stays open while
				// loading.
				scrollTo(0, pulled == HEADER ? -threshold : threshold);
				if (pulled == HEADER) {
					headerListener.onHeaderRefresh(this);
				} else if (pulled == FOOTER) {
					footerListener.onFooterRefresh(this);
				}
			} else {
				// A short pull returns the content to its resting place.
				scrollTo(0, 0);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Ends a header refresh; true when one was running.
	 */
	public boolean onHeaderRefreshComplete() {
		return complete(HEADER);
	}

	public void onFooterRefreshComplete() {
		complete(FOOTER);
	}

	private boolean complete(int which) {
		// A complete call for the wrong end, or when nothing is refreshing, changes nothing.
		if (refreshing != which) {
			return false;
		}
		refreshing = NONE;
		scrollTo(0, 0);
		return true;
	}

	/**
	 * The first AdapterView child is the list being watched, or null if there is none.
	 */
	private AdapterView<?> list() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	private boolean listAtTop() {
		AdapterView<?> list = list();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		// No list, or no rows yet, counts as being at the top. Otherwise the first row must be
		// shown and sit fully below the top padding.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean listAtEnd() {
		AdapterView<?> list = list();
		if (list == null || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last item must be visible, with its bottom inside the list above the bottom padding.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
