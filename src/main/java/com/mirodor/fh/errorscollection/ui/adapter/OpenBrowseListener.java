/*
 * Opens BrowseActivity for one question, passing its question id and assignment id as intent
 * extras. A tap does nothing whenever ErrorCollectionUtils.isRecentAction2s returns true.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;
import com.mirodor.fh.errorscollection.ui.BrowseActivity;

final class OpenBrowseListener implements View.OnClickListener {
	private final AssignmentQuestion userError;
	final UserErrorAdapter adapter;

	OpenBrowseListener(UserErrorAdapter userErrorAdapter,
			AssignmentQuestion assignmentQuestion) {
		adapter = userErrorAdapter;
		userError = assignmentQuestion;
	}

	@Override
	public void onClick(View view) {
		if (!ErrorCollectionUtils.isRecentAction2s()) {
			Intent intent = new Intent(adapter.context, BrowseActivity.class);
			intent.putExtra("questionId", userError.getQuestionId());
			intent.putExtra("assignmentId", userError.getAssignmentId());
			adapter.context.startActivity(intent);
		}
	}
}
