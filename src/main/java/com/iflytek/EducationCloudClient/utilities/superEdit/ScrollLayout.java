package com.iflytek.EducationCloudClient.utilities.superEdit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * 左右滑动分页的表情面板，每个子View一页，页码显示在tagImage上
 */
public class ScrollLayout extends ViewGroup {
    private static final int SNAP_VELOCITY = 600;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int curScreen;
    private float lastMotionX;
    private boolean dragging;
    private int touchSlop;
    private ImageView tagImage;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 显示页码的图片
     */
    public void setTagImage(ImageView tagImage) {
        this.tagImage = tagImage;
        updateTag();
    }

    private void updateTag() {
        if (tagImage == null || getChildCount() == 0) {
            return;
        }
        int dot = (int) (8 * getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(dot * (2 * getChildCount() - 1), dot,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < getChildCount(); i++) {
            paint.setColor(i == curScreen ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(dot * 2 * i + dot / 2f, dot / 2f, dot / 2f, paint);
        }
        tagImage.setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, getChildAt(i).getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
        scrollTo(curScreen * getMeasuredWidth(), 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(),
                    child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        curScreen = whichScreen;
        updateTag();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = ev.getX();
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                dragging = true;
                lastMotionX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastMotionX = event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            scrollBy((int) (lastMotionX - event.getX()), 0);
            lastMotionX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            if (velocityX > SNAP_VELOCITY && curScreen > 0) {
                snapToScreen(curScreen - 1);
            } else if (velocityX < -SNAP_VELOCITY && curScreen < getChildCount() - 1) {
                snapToScreen(curScreen + 1);
            } else {
                snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
            }
            velocityTracker.recycle();
            velocityTracker = null;
            break;
        }
        return true;
    }
}
