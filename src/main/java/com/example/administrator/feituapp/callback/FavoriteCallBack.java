/*
 * Retrofit interface for following and unfollowing a check. Both calls send the caller's query map
 * plus a separate token query and parse the reply as TokenBean.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.TokenBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The trailing "?" in each path is followed by Retrofit's own query string built from the map and
 * the token.
 */
public interface FavoriteCallBack {
    //添加关注
    @GET("pat/add?")
    Call<TokenBean> getAddFavorData(@QueryMap Map<String, String> favData, @Query("token") String token);

    //取消关注
    @GET("pat/cancel?")
    Call<TokenBean> getcanFavorData(@QueryMap Map<String, String> favData, @Query("token") String token);
}
