/*
 * Retrofit interface for login and for uploading a user's profile fields, both parsed as AuthBean.
 * Every value is sent as a URL query parameter, including those of the POST call, which has no
 * request body.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.AuthBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Login is a POST, but mobile, password, type and version all go in the query string rather than a
 * body.
 */
public interface LoginCallBack {
    //登录 type 1:密码(MD5) 2:短信验证码
    @POST("user/login?")
    Call<AuthBean> getLoginData(@Query("mobile") String mobile, @Query("password") String password, @Query("type") String type,
                                @Query("version") String version);

    //上传擅长、自我介绍和头像key
    @GET("user/upload?")
    Call<AuthBean> getUserUploadData(@Query("id") String id, @Query("skill") String skill, @Query("introduce") String introduce,
                                     @Query("photoKey") String photoKey, @Query("version") String version, @Query("token") String token);
}
