/*
 * Reads a whole local file into a byte array, and returns null when the path is null, is not a
 * regular file, or the read fails.
 */
package com.example.administrator.feituapp.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 本地文件读写
 */
public class RWutils {

    /**
     * 读取文件的全部字节,读取失败返回null
     */
    public static byte[] loadFileFromSDCard(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The length is cast to int, so the file has to fit in one array.
            byte[] bytes = new byte[(int) file.length()];
            // readFully blocks until the array is full, or throws if the file ends first.
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            LogeUtils.e("loadFileFromSDCard: " + e);
            return null;
        }
    }
}
