package com.mirodor.fh.errorscollection.ui;

import android.view.View;

final class PrevPageClickListener implements View.OnClickListener{
	
	final BrowseActivity activity;
	
	PrevPageClickListener(BrowseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		if (activity.subIndex != 0) {
			activity.subIndex--;
			activity.updateAnswerView(activity.operationModeButton.isSelected());
		}
	}

}
