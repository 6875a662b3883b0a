package com.mirodor.fh.errorscollection.ui.adapter;

import android.os.Bundle;
import android.os.Message;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.common.MyApplication;

import java.util.List;

final class DownloadTask implements Runnable {
	final DownloadClickListener clickListener;

	DownloadTask(DownloadClickListener downloadClickListener) {
		clickListener = downloadClickListener;
	}

	@Override
	public final void run() {
		List errorTags = MyApplication.getDownloadingTags();
		synchronized (errorTags) {
			// The counter is raised before the duplicate check so both exits lower it once; a
			// duplicate leaves the count unchanged and sends no message at all.
			clickListener.adapter.loadingCount++;
			if (errorTags.contains(clickListener.taskKey)) {
				clickListener.adapter.loadingCount--;
				return;
			}
			// Registering the tag here is what lets downloadFile find the entry to store progress
			// in, and lets getView show the progress ring when the row is redrawn.
			errorTags.add(clickListener.taskKey);
		}

		Message makeUserErrorLoad = new Message();
		makeUserErrorLoad.what = 5;
		// 开始下载
		makeUserErrorLoad.arg1 = 3;
		Bundle data1 = new Bundle();
		data1.putString("tag", clickListener.tag);
		makeUserErrorLoad.setData(data1);
		clickListener.adapter.handler.sendMessage(makeUserErrorLoad);

		if (clickListener.adapter.downloadAndSave(clickListener.userError)) {
			Message userErrorLoadSucc = new Message();
			userErrorLoadSucc.what = 5;
			// 下载成功
			userErrorLoadSucc.arg1 = 1;

			Bundle data = new Bundle();
			data.putString("tag", clickListener.tag);
			userErrorLoadSucc.setData(data);
			clickListener.adapter.handler.sendMessage(userErrorLoadSucc);
		} else {
			String info = clickListener.userError.getAssignmentName()
					+ "  " + clickListener.userError.getQuestionNum()
					+ "题"
					+ clickListener.adapter.context
							.getString(R.string.load_failed);

			Message userErrorLoadFailed = new Message();
			userErrorLoadFailed.what = 5;
			// 下载失败
			userErrorLoadFailed.arg1 = 2;

			Bundle data = new Bundle();
			data.putString("tag", clickListener.tag);
			data.putString("info", info);
			userErrorLoadFailed.setData(data);
			clickListener.adapter.handler.sendMessage(userErrorLoadFailed);
		}

		// Cleanup runs after either outcome, so the row can be downloaded again and one of the
		// five slots checked by DownloadClickListener frees up.
		synchronized (errorTags) {
			if (errorTags.contains(clickListener.taskKey)) {
				errorTags.remove(clickListener.taskKey);
			}
			clickListener.adapter.loadingCount--;
		}
	}
}
