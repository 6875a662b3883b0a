/*
 * Pull-to-refresh on the raw touch stream: a gesture that is at the top on DOWN, or reaches it
 * during MOVE, records startY, and an UP more than threshold below it runs refreshCallback once.
 * refreshing then blocks further callbacks until the owner calls refreshView, which also redraws
 * the rows. Every event still goes on to ListView, so scrolling is unchanged.
 */
package com.mirodor.fh.errorscollection.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/** 错题列表：在顶部下拉松开后刷新 */
public final class MyListView extends ListView {
	/** pull distance that starts a refresh, 60dp in pixels */
	private final float threshold;
	private ActionCallback refreshCallback;
	/** y where the pull began at the top, or -1 */
	private float startY = -1;
	/** true from the callback until refreshView */
	private boolean refreshing;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 this is 120 px: a pull from y 40 released at y 200, 160 px, refreshes.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	public final void setListAdapter(ListAdapter adapter) {
		setAdapter(adapter);
	}

	public final void setRefreshCallback(ActionCallback callback) {
		refreshCallback = callback;
	}

	/** ends the refresh and redraws the rows */
	public final void refreshView() {
		// Requires the adapter given to setListAdapter to be a BaseAdapter.
		refreshing = false;
		((BaseAdapter) getAdapter()).notifyDataSetChanged();
	}

	/** the first row is fully visible */
	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// a drag that reaches the top starts the pull there
			if (startY < 0 && isAtTop()) {
				startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && !refreshing && ev.getY() - startY > threshold) {
				refreshing = true;
				refreshCallback.run();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		default:
		}
		return super.onTouchEvent(ev);
	}
}
