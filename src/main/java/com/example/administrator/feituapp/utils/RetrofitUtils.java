/*
 * Builds a Retrofit instance with a Gson converter for a base URL, and can redirect it through a
 * system property.
 */
package com.example.administrator.feituapp.utils;

import android.text.TextUtils;

import okhttp3.HttpUrl;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    /**
     * 系统属性 feitu.server 设置时(如 http://127.0.0.1:8089/),用它替换url的协议与主机,路径不变
     */
    public static Retrofit getRetrofitUtil(String url) {
        String server = System.getProperty("feitu.server");
        if (!TextUtils.isEmpty(server)) {
            HttpUrl host = HttpUrl.parse(server);
            // Scheme, host and port come from the property while the path of url stays, so only
            // the server changes.
            url = HttpUrl.parse(url).newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build().toString();
        }
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
    }
}
