/*
 * Login screen. It fills the account field with the saved mobile number and recolours the login
 * button as the two fields change. Tapping the password field's right icon switches between plain
 * and hidden text. On login click it checks that both fields are non-empty, hashes the trimmed
 * password with MD5utils and passes it to login. The other three links each open
 * FillPhoneNumberActivity with a different string extra that names the flow. The activity adds
 * itself to MyApplication in onCreate and unregisters from the default EventBus in onDestroy.
 */
package com.example.administrator.feituapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.feituapp.activitys.BaseActivity;
import com.example.administrator.feituapp.activitys.FillPhoneNumberActivity;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.utils.JuDgeNumberUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.ClearEditText;
import com.example.administrator.feituapp.widget.DrawableEditText;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ClearEditText etUser;
    private DrawableEditText etPwd;
    private LinearLayout btnLogin;
    private TextView fastRegister, forgetPwd, messageLogin;
    private String user_name_et;
    private String user_pwd_et;
    public ProgressBar login_progress;
    /**
     * Its parity drives the visibility toggle: it starts odd, so the first tap shows the password,
     * the second hides it, and so on.
     */
    private int currentCheckN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().addActivity(this);
        // 隐藏标题栏
        ActionBar actionBar = getSupportActionBar();
        // The title bar is hidden only if it is currently showing.
        if (actionBar.isShowing()) {
            actionBar.hide();
        }
        initSp();
        // initView must run before initClik, because initClik sets listeners on the views that
        // initView looks up.
        initView();
        initClik();
    }

    private void initView() {
        etUser = (ClearEditText) findViewById(R.id.user_name);
        // The account is filled in only when a non-empty mobile number is stored.
        if (!TextUtil.isEmpty((String) SPUtils.get("mobile", ""))) {
            etUser.setText((String) SPUtils.get("mobile", ""));
        }
        // The watcher is attached after the saved number is filled in, so restoring it does not
        // run the watcher while btnLogin is still null.
        etUser.addTextChangedListener(mTextWatcher);

        etPwd = (DrawableEditText) findViewById(R.id.pass_word);
        login_progress = (ProgressBar) findViewById(R.id.login_progress);
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button uses the active background only when the trimmed account is exactly
                // 11 characters and the password has more than 5, for example a 6-character
                // password; this watcher checks only the account's length.
                if (etUser.getText().toString().trim().length() == 11 && charSequence.length() > 5) {
                    btnLogin.setBackgroundResource(R.drawable.btn_corner);
                } else {
                    btnLogin.setBackgroundResource(R.drawable.unbtn_corner);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etPwd.setOnDrawableLeftListener(new DrawableEditText.OnDrawableLeftListener() {
            @Override
            public void onDrawableLeftClick() {

            }
        });
        etPwd.setOnDrawableRightListener(new DrawableEditText.OnDrawableRightListener() {
            @Override
            public void onDrawableRightClick() {
                // 密码明文和暗文切换
                Drawable drawable_left = getResources().getDrawable(R.mipmap.pwd);
                drawable_left.setBounds(0, 0, drawable_left.getMinimumWidth(), drawable_left.getMinimumHeight());
                // With the initial value 1 the password is shown; after the increment 2 is even,
                // so the next tap hides it again.
                if (currentCheckN % 2 == 1) {
                    Drawable drawable_see_number = getResources().getDrawable(R.mipmap.see_number);
                    drawable_see_number.setBounds(0, 0, drawable_see_number.getMinimumWidth(), drawable_see_number.getMinimumHeight());
                    etPwd.setCompoundDrawables(drawable_left, null, drawable_see_number, null);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());// 设置密码显示
                } else {
                    Drawable drawable_see_no_number = getResources().getDrawable(R.mipmap.unpwd_icon);
                    drawable_see_no_number.setBounds(0, 0, drawable_see_no_number.getMinimumWidth(), drawable_see_no_number.getMinimumHeight());
                    etPwd.setCompoundDrawables(drawable_left, null, drawable_see_no_number, null);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                currentCheckN++;
            }
        });
        // The watchers above refer to btnLogin, but they run only on later edits, after this
        // assignment.
        btnLogin = (LinearLayout) findViewById(R.id.login_ll);
        fastRegister = (TextView) findViewById(R.id.fast_login);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        messageLogin = (TextView) findViewById(R.id.message_login);
    }

    private void initClik() {
        btnLogin.setOnClickListener(this);
        fastRegister.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        messageLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forget_pwd://忘记密码
                Intent intentForget = new Intent(this, FillPhoneNumberActivity.class);
                intentForget.putExtra("find", "找回密码");
                startActivity(intentForget);

                break;
            case R.id.login_ll: //登录按钮
                user_name_et = etUser.getText().toString().trim(); //登录账号
                // Only emptiness is checked here; the length rules above change only the button's
                // background and never disable it, so a click always reaches this code.
                if (TextUtils.isEmpty(user_name_et)) {
                    ToastUtils.toastMessage(this, "用户名不能为空");
                    return;
                }
                user_pwd_et = etPwd.getText().toString().trim();//密码
                if (TextUtils.isEmpty(user_pwd_et)) {
                    ToastUtils.toastMessage(this, "密码不能为空");
                    return;
                }
                // The hash is computed from the trimmed password, so leading and trailing spaces
                // are never part of the credential.
                String md5_user_pwd = MD5utils.getMD5(user_pwd_et);
                login(user_name_et, md5_user_pwd, "1", this);
                break;
            case R.id.fast_login:
                Intent intent = new Intent(this, FillPhoneNumberActivity.class);
                intent.putExtra("fill", "填写手机号");
                startActivity(intent);
                break;
            case R.id.message_login:
                Intent intentMessCode = new Intent(this, FillPhoneNumberActivity.class);
                intentMessCode.putExtra("message", "短信验证码登陆");
                startActivity(intentMessCode);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessBean messageEvent) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            temp = charSequence;
            // The account watcher also requires JuDgeNumberUtils.isPhone to accept the number, in
            // addition to the length checks.
            if (etPwd.getText().toString().trim().length() > 5 && (temp.length() == 11) && JuDgeNumberUtils.isPhone(charSequence.toString())) {
                btnLogin.setBackgroundResource(R.drawable.btn_corner);
            } else {
                btnLogin.setBackgroundResource(R.drawable.unbtn_corner);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            editStart = etUser.getSelectionStart();
            editEnd = etUser.getSelectionEnd();
        }
    };
}
