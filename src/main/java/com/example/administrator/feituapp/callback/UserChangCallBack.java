/*
 * Retrofit service with one POST request that changes a password; mobile, old and new password,
 * version and token are all query parameters, and the reply is parsed into MessBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.MessBean;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserChangCallBack {
    //修改密码,旧密码为空时为找回密码
    @POST("user/changePwd?")
    Call<MessBean> getUserChangeData(@Query("mobile") String mobile, @Query("oldPassword") String oldPassword,
                                     @Query("newPassword") String newPassword, @Query("version") String version,
                                     @Query("token") String token);
}
