/*
 * Drives the study screens end to end against the stub server. Each test logs in through the base
 * class, waits for the home list's three rows, clicks one and starts the study screen from the
 * intent that click queued. Assertions poll with waitFor because data arrives from server calls
 * and is applied on the main looper. The home controller is kept in a field so closeHome can end
 * its lifecycle. events collects the names posted on the default EventBus while this instance is
 * registered.
 */
package com.example.administrator.feituapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.activitys.CheckDetalActivity;
import com.example.administrator.feituapp.activitys.CheckInfoActivity;
import com.example.administrator.feituapp.activitys.ShowActivity;
import com.example.administrator.feituapp.activitys.SmartFilmActivity;
import com.example.administrator.feituapp.bean.HosPitalList.ResultBean.ObjListBean;
import com.example.administrator.feituapp.bean.TestBean;
import com.example.administrator.feituapp.utils.AndroidToHtml;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.webview.WebViewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11-13: study info (header, QR code, share, follow, reports, smart films, series), report
 * detail, smart films and the study link's page with its bridge.
 */
public class StudyInfoTest extends ServerTestBase {
    /**
     * The study ids are matched against each home row's getStudyId to pick the row to click.
     */
    private static final String CT_STUDY = "1.2.156.14702.1.101";
    private static final String MR_STUDY = "1.2.156.14702.1.102";
    /**
     * Expected both from the decoded QR code and from the clipboard, and loaded into the page
     * activity.
     */
    private static final String LINK = "http://app.medview.example/QR/index.html?key=CT240305001@10001201@202403";

    /**
     * A controller rather than the activity, so the test can drive pause, stop and destroy on it.
     */
    private ActivityController<ShowActivity> home;
    /**
     * Filled by onEvent, only while followTickUntickAndBack has registered this instance.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void closeHome() {
        // Runs after every test, although only one test registers.
        EventBus.getDefault().unregister(this);
        if (home != null) {
            // seriesWithIconsOpenTheViewer also ends a home mid-test; studyIntent then replaces
            // this field, so this line ends the second one.
            home.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(TestBean bean) {
        // Keeps the order of posts, so a test can check which event came last.
        events.add(bean.getName());
    }

    /** Logs in, opens the study's row on the home screen and the study info screen it starts. */
    private CheckInfoActivity openStudy(String studyId) {
        // studyIntent does the login and row click; start only builds and sets up the study screen
        // from the queued intent.
        return start(CheckInfoActivity.class, studyIntent(studyId));
    }

