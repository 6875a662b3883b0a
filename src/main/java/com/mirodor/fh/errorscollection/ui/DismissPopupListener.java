/*
 * Click listener that closes the browse activity's pen settings pop-up and leaves the paint view
 * and its drawing unchanged.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.View;

/** 关闭弹窗的按钮监听器 */
final class DismissPopupListener implements View.OnClickListener {
    final BrowseActivity activity;

    DismissPopupListener(BrowseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.penSetPopup.dismiss();
    }
}
