/*
 * Collects a title, a message and two button texts with listeners through chained setters, then
 * create builds an ErrorDialog and copies them into its views. Each button gets a click-listener
 * object built from this builder and the dialog; the two listener fields, unlike the rest, are
 * package-visible. Values are read only inside create, so later setter calls change nothing in a
 * dialog already made.
 */
package com.mirodor.fh.errorscollection.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.R;

/** ErrorDialog的构建器 */
public final class ErrorDialogBuilder {
	private final Context context;
	private String title;
	private String message;
	private String positiveText;
	private String negativeText;
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;

	public ErrorDialogBuilder(Context context) {
		this.context = context;
	}

	public final ErrorDialogBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final ErrorDialogBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public final ErrorDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public final ErrorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	/**
	 * Each call builds a new, independent dialog from the current settings.
	 */
	public final ErrorDialog create() {
		ErrorDialog dialog = new ErrorDialog(context);
		((TextView) dialog.findViewById(R.id.tv_de_title)).setText(title);
		((TextView) dialog.findViewById(R.id.tv_de_message)).setText(message);
		Button positive = (Button) dialog.findViewById(R.id.btn_de_positive);
		positive.setText(positiveText);
		positive.setOnClickListener(new PositiveClickListener(this, dialog));
		Button negative = (Button) dialog.findViewById(R.id.btn_de_negative);
		negative.setText(negativeText);
		negative.setOnClickListener(new NegativeClickListener(this, dialog));
		return dialog;
	}
}
