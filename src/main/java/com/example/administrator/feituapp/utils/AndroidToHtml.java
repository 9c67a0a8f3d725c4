/*
 * Exposes Java methods to JavaScript in a WebView, so a page can open native screens, fetch app
 * info as JSON and report errors. Requests that change the hosting screen's UI are not handled
 * here. They are sent as Handler messages whose what code (9 title, 7 back, 8 revise button) the
 * owner of the Handler must interpret. Error codes go straight to WebViewActivity on the UI
 * thread.
 */
package com.example.administrator.feituapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.activitys.CaremaActivity;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class AndroidToHtml {

    /**
     * Hybrid App（混合开发）的交互，这是js调用java
     */
    private Activity mActivity;
    /**
     * Owned by the hosting screen; its handler code decides what codes 7, 8 and 9 do, so those
     * numbers must stay in step with it.
     */
    private Handler mHandler;
    private WebView mWebView;

    public AndroidToHtml(Activity activity, Handler handler, WebView webView) {
        mActivity = activity;
        mHandler = handler;
        mWebView = webView;
    }

    @JavascriptInterface
    public void goLogin(String json){
    };
    @JavascriptInterface
    public String getMemberId(){
        return "";
    };
    @JavascriptInterface
    public void goActivity(String memberId) {
    }
    @JavascriptInterface
    public void goParkingRecord(String memberId) {
    }
    @JavascriptInterface
    public void goMainActivity(String token){
        /*
         *跳转主页
         */
        Intent intent = new Intent(mActivity, MainActivity.class);
        // The token argument is not passed on; MainActivity starts from a bare intent.
        mActivity.startActivity(intent);
    }
    @JavascriptInterface
    public void androidCheckImage(String seriesId,String ossk){
        /*
         *跳转看图界面
         */
        Intent intent = new Intent(mActivity, CaremaActivity.class);
        intent.putExtra("seriesId",seriesId);
        // The second argument reaches CaremaActivity under the extra name "hospitalId", not under
        // its own name.
        intent.putExtra("hospitalId",ossk);
        mActivity.startActivity(intent);
    }
    @JavascriptInterface
    public void androidUpdateTitle(String title){
        /*
         *更新webview页面title
         */
        Message msg = mHandler.obtainMessage();
        msg.what = 9;
        msg.obj = title;
        mHandler.sendMessage(msg);
    };
    @JavascriptInterface
    public void androidGoBack(){
        /*
         *android通知HTML网页退栈
         */
        Message message = mHandler.obtainMessage();
        message.what = 7;
        mHandler.sendMessage(message);
    };
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @JavascriptInterface
    public String androidSendAppInfo(){
        /**
         * 给web端传递客户端的信息
         */
        Map<String, Object> map = new HashMap<>();
        // Falls back to an empty id when none is stored, so the JSON still carries an id field.
        String user = (String) SPUtils.get("id", "");
        map.put("id",user);
        map.put("version",Contanst.VERSION_CODE);
        map.put("token",CommonUtils.getToken());
        return CommonUtils.changeMapToJson(map);
    }
    @JavascriptInterface
    public void androidShowReviseBtn(String btnName){
        /*
         * 给app端传值显示修改按钮
         */
        Message message = mHandler.obtainMessage();
        message.what = 8;
        message.obj = btnName;
        mHandler.sendMessage(message);
    };
    @JavascriptInterface
    public void androidRequestError(String errorCode){
        /*
         * 处理错误数据
         */
        try {
            // A non-numeric code throws here, and a host that is not a WebViewActivity throws at
            // the cast; both land in the empty catch, so the call then does nothing.
            final int code = Integer.valueOf(errorCode);
            final WebViewActivity activity = (WebViewActivity) mActivity;
            //js在子线程调用,回到主线程处理
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getBackCode(code);
                }
            });
        } catch (Exception e) {
        }
    }

}
