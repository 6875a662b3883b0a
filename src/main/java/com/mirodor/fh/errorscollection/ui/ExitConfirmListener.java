/*
 * Confirm button of the exit dialog, whichever button triggers it: it dismisses the dialog first
 * and then finishes the home activity.
 */
package com.mirodor.fh.errorscollection.ui;

import android.content.DialogInterface;

/** 退出应用确认按钮*/
final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;

    ExitConfirmListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
