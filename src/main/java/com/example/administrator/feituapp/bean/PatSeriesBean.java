/*
 * Gson target for a reply whose Code and Result are both plain strings.
 */
package com.example.administrator.feituapp.bean;

/**
 * CT序列信息
 */
public class PatSeriesBean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
