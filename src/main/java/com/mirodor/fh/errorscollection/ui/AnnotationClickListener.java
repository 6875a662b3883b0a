/*
 * Adds a floating image to the drawing board when its overlay is clicked. It converts the
 * overlay's margins into board coordinates, draws the bitmap at that point, then frees the bitmap
 * and removes the overlay window.
 */
package com.mirodor.fh.errorscollection.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

final class AnnotationClickListener implements View.OnClickListener{
	
	final BrowseActivity activity;
	private final FrameLayout.LayoutParams params;
	private final Bitmap bitmap;
	private final WindowManager windowManager;
	private final View view;
	
	AnnotationClickListener(BrowseActivity activity,FrameLayout.LayoutParams params,Bitmap bitmap,WindowManager windowManager,View view){
		this.activity = activity;
		this.params = params;
		this.bitmap = bitmap;
		this.windowManager = windowManager;
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		LinearLayout.LayoutParams paintViewParams = (LinearLayout.LayoutParams) activity.paintView.getLayoutParams();
        int dragBottom = activity.dragLayout.getBottom();
        // 将浮动图片的位置换算到画板坐标
        int x = params.leftMargin - paintViewParams.leftMargin;
        // The top margin is measured from the window, so the code subtracts the drag bar's bottom
        // and the board's own top margin and adds the scroll offset; for example, topMargin 500,
        // dragBottom 300, scrollY 120 and board margin 10 give y = 310.
        int y = params.topMargin - dragBottom + activity.paintScroll.getScrollY() - paintViewParams.topMargin;
        activity.paintView.addBitmap(bitmap, x, y);
        // The bitmap is recycled only after addBitmap has used it, and the overlay is removed
        // last; neither can be used again after these two lines.
        BrowseActivity.recycleBitmap(bitmap);
        windowManager.removeView(view);
	}

}
