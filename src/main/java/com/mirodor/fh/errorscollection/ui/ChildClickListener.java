/*
 * Handles a tap on a section row in the chapter list by reading the SectionRecord stored as the
 * row's tag and recording its chapter and section ids on the home activity. It then posts message
 * 4 with arg1 0, so HomeHandler refilters the displayed errors for that section.
 */
package com.mirodor.fh.errorscollection.ui;

import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.mirodor.fh.errorscollection.model.SectionRecord;

/** 子节点数据的监听类 */
final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    final HomeActivity activity;

    ChildClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View view,
                                      int groupPosition, int childPosition, long id) {
        SectionRecord section = (SectionRecord) view.getTag();
        activity.selectedChapterId = section.getChapterId();
        activity.selectedSectionId = section.getSectionId();
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = 0;
        activity.uiHandler.sendMessage(msg);
        return true;
    }
}
