/*
 * Immutable EventBus payload carrying one phone number, set only through the constructor.
 */
package com.example.administrator.feituapp.bean;

/**
 * EventBus传递的手机号
 */
public class PhoneBean {
    private String phoneNumber;

    public PhoneBean(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
