/*
 * Steps BrowseActivity's shared subIndex forward one place on each click, then redraws the answer
 * view using the mode button's selected state.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.View;

final class NextSubClickListener implements View.OnClickListener{
	
	final BrowseActivity activity;
	
	NextSubClickListener(BrowseActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		int len = activity.question.getObjAnswer().trim().length();
        // The last index is the trimmed length minus one, so for a trimmed answer "ABCD" the index
        // halts at 3.
        if (activity.subIndex != len - 1) {
          activity.subIndex++;
          activity.updateAnswerView(activity.operationModeButton.isSelected());
        }
	}

}
