/*
 * Screen where the user types the SMS code. The expected code arrives as a MessBean over EventBus,
 * and the typed text must equal it. The intent's code extra is the previous screen's title. It is
 * shown as this screen's title and picks the next step: set a password, reset it, or log in by SMS
 * through BaseActivity.login.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 输入短信验证码界面
 * 由填写手机号界面的标题("code")区分:快速注册、找回密码、短信验证码登陆
 * 发送的验证码通过EventBus的MessBean传来
 */
public class InPutMessCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText etMessCode;
    private String mode;
    private String number;
    private String sendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_put_mess_code);
        MyApplication.getInstance().addActivity(this);
        // Registered here and unregistered in onDestroy, so a closed screen stops receiving
        // MessBean events.
        EventBus.getDefault().register(this);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar.isShowing()) {
            supportActionBar.hide();
        }
        mode = getIntent().getStringExtra("code");
        number = getIntent().getStringExtra("number");

        View messInclude = findViewById(R.id.mess_include);
        ((TextView) messInclude.findViewById(R.id.textView)).setText(mode);
        ImageView backIv = (ImageView) messInclude.findViewById(R.id.back_iv);
        backIv.setOnClickListener(this);
        ((TextView) findViewById(R.id.mess_number_tv)).setText("验证码已发送至 " + number);
        etMessCode = (EditText) findViewById(R.id.et_mess_code);
        Button btnMessNext = (Button) findViewById(R.id.btn_mess_next);
        btnMessNext.setOnClickListener(this);
    }

    /**
     * 接收短信验证码请求的结果,Result为发送的验证码
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessBean messBean) {
        if (Contanst.MSG_NORMAL_SUCCESS.equals(messBean.getCode())) {
            // sendCode stays null until a successful event arrives, so any typed code is rejected
            // before then. A later event replaces it.
            sendCode = messBean.getResult();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.btn_mess_next:
                // Surrounding spaces are trimmed, so a code pasted with padding still matches.
                String code = etMessCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.toastMessage(this, "验证码不能为空");
                    return;
                }
                if (!code.equals(sendCode)) {
                    ToastUtils.toastMessage(this, "验证码错误");
                    return;
                }
                // The mode string must match the caller's title exactly. A mode that matches none
                // of these passes the checks and does nothing.
                if ("填写手机号".equals(mode)) {
                    Intent intent = new Intent(this, SetPassWordActivity.class);
                    intent.putExtra("isShowDialog", true);
                    startActivity(intent);
                } else if ("找回密码".equals(mode)) {
                    Intent intent = new Intent(this, SetPassWordActivity.class);
                    intent.putExtra("again", true);
                    startActivity(intent);
                } else if ("短信验证码登陆".equals(mode)) {
                    // Type 2 uses the SMS code as the password, so login saves an empty password
                    // and initSp will not replay it.
                    login(number, code, "2", this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
