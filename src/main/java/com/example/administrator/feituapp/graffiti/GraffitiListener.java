package com.example.administrator.feituapp.graffiti;

import android.graphics.Bitmap;

/**
 * 涂鸦界面的回调
 */
public interface GraffitiListener {

    /**
     * 保存涂鸦后的图片
     */
    void onSaved(Bitmap bitmap, Bitmap bitmapEraser);

    /**
     * 出错，例如图片为空
     */
    void onError(int i, String msg);

    /**
     * 涂鸦界面已有尺寸，可以开始绘制
     */
    void onReady();

    /**
     * 选中或取消选中文字
     */
    void onSelectedText(boolean isSelected);

    /**
     * 文字输入框弹出(showDialog为true)或输入结束(text为输入的文字)
     */
    void onEditText(boolean showDialog, String text);
}
