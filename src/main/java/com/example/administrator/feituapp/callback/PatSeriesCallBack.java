/*
 * Retrofit declarations for CT series data and image access: series info, subscribing a series'
 * images, and turning OSS or icon keys into TokenBean responses. Every call sends version and
 * token as query parameters, and the plain token call sends nothing else.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImaBean;
import com.example.administrator.feituapp.bean.PatSeriesBean;
import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Path parameters such as seriesId and iconKey are substituted into the URL, while the other
 * arguments become query parameters. The server sees names exactly as written, so getImageUrl
 * sends lower-case osskey while getImageUrlData sends ossKey.
 */
public interface PatSeriesCallBack {

    //CT序列信息获取
    @Headers({"Accept: application/json"})
    @GET("pat/series?")
    Call<PatSeriesBean> getPatSeriesData(@Query("studyId") String studyId, @Query("connectType") String connectType,
                                         @Query("version") String version, @Query("token") String token);


    //获取订阅图像OSS_Key
    @GET("image/patUrl?")
    Call<TokenBean> getImageUrlData(@Query("tokenKey") String tokenKey, @Query("ossKey") String ossKey, @Query("type") String type,
                                    @Query("version") String version, @Query("token") String token);

    //序列订阅
    @GET("series/{seriesId}/image")
    Call<ImaBean> getImageInfoData(@Path("seriesId") String seriesId, @Query("hospitalId") String hospitalId,
                                   @Query("version") String version, @Query("token") String token);

    //获取 iconKey
    @GET("instance/icon/{iconKey}")
    Call<TokenBean> getImageIconUrlData(@Path("iconKey") String iconKey, @Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);

    //图像存在的key
    @GET("instance/user?")
    Call<TokenBean> getImageUrl(@Query("osskey") String osskey, @Query("version") String version, @Query("token") String token);


    //获取token 
    @GET("image/token")
    Call<TokenBean> getTokenBean(@Query("version") String version, @Query("token") String token);


}
