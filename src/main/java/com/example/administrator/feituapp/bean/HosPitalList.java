/*
 * Gson target for the check-list replies used by ShowActivity. Result.objList holds the entries
 * that HosPitalAdapter shows. Each entry is Serializable, so ShowActivity can pass a whole entry
 * to the detail screen as an intent extra. The fields have only getters and are filled by Gson
 * from matching JSON keys.
 */
package com.example.administrator.feituapp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 患者(检查)列表
 */
public class HosPitalList {
    /**
     * The capitalised name matches the reply's "Code" key; Gson maps JSON keys to field names by
     * default.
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
        /**
         * Stays null when the reply has no objList, which is why ShowActivity.setList checks for
         * null before copying.
         */
        private List<ObjListBean> objList;

        public List<ObjListBean> getObjList() {
            return objList;
        }

        /**
         * Implements Serializable so Intent.putExtra can carry an entry; every field type here is
         * a String or an int, so the whole object serialises.
         */
        public static class ObjListBean implements Serializable {
            private String id;
            private String studyId;
            private String hstduyId;
            private String patId;
            private String hospitalId;
            private String hospitalName;
            private String name;
            private String gender;
            private String age;
            private String type;
            private String patientNo;
            private String checkNo;
            private String chkTime;
            private String patSource;
            private String connectType;
            /**
             * An int, so it defaults to 0 when the key is missing; ShowActivity passes it on as
             * the "fouce" extra.
             */
            private int fouce;
            private int start;
            private int size;

            public String getId() {
                return id;
            }

            public String getStudyId() {
                return studyId;
            }

            public String getHstduyId() {
                return hstduyId;
            }

            public String getPatId() {
                return patId;
            }

            public String getHospitalId() {
                return hospitalId;
            }

            public String getHospitalName() {
                return hospitalName;
            }

            public String getName() {
                return name;
            }

            public String getGender() {
                return gender;
            }

            public String getAge() {
                return age;
            }

            public String getType() {
                return type;
            }

            public String getPatientNo() {
                return patientNo;
            }

            public String getCheckNo() {
                return checkNo;
            }

            public String getChkTime() {
                return chkTime;
            }

            public String getPatSource() {
                return patSource;
            }

            public String getConnectType() {
                return connectType;
            }

            public int getFouce() {
                return fouce;
            }

            public int getStart() {
                return start;
            }

            public int getSize() {
                return size;
            }
        }
    }
}
