/*
 * Drives the home, personal, settings and password screens under Robolectric against the stub
 * server, after logging in through loginAs. Besides clicking views, it calls the app's Retrofit
 * interfaces directly, through RetrofitUtils and the token from CommonUtils, to change server
 * state or read it back. Server-driven results are awaited with waitFor. code turns a call into
 * its HTTP status, and serverUser reads the stored user through a fresh password login.
 */
package com.example.administrator.feituapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.AboutUSActivity;
import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.GoodActivity;
import com.example.administrator.feituapp.activitys.PersonalActivity;
import com.example.administrator.feituapp.activitys.SettingActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.UpdatePassWordActivity;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.bean.HosPitalList.ResultBean.ObjListBean;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.callback.FavoriteCallBack;
import com.example.administrator.feituapp.callback.HosPitalListCallBack;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6-10: home lists, personal centre, skill/introduction, settings, change password.
 */
public class HomeTest extends ServerTestBase {

    @Test
    public void homeListsStudiesAndFollows() throws Exception {
        // The controller builds ShowActivity from the intent loginAs returns and runs it through
        // setup, so the activity can be torn down at the end.
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, loginAs(MOBILE, PASSWORD)).setup();
        ListView lv = controller.get().findViewById(R.id.show_lv);
        ListView favLv = controller.get().findViewById(R.id.show_fav_lv);
        // The study list fills asynchronously; the stub server is expected to return three
        // studies.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        Set<String> hospitals = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            hospitals.add(((ObjListBean) lv.getAdapter().getItem(i)).getHospitalName());
        }
        // At least two different hospitals must appear among the three rows.
        assertTrue(hospitals.size() >= 2);
        assertEquals(0, favLv.getAdapter().getCount());

        ObjListBean study = (ObjListBean) lv.getAdapter().getItem(1);
        FavoriteCallBack favorite = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(FavoriteCallBack.class);
        // Following a study goes straight to the server API, without the UI. Posting a TestBean
        // afterwards is followed by waiting for the lists to change.
        assertEquals(200, code(favorite.getAddFavorData(Collections.singletonMap("studyId", study.getStudyId()), CommonUtils.getToken())));
        EventBus.getDefault().post(new TestBean());
        // The followed study appears in the follow list, and its row in the main list gets fouce
        // 1.
        waitFor(() -> favLv.getAdapter().getCount() == 1 && ((ObjListBean) lv.getAdapter().getItem(1)).getFouce() == 1);

        // A null view with matching position and id is enough for performItemClick to call the
        // list's item click listener.
        favLv.performItemClick(null, 0, 0);
        Intent fav = nextStarted();
        assertEquals(CheckInfoActivity.class.getName(), fav.getComponent().getClassName());
        assertTrue(fav.getBooleanExtra("fav", false));
        // A follow-list row sends fav = true and a patient whose patId equals the study row's id.
        assertEquals(study.getId(), ((ObjListBean) fav.getSerializableExtra("patient")).getPatId());
        lv.performItemClick(null, 1, 1);
        Intent row = nextStarted();
        assertEquals(study.getStudyId(), ((ObjListBean) row.getSerializableExtra("patient")).getStudyId());
        // A main-list row sends its study id, fouce 1 and fav = false.
        assertEquals(1, row.getIntExtra("fouce", -1));
        assertFalse(row.getBooleanExtra("fav", true));

        // After unfollowing and posting again, the follow list is expected to empty.
        assertEquals(200, code(favorite.getcanFavorData(Collections.singletonMap("studyId", study.getStudyId()), CommonUtils.getToken())));
        EventBus.getDefault().post(new TestBean());
        waitFor(() -> favLv.getAdapter().getCount() == 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        loginAs(MOBILE, PASSWORD);
        PersonalActivity personal = start(PersonalActivity.class, null);
        personal.findViewById(R.id.personal_icon_iv).performClick();
        // Tapping the avatar starts an ACTION_GET_CONTENT request for a result.
        ShadowActivity.IntentForResult pick = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File png = new File(personal.getFilesDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 6 by 4 PNG is written to app files and returned as the picked image. Its width of
            // 6 lets the check below recognise it in the ImageView.
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        SharedPreferences cardinfo = personal.getSharedPreferences("cardinfo", Context.MODE_PRIVATE);
        // photoKey in the cardinfo preferences becomes non-empty once the upload answer has been
        // handled.
        waitFor(() -> !cardinfo.getString("photoKey", "").isEmpty());
        ImageView icon = personal.findViewById(R.id.personal_icon_iv);
        // Picasso hands its results over in batches after a delay: let the clock run
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 6;
        });
        waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the same photo key that the app stored locally.
        assertEquals(cardinfo.getString("photoKey", ""), serverUser(MOBILE, PASSWORD).getPhotoKey());
    }

    @Test
    public void skillAndIntroductionSavedAndUploaded() throws Exception {
        loginAs(MOBILE, PASSWORD);
        PersonalActivity personal = start(PersonalActivity.class, null);
        personal.findViewById(R.id.personal_introduce_ll).performClick();
        GoodActivity good = start(GoodActivity.class, nextStarted());
        EditText content = good.findViewById(R.id.et_content);
        // The text contains a surrogate pair, an emoji; the field is expected to be cleared with a
        // toast.
        content.setText("擅长\uD83D\uDE00");
        assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
        assertEquals("", content.getText().toString());
        content.setText("十年阅片经验");
        // imageView8 saves the text and produces an intent for the personal screen, which the next
        // line starts.
        good.findViewById(R.id.imageView8).performClick();
        personal = start(PersonalActivity.class, nextStarted());
        assertEquals("十年阅片经验", ((TextView) personal.findViewById(R.id.personal_introduce_tv)).getText().toString());

        personal.findViewById(R.id.personal_skill_ll).performClick();
        good = start(GoodActivity.class, nextStarted());
        ((EditText) good.findViewById(R.id.et_content)).setText("胸部CT");
        good.findViewById(R.id.imageView8).performClick();
        personal = start(PersonalActivity.class, nextStarted());
        assertEquals("胸部CT", ((TextView) personal.findViewById(R.id.personal_skill_tv)).getText().toString());
        AuthBean.ResultBean user = serverUser(MOBILE, PASSWORD);
        assertEquals("胸部CT", user.getSkill());
        // Both texts were saved on the server, not only on screen.
        assertEquals("十年阅片经验", user.getIntroduce());

        personal.findViewById(R.id.personal_skill_ll).performClick();
        good = start(GoodActivity.class, nextStarted());
        // The address is saved so that the finally block restores it even if the wait fails.
        String address = System.getProperty("feitu.server");
        System.setProperty("feitu.server", "http://127.0.0.1:1/"); // offline: nothing listens there
        try {
            good.findViewById(R.id.imageView8).performClick();
            waitFor(() -> "网络异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("feitu.server", address);
        }
    }

    @Test
    public void settingsCacheContactAboutHelpAndLogOut() throws Exception {
        loginAs(MOBILE, PASSWORD);
        String oldToken = CommonUtils.getToken();
        SettingActivity setting = start(SettingActivity.class, null);
        try (FileOutputStream out = new FileOutputStream(new File(setting.getCacheDir(), "cached.bin"))) {
            // The 12 × 1024 bytes written here make the clear dialog show 12.0KB. After clearing,
            // it shows 0K.
            out.write(new byte[12 * 1024]);
        }
        setting.findViewById(R.id.clean_tv).performClick();
        MyCenterDialog dialog = (MyCenterDialog) ShadowDialog.getLatestDialog();
        assertEquals("12.0KB", dialog.getTextContent());
        dialog.findViewById(R.id.dialog_sure).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.clean_tv).performClick();
        dialog = (MyCenterDialog) ShadowDialog.getLatestDialog();
        assertEquals("0K", dialog.getTextContent());
        dialog.findViewById(R.id.dialog_cancel).performClick();

        setting.findViewById(R.id.services_tv).performClick();
        // Confirming the service dialog starts an ACTION_CALL intent with the tel: number.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());

        setting.findViewById(R.id.help_tv).performClick();
        assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());
        setting.findViewById(R.id.about_us_tv).performClick();
        AboutUSActivity about = start(AboutUSActivity.class, nextStarted());
        assertTrue(((TextView) about.findViewById(R.id.about_version_tv)).getText().toString().contains("V2.1"));

        setting.findViewById(R.id.exit_login_btn).performClick();
        // Logging out returns to the login screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        HosPitalListCallBack api = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(HosPitalListCallBack.class);
        // The old token stops working once logout reaches the server, so the test waits for a 401
        // from the hospital list call.
        waitFor(() -> code(api.getHosSelectData(Collections.<String, String>emptyMap(), oldToken)) == 401);
        MainActivity main = start(MainActivity.class, null);
        // After logout the login screen does not log in by itself.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void changePassword() throws Exception {
        loginAs("13900139000", "654321");
        UpdatePassWordActivity update = start(UpdatePassWordActivity.class, null);
        EditText old = update.findViewById(R.id.old_password_et);
        EditText pwd = update.findViewById(R.id.new_password_et);
        EditText again = update.findViewById(R.id.new_password_et_1);
        // Empty fields are reported in order, old, then new, then confirm, before the server is
        // asked.
        sure(update, "输入旧密码不能为空");
        old.setText("111111");
        sure(update, "输入新密码不能为空");
        pwd.setText("222222");
        sure(update, "再次输入新密码不能为空");
        again.setText("333333");
        sure(update, "新密码与确认密码不一致");
        again.setText("222222");
        update.findViewById(R.id.sure_password_btn).performClick();
        // Only the server can reject the old password, so this toast is awaited.
        waitFor(() -> "输入旧密码错误".equals(ShadowToast.getTextOfLatestToast()));
        old.setText("654321");
        update.findViewById(R.id.sure_password_btn).performClick();
        Intent login = nextStarted();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, login); // no auto-login with the old password
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The latest toast is still the one from the wrong old password, so the relaunched screen
        // showed no toast of its own.
        assertEquals("输入旧密码错误", ShadowToast.getTextOfLatestToast());
        // The new password logs in.
        loginAs("13900139000", "222222");
    }

    private static void sure(UpdatePassWordActivity update, String toast) {
        // These checks toast without a server round trip, so the latest toast is read at once.
        update.findViewById(R.id.sure_password_btn).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static int code(Call<?> call) {
        try {
            // The call runs synchronously on this thread and only its HTTP status is kept.
            return call.execute().code();
        } catch (IOException e) {
            // An IOException fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** The user as the server keeps it, through a fresh password login. */
    private static AuthBean.ResultBean serverUser(String mobile, String password) throws IOException {
        LoginCallBack login = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(LoginCallBack.class);
        // The password is sent as its MD5 hash, together with "1" and the app's version code.
        AuthBean body = login.getLoginData(mobile, MD5utils.getMD5(password), "1", Contanst.VERSION_CODE).execute().body();
        // A login code other than the normal success code fails the test before the user is read.
        assertEquals(Contanst.MSG_LOGIN_NORMAL_SUCCESS, body.getCode());
        return body.getResult();
    }
}
