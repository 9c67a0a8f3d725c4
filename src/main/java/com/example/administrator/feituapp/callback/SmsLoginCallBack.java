/*
 * Retrofit service with one GET request that checks a mobile number, sending mobile, version and
 * token as query parameters and parsing the reply as TokenBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmsLoginCallBack {
    //检测手机号是否注册
    @GET("sms/check?")
    Call<TokenBean> getSeSmsData(@Query("mobile") String mobile, @Query("version") String version, @Query("token") String token);
}
