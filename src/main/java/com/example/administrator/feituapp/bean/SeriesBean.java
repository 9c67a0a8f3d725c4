/*
 * Gson target for one series' report, whose Result holds title, findings, conclusion, doctor and
 * time as strings. All fields are read-only and are null for any key missing from the reply.
 */
package com.example.administrator.feituapp.bean;

/**
 * 序列的报告内容
 */
public class SeriesBean {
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

    /**
     * A single object, not a list, so one reply carries exactly one report.
     */
    public static class ResultBean {
        private String title;
        private String findings;
        private String conclusion;
        private String doctor;
        private String time;

        public String getTitle() {
            return title;
        }

        public String getFindings() {
            return findings;
        }

        public String getConclusion() {
            return conclusion;
        }

        public String getDoctor() {
            return doctor;
        }

        public String getTime() {
            return time;
        }
    }
}
