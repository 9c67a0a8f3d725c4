/*
 * Gson target for the smart-film list, with public fields instead of getters, so callers read
 * Code, Result and objList directly.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * 智能胶片列表
 */
public class SmartfilmBean {
    /**
     * Public and capitalised, so Gson fills it from the "Code" key and callers read it without a
     * getter.
     */
    public String Code;
    public ResultBean Result;

    public static class ResultBean {
        public List<ObjListBean> objList;

        public static class ObjListBean {
            private String imageId;

            public String getImageId() {
                return imageId;
            }
        }
    }
}
