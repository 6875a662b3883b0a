/*
 * Handles taps on chapter group headers so that at most one chapter is expanded and selected at a
 * time, tracking it in HomeActivity.expandedGroup. After the tap it records the chapter from the
 * row's ChapterRecord tag and clears the section choice. It then posts message 4 with arg1 0, so
 * HomeHandler refilters the errors for the whole chapter.
 */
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
        // expandedGroup is the one expanded group, or -1; at most one group stays open, and
        // clicking the open group keeps it open.
        if (activity.expandedGroup == -1) {
            activity.chapterListView.expandGroup(groupPosition);
            activity.chapterListView.setSelectedGroup(groupPosition);
            activity.expandedGroup = groupPosition;
        } else if (activity.expandedGroup == groupPosition) {
            activity.chapterListView.setSelectedGroup(groupPosition);
        } else {
            activity.chapterListView.collapseGroup(activity.expandedGroup);
            activity.chapterListView.expandGroup(groupPosition);
            activity.chapterListView.setSelectedGroup(groupPosition);
            activity.expandedGroup = groupPosition;
        }
        if (activity.expandedGroup != -1) {
            ChapterRecord chapter = (ChapterRecord) v.getTag();
            activity.selectedChapterId = chapter.getChapterId();
            // Only the chapter id comes from the tapped header; the section id is reset to "-1" so
            // that an earlier section choice does not carry over.
            activity.selectedSectionId = "-1";
            Message msg = new Message();
            msg.what = 4;
            msg.arg1 = 0;
            activity.uiHandler.sendMessage(msg);
        }
        // Returning true tells ExpandableListView that the click is handled, so its own expand and
        // collapse toggling does not run on top of the calls above.
        return true;
    }
}
