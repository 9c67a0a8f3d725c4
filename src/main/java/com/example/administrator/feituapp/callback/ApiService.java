/*
 * Retrofit declaration of the version-check call, sending arbitrary query map entries plus a token
 * and parsing into UpdateAppInfo.
 */
package com.example.administrator.feituapp.callback;

import com.example.administrator.feituapp.update.UpdateAppInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    @GET("version/versions")
    Call<UpdateAppInfo> getUpdateInfo(@QueryMap Map<String, String> mapHeader, @Query("token") String token);
}
