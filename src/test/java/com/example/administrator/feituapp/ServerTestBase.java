package com.example.administrator.feituapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.example.administrator.feituapp.activitys.CaremaActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh stub server for each test class and points the app at it (feitu.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("feitu.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("feitu.server");
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next started activity and returns its intent. */
    public static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in through the login screen and returns the intent of the home screen it opens. */
    public static Intent loginAs(String mobile, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.user_name)).setText(mobile);
        ((EditText) main.findViewById(R.id.pass_word)).setText(password);
        main.findViewById(R.id.login_ll).performClick();
        Intent home = nextStarted();
        assertEquals("com.example.administrator.feituapp.activitys.ShowActivity", home.getComponent().getClassName());
        return home;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens a series in the viewer as the study screen does and waits for its first image. */
    public static CaremaActivity openViewer(String seriesId, String hospitalId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaremaActivity.class);
        intent.putExtra("seriesId", seriesId);
        intent.putExtra("hospitalId", hospitalId);
        intent.putExtra("ossKey", "icon" + seriesId);
        CaremaActivity viewer = start(CaremaActivity.class, intent);
        FrameLayout container = (FrameLayout) viewer.findViewById(R.id.graffiti_container);
        waitFor(() -> container.getChildCount() > 0 && container.getChildAt(0).getWidth() > 0);
        return viewer;
    }
}
