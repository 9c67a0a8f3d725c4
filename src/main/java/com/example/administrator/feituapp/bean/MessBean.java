/*
 * Gson target for the SMS-code reply, with the status in Code and the string result in Result.
 */
package com.example.administrator.feituapp.bean;

/**
 * 短信验证码请求的结果,Result为发送的验证码
 */
public class MessBean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
