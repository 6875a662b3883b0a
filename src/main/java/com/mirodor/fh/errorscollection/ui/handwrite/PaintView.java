package com.mirodor.fh.errorscollection.ui.handwrite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.mirodor.fh.errorscollection.common.MyApplication;
import com.mirodor.fh.errorscollection.ui.handwrite.view.InterceptListener;

/**
 * 手写画板：在图片副本上画曲线、图形或用橡皮擦成白色
 */
public final class PaintView extends View {
	private Bitmap bitmap;
	private Canvas canvas;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private DrawTool tool = DrawTool.CURVE;
	private int penColor = Color.BLACK;
	private int penSize = 3;
	private int eraserSize = 8;
	private boolean locked;
	private boolean modified;
	private boolean onlyPenInput;
	private InterceptListener interceptListener;
	/** 按下点和上一个点 */
	private float startX, startY, lastX, lastY;

	public PaintView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * 以视图大小新建画布，白底上按宽度缩放画入给定图片；未测量时用MyApplication的控件尺寸
	 */
	public final void setBitmap(Bitmap b) {
		int w = getWidth() > 0 ? getWidth() : MyApplication.layoutWidth;
		int h = getHeight() > 0 ? getHeight() : MyApplication.scaledWidth;
		if (w <= 0 || h <= 0) {
			w = b != null ? b.getWidth() : 1;
			h = b != null ? b.getHeight() : 1;
		}
		Bitmap old = bitmap;
		bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		if (b != null) {
			canvas.drawBitmap(b, null, new Rect(0, 0, w, b.getHeight() * w / b.getWidth()), null);
		}
		if (old != null) {
			old.recycle();
		}
		invalidate();
	}

	/** 当前画板内容的副本 */
	public final Bitmap getBitmap() {
		return bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	public final void setPenColor(int color) {
		penColor = color;
	}

	/** 设置当前工具的粗细，橡皮时为橡皮粗细 */
	public final void setPenSize(int size) {
		if (tool == DrawTool.ERASER) {
			eraserSize = size;
		} else {
			penSize = size;
		}
	}

	public final void setEraserSize(int size) {
		eraserSize = size;
	}

	public final void setTool(DrawTool tool) {
		this.tool = tool;
	}

	/** 在(x, y)处贴入图片 */
	public final void addBitmap(Bitmap b, int x, int y) {
		canvas.drawBitmap(b, x, y, null);
		modified = true;
		invalidate();
	}

	/** 清屏为白色 */
	public final void clear() {
		canvas.drawColor(Color.WHITE);
		modified = true;
		invalidate();
	}

	/** 忘记已有的修改 */
	public final void reset() {
		modified = false;
	}

	public final boolean isModified() {
		return modified;
	}

	public final void setOnlyPenInput(boolean onlyPenInput) {
		this.onlyPenInput = onlyPenInput;
	}

	public final void setInterceptListener(InterceptListener listener) {
		interceptListener = listener;
	}

	/** 回收画板图像 */
	public final void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	protected final void onDraw(Canvas c) {
		if (bitmap != null) {
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (locked || bitmap == null
				|| onlyPenInput && event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		boolean free = tool == DrawTool.CURVE || tool == DrawTool.ERASER;
		paint.setColor(tool == DrawTool.ERASER ? Color.WHITE : penColor);
		paint.setStrokeWidth(tool == DrawTool.ERASER ? eraserSize : penSize);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = lastX = x;
				startY = lastY = y;
				if (interceptListener != null) {
					interceptListener.onInterceptChanged(false);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (free) {
					canvas.drawLine(lastX, lastY, x, y, paint);
					modified = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (free) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				} else {
					drawShape(x, y);
				}
				modified = true;
				// fall through
			case MotionEvent.ACTION_CANCEL:
				if (interceptListener != null) {
					interceptListener.onInterceptChanged(true);
				}
				break;
			default:
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}

	/** 从按下点到抬起点画图形 */
	private void drawShape(float x, float y) {
		float dx = x - startX;
		float dy = y - startY;
		switch (tool) {
			case LINE:
				canvas.drawLine(startX, startY, x, y, paint);
				break;
			case RECT:
				canvas.drawRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), paint);
				break;
			case SQUARE: {
				float side = Math.max(Math.abs(dx), Math.abs(dy));
				float ex = startX + (dx < 0 ? -side : side);
				float ey = startY + (dy < 0 ? -side : side);
				canvas.drawRect(Math.min(startX, ex), Math.min(startY, ey), Math.max(startX, ex), Math.max(startY, ey), paint);
				break;
			}
			case CIRCLE:
				canvas.drawCircle(startX, startY, (float) Math.hypot(dx, dy), paint);
				break;
			case OVAL:
				canvas.drawOval(new RectF(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y)), paint);
				break;
			default:
		}
	}
}
