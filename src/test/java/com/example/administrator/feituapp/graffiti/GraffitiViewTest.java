/*
 * Tests GraffitiView's measuring on its own, inside a plain Robolectric activity. A 200 × 200
 * bitmap laid out at 400 × 400 gives 2 screen pixels per image pixel. Pixel spacing comes from the
 * "Pixel" preference, written as row and column mm separated by a backslash. Each drag sends down,
 * one move and up to onTouchEvent, and results are read from the content description.
 */
package com.example.administrator.feituapp.graffiti;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.example.administrator.feituapp.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GraffitiViewTest {
    private GraffitiView view;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new GraffitiView(activity, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), 1f, null);
        view.layout(0, 0, 400, 400); // fitted: 2 screen px per image px
        SPUtils.put("Pixel", "0.5\\0.5");
    }

    private void drag(float x0, float y0, float x1, float y1) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private String figures() {
        return view.getContentDescription().toString();
    }

    @Test
    public void lineLengthInMmFromSpacingElseInPx() {
        view.setShape(GraffitiView.Shape.LINE);
        drag(0, 0, 200, 0);
        // 200 screen px is 100 image px, which at 0.5 mm gives 50 mm.
        assertEquals("50.00mm", figures());
        // With an empty spacing the length falls back to image pixels: 100.00px. clear() removes
        // the first line before the second one is drawn.
        SPUtils.put("Pixel", "");
        view.clear();
        drag(0, 0, 200, 0);
        assertEquals("100.00px", figures());
    }

    @Test
    public void rightAngleIsNinetyDegreesAfterTwoRays() {
        view.setShape(GraffitiView.Shape.ANGLE);
        drag(100, 100, 300, 100);
        // The angleFlage preference is false after the first ray and true once the second ray
        // completes the angle.
        assertFalse((Boolean) SPUtils.get("angleFlage", true));
        assertEquals("", figures());
        drag(100, 100, 100, 300);
        assertTrue((Boolean) SPUtils.get("angleFlage", false));
        // One ray runs along x and the other along y from the same start, so the angle is 90.0°.
        assertEquals("90.0°", figures());
    }

    @Test
    public void ellipseAreaFromDraggedBox() {
        view.setShape(GraffitiView.Shape.OVAL);
        drag(0, 0, 400, 200); // 200 x 100 image px: π · 50mm · 25mm
        // Semi-axes of 100 and 50 image px at 0.5 mm are 50 mm and 25 mm, and π·50·25 ≈ 3926.99.
        assertEquals("3926.99mm²", figures());
    }

    @Test
    public void marksFollowRotationAndPinchKeepsPointUnderFingers() {
        SPUtils.put("Pixel", "0.5\\0.25"); // rows 0.5mm apart, columns 0.25mm
        view.rotate(90);
        view.setShape(GraffitiView.Shape.LINE);
        drag(0, 0, 200, 0); // across the screen = down the turned image's columns
        // 100 image px at the 0.5 mm row spacing gives 50 mm, whereas the 0.25 mm column spacing
        // would give 25 mm.
        assertEquals("50.00mm", figures());

        // Reads the image x under screen x 100. After a 2× scale, the translation is set so that
        // the same image point sits under x 100 again.
        float imageX = view.toX(100);
        view.setScale(2f);
        view.setTrans(view.toTransX(100, imageX), 0);
        assertEquals(imageX, view.toX(100), 0.001f);
    }
}
