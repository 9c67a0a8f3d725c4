/*
 * Gson target for an image-upload reply, with the status in Code and the returned key in Result.
 */
package com.example.administrator.feituapp.bean;

/**
 * 上传图片的结果,Result为图片的key
 */
public class ImageBean {
    private String Code;
    private String Result;

    public String getCode() {
        return Code;
    }

    public String getResult() {
        return Result;
    }
}
