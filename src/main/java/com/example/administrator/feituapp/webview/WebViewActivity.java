/*
 * Hosts a WebView that loads the URL from the launching intent and exposes an AndroidToHtml bridge
 * to the page as "android". The bridge gets the handler, which turns message codes into UI work:
 * setting the title, showing the revise button, or going back. Back presses, the back icon and
 * code 7 all go through goBack, and getTokenSuccess reloads the page after a new token.
 */
package com.example.administrator.feituapp.webview;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.utils.AndroidToHtml;

/**
 * 检查链接(二维码和分享里的 http://app.medview.example/QR/index.html?key=…)打开的网页。
 * 网页通过 "android" 对象(AndroidToHtml)调用客户端:9 设置标题,8 显示修改按钮,7 网页后退或关闭界面。
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView titleTv;
    private Button reviseBtn;

    /**
     * Created with the activity on the main thread, so messages posted from the bridge are handled
     * where the views may be changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For codes 9 and 8, msg.obj must be a String.
            switch (msg.what) {
                case 9:
                    titleTv.setText((String) msg.obj);
                    break;
                case 8:
                    reviseBtn.setText((String) msg.obj);
                    reviseBtn.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    goBack();
                    break;
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleTv = (TextView) findViewById(R.id.web_title_tv);
        reviseBtn = (Button) findViewById(R.id.web_revise_btn);
        findViewById(R.id.web_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // Scripts have to run for the page to call the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        //链接在本界面内打开
        webView.setWebViewClient(new WebViewClient());
        // Registered before loading so the page sees the object as soon as it loads.
        webView.addJavascriptInterface(new AndroidToHtml(this, handler, webView), "android");
        Uri data = getIntent().getData();
        // Without intent data nothing is loaded.
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }

    //网页能后退就后退,否则关闭界面
    private void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default so Back steps through the web history before closing.
        goBack();
    }

    //token换取成功后重新加载网页,网页再取新的token
    @Override
    public void getTokenSuccess() {
        webView.reload();
    }
}
