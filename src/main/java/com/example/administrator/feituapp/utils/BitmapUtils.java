/*
 * Inverts a bitmap's colours with a GPUImage filter in one static call; a null bitmap returns null
 * before the filter is touched.
 */
package com.example.administrator.feituapp.utils;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;

/**
 * 图片处理
 */
public class BitmapUtils {

    /**
     * 反色：用GPUImage的反色滤镜处理后的新图片(透明度不变)。
     * oldColor、newColor未使用(调用处传0)。
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor, int newColor, GPUImage gpuImage) {
        if (oldBitmap == null) {
            return null;
        }
        // The filter is set on the caller's GPUImage and stays set after this call.
        gpuImage.setFilter(new GPUImageColorInvertFilter());
        return gpuImage.getBitmapWithFilterApplied(oldBitmap);
    }
}
