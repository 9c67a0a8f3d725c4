/*
 * Each test logs in with loginAs, which returns the home Intent, and then changes one thing before
 * starting ShowActivity: the server's token life, the stored token, or the server address. It then
 * checks the result through the stored token, the next started activity, the latest toast or the
 * latest dialog. The first test waits until the list adapter has rows, because the list loads
 * asynchronously.
 */
package com.example.administrator.feituapp;

import android.content.Intent;
import android.widget.ListView;

import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 20: an expired token is refreshed and the screen loads again; a refused refresh leads to
 * the login screen; a network failure shows the dialog whose 确定 loads again; other codes toast.
 */
public class TokenTest extends ServerTestBase {

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        // The token issued at login gets a 1 ms life. The life goes back to an hour before the
        // screen starts, so a refreshed token stays valid for the rest of the test.
        server.setTokenLifeMillis(1);
        Intent home = loginAs(MOBILE, PASSWORD);
        server.setTokenLifeMillis(3600000);
        // This token is kept so the test can show below that loading the list replaced the stored
        // token.
        String expired = CommonUtils.getToken();
        // Sleeping 5 ms, longer than the 1 ms life, makes sure the token has lapsed before the
        // screen asks for data.
        Thread.sleep(5);
        ShowActivity show = start(ShowActivity.class, home);
        waitFor(() -> ((ListView) show.findViewById(R.id.show_lv)).getAdapter().getCount() > 0);
        assertNotEquals(expired, CommonUtils.getToken());
        // No activity was started, which shows that the refresh did not send the user to the login
        // screen.
        assertNull(shadowOf(show).getNextStartedActivity());
    }

    @Test
    public void refusedRefreshOpensLogin() {
        Intent home = loginAs(MOBILE, PASSWORD);
        // The stored token is overwritten with a value the server never handed out, so the refresh
        // has nothing valid to work from.
        SPUtils.put("token", "never-issued");
        start(ShowActivity.class, home);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkErrorDialogLoadsAgain() {
        Intent home = loginAs(MOBILE, PASSWORD);
        // The address is saved and then restored in the finally block, so a failed wait cannot
        // leave later tests pointed at the dead port.
        String address = System.getProperty("feitu.server");
        System.setProperty("feitu.server", "http://127.0.0.1:1/"); // nothing listens there
        ShowActivity show;
        try {
            show = start(ShowActivity.class, home);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyCenterDialog);
        } finally {
            System.setProperty("feitu.server", address);
        }
        MyCenterDialog dialog = (MyCenterDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络异常，请重新加载", dialog.getTextContent());
        // 确定 is pressed only after the real address is back, so the reload can reach the server.
        dialog.findViewById(R.id.dialog_sure).performClick();
        waitFor(() -> ((ListView) show.findViewById(R.id.show_lv)).getAdapter().getCount() > 0);

        // getBackCode is called directly with 500 to reach the branch for any other code, which
        // shows the code in a toast.
        show.getBackCode(500);
        assertEquals("服务器异常，错误码:500", ShadowToast.getTextOfLatestToast());
    }
}
