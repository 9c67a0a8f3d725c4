/*
 * Helpers for the app's storage: recursive size and deletion over the internal and external cache
 * directories, deletion inside the WebView data folder, and free space on the data partition.
 * getFolderSize and deleteDir both walk the tree depth-first and treat a null or missing directory
 * as empty, so an absent external cache adds 0 and is skipped.
 */
package com.example.administrator.feituapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存的大小与清除、WebView缓存的删除、手机剩余存储空间
 */
public class CleanMessageUtil {

    //应用缓存(内部与外部缓存目录)的总大小,如 "0K"、"12.0KB"、"1.5MB"
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    //清空应用缓存目录
    public static void clearAllCache(Context context) {
        // false keeps the cache directories themselves and removes only their contents.
        deleteDir(context.getCacheDir(), false);
        deleteDir(context.getExternalCacheDir(), false);
    }

    //删除WebView的缓存目录(app_webview)中的 name,传入 "" 时删除整个目录
    public static void deleteDir1(String name) {
        File dataDir = new File(MyApplication.getInstance().getApplicationInfo().dataDir);
        deleteDir(new File(new File(dataDir, "app_webview"), name), true);
    }

    //数据分区的可用空间,单位MB
    public static long getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Long arithmetic: available blocks times block size, then divided by 1024 twice.
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / 1024 / 1024;
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            // listFiles gives null for a plain file, so that is where a file's length is counted.
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getFolderSize(child);
        }
        return size;
    }

    //删除目录下的所有文件,self为true时连目录本身一起删除
    private static void deleteDir(File dir, boolean self) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                // Children are always deleted along with themselves, because a directory has to be
                // emptied before its own delete can succeed.
                deleteDir(child, true);
            }
        }
        if (self) {
            dir.delete();
        }
    }

    private static String getFormatSize(long size) {
        if (size == 0) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        // Example: 1,572,864 bytes is 1536 KB, and one loop step turns that into 1.5, giving
        // "1.5MB"; TB is the largest unit.
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).toPlainString() + units[unit];
    }
}
