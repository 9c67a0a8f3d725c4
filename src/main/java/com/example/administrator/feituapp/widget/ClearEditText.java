/*
 * An EditText whose right compound drawable acts as a clear button. The icon is shown only while
 * the field has focus and holds text, and releasing a touch over the right padding area empties
 * the field. The icon is the right drawable set in layout attributes, or a default resource if
 * there is none. Focus changes and text changes both recompute its visibility through
 * setClearIconVisible.
 */
package com.example.administrator.feituapp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.example.administrator.feituapp.R;

/**
 * 带清除图标的输入框:有内容且有焦点时右侧显示清除图标,点击图标清空内容
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 is the right drawable, so one set in layout attributes is reused as the clear
        // icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_clear_icon);
        }
        // setCompoundDrawables draws each drawable at its own bounds, unlike the
        // WithIntrinsicBounds variant. Without these bounds the icon would have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP counts, and only while the icon is shown. getTotalPaddingRight includes
        // the drawable width; for example, width 300 and total right padding 60 clear for x above
        // 240. The event still goes to super either way.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Gaining focus on a non-empty field shows the icon; losing focus always hides it.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 构造过程中父类也会调用,此时图标尚未创建
        if (mClearDrawable != null) {
            // hasFocus is used here, so text set while the field is unfocused leaves the icon
            // hidden.
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    /**
     * Only the right drawable changes, between the clear icon and null; the left, top and bottom
     * ones are passed back unchanged.
     */
    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }
}
