/*
 * Stores and reads values in one private SharedPreferences file, picking the typed accessor by the
 * runtime type of the value or the default. Anything other than Integer, Boolean, Float or Long is
 * stored as its toString, so put and get must use the same type for a key.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息等的保存,值的类型由默认值的类型决定
 */
public class SPUtils {
    private static final String FILE_NAME = "autologin";

    private static SharedPreferences getSp() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A null value is stored as a null string.
            editor.putString(key, object == null ? null : object.toString());
        }
        // commit writes synchronously, so the value is saved by the time put returns.
        editor.commit();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any default not matched above must be a String or null.
        return sp.getString(key, (String) defaultObject);
    }
}
