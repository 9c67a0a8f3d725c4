/*
 * Before each test, logs in and opens CT series 1011 in the viewer, then exercises its tools.
 * Touch events are built with MotionEvent.obtain and handed directly to the touch listener of the
 * float layer over the graffiti view. Presets, inversion, rotation and measuring are chosen by
 * clicks in the viewer or in its latest popup window. Results are read from the overlay texts,
 * from GraffitiView's scale, rotation and content description, and from pixels of the view drawn
 * into a bitmap.
 */
package com.example.administrator.feituapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 17, 18: the viewer's window, presets, invert, reset, zoom, rotate and measuring. */
public class ViewerToolsTest extends ServerTestBase {
    private CaremaActivity viewer;
    private View touch;
    private GraffitiView graffiti;

    @Before
    public void openCtSeries() {
        loginAs(MOBILE, PASSWORD);
        viewer = openViewer("1011", "10001201");
        FrameLayout container = (FrameLayout) viewer.findViewById(R.id.graffiti_container);
        graffiti = (GraffitiView) container.getChildAt(0);
        // Touches go to the float layer over the graffiti view, not to the graffiti view itself.
        touch = viewer.findViewById(R.id.graffiti_container_float);
    }

    private String text(int id) {
        return ((TextView) viewer.findViewById(id)).getText().toString();
    }

    /**
     * Builds one event with a pointer for each x, y pair, with pointer ids 0..n−1. It calls the
     * listener directly rather than dispatching the event, so only that listener sees it.
     */
    private void send(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        shadowOf(touch).getOnTouchListener().onTouch(touch, MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Sends down, a move to the midpoint, a move to the end, then up, so the listener sees two
     * move steps.
     */
    private void drag(float x0, float y0, float x1, float y1) {
        send(MotionEvent.ACTION_DOWN, x0, y0);
        send(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        send(MotionEvent.ACTION_MOVE, x1, y1);
        send(MotionEvent.ACTION_UP, x1, y1);
    }

    /** The colour the view shows at x, y. */
    private int shown(int x, int y) {
        Bitmap shot = Bitmap.createBitmap(graffiti.getWidth(), graffiti.getHeight(), Bitmap.Config.ARGB_8888);
        graffiti.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private int shownRed() {
        return Color.red(shown(graffiti.getWidth() / 2, graffiti.getHeight() / 2));
    }

    /**
     * Asserts that the latest popup is showing before looking up the view, so a click that failed
     * to open the popup fails here.
     */
    private View popupView(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(id);
    }

    @Test
    public void windowDragPresetInvertAndReset() {
        assertEquals("WW: 400", text(R.id.window_width_tv));
        // Drag sensitivity is the stored value range divided by the screen height, with a minimum
        // of 1. A range smaller than the height still gives a step of 1.
        int step = Math.max(1, (CommonUtils.getDicomOperator().getLargestImgPixValue()
                - CommonUtils.getDicomOperator().getSmallestImgPixValue()) / viewer.getResources().getDisplayMetrics().heightPixels);
        // The drag moves 100 right and 40 down. The expected width rises by step·50 and the level
        // by step·20, half of each distance.
        drag(100, 100, 200, 140);
        assertEquals("WW: " + (400 + step * 50), text(R.id.window_width_tv));
        assertEquals("WL: " + (40 + step * 20), text(R.id.windowcenter_tv));

        viewer.findViewById(R.id.tv_preinstall).performClick();
        // The tv_1280 preset is hidden for this series.
        assertEquals(View.GONE, popupView(R.id.tv_1280).getVisibility());
        assertEquals("骨窗", ((TextView) popupView(R.id.tv_80)).getText().toString());
        // The 骨窗 preset sets level 300 and width 1500.
        popupView(R.id.tv_80).performClick();
        assertEquals("WL: 300", text(R.id.windowcenter_tv));
        assertEquals("WW: 1500", text(R.id.window_width_tv));

        int red = shownRed();
        viewer.findViewById(R.id.tv_preinstall).performClick();
        popupView(R.id.tv_inverse).performClick();
        // Inverting maps a red value r to 255 − r, with a difference of 1 allowed.
        assertEquals(255 - red, shownRed(), 1);

        viewer.findViewById(R.id.imageView15).performClick();
        waitFor(() -> "WW: 400".equals(text(R.id.window_width_tv)));
        assertEquals("WL: 40", text(R.id.windowcenter_tv));
        // Reset also brings the scale back to exactly 1.
        assertEquals(1f, graffiti.getScale(), 0f);

        // A tap after reset keeps the images' own window for the next image.
        send(MotionEvent.ACTION_DOWN, 100, 100);
        // A down and an up at the same point is a tap with no movement. The next page must still
        // show width 400.
        send(MotionEvent.ACTION_UP, 100, 100);
        viewer.findViewById(R.id.nextpage_iv).performClick();
        waitFor(() -> "Im:2/5".equals(text(R.id.detectortilt_tv)));
        assertEquals("WW: 400", text(R.id.window_width_tv));
    }

    @Test
    public void pinchZoomAndRotate() {
        // Screen pixels per image pixel when the 64-column image is fitted to the screen width.
        // The zoom label shows scale · fit as a percentage.
        float fit = (float) viewer.getResources().getDisplayMetrics().widthPixels / 64;
        send(MotionEvent.ACTION_DOWN, 100, 200);
        // Second finger down: the action carries pointer index 1 in its pointer index bits.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200);
        // The gap between the fingers grows from 100 to 200, which doubles the scale.
        send(MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(2f, graffiti.getScale(), 0.001f);
        assertEquals("Zoom " + (int) (2 * fit * 100) + " %", text(R.id.zoom_photo_tv));
        // A gap of 2000 would give scale 20, but the label expects 10·fit, so the scale stops at
        // 10.
        send(MotionEvent.ACTION_MOVE, 0, 200, 2000, 200);
        assertEquals("Zoom " + (int) (10 * fit * 100) + " %", text(R.id.zoom_photo_tv));

        viewer.findViewById(R.id.tv_conver).performClick();
        popupView(R.id.clockwise_ll).performClick();
        popupView(R.id.clockwise_ll).performClick();
        // Two clockwise turns of 90° give 180, and one anticlockwise turn brings it back to 90.
        assertEquals(180, graffiti.getRotateDegree());
        popupView(R.id.unclockwise_ll).performClick();
        assertEquals(90, graffiti.getRotateDegree());
    }

    @Test
    public void measureLengthAndCancelHalfAngle() {
        viewer.findViewById(R.id.tv_label).performClick();
        ((RadioButton) viewer.findViewById(R.id.paint_length)).setChecked(true);
        float perImagePixel = graffiti.toTransX(0, -1) - graffiti.toTransX(0, 0); // screen px per image px
        // The drag covers exactly 40 image pixels along x, whatever the fitted scale is.
        drag(50, 100, 50 + 40 * perImagePixel, 100);
        assertEquals("20.00mm", graffiti.getContentDescription().toString()); // 40 px at 0.5 mm

        ((RadioButton) viewer.findViewById(R.id.paint_angle)).setChecked(true);
        // In angle mode a single drag draws only the first ray, which passes through (150, 150).
        drag(100, 150, 200, 150);
        assertEquals(Color.parseColor("#FF9F00"), shown(150, 150)); // the orange first ray
        // Cancel removes the half-drawn angle but keeps the length measured before it.
        viewer.findViewById(R.id.tv_camea_cancel).performClick();
        assertNotEquals(Color.parseColor("#FF9F00"), shown(150, 150));
        assertEquals("20.00mm", graffiti.getContentDescription().toString());
    }
}
