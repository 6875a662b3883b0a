/*
 * Holds one wrong-question row's child views so UserErrorAdapter.getView can rebind a recycled row
 * without repeating the findViewById lookups.
 */
package com.mirodor.fh.errorscollection.ui.adapter;

import android.widget.ImageButton;
import android.widget.TextView;

import com.mirodor.fh.errorscollection.ui.widget.CircleProgress;

final class ViewHolder {
	TextView nameView;
	TextView numView;
	TextView typeView;
	TextView timeView;
	ImageButton downloadButton;
	CircleProgress progressView;
	ImageButton openButton;
}
