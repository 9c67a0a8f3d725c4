/*
 * Retrofit service with one GET request asking the server to send an SMS code; all four values go
 * in the query string and the reply maps to MessBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmsCodeLoginCallBack {
    //发送短信验证码 type 3:短信验证码登陆
    @GET("sms/send?")
    Call<MessBean> getSmsLoginCallData(@Query("mobile") String mobile, @Query("type") String type, @Query("version") String version,
                                       @Query("token") String token);
}
