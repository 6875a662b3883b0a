/*
 * Handles a pick in the subject pop-up list: the tapped row's ExerciseRecord tag becomes the home
 * activity's selected subject, and its text is copied to the label. It then posts message 4 with
 * arg1 1, which makes HomeHandler rebuild the chapter groups, and closes the pop-up.
 */
package com.mirodor.fh.errorscollection.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.model.ExerciseRecord;

/** 复习科目选择监听器 */
final class SubjectPickListener implements AdapterView.OnItemClickListener {
    final HomeActivity activity;
    private final TextView selectedLabel;

    SubjectPickListener(HomeActivity activity, TextView tvSelected) {
        this.activity = activity;
        selectedLabel = tvSelected;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        activity.selectedSubject = (ExerciseRecord) view.getTag();
        selectedLabel.setText(((TextView) view).getText());
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = 1;
        activity.uiHandler.sendMessage(msg);
        activity.subjectPopup.dismiss();
    }
}
