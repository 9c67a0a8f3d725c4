/*
 * An EditText that turns a touch release on its left or right compound drawable into a callback on
 * the matching listener, and consumes that event. The right side is tested first, so where both
 * zones overlap on a narrow field the right listener wins. Touches outside both zones, or with no
 * listener or drawable on that side, get normal EditText handling.
 */
package com.example.administrator.feituapp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 可点击左右图标的输入框:点击左侧或右侧图标时通知对应的监听
 */
public class DrawableEditText extends EditText {

    private OnDrawableLeftListener mLeftListener;
    private OnDrawableRightListener mRightListener;

    public interface OnDrawableLeftListener {
        void onDrawableLeftClick();
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick();
    }

    public DrawableEditText(Context context) {
        super(context);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDrawableLeftListener(OnDrawableLeftListener listener) {
        mLeftListener = listener;
    }

    public void setOnDrawableRightListener(OnDrawableRightListener listener) {
        mRightListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable left = getCompoundDrawables()[0];
            Drawable right = getCompoundDrawables()[2];
            // The right zone is the drawable width plus the right padding, measured in from the
            // view's right edge. For example, width 300, padding 10 and a drawable 40 wide fire
            // for x of 250 or more. Bounds width is used, so a drawable with unset bounds gives a
            // zero-width zone.
            if (mRightListener != null && right != null
                    && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
                mRightListener.onDrawableRightClick();
                // Returning true keeps this release away from super.onTouchEvent.
                return true;
            }
            if (mLeftListener != null && left != null
                    && event.getX() <= getPaddingLeft() + left.getBounds().width()) {
                mLeftListener.onDrawableLeftClick();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
