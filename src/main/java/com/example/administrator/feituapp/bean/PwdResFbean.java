/*
 * Gson target for the set-password reply, with Code and Result both as plain strings.
 */
package com.example.administrator.feituapp.bean;

/**
 * 注册设置密码的结果
 */
public class PwdResFbean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
