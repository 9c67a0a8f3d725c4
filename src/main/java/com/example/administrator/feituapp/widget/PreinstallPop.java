/*
 * A full-width popup with eight preset buttons plus inverse and cancel buttons. All of their
 * clicks go to the single listener passed in by the activity. The activity labels the presets with
 * setTextContext and shows the popup with showPopupWindow. Outside touches are never enabled here,
 * so hiding the popup is up to the caller.
 */
package com.example.administrator.feituapp.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * 预置窗宽窗位弹窗：八个预置、反色、取消，点击交给传入的监听。
 * 由预置按钮开关，点击弹窗外不关闭。
 */
public class PreinstallPop extends PopupWindow {

    /**
     * Order matters here: setTextContext pairs its arguments with these ids by position, so the
     * first text goes to tv_20.
     */
    private static final int[] PRESET_IDS = {R.id.tv_20, R.id.tv_40, R.id.tv_80, R.id.tv_160,
            R.id.tv_320, R.id.tv_640, R.id.tv_1280, R.id.tv_2560};

    private final Activity mActivity;

    public PreinstallPop(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.pop_preinstall, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        // The background is a fully transparent colour drawable, so the popup adds no visible
        // frame around its layout.
        setBackgroundDrawable(new ColorDrawable(0));
        for (int id : PRESET_IDS) {
            getContentView().findViewById(id).setOnClickListener(listener);
        }
        getContentView().findViewById(R.id.tv_inverse).setOnClickListener(listener);
        getContentView().findViewById(R.id.tv_cancel).setOnClickListener(listener);
    }

    /**
     * 八个预置按钮的文字，为""的不显示
     */
    public void setTextContext(String... texts) {
        // At least eight texts are needed; fewer throw ArrayIndexOutOfBoundsException on texts[i],
        // and any beyond eight are ignored.
        for (int i = 0; i < PRESET_IDS.length; i++) {
            TextView textView = (TextView) getContentView().findViewById(PRESET_IDS[i]);
            textView.setText(texts[i]);
            // A null or empty text hides its button completely, so the remaining presets close up
            // in the layout.
            textView.setVisibility(TextUtils.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
        }
    }

    public void showPopupWindow() {
        // The popup is shown only when not already showing. It sits against the bottom of the
        // decor view, raised by graffiti_pop_offset converted to pixels.
        if (!isShowing()) {
            showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0,
                    mActivity.getResources().getDimensionPixelSize(R.dimen.graffiti_pop_offset));
        }
    }
}