    private Intent studyIntent(String studyId) {
        // Building from loginAs's intent starts the home screen with whatever extras the login put
        // there.
        home = Robolectric.buildActivity(ShowActivity.class, loginAs(MOBILE, PASSWORD)).setup();
        ListView lv = home.get().findViewById(R.id.show_lv);
        // Waiting for exactly three rows means the adapter has loaded before the loop reads
        // positions 0 to 2.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            // If no row matches, nothing is clicked and nextStarted fails after its 10 s wait.
            if (studyId.equals(((ObjListBean) lv.getAdapter().getItem(i)).getStudyId())) {
                lv.performItemClick(null, i, i);
            }
        }
        return nextStarted();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the calling test.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void headerQrCodeAndStudyLink() throws Exception {
        CheckInfoActivity info = openStudy(CT_STUDY);
        View root = info.getWindow().getDecorView();
        // Asserted without waiting, so these fields must already be filled when setup() returns.
        assertEquals("张伟", text(root, R.id.name_chech_tv));
        assertEquals("男 / 45岁", text(root, R.id.sex_age_tv));
        assertEquals("市第一人民医院", text(root, R.id.city_hospital));
        assertEquals("CT", text(root, R.id.check_type_infotv));
        assertEquals("P00123", text(root, R.id.check_patient_infotv));
        assertEquals("A240305001", text(root, R.id.check_infocon_tv));
        assertEquals("2024-03-05 09:12:30", text(root, R.id.check_content_timetv));

        Bitmap qr = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.seond_iv)).getDrawable()).getBitmap();
        // The pixels are copied row by row with the bitmap's width as stride, giving the ARGB int
        // array that RGBLuminanceSource takes.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells ZXing the image holds only the code, unrotated, so it reads the
        // modules directly instead of searching for the pattern.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();
        assertEquals(LINK, link);

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // MATCH_DEFAULT_ONLY checks that the manifest routes the link to the page activity; a null
        // result would throw below.
        ResolveInfo page = info.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(WebViewActivity.class.getName(), page.activityInfo.name);
    }

    @Test
    public void reportRowOpensReportDetail() {
        CheckInfoActivity info = openStudy(CT_STUDY);
        // The report count header is awaited first, so the list adapter has its row before the
        // click.
        waitFor(() -> "1 份报告".equals(text(info.findViewById(R.id.check_report_header), R.id.textView7)));
        ((ListView) info.findViewById(R.id.check_report_lv)).performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals("1011", intent.getStringExtra("seriesId"));
        View detal = start(CheckDetalActivity.class, intent).getWindow().getDecorView();
        // The detail text arrives asynchronously; the other fields are read once the conclusion
        // has shown.
        waitFor(() -> text(detal, R.id.detal_conclusion_tv).startsWith("脑实质内稍高密度结节"));
        assertEquals("头颅CT平扫报告", text(detal, R.id.detal_title_tv));
        assertTrue(text(detal, R.id.detal_findings_tv).startsWith("脑实质内见"));
        assertEquals("陈明", text(detal, R.id.detal_doctor_tv));
        assertEquals("P00123", text(detal, R.id.detal_patient_no_tv));
        assertEquals("男", text(detal, R.id.detal_gender_tv));
        assertEquals("45岁", text(detal, R.id.detal_age_tv));
    }

    @Test
    public void checkExtraStillLoadsTheStudy() {
        // putExtra returns the same intent, so the extra is added to the one queued by the row
        // click.
        CheckInfoActivity info = start(CheckInfoActivity.class, studyIntent(CT_STUDY).putExtra("check", "1"));
        waitFor(() -> "1 份报告".equals(text(info.findViewById(R.id.check_report_header), R.id.textView7)));
    }

    @Test
    public void smartFilmsGoToThePdfViewer() {
        CheckInfoActivity info = openStudy(CT_STUDY);
        View films = info.findViewById(R.id.smart_film_rl_1);
        waitFor(() -> films.getVisibility() == View.VISIBLE);
        assertEquals("2 份智能胶片", text(films, R.id.smart_film_num_tv));
        Intent[] list = new Intent[1];
        // The click is repeated until a started intent carries both URLs, so a click made before
        // the list was complete does not end the test; each pass takes the intent off the queue.
        waitFor(() -> {
            films.performClick();
            list[0] = shadowOf(info).getNextStartedActivity();
            return list[0] != null && list[0].getStringArrayListExtra("pdfUrl").size() == 2;
        });
        SmartFilmActivity filmList = start(SmartFilmActivity.class, list[0]);
        ListView lv = filmList.findViewById(R.id.smart_film_lv);
        assertEquals(2, lv.getAdapter().getCount());
        // Position 1 picks the second film, whose URL must become the data of the viewing intent.
        lv.performItemClick(null, 1, 1);
        Intent pdf = shadowOf(filmList).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals(list[0].getStringArrayListExtra("pdfUrl").get(1), pdf.getDataString());
    }

    @Test
    public void seriesWithIconsOpenTheViewer() {
        CheckInfoActivity ct = openStudy(CT_STUDY);
        waitFor(() -> "1 序列 共 5张".equals(text(ct.findViewById(R.id.info_came_head), R.id.textView7)));
        ListView series = ct.findViewById(R.id.screen_lv);
        // The icon must be loaded before the click, because its tag is later compared with the
        // viewer's ossKey.
        waitFor(() -> ((ImageView) series.getChildAt(0).findViewById(R.id.series_icon_iv)).getDrawable() instanceof BitmapDrawable);
        // no free storage: a cleanup dialog in place of the viewer
        series.performItemClick(null, 0, 0);
        // Robolectric's StatFs reports nothing free until stats are registered, so this first
        // click starts no activity.
        assertNull(shadowOf(ct).getNextStartedActivity());
        assertEquals("手机存储空间不足", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        // Registers 100000 blocks as total, free and available for the data directory, so the
        // second click passes the storage check.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        series.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(ct).getNextStartedActivity();
        assertEquals(CaremaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1011", viewer.getStringExtra("seriesId"));
        assertEquals("10001201", viewer.getStringExtra("hospitalId"));
        assertEquals(series.getChildAt(0).findViewById(R.id.series_icon_iv).getTag(), viewer.getStringExtra("ossKey"));
        // Ended here because openStudy logs in again and replaces the home field.
        home.pause().stop().destroy();

        CheckInfoActivity mr = openStudy(MR_STUDY);
        ListView mrSeries = mr.findViewById(R.id.screen_lv);
        // Header, a single row and its loaded icon are awaited together, since each can arrive
        // separately.
        waitFor(() -> "1 序列 共 4张".equals(text(mr.findViewById(R.id.info_came_head), R.id.textView7))
                && mrSeries.getChildCount() == 1
                && ((ImageView) mrSeries.getChildAt(0).findViewById(R.id.series_icon_iv)).getDrawable() instanceof BitmapDrawable);
        waitFor(() -> "0 份智能胶片".equals(text(mr.findViewById(R.id.check_jiao_hea), R.id.smart_num_tv)));
        // With zero films the films section stays hidden.
        assertEquals(View.GONE, mr.findViewById(R.id.smart_film_rl_1).getVisibility());
    }

    @Test
    public void expiredTokenIsRefreshedAndEverySectionLoads() throws Exception {
        // The study intent is taken first, under a normal login.
        Intent study = studyIntent(CT_STUDY);
        // This second login happens under a 1 ms token life; the life is restored before the study
        // screen opens, and the sleep lets the short one pass first.
        server.setTokenLifeMillis(1);
        loginAs(MOBILE, PASSWORD);
        server.setTokenLifeMillis(3600000);
        Thread.sleep(5);
        CheckInfoActivity info = start(CheckInfoActivity.class, study);
        // All three section headers must fill, so each of the screen's requests has to succeed
        // after the lapse.
        waitFor(() -> "1 份报告".equals(text(info.findViewById(R.id.check_report_header), R.id.textView7))
                && "1 序列 共 5张".equals(text(info.findViewById(R.id.info_came_head), R.id.textView7))
                && "2 份智能胶片".equals(text(info.findViewById(R.id.check_jiao_hea), R.id.smart_num_tv)));
    }

    @Test
    public void followTickUntickAndBack() {
        // Registering lets onEvent record what the study screen posts.
        EventBus.getDefault().register(this);
        CheckInfoActivity info = openStudy(MR_STUDY);
        TextView favText = info.findViewById(R.id.fav_text_tv);
        ListView followed = home.get().findViewById(R.id.show_fav_lv);
        assertEquals("未关注", favText.getText().toString());
        info.findViewById(R.id.share_iv).performClick();
        // Following is checked both through the posted event and through the home screen's
        // followed list gaining the row.
        waitFor(() -> events.contains("添加关注") && followed.getAdapter().getCount() == 1);
        assertEquals("已关注", favText.getText().toString());
        assertEquals(MR_STUDY, ((ObjListBean) followed.getAdapter().getItem(0)).getStudyId());
        // opened from the followed list: ticked box, series through patId, back posts nothing
        followed.performItemClick(null, 0, 0);
        // The followed-list click queued this intent; starting it gives a second study screen
        // alongside the first.
        CheckInfoActivity fromFollowed = start(CheckInfoActivity.class, nextStarted());
        assertTrue(((CheckBox) fromFollowed.findViewById(R.id.share_iv)).isChecked());
        waitFor(() -> "1 序列 共 4张".equals(text(fromFollowed.findViewById(R.id.info_came_head), R.id.textView7)));
        fromFollowed.findViewById(R.id.check_back_iv).performClick();
        assertTrue(fromFollowed.isFinishing());
        // Finishing the copy opened from the followed list must post nothing.
        assertFalse(events.contains("返回"));
        info.findViewById(R.id.share_iv).performClick();
        // Clicking the first screen's box again unfollows, emptying the followed list.
        waitFor(() -> events.contains("取消关注") && followed.getAdapter().getCount() == 0);
        info.findViewById(R.id.check_back_iv).performClick();
        // Back from the screen opened through the home list posts its event last.
        assertEquals("返回", events.get(events.size() - 1));
        assertTrue(info.isFinishing());
    }

    @Test
    public void shareCopiesTheLinkAndHandsWebPagesToWechat() {
        CheckInfoActivity info = openStudy(CT_STUDY);
        info.findViewById(R.id.share_bt).performClick();
        // The share button shows a popup; the application shadow returns the most recent one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.text_copy_the_link).performClick();
        ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(LINK, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Copying also dismisses the popup.
        assertFalse(pop.isShowing());

        // No WeChat app here: the SDK is created for the app id, and the web-page request reaches
        // its sendReq, which stops at its check of the WeChat app.
        for (int item : new int[]{R.id.text_share_to_pengyouquan, R.id.text_share_to_wechatfriend}) {
            // Logs are cleared each pass, so the checks cannot match lines left by the other menu
            // item.
            ShadowLog.clear();
            info.findViewById(R.id.share_bt).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
            assertTrue(logged("createWXAPI, appId = wx0000000000000000"));
            assertTrue(logged("sendReq failed for wechat app signature check failed"));
            assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast());
        }
    }

    private static boolean logged(String text) {
        // True on the first entry whose tag starts with the SDK's prefix and whose message holds
        // the text; false if none does.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void studyPageBridge() throws Exception {
        loginAs(MOBILE, PASSWORD);
        // Logging in first gives CommonUtils a token, which the app info later reports.
        WebViewActivity page = start(WebViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)));
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The bridge is the object the page registered under the name "android".
        AndroidToHtml bridge = (AndroidToHtml) shadowOf(web).getJavascriptInterface("android");

        bridge.androidUpdateTitle("检查报告");
        bridge.androidShowReviseBtn("修改");
        // The title is polled, so the bridge's update can reach the view through the main looper.
        waitFor(() -> "检查报告".equals(text(page.getWindow().getDecorView(), R.id.web_title_tv)));
        Button revise = page.findViewById(R.id.web_revise_btn);
        assertEquals(View.VISIBLE, revise.getVisibility());
        assertEquals("修改", revise.getText().toString());

        // The bridge returns a JSON string; its token must equal the one stored at login.
        JSONObject appInfo = JSON.parseObject(bridge.androidSendAppInfo());
        assertEquals("1001", appInfo.getString("id"));
        assertEquals("V2.1", appInfo.getString("version"));
        assertEquals(CommonUtils.getToken(), appInfo.getString("token"));

        // The series and hospital ids must come through into the viewer's intent.
        bridge.androidCheckImage("1011", "10001201");
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(CaremaActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("1011", viewer.getStringExtra("seriesId"));

        Thread js = new Thread(() -> bridge.androidRequestError("404")); // pages call on their own thread
        js.start();
        // join makes sure the bridge call has returned before the toast is polled.
        js.join();
        waitFor(() -> "服务器异常，错误码:404".equals(ShadowToast.getTextOfLatestToast()));
        bridge.androidGoBack();
        // Going back through the bridge finishes the page.
        waitFor(page::isFinishing);
    }
}
