/*
 * A full-width popup of four share rows that all report to one listener from the activity, which
 * tells them apart by view id. It is focusable and outside-touchable with a transparent
 * background, and showPopupWindow places it flush with the bottom of the activity window.
 */
package com.example.administrator.feituapp.wxapi;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.administrator.feituapp.R;

/**
 * 分享弹窗:分享到朋友圈、转发给微信好友、复制链接、取消,点击交给传入的监听
 */
public class SharePopwin extends PopupWindow {

    private Activity mContext;

    public SharePopwin(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        mContext = context;
        // The layout is inflated without a parent, so its root layout parameters are not applied.
        // The size comes from setWidth and setHeight below.
        View view = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
        view.findViewById(R.id.text_share_to_pengyouquan).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.text_share_to_wechatfriend).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.text_copy_the_link).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.text_share_cancle).setOnClickListener(itemsOnClick);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    //在界面底部弹出
    public void showPopupWindow() {
        // The decor view is only an anchor for the window token; a zero y offset puts the popup
        // flush with the bottom of the window.
        showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
