/*
 * Turns numbered messages for the home activity into screen updates. Messages 1 and 2 show toasts.
 * Message 4 refreshes either the error list or the chapter groups, chosen by arg1. Message 5
 * updates the download controls of one error row. Message 4 comes from the chapter, section and
 * subject listeners and from FetchTask; message 5 finds its row by the error id in its "tag"
 * extra.
 */
package com.mirodor.fh.errorscollection.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.mirodor.fh.errorscollection.R;
import com.mirodor.fh.errorscollection.ui.widget.CircleProgress;

/** 主页消息处理器 */
final class HomeHandler extends Handler {
    final HomeActivity activity;

    HomeHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 carries its text under the "info" key of the data bundle.
                String message = msg.getData().getString("info");
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Message 2 needs no data and shows the fixed connection error string.
                HomeActivity.showToast(activity,
                        activity.getString(R.string.connect_error));
                break;
            case 4: // 刷新错题列表
                switch (msg.arg1) {
                    // arg1 0 keeps the chapter tree as it is. It refilters displayedErrors through
                    // HomeActivity.filterDisplayedErrors, hands them to the error adapter and
                    // redraws the list.
                    case 0:
                        synchronized (this) {
                            HomeActivity.filterDisplayedErrors(activity);
                            activity.errorAdapter.setData(activity.displayedErrors);
                        }
                        activity.errorListView.refreshView();
                        break;
                    case 1:
                        synchronized (this) {
                            // expandedGroup holds the expanded group index, or -1 for none; that
                            // group is collapsed before the reset so it does not stay open.
                            if (activity.expandedGroup != -1) {
                                activity.chapterListView.collapseGroup(activity.expandedGroup);
                            }
                            activity.expandedGroup = -1;
                            // arg1 1 is a full reset, sent after a subject pick or an offline
                            // reload with no group open: the chapter groups are rebuilt and
                            // rebound with all sections, and the errors are refiltered by subject.
                            HomeActivity.refreshChapterGroups(activity);
                            activity.chapterAdapter.setData(activity.chapterGroups, activity.allSections);
                            HomeActivity.filterErrorsBySubject(activity);
                            activity.errorAdapter.setData(activity.displayedErrors);
                        }
                        break;
                    default:
                }
                break;
            case 5: // 下载状态
                Bundle statusData = msg.getData();
                String errorId = statusData.getString("tag");
                // Rows are tagged with their error id. A row that is not currently in the list
                // gives null, and the update is then dropped.
                View row = activity.errorListView.findViewWithTag(errorId);
                if (row != null) {
                    CircleProgress progressView = (CircleProgress) row.findViewById(R.id.cp_vilu_download);
                    ImageButton downloadButton = (ImageButton) row.findViewById(R.id.ib_vilu_download);
                    ImageButton openButton = (ImageButton) row.findViewById(R.id.ib_vilu_open);
                    // arg1 selects the row state: 0 is downloading, with a "mainProgress" value; 1
                    // is done; 2 is failed, with an "info" text; 3 restarts from 0. Other values
                    // change nothing. Exactly one of the open button, the download button and the
                    // progress circle ends up visible.
                    if (msg.arg1 == 0) { // 下载中
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setMainProgress(statusData.getInt("mainProgress"));
                    } else if (msg.arg1 == 2) { // 下载失败
                        String info = statusData.getString("info");
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 1) { // 已经下载好
                        openButton.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    } else if (msg.arg1 == 3) { // 重新下载
                        openButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setMainProgress(0);
                    }
                }
                break;
            default:
        }
    }
}
