/*
 * Retrofit declarations for listing a user's hospitals and patients and for fetching QR
 * information of one study. Each call sends the user token as a query parameter.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.bean.HosPitalList;
import com.example.administrator.feituapp.bean.QrInfoBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * A trailing "?" in a path is harmless because Retrofit appends query entries after it. The
 * hospital list returns a raw ResponseBody, leaving parsing to the caller.
 */
public interface HosPitalListCallBack {
    //查询用户所在医院列表
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @GET("pat/list?")
    Call<ResponseBody> getHosPitalListData(@QueryMap Map<String, String> qrInfoBeanHashMap, @Query("token") String token);


    //二维码信息获取
    @GET("studies/{hstduyId}/qrInfo")
    Call<QrInfoBean> getQrInfoData(@Path("hstduyId") String hstduyId, @Query("hospitalId") String hospitalId, @Query("beginDate") String beginDate,
                                   @Query("version") String version, @Query("token") String token);

    //患者列表webturn接口
    @GET("studies?")
    Call<HosPitalList> getHosSelectData(@QueryMap Map<String, String> beanHashMap, @Query("token") String token);
}
