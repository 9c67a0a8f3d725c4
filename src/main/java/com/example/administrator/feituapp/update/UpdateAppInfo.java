/*
 * Holds two string fields, Code and Result, which are read only through getters.
 */
package com.example.administrator.feituapp.update;

/**
 * 版本更新信息
 */
public class UpdateAppInfo {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
