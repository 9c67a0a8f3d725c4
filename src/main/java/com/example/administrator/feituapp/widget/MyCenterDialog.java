/*
 * A title-less dialog built from the my_center_dialog layout, with a title line, a body text, and
 * cancel and sure buttons. Both buttons close the dialog and then pass it and the clicked view to
 * the registered listener, which tells them apart by view id. The body text and the sure label can
 * be set and read back after construction.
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
 * 通用提示对话框:标题、内容、取消和确定按钮,点击按钮时关闭对话框并回调
 */
public class MyCenterDialog extends Dialog implements View.OnClickListener {

    private TextView textTv;
    private TextView sureTv;
    private OnCenterItemClickListener listener;

    public interface OnCenterItemClickListener {
        void OnCenterItemClick(MyCenterDialog dialog, View view);
    }

    public MyCenterDialog(Context context, String title, String cancel, String sure) {
        super(context);
        // The window title bar is removed so the layout's own title view is the only title. This
        // call must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_center_dialog);
        TextView titleTv = (TextView) findViewById(R.id.dialog_title);
        textTv = (TextView) findViewById(R.id.dialog_text);
        sureTv = (TextView) findViewById(R.id.dialog_sure);
        TextView cancelTv = (TextView) findViewById(R.id.dialog_cancel);
        titleTv.setText(title);
        // A null or empty title hides the title view completely instead of leaving a blank line.
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        cancelTv.setText(cancel);
        sureTv.setText(sure);
        cancelTv.setOnClickListener(this);
        sureTv.setOnClickListener(this);
    }

    /**
     * The body has no constructor argument, so it keeps the layout's text until this is called.
     */
    public void setTextContent(String text) {
        textTv.setText(text);
    }

    public String getTextContent() {
        // Returns the text as currently displayed, so a value passed to setTextContent comes back
        // as the same string.
        return textTv.getText().toString();
    }

    public void setPosTitle(String title) {
        sureTv.setText(title);
    }

    public String getPosTitle() {
        return sureTv.getText().toString();
    }

    public void setOnCenterItemClickListener(OnCenterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Both buttons take this path, so any button click closes the dialog, even with no
        // listener registered.
        dismiss();
        if (listener != null) {
            listener.OnCenterItemClick(this, view);
        }
    }
}
