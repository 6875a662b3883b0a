/*
 * Saves the edited bitmap for the current question off the UI thread and frees it. It then
 * re-reads the question record, stamps the edit time and updates the record before closing the
 * screen.
 */
package com.mirodor.fh.errorscollection.ui;

import android.util.Log;

import com.mirodor.fh.errorscollection.common.ErrorCollectionUtils;

final class SaveRunnable implements Runnable {

  final BrowseActivity activity;

  SaveRunnable(BrowseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    String fname = ErrorCollectionUtils.getErrorEFilePath(activity.question);
    Log.d(BrowseActivity.logTag, fname);
    ErrorCollectionUtils.saveBitmapWithLock(fname, activity.editBitmap);
    BrowseActivity.recycleBitmap(activity.editBitmap);
    activity.question = activity.dataManager
        .findUserError(activity.question.getAssignmentId(), activity.question.getUserId(),
            activity.question.getQuestionId());
    // If the record is no longer found, nothing is updated and no code 2 is sent, but the screen
    // still finishes.
    if (activity.question != null) {
      // The edit time is stored in whole seconds; for example, 1234567 ms becomes "1234".
      activity.question.setEditTime(String.valueOf(System.currentTimeMillis() / 1000));
      activity.dataManager.updateUserError(activity.question);
      activity.handler.sendEmptyMessage(2);
    }
    activity.finish();
  }

}
