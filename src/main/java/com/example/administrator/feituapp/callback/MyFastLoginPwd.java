/*
 * Retrofit service with one registration request that posts the mobile number, password, version
 * and token as query parameters and parses the reply into PwdResFbean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.PwdResFbean;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MyFastLoginPwd {
    //注册:提交手机号与密码(MD5)
    @POST("user/register?")
    Call<PwdResFbean> getFastLoginPwdData(@Query("mobile") String mobile, @Query("password") String password,
                                          @Query("version") String version, @Query("token") String token);
}
