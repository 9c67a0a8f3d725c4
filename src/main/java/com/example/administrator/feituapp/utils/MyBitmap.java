/*
 * Builds ARGB_8888 bitmaps from raw pixel data. One overload expands packed 3-byte pixels to 4
 * bytes with an opaque fourth byte and copies them in; the other writes int colors directly.
 * convertByteToColor packs byte triples into opaque int colors suited to the int overload, using
 * convertByteToInt to read each byte as 0 to 255.
 */
package com.example.administrator.feituapp.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * 创建Bitmap类
 */

public class MyBitmap {
    /**
     *
     * 根据RGB888创建Bitmap
     */
    public static Bitmap createMyBitmap(byte[] data, int width, int height) {
        long first=System.currentTimeMillis();
        // data must hold at least width*height*3 bytes, or the loop throws
        // ArrayIndexOutOfBoundsException; for example, a 2x2 image needs 12 bytes in and makes 16
        // out.
        byte[] colors = new byte[width * height * 4];
        for (int nLoopY = 0; nLoopY < height; nLoopY++) {
            for (int nLoopX = 0; nLoopX < width; nLoopX++) {
                int nPosd = (nLoopY * width + nLoopX) * 3;
                int nPosc = (nLoopY * width + nLoopX) * 4;
                colors[nPosc] = data[nPosd];
                colors[nPosc + 1] = data[nPosd + 1];
                colors[nPosc + 2] = data[nPosd+2];
                // The fourth byte of each pixel is 0xff, so every pixel is fully opaque.
                colors[nPosc + 3] = (byte) 0xff;
            }
        }

        long last=System.currentTimeMillis();
        // 根据Bitmap模式创建一个图片对象
        Bitmap stitchBmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        stitchBmp.copyPixelsFromBuffer(ByteBuffer.wrap(colors));
        Log.e("second", "createMyBitmap: "+(last-first)+"ms");
        return stitchBmp;
    }

    /**
     * 根据ARGB8888创建Bitmap
     */
    public static Bitmap createMyBitmap(int[] data, int width, int height) {
        Bitmap bitmap = null;
        // A null array gives a null bitmap; otherwise data must hold width*height colors, row by
        // row.
        if (data == null) {
            return bitmap;
        } else {
            // 根据Bitmap模式创建一个图片对象
            bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            // 将像素点复制(按颜色值写入,与位图的内存字节序无关)
            bitmap.setPixels(data, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }

    /**
     * 将byte先转换为无符号byte show match
     * show match: 00000000 ~ 11111111 0 ~ 255
     * order     : 11111111 ~ 00000000 127 ~ -128 ~ 0 ~ 127
     *
     */
    public static int convertByteToInt(byte data) {
        // Example: byte -128 (0x80) shifts to -8, which masked gives 8; the low bits are 0; 8*16+0
        // = 128. Byte -1 gives 15*16+15 = 255.
        int heightBit = (data >> 4) & 0x0F;//右移4位后和0x0f相与，取出高四位
        int lowBit = 0x0F & data;//和0x0f相与，取出低四位
        return heightBit * 16 + lowBit;//高四位乘以16再加低四位，得到0~255
    }

    /**
     * 拼接颜色值
     */
    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }
        int arg = 0;
        // Example: 7 bytes give 3 colors; bytes 0-5 fill the first two, the third is opaque black,
        // and byte 6 is not used.
        if (size % 3 != 0) {//RGB三色值，如果出现不足，则多出的点设为黑色
            arg = 1;
        }
        int[] color = new int[size / 3 + arg];
        int red, green, blue;
        if (arg == 0) { //0xff000000 使透明度为255，不透明
            for (int i = 0; i < color.length; ++i) {
                red = convertByteToInt(data[i * 3]) << 16;// 左移16位
                green = convertByteToInt(data[i * 3 + 1]) << 8;// 左移8位
                blue = convertByteToInt(data[i * 3 + 2]);
                color[i] = (red | green | blue | 0xff000000);
            }
        } else {
            for (int i = 0; i < color.length - 1; ++i) {
                red = convertByteToInt(data[i * 3]) << 16;
                green = convertByteToInt(data[i * 3 + 1]) << 8;
                blue = convertByteToInt(data[i * 3 + 2]);
                color[i] = (red | green | blue | 0xff000000);
            }
            color[color.length - 1] = 0xff000000;
        }

        return color;
    }
}
