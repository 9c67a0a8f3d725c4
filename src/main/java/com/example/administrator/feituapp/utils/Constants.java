/*
 * Holds one path constant: a "dicom" folder under the app's internal files, created when the class
 * loads and given a trailing slash.
 */
package com.example.administrator.feituapp.utils;

import java.io.File;

/**
 * 常量
 */
public class Constants {
    /**
     * 影像的头文件与json的本地缓存目录(以"/"结尾),首次使用时建立
     */
    public static final String SDJSon = makeDir(new File(MyApplication.getInstance().getFilesDir(), "dicom"));

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
