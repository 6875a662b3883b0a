/*
 * Steps BrowseActivity's shared subIndex back one place on each click and redraws the answer view.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.View;

final class PrevSubClickListener implements View.OnClickListener{
	
	final BrowseActivity activity;
	
	PrevSubClickListener(BrowseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// Index 0 is the floor, so clicks there change nothing and skip the redraw.
		if (activity.subIndex != 0) {
			activity.subIndex--;
			activity.updateAnswerView(activity.operationModeButton.isSelected());
		}
	}

}
