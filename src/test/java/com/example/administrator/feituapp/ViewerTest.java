/*
 * Drives CaremaActivity and MultiFramePlayActivity against the test server after the login in
 * @Before. It reads the overlay text views, the decoded bitmap in the viewer's private mbitmap
 * field and the drawn GraffitiView. ReflectionHelpers reads or swaps private fields (mbitmap,
 * httpClient, call, mHander) to inspect images and to make downloads fail. Tests that redirect the
 * feitu.server property or overwrite cached files restore them in finally blocks, because both
 * outlive a single test. Progress through a series is followed through the Im:k/n label, which
 * waitFor polls until it matches.
 */
package com.example.administrator.feituapp;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.MultiFramePlayActivity;
import com.example.administrator.feituapp.graffiti.GraffitiView;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.Constants;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14, 16, 19: the DICOM viewer's first image, overlay and cache; paging and play; multi-frame play. */
public class ViewerTest extends ServerTestBase {

    @Before
    public void login() {
        loginAs(MOBILE, PASSWORD);
    }

    /**
     * Reads a TextView under the given root, which here is the decor view of a window.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Only the red channel is read, taken as the grey value of a grey pixel.
     */
    private static int grey(Bitmap bitmap, int x, int y) {
        return Color.red(bitmap.getPixel(x, y));
    }

    @Test
    public void showsImageOverlayAndReopensFromCache() throws Exception {
        CaremaActivity viewer = openViewer("1011", "10001201");
        View root = viewer.getWindow().getDecorView();
        assertEquals("WL: 40", text(root, R.id.windowcenter_tv));
        assertEquals("WW: 400", text(root, R.id.window_width_tv));
        // Each expected overlay text is paired by index with the view id at the same position in
        // the array below.
        String[] overlay = {"张伟", "M", " / 045Y", "2024-03-05", "09:12:30", "市第一人民医院", "120KV", "250mA", "T:5mm",
                "L:-20.0mm", "Se:2", "Im:1/5", "Zoom 500 %"};
        int[] ids = {R.id.name_camer_tv, R.id.sex_camer_tv, R.id.age_camer_tv, R.id.study_came_date, R.id.study_came_time,
                R.id.institution_name_tv, R.id.kvp_tv, R.id.ma_tv, R.id.slice_thickness_tv, R.id.location_tv,
                R.id.series_numbe_tv, R.id.detectortilt_tv, R.id.zoom_photo_tv};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(overlay[i], text(root, ids[i]));
        }

        // Each pixel's grey is the CT window (level 40, width 400) of its stored value less 1024 (rescale).
        File head = new File(Constants.SDJSon + "101101head0").listFiles()[0];
        // The cached head file holds the raw pixel data as 64 × 64 little-endian 16-bit samples,
        // so pixel (x, y) starts at byte 2·(y·64 + x).
        byte[] stored = Files.readAllBytes(head.toPath());
        Bitmap image = ReflectionHelpers.getField(viewer, "mbitmap");
        for (int[] p : new int[][]{{0, 0}, {32, 32}, {16, 24}, {40, 40}}) {
            // For example, pixel (16, 24) starts at byte 2·(24·64 + 16) = 3104.
            int i = 2 * (p[1] * 64 + p[0]);
            int hu = ((stored[i] & 0xFF) | (stored[i + 1] & 0xFF) << 8) - 1024;
            // A window of level 40 and width 400 maps HU −160 to 0 and HU 240 to 255. For example,
            // HU 40 gives (40 + 160)/400·255 = 127.5. Values outside the window are clamped to
            // 0..255, and the comparison allows a difference of 1.
            double expected = Math.max(0, Math.min(255, (hu - (40 - 200)) / 400.0 * 255));
            assertEquals(expected, grey(image, p[0], p[1]), 1);
        }
        // The graffiti view shows that image: its centre is the image's centre.
        GraffitiView graffiti = (GraffitiView) ((FrameLayout) viewer.findViewById(R.id.graffiti_container)).getChildAt(0);
        // The view is drawn into an off-screen bitmap so its centre pixel can be compared with the
        // image's centre at (32, 32).
        Bitmap shot = Bitmap.createBitmap(graffiti.getWidth(), graffiti.getHeight(), Bitmap.Config.ARGB_8888);
        graffiti.draw(new Canvas(shot));
        assertEquals(grey(image, 32, 32), grey(shot, shot.getWidth() / 2, shot.getHeight() / 2), 1);
        // imageView14 closes the viewer, as the isFinishing check confirms.
        viewer.findViewById(R.id.imageView14).performClick();
        assertTrue(viewer.isFinishing());

