/*
 * Shared helpers: the saved token from preferences, one lazily built DICOM operator, dp-to-pixel
 * conversion, and map-to-JSON through fastjson.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.Map;

import cn.quaderex.libdop.DefaultDicomOperator;
import cn.quaderex.libdop.DicomOperator;

public class CommonUtils {
    private static DicomOperator dicomOperator;

    //登录时保存的token
    public static String getToken() {
        return (String) SPUtils.get("token", "");
    }

    //共用的一个DICOM解析
    public static synchronized DicomOperator getDicomOperator() {
        // The method is synchronized, so concurrent first callers still share one instance.
        if (dicomOperator == null) {
            dicomOperator = new DefaultDicomOperator();
        }
        return dicomOperator;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10 dp at density 1.5 gives 15.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String changeMapToJson(Map<String, Object> map) {
        return JSON.toJSONString(map);
    }
}
