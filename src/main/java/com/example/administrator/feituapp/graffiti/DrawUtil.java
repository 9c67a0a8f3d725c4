/*
 * Turns image-pixel coordinates into measurement text: a spacing string is parsed into row and
 * column millimetre factors that scale lengths, angles and oval areas, with plain pixels as the
 * fallback when the string is empty or invalid. It also holds static state that GraffitiView
 * shares: the image size of one screen dp, and the two fields tracking a half-drawn angle.
 */
package com.example.administrator.feituapp.graffiti;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 测量用的计算：长度、角度、椭圆面积，以及涂鸦共用的角度状态
 */
public class DrawUtil {

    /**
     * 当前角度已画完（两条边），下一次拖动开始新的角度
     */
    public static boolean showAngle = true;
    /**
     * 当前角度已画的边数（0、1、2）
     */
    public static int NUMBERLINE = 0;

    //屏幕上一个单位(dp)在图片上的大小，由GraffitiView在缩放变化时更新
    private static float sGraffitiPixelUnit = 1f;

    public static float getGraffitiPixelUnit() {
        return sGraffitiPixelUnit;
    }

    static void setGraffitiPixelUnit(float unit) {
        sGraffitiPixelUnit = unit;
    }

    /**
     * 像素间距 "行间距\列间距" 或一个值，单位mm；没有或无法解析时返回null
     */
    public static float[] parseSpacing(String pixel) {
        if (TextUtils.isEmpty(pixel)) {
            return null;
        }
        // The separator is one backslash, which must be escaped twice in the regex, so "0.5\0.4"
        // splits into "0.5" and "0.4".
        String[] parts = pixel.split("\\\\");
        try {
            float row = Float.parseFloat(parts[0].trim());
            // A single value applies to both directions.
            float col = parts.length > 1 ? Float.parseFloat(parts[1].trim()) : row;
            if (row <= 0 || col <= 0) {
                return null;
            }
            return new float[]{row, col};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 图片上两点间的长度：有像素间距时为mm，否则为px
     */
    public static String lengthText(float x0, float y0, float x1, float y1, String pixel) {
        float[] spacing = parseSpacing(pixel);
        float dx = x1 - x0;
        float dy = y1 - y0;
        if (spacing == null) {
            return String.format(Locale.US, "%.2fpx", Math.hypot(dx, dy));
        }
        // Column spacing scales x and row spacing scales y; dx=3 and dy=4 with spacing 1\1 give
        // "5.00mm".
        return String.format(Locale.US, "%.2fmm", Math.hypot(dx * spacing[1], dy * spacing[0]));
    }

    /**
     * 顶点(vx,vy)到(ax,ay)与到(bx,by)两边的夹角，0~180度
     */
    public static double angle(float vx, float vy, float ax, float ay, float bx, float by, String pixel) {
        float[] spacing = parseSpacing(pixel);
        double sx = spacing == null ? 1 : spacing[1];
        double sy = spacing == null ? 1 : spacing[0];
        double a = Math.atan2((ay - vy) * sy, (ax - vx) * sx);
        double b = Math.atan2((by - vy) * sy, (bx - vx) * sx);
        // Values above 180 fold to 360 minus the value, so 270 becomes 90 and the smaller angle is
        // kept.
        double degree = Math.abs(Math.toDegrees(a - b));
        return degree > 180 ? 360 - degree : degree;
    }

    public static String angleText(double degree) {
        return String.format(Locale.US, "%.1f°", degree);
    }

    /**
     * 宽w高h(图片像素)的框内椭圆面积 π·a·b：有像素间距时为mm²，否则为px²
     */
    public static String ovalAreaText(float w, float h, String pixel) {
        float[] spacing = parseSpacing(pixel);
        // The absolute value keeps the semi-axes positive when the box is dragged up or to the
        // left.
        double a = Math.abs(w) / 2;
        double b = Math.abs(h) / 2;
        if (spacing == null) {
            return String.format(Locale.US, "%.2fpx²", Math.PI * a * b);
        }
        return String.format(Locale.US, "%.2fmm²", Math.PI * a * spacing[1] * b * spacing[0]);
    }
}
