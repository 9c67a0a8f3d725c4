/*
 * Drives the account screens under Robolectric against the stub server from ServerTestBase. Each
 * test starts activities with the intents the previous screen produced, types into fields, clicks
 * views, and checks toasts, dialogs and started intents. Steps that depend on a server answer go
 * through waitFor, while client-side checks read the latest toast at once. The SPUtils flag
 * isRember is set to false between steps so that the login screen does not log in by itself. The
 * private helpers chain the number screen, confirmation dialog and code screen in the order the
 * app joins them.
 */
package com.example.administrator.feituapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.FillPhoneNumberActivity;
import com.example.administrator.feituapp.activitys.InPutMessCodeActivity;
import com.example.administrator.feituapp.activitys.SetPassWordActivity;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.widget.CenterDialog;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-5: password login, registration and recovery by SMS code, SMS-code login, contact dialog,
 * auto-login; through the screens as the app joins them, against the stub server.
 */
public class AccountsTest extends ServerTestBase {
    /**
     * The class name of the home screen, compared against the component of started intents.
     */
    private static final String SHOW = "com.example.administrator.feituapp.activitys.ShowActivity";

    @Test
    public void passwordLogin() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.login_ll);
        // The empty-field checks toast without asking the server, so the latest toast can be read
        // immediately.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        EditText user = main.findViewById(R.id.user_name);
        // Focus comes first, so that when text arrives the clear icon is shown for the right-end
        // tap below.
        user.requestFocus();
        user.setText(MOBILE);
        click(main, R.id.login_ll);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        tapRightEnd(user); // the clear icon
        assertEquals("", user.getText().toString());

        EditText pwd = main.findViewById(R.id.pass_word);
        // The same right-end tap toggles the password between plain and masked text, and the test
        // checks both directions.
        tapRightEnd(pwd); // the eye
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        tapRightEnd(pwd);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        user.setText(MOBILE);
        pwd.setText("654321");
        click(main, R.id.login_ll);
        // This failure comes back from the server, so toast() waits for the text instead of
        // reading it once.
        toast("密码错误");
        // The wrong password is still in its field, so the unknown number is what the server is
        // expected to report.
        user.setText("13700000000");
        click(main, R.id.login_ll);
        toast("该手机号未注册");
        loginAs(MOBILE, PASSWORD);
    }

    @Test
    public void registerNewNumber() {
        String mobile = "13700000001";
        // The fast_login link leads to the number screen used for registration. An already
        // registered number is refused there before any code is sent.
        FillPhoneNumberActivity fill = openFill(R.id.fast_login);
        type(fill, R.id.fill_number, MOBILE);
        click(fill, R.id.next_btn);
        toast("该手机号已经被注册");
        InPutMessCodeActivity code = sendCode(fill, mobile);
        Intent setPwd = enterCode(code, mobile);
        // On this path the intent for the password screen carries isShowDialog = true; the
        // recovery path carries again instead.
        assertTrue(setPwd.getBooleanExtra("isShowDialog", false));
        // A wrong code must toast and start nothing, even after the correct one has been entered.
        enterWrongCode(code);

        SetPassWordActivity set = start(SetPassWordActivity.class, setPwd);
        type(set, R.id.et_set_pwd, "abc123");
        type(set, R.id.textView5, "abc124");
        click(set, R.id.btn_complete);
        assertEquals("输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.et_set_pwd, ""); // both cleared: nothing to submit
        type(set, R.id.textView5, "");
        assertFalse(set.findViewById(R.id.btn_complete).isEnabled());
        type(set, R.id.et_set_pwd, "abc123");
        type(set, R.id.textView5, "abc123");
        assertTrue(set.findViewById(R.id.btn_complete).isEnabled());
        click(set, R.id.btn_complete);
        // Completing registration leads to the home screen.
        assertEquals(SHOW, nextStarted().getComponent().getClassName());

        SPUtils.put("isRember", false); // logged out, so the login screen does not log in by itself
        loginAs(mobile, "abc123");
    }

    @Test
    public void recoverPassword() {
        String mobile = "13900139000";
        FillPhoneNumberActivity fill = openFill(R.id.forget_pwd);
        type(fill, R.id.fill_number, "13700000002");
        click(fill, R.id.next_btn);
        toast("该手机号尚未被注册");
        Intent setPwd = enterCode(sendCode(fill, mobile), mobile);
        // Recovery marks the password screen intent with again = true.
        assertTrue(setPwd.getBooleanExtra("again", false));

        SetPassWordActivity set = start(SetPassWordActivity.class, setPwd);
        type(set, R.id.et_set_pwd, "new654321");
        type(set, R.id.textView5, "new654321");
        click(set, R.id.btn_complete);
        assertEquals(SHOW, nextStarted().getComponent().getClassName());

        SPUtils.put("isRember", false);
        MainActivity main = start(MainActivity.class, null);
        type(main, R.id.user_name, mobile);
        type(main, R.id.pass_word, "654321");
        click(main, R.id.login_ll);
        // After recovery the old password is refused.
        toast("密码错误");
        loginAs(mobile, "new654321");
    }

    @Test
    public void smsCodeLogin() throws Exception {
        loginAs(MOBILE, PASSWORD);
        SPUtils.put("isRember", false); // logged out
        String mobile = "13900139000";
        InPutMessCodeActivity code = sendCode(openFill(R.id.message_login), mobile);
        // With a correct code, SMS login goes straight to the home screen instead of a password
        // screen.
        assertEquals(SHOW, enterCode(code, mobile).getComponent().getClassName());
        enterWrongCode(code);

        // It keeps no password: the next start shows the number and logs in as nobody by itself.
        MainActivity relaunched = start(MainActivity.class, null);
        assertEquals(mobile, ((EditText) relaunched.findViewById(R.id.user_name)).getText().toString());
        // The sleep and the looper idle let any delayed auto-login run before the check that
        // nothing was started.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(relaunched).getNextStartedActivity());
    }

    @Test
    public void contactDialog() {
        FillPhoneNumberActivity fill = openFill(R.id.fast_login);
        click(fill, R.id.contect_tv);
        MyCenterDialog dialog = (MyCenterDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The contact dialog shows the service number as its body text.
        assertEquals("400-0000000", dialog.getTextContent());
        click(dialog, R.id.dialog_cancel);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void autoLoginOnRelaunch() {
        loginAs(MOBILE, PASSWORD);
        MainActivity relaunched = start(MainActivity.class, null);
        assertEquals(MOBILE, ((EditText) relaunched.findViewById(R.id.user_name)).getText().toString());
        // With a remembered login, the relaunched screen starts the home screen by itself and
        // finishes.
        assertEquals(SHOW, nextStarted().getComponent().getClassName());
        assertTrue(relaunched.isFinishing());
    }

    /** From a link of the login screen to the phone number screen. */
    private static FillPhoneNumberActivity openFill(int link) {
        // The link click only records an intent; that intent is then started as the real activity.
        click(start(MainActivity.class, null), link);
        return start(FillPhoneNumberActivity.class, nextStarted());
    }

    /** Types the number, confirms it in the dialog, and opens the code screen. */
    private static InPutMessCodeActivity sendCode(FillPhoneNumberActivity fill, String mobile) {
        type(fill, R.id.fill_number, mobile);
        click(fill, R.id.next_btn);
        // The confirmation dialog can appear only after a server check, so the test waits until
        // the latest dialog is a CenterDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CenterDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the typed number for the user to confirm.
        assertEquals(mobile, ((TextView) dialog.findViewById(R.id.textdz)).getText().toString());
        click(dialog, R.id.dialog_sure);
        // opened at once, as the app does, before the SMS request's answer is let through
        return start(InPutMessCodeActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Types the SMS the server sent and taps next until its answer has reached the screen (no "wrong code" toast). */
    private static Intent enterCode(InPutMessCodeActivity code, String mobile) {
        // The stub server records each code it sends, and the test reads the code from there.
        waitFor(() -> server.lastSmsCode(mobile) != null);
        type(code, R.id.et_mess_code, server.lastSmsCode(mobile));
        // Next is clicked repeatedly because an early click can still toast. The wait ends on the
        // first click that adds no toast, and the intent it starts is returned.
        waitFor(() -> {
            int shown = ShadowToast.shownToastCount();
            click(code, R.id.btn_mess_next);
            return ShadowToast.shownToastCount() == shown;
        });
        return nextStarted();
    }

    private static void enterWrongCode(InPutMessCodeActivity code) {
        type(code, R.id.et_mess_code, "0");
        click(code, R.id.btn_mess_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves no started activity behind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void tapRightEnd(TextView view) {
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP 2 pixels from the right edge at mid height lands in the right-drawable
        // zone. No ACTION_DOWN is sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() - 2, view.getHeight() / 2f, 0));
    }

    private static void toast(String text) {
        // waitFor retries this check until the expected text is the latest toast, for toasts that
        // appear only once a server answer has been handled.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the view's click handling directly, with no touch events.
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }
}
