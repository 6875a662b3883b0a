/*
 * Dialog button listener that dismisses the dialog the button belongs to, whichever button was
 * pressed, and does nothing else.
 */
package com.mirodor.fh.errorscollection.ui;

import android.content.DialogInterface;

/** 关闭对话框的按钮监听器*/
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    DismissDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
