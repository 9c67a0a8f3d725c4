/*
 * A full-width popup with clockwise and counter-clockwise rows, whose clicks go to the listener
 * passed in by the activity. showPopupWindow places it at the bottom of the activity window,
 * raised by the same offset dimension that PreinstallPop uses, and does nothing if it is already
 * showing.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.R;

/**
 * 旋转弹窗：顺时针、逆时针，点击交给传入的监听。
 * 点击弹窗外时关闭，这次点击照常传给下面的界面。
 */
public class VaryPop extends PopupWindow {

    private final Activity mActivity;

    public VaryPop(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_vary, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0));
        // setFocusable is never called, so the popup stays non-focusable.
        setOutsideTouchable(true);
        getContentView().findViewById(R.id.clockwise_ll).setOnClickListener(listener);
        getContentView().findViewById(R.id.unclockwise_ll).setOnClickListener(listener);
    }

    public void showPopupWindow() {
        if (!isShowing()) {
            // The offset is the same dimension PreinstallPop uses, so both popups sit at the same
            // height.
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    mActivity.getResources().getDimensionPixelSize(R.dimen.graffiti_pop_offset));
        }
    }
}
