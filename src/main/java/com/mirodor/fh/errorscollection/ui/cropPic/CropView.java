package com.mirodor.fh.errorscollection.ui.cropPic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 显示图片并拖出截取框，图片从左上角按比例缩放以适应视图
 */
public final class CropView extends View {
	private Bitmap picture;
	private final Paint paint = new Paint();
	/** 截取框的按下点与当前点（视图坐标） */
	private float startX, startY, endX, endY;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.RED);
	}

	final void setPicture(Bitmap picture) {
		this.picture = picture;
		startX = startY = endX = endY = 0;
		invalidate();
	}

	/** 视图到图片的缩放比例，未测量时为1 */
	private float scale() {
		if (getWidth() == 0 || getHeight() == 0) {
			return 1;
		}
		return Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
	}

	/**
	 * 截取框对应的图片部分；没有拖出截取框时为整张图片
	 */
	final Bitmap getCropped() {
		float s = scale();
		int left = clamp(Math.min(startX, endX) / s, picture.getWidth());
		int top = clamp(Math.min(startY, endY) / s, picture.getHeight());
		int right = clamp(Math.max(startX, endX) / s, picture.getWidth());
		int bottom = clamp(Math.max(startY, endY) / s, picture.getHeight());
		if (right - left < 1 || bottom - top < 1) {
			return Bitmap.createBitmap(picture);
		}
		return Bitmap.createBitmap(picture, left, top, right - left, bottom - top);
	}

	private static int clamp(float v, int max) {
		return (int) Math.max(0, Math.min(v, max));
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		if (picture == null) {
			return;
		}
		float s = scale();
		canvas.drawBitmap(picture, null, new Rect(0, 0, (int) (picture.getWidth() * s), (int) (picture.getHeight() * s)), null);
		canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY), paint);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			startY = event.getY();
		}
		endX = event.getX();
		endY = event.getY();
		invalidate();
		return true;
	}
}
