/*
 * Lets the user drag the divider between the question area and the drawing board. On each move the
 * divider is centred on the finger's raw Y, and the question info, web view and paint scroll are
 * laid out against its new edges. Dragging does nothing while the question info is gone.
 */
package com.mirodor.fh.errorscollection.ui;

import android.view.MotionEvent;
import android.view.View;

import com.mirodor.fh.errorscollection.common.MyApplication;

final class SplitDragListener implements View.OnTouchListener{
	
	private int touchY;
	
	final BrowseActivity activity;
	
	SplitDragListener(BrowseActivity activity){
		this.activity = activity;
	}
	
	/**
	 * 拖动分隔条，调整上方题目区域与下方画板区域的高度
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(activity.questionInfoLayout.getVisibility()!=View.GONE){
				touchY = (int) event.getRawY();
				
				// Keeps the divider more than 100 px from the top and more than 200 px from the
				// bottom of the screen; with screenHeight 1920, touches from 101 to 1719 move it.
				if(touchY>100&&(MyApplication.screenHeight-touchY)>200){
					//分隔条
					v.layout(0, touchY-activity.dragLayout.getHeight()/2, activity.dragLayout.getWidth(), touchY+activity.dragLayout.getHeight()/2);
					//题目信息区域
					activity.questionInfoLayout.layout(activity.questionInfoLayout.getLeft(), activity.questionInfoLayout.getTop(), activity.questionInfoLayout.getRight(), v.getTop());
					
					//题目网页
					activity.questionWebView.layout(activity.questionWebView.getLeft(), activity.questionWebView.getTop(), activity.questionWebView.getRight(), v.getTop());
					//画板滚动区域
					activity.paintScroll.layout(activity.paintScroll.getLeft(), v.getBottom(), activity.paintScroll.getRight(), activity.paintScroll.getBottom());
				}
			}
			break;
		default:
			break;
		}
		// Every event is consumed, including the down event, so the divider receives the whole
		// move sequence.
		return true;
	}


}
