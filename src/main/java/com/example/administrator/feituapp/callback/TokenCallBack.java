/*
 * Retrofit declarations for the token exchange, which sends userId, deviceId, exToken and version,
 * and for releasing a user's token.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * releaseToken is a POST that carries only query parameters and no request body.
 */
public interface TokenCallBack {
//换取Token
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("token/changeToken?")
    Call<TokenBean> getTokenData(@Query("userId") String userId, @Query("deviceId") String deviceId, @Query("exToken") String exToken, @Query("version") String version);



    //tokan销毁
    @POST("token/release?")
    Call<TokenBean> releaseToken(@Query("userId") String userId, @Query("version") String version);


}
