/*
 * Retrofit interface for requesting an SMS verification code. The reply is parsed as MessBean, and
 * mobile, type, version and token are all sent as query parameters.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * A single GET request whose type query selects the purpose, as the method's comment lists.
 */
public interface MyFastLoginCallBack {
    //发送短信验证码 type 1:注册 2:找回密码
    @GET("sms/send?")
    Call<MessBean> getFastLoginData(@Query("mobile") String mobile, @Query("type") String type, @Query("version") String version,
                                    @Query("token") String token);
}
