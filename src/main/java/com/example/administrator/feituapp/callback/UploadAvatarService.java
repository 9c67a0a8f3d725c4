/*
 * Retrofit service with one POST request that sends the image as the request body, while id, key,
 * version and token travel as query parameters; the reply becomes ImageBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImageBean;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UploadAvatarService {
    //上传头像,返回图片的key
    @POST("image/upload?")
    Call<ImageBean> updateAvatar(@Query("id") String id, @Query("key") String key, @Query("version") String version,
                                 @Query("token") String token, @Body RequestBody file);
}
