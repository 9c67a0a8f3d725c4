/*
 * A dialog that puts the given number into the R.id.textdz view of the given layout and makes each
 * listed view close the dialog when clicked. After closing, it passes itself and the clicked view
 * to the listener, if one has been registered.
 */
package com.example.administrator.feituapp.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.administrator.feituapp.R;

/**
 * 居中弹出的对话框:显示传入的手机号,点击监听的控件时关闭对话框并回调
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public CenterDialog(Context context, int layoutResID, int[] listenedItems, String title, String number) {
        super(context);
        // requestWindowFeature has to run before setContentView below. A null or empty title drops
        // the title bar; any other title is shown in it.
        if (TextUtils.isEmpty(title)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            setTitle(title);
        }
        setContentView(layoutResID);
        // Every id must exist in the layout, or findViewById returns null and this line throws.
        // The dialog itself is the click listener for all of them.
        for (int id : listenedItems) {
            findViewById(id).setOnClickListener(this);
        }
        ((TextView) findViewById(R.id.textdz)).setText(number);
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so every listed click closes the dialog even when no listener is
        // registered.
        dismiss();
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
