/*
 * Drags a floating overlay by rewriting margins. The down event records the finger's offset from
 * the current margins, and each move sets both the container's and the image's margins to the
 * finger position minus that offset. Two layout-param objects are kept in step so that the image
 * follows its container.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class DragTouchListener implements View.OnTouchListener{
	
	private int downX;
	
	private int downY;
	
	private final FrameLayout.LayoutParams params;
	
	private final LinearLayout layout;
	private final FrameLayout.LayoutParams imageParams;
	private final ImageView imageView;
	
	final BrowseActivity activity;
	
	DragTouchListener(BrowseActivity activity,FrameLayout.LayoutParams params,LinearLayout layout,FrameLayout.LayoutParams imageParams,ImageView imageView){
		this.activity = activity;
		this.params = params;
		this.layout = layout;
		this.imageParams = imageParams;
		this.imageView = imageView;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This is the offset from the layout's origin; for example, a touch at 150 with
			// leftMargin 100 stores 50, so a later move to 180 gives leftMargin 130.
			downX = (int) event.getX() - params.leftMargin;
			downY = (int) event.getY() - params.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) event.getX();
			int moveY = (int) event.getY();
			params.leftMargin = moveX - downX;
			params.topMargin = moveY - downY;
			layout.setLayoutParams(params);
			imageParams.leftMargin = moveX - downX;
			imageParams.topMargin = moveY - downY;
			imageView.setLayoutParams(imageParams);
			break;
		// Other actions, such as up and cancel, return false so that the view's own touch handling
		// still receives them.
		default :
			flag = false;
			break;
		}
		return flag;
	}
	
}
