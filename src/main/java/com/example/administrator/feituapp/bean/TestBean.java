/*
 * EventBus event holding a single name string; ShowActivity reloads both lists on any TestBean,
 * whatever name it carries.
 */
package com.example.administrator.feituapp.bean;

/**
 * EventBus事件:返回、添加关注、取消关注
 */
public class TestBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
