/*
 * Handles a tap on a row's download button. The tap is refused with a toast when the adapter
 * already counts five or more running downloads, or when this row's ErrorTag is already in the
 * application-wide downloading list. Otherwise a DownloadTask is started on a new thread. The tag
 * and ErrorTag are built once per listener from user id plus question id, which is the same string
 * UserErrorAdapter.getItem returns.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.ErrorTag;
import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.model.AssignmentQuestion;

import java.util.List;

final class DownloadClickListener implements View.OnClickListener {
	final UserErrorAdapter adapter;
	AssignmentQuestion userError;
	String tag;
	ErrorTag taskKey;

	public DownloadClickListener(UserErrorAdapter userErrorAdapter,
			AssignmentQuestion errorQuestion) {
		adapter = userErrorAdapter;
		userError = errorQuestion;
		// Plain string concatenation, e.g. user "u1" and question "42" give "u142", so the tag
		// format must stay in step with UserErrorAdapter.getItem and downloadFile.
		tag = errorQuestion.getUserId() + errorQuestion.getQuestionId();
		taskKey = new ErrorTag(tag);
	}

	@Override
	public void onClick(View view) {
		try {
			// 同时下载数量上限为5
			if (adapter.loadingCount >= 5) {
				Toast.makeText(adapter.context,
						adapter.context.getString(R.string.load_size_too_big),
						Toast.LENGTH_LONG).show();
			} else {
				List errorTags = MyApplication.getDownloadingTags();
				if (errorTags.contains(taskKey)) {
					Toast.makeText(
							adapter.context,
							adapter.context
									.getString(R.string.usererror_is_loading),
							Toast.LENGTH_LONG).show();
				} else {
					// 在后台线程下载
					new Thread(new DownloadTask(this)).start();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
