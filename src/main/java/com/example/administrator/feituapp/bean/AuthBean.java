/*
 * Gson target for the login and profile-upload replies. The capitalised Code and Result fields
 * match the reply's JSON keys by name, and ResultBean carries the user's id, token, mobile, skill,
 * self-introduction and photo key. There are only getters, so values come solely from parsing.
 */
package com.example.administrator.feituapp.bean;

/**
 * 登录与上传个人信息的结果,Result为用户信息
 */
public class AuthBean {
    /**
     * Named with a capital letter so Gson maps the "Code" JSON key onto it.
     */
    private String Code;
    private ResultBean Result;

    public String getCode() {
        return Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    /**
     * Read-only holder for the user fields; each one stays null when the JSON key is absent.
     */
    public static class ResultBean {
        private String id;
        private String token;
        private String mobile;
        private String skill;
        private String introduce;
        private String photoKey;

        public String getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public String getMobile() {
            return mobile;
        }

        public String getSkill() {
            return skill;
        }

        public String getIntroduce() {
            return introduce;
        }

        public String getPhotoKey() {
            return photoKey;
        }
    }
}
