/*
 * Gson target for a reply whose Code and Result are both plain strings.
 */
package com.example.administrator.feituapp.bean;

/**
 * 二维码信息
 */
public class QrInfoBean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
