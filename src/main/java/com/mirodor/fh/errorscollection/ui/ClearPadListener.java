/*
 * Clears the whole drawing on the activity's paint view and then dismisses the pen settings
 * pop-up, both in one tap.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.View;

/** 清屏按钮监听器 */
final class ClearPadListener implements View.OnClickListener {
    final BrowseActivity activity;

    ClearPadListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.paintView.clear();
        activity.penSetPopup.dismiss();
    }
}
