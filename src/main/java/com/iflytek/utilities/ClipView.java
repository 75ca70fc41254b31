/*
 * Draws the dimmed mask and the border of the square crop frame, but only once setStart has been
 * given a nonzero value. getClipRect is static so that ClipImageView can compute the same frame
 * from its own size.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 头像裁剪的遮罩：中间一个正方形的裁剪框，框外变暗
 */
public class ClipView extends View {

	private Paint paint = new Paint();
	private Paint borderPaint = new Paint();
	private int start = 0;

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xAA000000);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	/**
	 * 开始显示裁剪框
	 */
	public void setStart(int start) {
		this.start = start;
		invalidate();
	}

	/**
	 * 宽高为 width、height 的区域中裁剪框的位置：居中，边长为短边的 4/5
	 */
	public static Rect getClipRect(int width, int height) {
		// Example: a 1080x1920 view gives side 864, left 108 and top 528.
		int side = Math.min(width, height) * 4 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (start == 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		Rect r = getClipRect(width, height);
		// Four strips surround the frame: top and bottom span the full width and the sides fill
		// only the height between them, so no area is darkened twice.
		canvas.drawRect(0, 0, width, r.top, paint);
		canvas.drawRect(0, r.top, r.left, r.bottom, paint);
		canvas.drawRect(r.right, r.top, width, r.bottom, paint);
		canvas.drawRect(0, r.bottom, width, height, paint);
		canvas.drawRect(r, borderPaint);
	}
}
