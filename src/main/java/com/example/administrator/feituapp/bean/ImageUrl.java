/*
 * Gson target for download-address replies, where each objList entry carries cloudReport, raw and
 * json strings. The capitalised Code and Result fields match the reply's JSON keys, and the
 * getters are the only access.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * 图像(或智能胶片)的下载地址
 */
public class ImageUrl {
    private String Code;
    private ResultBean Result;

    public String getCode() {
        return Code;
    }

    public ResultBean getResult() {
        return Result;
    }

    /**
     * objList is null when the reply omits it, so callers must check before iterating.
     */
    public static class ResultBean {
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        public static class ObjListBean {
            private String cloudReport;
            private String raw;
            private String json;

            public String getCloudReport() {
                return cloudReport;
            }

            public String getRaw() {
                return raw;
            }

            public String getJson() {
                return json;
            }
        }
    }
}
