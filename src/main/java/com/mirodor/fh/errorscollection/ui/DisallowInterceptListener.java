/*
 * Passes the drawing board's intercept state to its scroll container: when the board reports
 * false, the scroll view is told not to take the touch stream, so pen strokes are not turned into
 * scrolling.
 */
package com.mirodor.fh.errorscollection.ui;

import com.mirodor.fh.errorscollection.ui.handwrite.view.InterceptListener;

final class DisallowInterceptListener implements InterceptListener {
	
	final BrowseActivity activity;
	
	DisallowInterceptListener(BrowseActivity activity){
		this.activity = activity;
	}


	@Override
	public final void onInterceptChanged(boolean intercept) {
		activity.paintScroll.requestDisallowInterceptTouchEvent(!intercept);
	}

}
