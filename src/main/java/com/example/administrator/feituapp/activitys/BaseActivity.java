/*
 * Base for screens that talk to the server. login sends credentials and stores the session, initSp
 * replays a saved password login, and getBackCode turns a non-200 status into a toast or, for 401,
 * a token refresh. Subclasses override getTokenSuccess to reload their data; it runs after a
 * refreshed token is stored and when the network dialog's sure button is tapped. Session values
 * live in SPUtils (mobile, id, token, isRember) and in SharedPreferences files that other screens
 * read.
 */
package com.example.administrator.feituapp.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.example.administrator.feituapp.MainActivity;
import com.example.administrator.feituapp.R;
import com.example.administrator.feituapp.bean.AuthBean;
import com.example.administrator.feituapp.bean.TokenBean;
import com.example.administrator.feituapp.callback.LoginCallBack;
import com.example.administrator.feituapp.callback.TokenCallBack;
import com.example.administrator.feituapp.urls.Contanst;
import com.example.administrator.feituapp.utils.CommonUtils;
import com.example.administrator.feituapp.utils.MyApplication;
import com.example.administrator.feituapp.utils.RetrofitUtils;
import com.example.administrator.feituapp.utils.SPUtils;
import com.example.administrator.feituapp.utils.ToastUtils;
import com.example.administrator.feituapp.widget.MyCenterDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 所有界面的基类:登录、自动登录、错误码与token过期的处理、网络异常弹框
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 登录 type 1:密码(MD5) 2:短信验证码
     */
    public void login(final String mobile, final String password, final String type, final Activity activity) {
        // Toasts and navigation go to the passed activity, while a non-200 status is handled by
        // getBackCode on this instance; the two can differ.
        LoginCallBack loginCallBack = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(LoginCallBack.class);
        loginCallBack.getLoginData(mobile, password, type, Contanst.VERSION_CODE).enqueue(new Callback<AuthBean>() {
            @Override
            public void onResponse(Call<AuthBean> call, Response<AuthBean> response) {
                // A 401 here starts a token refresh instead of showing a login error.
                if (response.code() != 200) {
                    getBackCode(response.code());
                    return;
                }
                AuthBean body = response.body();
                // A missing body gives a null code, which matches no constant and falls through to
                // the generic failure toast.
                String code = body == null ? null : body.getCode();
                if (Contanst.MSG_LOGIN_NORMAL_SUCCESS.equals(code)) {
                    AuthBean.ResultBean user = body.getResult();
                    SPUtils.put("mobile", mobile);
                    SPUtils.put("id", user.getId());
                    SPUtils.put("token", user.getToken());
                    // isRember enables initSp's auto login; toLogin clears it again.
                    SPUtils.put("isRember", true);
                    //保存账号密码用于自动登录,短信验证码登录不保存密码
                    getSharedPreferences("authoInfo", MODE_PRIVATE).edit()
                            .putString("mobile", mobile).putString("password", "1".equals(type) ? password : "").commit();
                    // PersonalActivity reads skill, introduce and photoKey back from these two
                    // files.
                    getSharedPreferences("content", MODE_PRIVATE).edit()
                            .putString("skill", user.getSkill()).putString("introduce", user.getIntroduce()).commit();
                    getSharedPreferences("cardinfo", MODE_PRIVATE).edit().putString("photoKey", user.getPhotoKey()).commit();
                    // The caller is finished so that back does not return to the login form.
                    activity.startActivity(new Intent(activity, ShowActivity.class));
                    activity.finish();
                } else if (Contanst.MSG_LOGIN_PWD_ERROR.equals(code)) {
                    // One server code covers both a wrong password and a wrong SMS code, so type
                    // picks the wording.
                    ToastUtils.toastMessage(activity, "2".equals(type) ? "验证码错误" : "密码错误");
                } else if (Contanst.MSG_LOGIN_MOBILE_ERROR.equals(code)) {
                    ToastUtils.toastMessage(activity, "该手机号未注册");
                } else {
                    ToastUtils.toastMessage(activity, "登录失败");
                }
            }

            @Override
            public void onFailure(Call<AuthBean> call, Throwable t) {
                ToastUtils.toastMessage(activity, "网络异常，请检查网络");
            }
        });
    }

    /**
     * 记住登录时用保存的账号密码自动登录
     */
    public void initSp() {
        SharedPreferences authoInfo = getSharedPreferences("authoInfo", MODE_PRIVATE);
        String mobile = authoInfo.getString("mobile", "");
        String password = authoInfo.getString("password", "");
        // Auto login runs only when remember is on and both fields are set. SMS logins store an
        // empty password, so they are not replayed.
        if ((boolean) SPUtils.get("isRember", false) && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
            login(mobile, password, "1", this);
        }
    }

    /**
     * 处理非200的返回码:401为token过期,换取新token后重新加载,换取失败回到登录界面
     */
    public void getBackCode(int code) {
        // Every status except 401 just shows its number, e.g. 500 gives the server error toast
        // ending in 500.
        if (code != 401) {
            ToastUtils.toastMessage(this, "服务器异常，错误码:" + code);
            return;
        }
        // The refresh identifies the device by ANDROID_ID and the user by the id saved at login,
        // with an empty string if none was saved.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        TokenCallBack tokenCallBack = RetrofitUtils.getRetrofitUtil(Contanst.basMsesUrl).create(TokenCallBack.class);
        tokenCallBack.getTokenData((String) SPUtils.get("id", ""), deviceId, CommonUtils.getToken(), Contanst.VERSION_CODE)
                .enqueue(new Callback<TokenBean>() {
                    @Override
                    public void onResponse(Call<TokenBean> call, Response<TokenBean> response) {
                        TokenBean body = response.body();
                        // Success needs status 200, a body and the normal success code. The token
                        // is stored before getTokenSuccess so that the reload can use it.
                        if (response.code() == 200 && body != null && Contanst.MSG_NORMAL_SUCCESS.equals(body.getCode())) {
                            SPUtils.put("token", body.getResult());
                            getTokenSuccess();
                        } else {
                            toLogin();
                        }
                    }

                    @Override
                    public void onFailure(Call<TokenBean> call, Throwable t) {
                        // A network failure does not retry the refresh; the dialog's sure button
                        // calls getTokenSuccess directly.
                        getNetWorkDialog(null, "网络异常，请重新加载", "取消", "确定");
                    }
                });
    }

    private void toLogin() {
        // Clearing isRember stops initSp from logging in again with the saved credentials.
        SPUtils.put("isRember", false);
        ToastUtils.toastMessage(this, "登录已失效，请重新登录");
        MyApplication.getInstance().destory();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 网络异常弹框,点击确定重新加载
     */
    public void getNetWorkDialog(String title, String text, String cancel, String sure) {
        MyCenterDialog dialog = new MyCenterDialog(this, title, cancel, sure);
        dialog.show();
        dialog.setTextContent(text);
        dialog.setOnCenterItemClickListener(new MyCenterDialog.OnCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(MyCenterDialog dialog, View view) {
                // Only the sure button reloads; any other view id does nothing here.
                if (view.getId() == R.id.dialog_sure) {
                    getTokenSuccess();
                }
            }
        });
    }

    /**
     * token换取成功(或网络恢复)后重新加载,由需要的界面重写
     */
    public void getTokenSuccess() {
    }
}
