/*
 * Discards a floating overlay: it removes the overlay's view from the window manager and recycles
 * the bitmap it showed, so the image is never added to the board.
 */
package com.mirodor.fh.errorscollection.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;

final class DismissClickListener implements View.OnClickListener{
	
	private final WindowManager windowManager;
	private final View view;
	private final Bitmap bitmap;
	final BrowseActivity activity;
	
	DismissClickListener(BrowseActivity activity,WindowManager windowManager,View view,Bitmap bitmap){
		this.activity = activity;
		this.windowManager = windowManager;
		this.view = view;
		this.bitmap = bitmap;
	}
	
	@Override
	public final void onClick(View v) {
		// The view is removed before the bitmap is recycled, so the window is no longer showing it
		// when it is freed.
		windowManager.removeView(view);
		bitmap.recycle();
	}

}
