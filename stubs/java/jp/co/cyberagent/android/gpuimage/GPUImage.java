/*
 * Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage), whose renderer draws
 * filters with OpenGL ES; there is no GL here. This plain CPU version keeps only the members the
 * app calls: new GPUImage(Context), setFilter(filter) and getBitmapWithFilterApplied(Bitmap),
 * applying the filter to each pixel of a copy of the bitmap.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private GPUImageColorInvertFilter filter;

    public GPUImage(Context context) {
        // The CPU version needs no GL context from it.
    }

    public void setFilter(GPUImageColorInvertFilter filter) {
        this.filter = filter;
    }

    /**
     * A new ARGB_8888 bitmap: the given one with the filter applied (a plain copy when no filter
     * is set).
     */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filter != null) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = filter.filter(pixels[i]);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
