/*
 * Turns a view click into a call to the builder's positive DialogInterface listener, passing the
 * dialog and BUTTON_POSITIVE.
 */
package com.mirodor.fh.errorscollection.ui.widget;

import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
    private final ErrorDialog dialog;

    final ErrorDialogBuilder builder;

    PositiveClickListener(ErrorDialogBuilder builder, ErrorDialog dialog) {
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The field is looked up when clicked, so the builder's current positive listener always
        // receives the event.
        builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
