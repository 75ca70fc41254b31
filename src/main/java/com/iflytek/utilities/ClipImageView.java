/*
 * Holds the picture being cropped and moves it through an image matrix. fit() first scales and
 * centres the picture over the crop frame; after that, one finger drags it and two fingers zoom
 * around their midpoint. Each gesture starts from a copy saved in savedMatrix and recomputes from
 * that copy on every move, so changes don't pile up. clip() uses ClipView.getClipRect to cut out
 * the same square that ClipView draws.
 */
package com.iflytek.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 待裁剪的图片：单指拖动、双指缩放，clip() 取出 ClipView 裁剪框内的部分
 */
public class ClipImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	/**
	 * Set once the image has been fitted, so later layouts don't undo the user's dragging and
	 * zooming; a new bitmap clears it.
	 */
	private boolean fitted = false;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitted = false;
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Fitting needs the view's size, which may still be zero when the bitmap arrives, so it is
		// tried again after every layout.
		fit();
	}

	/**
	 * 图片居中，并缩放到刚好盖住裁剪框
	 */
	private void fit() {
		Drawable d = getDrawable();
		if (fitted || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		Rect r = ClipView.getClipRect(getWidth(), getHeight());
		// The larger ratio is used so the image covers the whole frame. Example: a 2000x1000 image
		// in a 1000x800 view has a 640-pixel frame, so scale is max(0.32, 0.64)=0.64. That gives a
		// 1280x640 image placed at (-140, 80).
		float scale = Math.max(r.width() / (float) dw, r.height() / (float) dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		setImageMatrix(matrix);
		fitted = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Fingers closer than 10 pixels start no zoom, which also keeps the ratio below from
			// dividing by a tiny distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; the remaining finger won't drag until it is
			// put down again.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 裁剪框内的图片
	 */
	public Bitmap clip() {
		// Needs a laid-out view, because a bitmap can't have zero size. The drawing includes the
		// view's background under the image.
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(whole));
		Rect r = ClipView.getClipRect(getWidth(), getHeight());
		return Bitmap.createBitmap(whole, r.left, r.top, r.width(), r.height());
	}
}
