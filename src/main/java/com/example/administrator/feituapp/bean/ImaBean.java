/*
 * Gson target for a series' image list, where Result.objList holds one entry per image with its
 * id, rawKey and frame as strings. There are only getters, so values come solely from the parsed
 * reply.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * 序列的图像列表
 */
public class ImaBean {
    /**
     * Capitalised so Gson maps the "Code" JSON key onto it.
     */
    private String Code;
    private ResultBean Result;

    public String getCode() {
        return Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    public static class ResultBean {
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * Each field is null when its JSON key is missing from the reply.
         */
        public static class ObjListBean {
            private String imageId;
            private String rawKey;
            private String frame;

            public String getImageId() {
                return imageId;
            }

            public String getRawKey() {
                return rawKey;
            }

            public String getFrame() {
                return frame;
            }
        }
    }
}
