/*
 * Screen for changing the signed-in user's password using old, new and confirmation fields. A
 * TextWatcher on the confirmation field recolours the confirm button only as a hint. The click
 * handler does the real checks and stops at the first failure with a toast. When every check
 * passes, the stored mobile number and MD5 digests of both passwords are sent asynchronously
 * through Retrofit. The callback then shows an error toast, or clears the remembered-login flag
 * and returns to MainActivity.
 */
package com.example.administrator.feituapp.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.MessBean;
import com.example.administrator.feituapp.callback.UserChangCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MD5utils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText old_password_et, new_password_et, new_password_et_1;
    private Button sure_password_btn;
    private ImageView iv_back_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById resolves the widgets from
        // it.
        this.setContentView(R.layout.activity_uodatepassword);
        initView();
    }


    private void initView() {

        old_password_et = (EditText) findViewById(R.id.old_password_et);
        new_password_et = (EditText) findViewById(R.id.new_password_et);
        new_password_et_1 = (EditText) findViewById(R.id.new_password_et_1);
        sure_password_btn = (Button) findViewById(R.id.sure_password_btn);

        iv_back_pass = (ImageView) findViewById(R.id.iv_back_pass);

        sure_password_btn.setOnClickListener(this);
        iv_back_pass.setOnClickListener(this);

        // Only the confirmation field is watched, so typing in the old or new field alone does not
        // recompute the button background.
        new_password_et_1.addTextChangedListener(mTextWatcher);
    }


    //监听输入栏的长度
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Works on trimmed text. The old and new fields only need to be non-empty, but the
            // confirmation needs at least 6 characters: with both others filled, "12345" gives
            // unbtn_corner and "123456" gives btn_corner. The colour does not block clicks.
            if (TextUtils.isEmpty(old_password_et.getText().toString().trim()) || TextUtils.isEmpty(new_password_et.getText().toString().trim()) || new_password_et_1.getText().toString().trim().length() < 6) {
                sure_password_btn.setBackgroundResource(R.drawable.unbtn_corner);
            } else {
                sure_password_btn.setBackgroundResource(R.drawable.btn_corner);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back_pass:
                finish();
                break;
            case R.id.sure_password_btn:

                // Checks run in this order and the first failure returns: old empty, new empty,
                // confirmation empty, then trimmed new and confirmation differ. Surrounding spaces
                // are ignored, so " abc" matches "abc".
                if (TextUtils.isEmpty(old_password_et.getText().toString().trim())) {
                    ToastUtils.toastMessage(UpdatePassWordActivity.this, "输入旧密码不能为空");
                    return;
                } else if (TextUtils.isEmpty(new_password_et.getText().toString().trim())) {
                    ToastUtils.toastMessage(UpdatePassWordActivity.this, "输入新密码不能为空");
                    return;
                } else if (TextUtils.isEmpty(new_password_et_1.getText().toString().trim())) {
                    ToastUtils.toastMessage(UpdatePassWordActivity.this, "再次输入新密码不能为空");
                    return;
                }else if (!new_password_et.getText().toString().trim().equals(new_password_et_1.getText().toString().trim())) {
                    ToastUtils.toastMessage(UpdatePassWordActivity.this, "新密码与确认密码不一致");
                    return;
                }

                // The mobile number is read from SPUtils with an empty-string default. Trimmed
                // plain passwords are passed here and hashed inside sureSumitPasswrod.
                sureSumitPasswrod((String) SPUtils.get("mobile", ""), old_password_et.getText().toString().trim(), new_password_et
                        .getText().toString().trim());

                break;
        }
    }

    private void sureSumitPasswrod(String phoneNumber, final String oldpwd, final String newpwd) {

        Retrofit retrofitUtils = RetrofitUtils.getRetrofitUtil("https://app.example/api/");
        UserChangCallBack userChangCallBack = retrofitUtils.create(UserChangCallBack.class);
        // Only MD5 digests of the passwords are sent, along with Contanst.VERSION_CODE and the
        // CommonUtils token; the phone number goes as given.
        Call<MessBean> userChangeData = userChangCallBack.getUserChangeData(phoneNumber, MD5utils.getMD5(oldpwd), MD5utils.getMD5(newpwd), Contanst.VERSION_CODE, CommonUtils.getToken());
        userChangeData.enqueue(new Callback<MessBean>() {
            @Override
            public void onResponse(Call<MessBean> call, Response<MessBean> response) {
                // A body is inspected only for HTTP 200; any other status is handed to
                // getBackCode.
                if (response.code() == 200) {
                    MessBean body = response.body();

                    Log.e("bodyCode", (body != null ? body.getCode() : null) + "");
                    // The wrong-old-password code is checked before the success code. Any other
                    // code, or a null body, falls through to the generic failure toast.
                    if (body != null && body.getCode().equals(Contanst.PWD_CHANGE_FAIL_CODE_ERROR)) {
                        ToastUtils.toastMessage(UpdatePassWordActivity.this, "输入旧密码错误");
                    } else if (body != null && Contanst.MSG_NORMAL_SUCCESS.equals(body.getCode())) {
                        //旧密码已失效,不再自动登录
                        SPUtils.put("isRember", false);
                        // On success the remembered-login flag has already been set false; then
                        // MainActivity starts, MyApplication.destory runs and this screen
                        // finishes.
                        Intent intent = new Intent(UpdatePassWordActivity.this, MainActivity.class);
                        startActivity(intent);
                        MyApplication.getInstance().destory();
                        finish();
                    } else {
                        ToastUtils.toastMessage(UpdatePassWordActivity.this, "修改不成功请重新修改");
                    }
                } else {
                    getBackCode(response.code());
                }
            }


            @Override
            public void onFailure(Call<MessBean> call, Throwable t) {
                // Reached for transport or conversion failures, not for non-200 HTTP codes.
                ToastUtils.toastMessage(UpdatePassWordActivity.this, "网络异常，请检查网络");
            }
        });

    }


}
