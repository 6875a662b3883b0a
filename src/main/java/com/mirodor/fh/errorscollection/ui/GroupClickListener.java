package com.mirodor.fh.errorscollection.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.fh.errorscollection.model.ChapterRecord;

/** 分组数据的监听类 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    final HomeActivity activity;

    GroupClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onGroupClick(ExpandableListView parent, View v,
                                      int groupPosition, long id) {
        // initialLoadFlag is the one expanded group, or -1; at most one group stays open, and
        // clicking the open group keeps it open.
        if (activity.initialLoadFlag == -1) {
            activity.chapterListView.expandGroup(groupPosition);
            activity.chapterListView.setSelectedGroup(groupPosition);
            activity.initialLoadFlag = groupPosition;
        } else if (activity.initialLoadFlag == groupPosition) {
            activity.chapterListView.setSelectedGroup(groupPosition);
        } else {
            activity.chapterListView.collapseGroup(activity.initialLoadFlag);
            activity.chapterListView.expandGroup(groupPosition);
            activity.chapterListView.setSelectedGroup(groupPosition);
            activity.initialLoadFlag = groupPosition;
        }
        // Always true after the branches above, so every group click selects its chapter and
        // resets the section to "-1".
        if (activity.initialLoadFlag != -1) {
            ChapterRecord tag = (ChapterRecord) v.getTag();
            activity.selectedChapterId = tag.getChapterId();
            activity.selectedSectionId = "-1";
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = 0;
            activity.uiHandler.sendMessage(msg);
        }
        // Returning true stops the default expand and collapse toggle, which the branches above
        // replace.
        return true;
    }
}
