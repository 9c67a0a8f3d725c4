/*
 * Mutable tag-and-content pair for one header item, set through its setters rather than parsed by
 * Gson.
 */
package com.example.administrator.feituapp.bean;

/**
 * DICOM头信息的一项:标签与内容
 */
public class Info {
    private String tag;
    private String info;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
