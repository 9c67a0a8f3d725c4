/*
 * Decoder contract: MultiFramePlayActivity passes raw frame bytes to setRawIn, then header JSON to
 * init, and draws the returned ints at getWidth by getHeight.
 */
package cn.quaderex.libdop;

import java.io.InputStream;

/**
 * DICOM图片解码接口
 */
public interface DicomOperator {

    int getWidth();

    int getHeight();

    int getSmallestImgPixValue();

    int getLargestImgPixValue();

    double getLevel();

    double getWindow();

    void setRawIn(byte[] rawIn);

    int[] init(InputStream json);

    int[] rescale(int level, int window);

    int getPixelValue(int x, int y);
}
