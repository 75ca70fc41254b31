package com.iflytek.EducationCloudClient.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动的图片，单击仍会触发OnClickListener
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private Matrix matrix = new Matrix();
    private float scale = 1f;
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float newScale = Math.max(MIN_SCALE,
                                Math.min(MAX_SCALE, scale * factor));
                        factor = newScale / scale;
                        scale = newScale;
                        matrix.postScale(factor, factor, detector.getFocusX(),
                                detector.getFocusY());
                        setImageMatrix(matrix);
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return performClick();
                    }
                });
    }

    /**
     * 图片设置后按比例居中显示
     */
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        fitCenter();
        return changed;
    }

    @Override
    public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    private void fitCenter() {
        setScaleType(ScaleType.MATRIX);
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float dw = getDrawable().getIntrinsicWidth();
        float dh = getDrawable().getIntrinsicHeight();
        if (dw <= 0 || dh <= 0) {
            return;
        }
        float fit = Math.min(getWidth() / dw, getHeight() / dh);
        matrix.setScale(fit, fit);
        matrix.postTranslate((getWidth() - dw * fit) / 2,
                (getHeight() - dh * fit) / 2);
        scale = 1f;
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                setImageMatrix(matrix);
            }
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_POINTER_UP:
            int index = event.getActionIndex() == 0 ? 1 : 0;
            last.set(event.getX(index), event.getY(index));
            break;
        }
        return true;
    }
}
