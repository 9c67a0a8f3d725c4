/*
 * Retrofit declarations for patient report data. They cover series and report details, single and
 * multiple image instances, the smart-film list and report header images. Every call sends version
 * and token, and all except getJsonBeantData also send hospitalId.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.ImageUrl;
import com.example.administrator.feituapp.bean.ResportBodyBean;
import com.example.administrator.feituapp.bean.SeriesBean;
import com.example.administrator.feituapp.bean.SeriesRePortBean;
import com.example.administrator.feituapp.bean.SmartfilmBean;
import com.example.administrator.feituapp.bean.TokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getHosPitalListData and getSerisBeantData call the same report endpoint with the same parameters
 * but parse into different bean types, so the caller picks the shape. Only the first asks for JSON
 * through an Accept header.
 */
public interface ReportCallBacK {
//患者报告详情列表
    @GET("series?")
    Call<SeriesRePortBean> getSerResPitalListData(@Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);

    //患者报告详情
    @GET("report?")
    @Headers({"Accept: application/json"})
    Call<ResportBodyBean> getHosPitalListData(@Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);

    /**
     * The name mulinsance_key is used twice: the first argument fills the path segment, and
     * token_key is sent as a query parameter of that same name.
     */
    @GET("instance/multiple/{mulinsance_key}")
    Call<TokenBean> getMultRawData(@Path("mulinsance_key") String mulinsance_key, @Query("mulinsance_key") String token_key, @Query("hospitalId") String hospitalId,
                                   @Query("version") String version, @Query("token") String token);


    //标准影像图片信息
    @GET("instance/{imageId}")
    Call<ImageUrl> getImageUrl(@Path("imageId") String imageId, @Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);

    //患者报告
    @GET("report?")
    Call<SeriesBean> getSerisBeantData(@Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);


    //智能胶片列表
    @GET("ftfilm?")
    Call<SmartfilmBean> getSmartfimList(@Query("hospitalId") String hospitalId, @Query("version") String version, @Query("token") String token);

    //获取报告头像信息图片
    @GET("image/patUrl?")
    Call<TokenBean> getJsonBeantData(@Query("tokenKey") String tokenKey, @Query("ossKey") String ossKey, @Query("type") String type,
                                      @Query("version") String version, @Query("token") String token);

}