        // Reopened, the image comes from the cached files: a cached head of zeros shows black, no download.
        byte[] original = Files.readAllBytes(head.toPath());
        // Zeros of the same length replace the cached head. A black centre therefore proves the
        // viewer read the cache, because a new download would bring back the real pixels.
        Files.write(head.toPath(), new byte[original.length]);
        try {
            Bitmap cached = ReflectionHelpers.getField(openViewer("1011", "10001201"), "mbitmap");
            assertEquals(0, grey(cached, 32, 32));
        } finally {
            // The real bytes go back even if the assertion fails, so later openings of this series
            // read real data.
            Files.write(head.toPath(), original);
        }

        // The MR series, whose header comes as 7z, shows with its own window.
        CaremaActivity mr = openViewer("1021", "10002307");
        // A second series opened in the same test must show its own window level, 300, and its own
        // count of four images.
        assertEquals("WL: 300", text(mr.getWindow().getDecorView(), R.id.windowcenter_tv));
        assertEquals("Im:1/4", text(mr.getWindow().getDecorView(), R.id.detectortilt_tv));
    }

    @Test
    public void pagesSeeksAndPlays() {
        CaremaActivity viewer = openViewer("1011", "10001201");
        View root = viewer.getWindow().getDecorView();
        SeekBar bar = (SeekBar) viewer.findViewById(R.id.progress_bar);
        View next = viewer.findViewById(R.id.nextpage_iv);
        // With five images the progress bar moves 25 per page: image k sits at (k − 1)·25, so
        // image 5 is at 100.
        for (int k = 2; k <= 5; k++) {
            next.performClick();
            String label = "Im:" + k + "/5";
            waitFor(() -> label.equals(text(root, R.id.detectortilt_tv)));
            assertEquals((k - 1) * 25, bar.getProgress());
        }
        viewer.findViewById(R.id.previous_iv).performClick();
        waitFor(() -> "Im:4/5".equals(text(root, R.id.detectortilt_tv)));
        assertEquals(75, bar.getProgress());
        bar.setProgress(50);
        // The seek is triggered through the listener call that a finished drag would make, because
        // setProgress alone is not treated as the end of a drag here.
        viewer.onStopTrackingTouch(bar);
        waitFor(() -> "Im:2/5".equals(text(root, R.id.detectortilt_tv)));
        // Reset goes back to the first image, so the next page is the second.
        viewer.findViewById(R.id.imageView15).performClick();
        // No waitFor is used here, because reset must already show Im:1/5 when the click returns.
        assertEquals("Im:1/5", text(root, R.id.detectortilt_tv));
        next.performClick();
        waitFor(() -> "Im:2/5".equals(text(root, R.id.detectortilt_tv)));

        // Play advances on its own; the page buttons are disabled meanwhile.
        viewer.findViewById(R.id.pay_rb).performClick();
        // Play moves from image 2 to image 3 with no click.
        waitFor(() -> "Im:3/5".equals(text(root, R.id.detectortilt_tv)));
        assertFalse(next.isClickable());
        assertFalse(viewer.findViewById(R.id.previous_iv).isClickable());

        // At 10 FPS ten steps (two rounds, wrapping) take less time than 1 FPS (9 s) could.
        SeekBar fps = (SeekBar) viewer.findViewById(R.id.frame_rate_bar);
        // Progress 10 on the frame-rate bar reads as 10 FPS.
        fps.setProgress(10);
        viewer.onStopTrackingTouch(fps);
        assertEquals("10 FPS", text(root, R.id.frame_rate_tv));
        // One-element arrays let the waitFor lambda update the last label and the step count,
        // because a lambda can only capture effectively final locals.
        String[] last = {text(root, R.id.detectortilt_tv)};
        int[] steps = {0};
        long begin = System.currentTimeMillis();
        // Each change of the label counts as one step. With five images, ten steps make two full
        // rounds, including the wraps from 5 back to 1.
        waitFor(() -> {
            if (!last[0].equals(text(root, R.id.detectortilt_tv))) {
                last[0] = text(root, R.id.detectortilt_tv);
                steps[0]++;
            }
            return steps[0] == 10;
        });
        // At 10 FPS, ten steps take about 1 s. At 1 FPS, nine intervals alone take 9 s, so a 6 s
        // limit tells the two rates apart.
        assertTrue(System.currentTimeMillis() - begin < 6000);

        // A second click on the play button stops play and makes the page buttons clickable again.
        viewer.findViewById(R.id.pay_rb).performClick();
        assertTrue(next.isClickable());
    }

    @Test
    public void playsMultiFrameImage() {
        // Series 1031 is multi-frame, so the viewer shows the multi-frame play control.
        CaremaActivity viewer = openViewer("1031", "10002307");
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.multiframe_play_rl).getVisibility());
        viewer.findViewById(R.id.multiframe_play_iv).performClick();
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        // The raw key passed on is "R" followed by the first image's id, which is the series id
        // 1031 followed by 01.
        assertEquals("R103101", intent.getStringExtra("MultiRawKey"));
        // Robolectric only records the activity the viewer started, so the test starts the player
        // itself with the recorded intent.
        MultiFramePlayActivity player = start(MultiFramePlayActivity.class, intent);
        View root = player.getWindow().getDecorView();
        waitFor(() -> "1/6".equals(text(root, R.id.multi_frame_tv)));

        // Each step shows the next, different frame; after 6/6 comes frame 1 again.
        ImageView frame = (ImageView) player.findViewById(R.id.multi_frame_iv);
        Bitmap first = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        Bitmap previous = first;
        for (int k = 2; k <= 7; k++) {
            // Moves the main looper's clock forward 200 ms, which runs the delayed messages that
            // step the frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
            // The expected label for step k is (k − 1) mod 6 + 1 over 6, so k = 7 gives 1/6 again.
            assertEquals((k - 1) % 6 + 1 + "/6", text(root, R.id.multi_frame_tv));
            assertFalse(shown.sameAs(previous));
            previous = shown;
        }
        // The seventh frame shown must equal the first, which proves playback wrapped around.
        assertTrue(previous.sameAs(first));

        // Pause holds the frame.
        player.findViewById(R.id.multi_play_cb).performClick();
        // A full second with play paused must leave the label at 1/6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1/6", text(root, R.id.multi_frame_tv));
        // multi_back_iv finishes the player.
        player.findViewById(R.id.multi_back_iv).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void imageListRefreshesExpiredToken() throws Exception {
        // Uses the same short-life login and 5 ms sleep as the token tests, so the viewer's image
        // list request meets an expired token.
        server.setTokenLifeMillis(1);
        loginAs(MOBILE, PASSWORD);
        server.setTokenLifeMillis(3600000);
        String expired = CommonUtils.getToken();
        Thread.sleep(5);
        CaremaActivity viewer = openViewer("1011", "10001201");
        // The first image's label appears only once the image list has loaded with the refreshed
        // token.
        assertEquals("Im:1/5", text(viewer.getWindow().getDecorView(), R.id.detectortilt_tv));
        assertNotEquals(expired, CommonUtils.getToken());
    }

    @Test
    public void imageListLoadsAgainFromNetworkDialogOrReset() {
        // The list fails with no server; then 确定 on the dialog, or reset, loads it with the series' hospital.
        for (int button : new int[]{R.id.dialog_sure, R.id.imageView15}) {
            String address = System.getProperty("feitu.server");
            System.setProperty("feitu.server", "http://127.0.0.1:1/"); // nothing listens there
            // The previous latest dialog is kept, so the wait below matches only a dialog shown by
            // this new viewer and not one left over from the first round.
            Dialog before = ShadowDialog.getLatestDialog();
            CaremaActivity viewer;
            try {
                // The intent carries the series id, hospital id and icon key the viewer starts
                // from.
                viewer = start(CaremaActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaremaActivity.class)
                        .putExtra("seriesId", "1021").putExtra("hospitalId", "10002307").putExtra("ossKey", "icon1021"));
                waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MyCenterDialog);
            } finally {
                System.setProperty("feitu.server", address);
            }
            (button == R.id.dialog_sure ? ShadowDialog.getLatestDialog().findViewById(button) : viewer.findViewById(button)).performClick();
            // Im:1/4 appears only after the image list has loaded through the restored server
            // address.
            waitFor(() -> "Im:1/4".equals(text(viewer.getWindow().getDecorView(), R.id.detectortilt_tv)));
        }
    }

    @Test
    public void downloadFailsOrIsLeftMidway() throws Exception {
        // Deletes everything under the cache folder but keeps the folder itself. Reverse order
        // deletes children before their parent directories.
        try (Stream<Path> cached = Files.walk(Paths.get(Constants.SDJSon))) {
            cached.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(Paths.get(Constants.SDJSon))).forEach(f -> f.toFile().delete());
        }
        CaremaActivity viewer = openViewer("1011", "10001201");
        View root = viewer.getWindow().getDecorView();
        // A failed download shows the network dialog; its 确定 loads the image again.
        OkHttpClient client = ReflectionHelpers.getField(viewer, "httpClient");
        // Swaps in a client whose interceptor throws on every call, so the next page's download
        // fails. The original client is kept so it can be put back.
        ReflectionHelpers.setField(viewer, "httpClient", new OkHttpClient.Builder().addInterceptor(chain -> {
            throw new IOException("offline");
        }).build());
        Dialog before = ShadowDialog.getLatestDialog();
        viewer.findViewById(R.id.nextpage_iv).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MyCenterDialog);
        // The real client is restored before 确定 is pressed, so the retry can succeed.
        ReflectionHelpers.setField(viewer, "httpClient", client);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> "Im:2/5".equals(text(root, R.id.detectortilt_tv)));

        // Sought on while image 3 downloads, image 5 shows its own disc (at x 32; image 3's is at x 24).
        Handler handler = ReflectionHelpers.getField(viewer, "mHander");
        SeekBar bar = (SeekBar) viewer.findViewById(R.id.progress_bar);
        // call holds the request in flight. When it changes, the download started by the seek to
        // 60 has begun.
        Object call = ReflectionHelpers.getField(viewer, "call");
        bar.setProgress(60);
        viewer.onStopTrackingTouch(bar);
        waitFor(() -> ReflectionHelpers.getField(viewer, "call") != call);
        bar.setProgress(100);
        viewer.onStopTrackingTouch(bar);
        // Waits up to 300 × 10 ms = 3 s for the handler to hold a message with what 2, and goes on
        // either way after that.
        for (int i = 0; i < 300 && !handler.hasMessages(2); i++) { // image 3's head arrives late
            Thread.sleep(10);
        }
        waitFor(() -> "Im:5/5".equals(text(root, R.id.detectortilt_tv)));
        Bitmap image = ReflectionHelpers.getField(viewer, "mbitmap");
        // The disc's centre x is cols/4 + p·cols/16 with radius 6. For image 5 (index 4) that is
        // 16 + 16 = 32, and for image 3 (index 2) it is 24. Pixel x 20 lies outside image 5's disc
        // but inside image 3's, so showing image 3's data would fail this check.
        assertTrue(grey(image, 32, 24) > grey(image, 20, 24));
    }
}
