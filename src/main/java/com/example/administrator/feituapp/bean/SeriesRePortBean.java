/*
 * Gson target for a check's series list, the data behind SeriesAdapter. Each objList entry carries
 * seriesId, iconKey, description and imageCount as strings. SeriesAdapter uses iconKey as the icon
 * view's tag and appends "张" to imageCount.
 */
package com.example.administrator.feituapp.bean;

import java.util.List;

/**
 * 检查的序列列表
 */
public class SeriesRePortBean {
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

        public static class ObjListBean {
            private String seriesId;
            /**
             * Used as the ImageView tag in SeriesAdapter; a null value makes every bind reset the
             * icon to the placeholder.
             */
            private String iconKey;
            private String description;
            /**
             * A String, so SeriesAdapter shows it as text and does no arithmetic on it.
             */
            private String imageCount;

            public String getSeriesId() {
                return seriesId;
            }

            public String getIconKey() {
                return iconKey;
            }

            public String getDescription() {
                return description;
            }

            public String getImageCount() {
                return imageCount;
            }
        }
    }
}
