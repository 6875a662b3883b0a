/*
 * Draws a full ring in one colour and, over it, an arc whose sweep is mainProgress as a share of
 * max. Colours, ring width, max and start angle are read once from styled attributes in the
 * constructor; setMainProgress stores the value and invalidates, so onDraw repaints with the one
 * shared stroke Paint.
 */
package com.mirodor.fh.errorscollection.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mirodor.fh.errorscollection.AttrIds;

/** 下载进度环：底环加表示百分比的圆弧 */
public final class CircleProgress extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final int max;
	private final int progressColor;
	private final int ringColor;
	private final float ringWidth;
	private final int startAngle;
	private int mainProgress;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// indexes follow AttrIds.attrIds: max, progressColor, ringColor, ringWidth, startAngle
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.attrIds);
		max = a.getInt(0, 100);
		progressColor = a.getColor(1, 0xff33b5e5);
		ringColor = a.getColor(2, 0xffdddddd);
		ringWidth = a.getDimension(3, 3 * context.getResources().getDisplayMetrics().density);
		startAngle = a.getInt(4, -90);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	/** sets the progress (of max, 100 by default) and redraws */
	public final void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = ringWidth / 2;
		// Insetting by half the stroke keeps it inside the view: a 6 px ring in a 100 px view puts
		// the oval from 3 to 97, so the stroke covers 0 to 100.
		oval.set(half, half, getWidth() - half, getHeight() - half);
		paint.setStrokeWidth(ringWidth);
		paint.setColor(ringColor);
		canvas.drawOval(oval, paint);
		paint.setColor(progressColor);
		// Float maths avoids integer truncation: progress 25 of 100 sweeps 90 degrees from
		// startAngle, which defaults to -90, the top of the ring.
		canvas.drawArc(oval, startAngle, 360f * mainProgress / max, false, paint);
	}
}
