/*
 * Gson target for replies whose Code and Result are both strings, reused by FavoriteCallBack for
 * the follow and unfollow calls.
 */
package com.example.administrator.feituapp.bean;

/**
 * 接口返回的状态码与结果(token、图片地址等)
 */
public class TokenBean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
