/*
 * Gson target for a check's report list, where each objList entry carries seriesId, title and
 * time. ReportListAdapter shows the title and time, and seriesId is kept per entry. Fields have
 * only getters and are filled by Gson by name.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * 检查的报告列表
 */
public class ResportBodyBean {
    /**
     * Capitalised to match the reply's "Code" key for Gson.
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
         * The item type ReportListAdapter binds; time is kept as the server's string, with no date
         * parsing.
         */
        public static class ObjListBean {
            private String seriesId;
            private String title;
            private String time;

            public String getSeriesId() {
                return seriesId;
            }

            public String getTitle() {
                return title;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
