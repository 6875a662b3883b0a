/*
 * Dialog without a title bar showing the dialog_error layout; the title feature must be dropped
 * before setContentView, so the order matters.
 */
package com.mirodor.fh.errorscollection.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mirodor.fh.errorscollection.R;

/** 提示对话框，由ErrorDialogBuilder创建 */
public final class ErrorDialog extends Dialog {
	ErrorDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_error);
	}
}
