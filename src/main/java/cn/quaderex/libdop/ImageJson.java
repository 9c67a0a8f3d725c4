/*
 * Bean holding the header values a pixel decoder needs: frame and sample counts, geometry, bit
 * layout, sign, plane order, value range, display window and the rescale line. It has no logic.
 * Every field keeps its Java default (0, 0.0 or false) until its setter runs, so an unset slope
 * reads 0.0, not 1.
 */
package cn.quaderex.libdop;

/**
 * 图片json中解码所需的值
 */
public class ImageJson {

    private int numberOfFrames; // 帧数(0028,0008)
    private int samplesPerPixel; // 每像素样本数(0028,0002)
    private int rows; // 行数(0028,0010)
    private int columns; // 列数(0028,0011)
    /**
     * In DICOM, bitsStored is at most bitsAllocated and highBit is usually bitsStored - 1. For
     * example, 16 allocated, 12 stored and high bit 11 leave 4 unused bits per sample.
     */
    private int bitsStored; // 存储位数(0028,0101)
    private int bitsAllocated; // 分配位数(0028,0100)
    private int highBit; // 最高位(0028,0102)
    /**
     * When true, stored values are two's complement, so with 12 stored bits the all-ones pattern
     * reads as -1 rather than 4095.
     */
    private boolean pixRepr; // 像素表示(0028,0103)，true为有符号
    /**
     * This only matters when samplesPerPixel is above 1: false means samples interleave per pixel
     * (RGBRGB...), and true means one full plane per sample (RR...GG...BB...).
     */
    private boolean planConf; // 平面配置(0028,0006)，true为按平面存放
    private int smallestImgPixValue; // 最小像素值(0028,0106)
    private int largestImgPixValue; // 最大像素值(0028,0107)
    /**
     * The DICOM window maps level ± window/2 onto the display range. For example, level 40 and
     * window 400 show stored values -160 to 240 and clip anything outside.
     */
    private double level; // 窗位(0028,1050)
    private double window; // 窗宽(0028,1051)
    /**
     * The output value is stored × slope + intercept, e.g. 1000 × 1 + (-1024) = -24.
     */
    private double intercept; // 截距(0028,1052)
    private double slope; // 斜率(0028,1053)
    private boolean rescale; // 是否存在截距
    private int photmetrIntepr; // 光度解释，Photmetr的value

    public int getNumberOfFrames() {
        return numberOfFrames;
    }

    public void setNumberOfFrames(int numberOfFrames) {
        this.numberOfFrames = numberOfFrames;
    }

    public int getSamplesPerPixel() {
        return samplesPerPixel;
    }

    public void setSamplesPerPixel(int samplesPerPixel) {
        this.samplesPerPixel = samplesPerPixel;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getBitsStored() {
        return bitsStored;
    }

    public void setBitsStored(int bitsStored) {
        this.bitsStored = bitsStored;
    }

    public int getBitsAllocated() {
        return bitsAllocated;
    }

    public void setBitsAllocated(int bitsAllocated) {
        this.bitsAllocated = bitsAllocated;
    }

    public int getHighBit() {
        return highBit;
    }

    public void setHighBit(int highBit) {
        this.highBit = highBit;
    }

    public boolean isPixRepr() {
        return pixRepr;
    }

    public void setPixRepr(boolean pixRepr) {
        this.pixRepr = pixRepr;
    }

    public boolean isPlanConf() {
        return planConf;
    }

    public void setPlanConf(boolean planConf) {
        this.planConf = planConf;
    }

    public int getSmallestImgPixValue() {
        return smallestImgPixValue;
    }

    public void setSmallestImgPixValue(int smallestImgPixValue) {
        this.smallestImgPixValue = smallestImgPixValue;
    }

    public int getLargestImgPixValue() {
        return largestImgPixValue;
    }

    public void setLargestImgPixValue(int largestImgPixValue) {
        this.largestImgPixValue = largestImgPixValue;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getWindow() {
        return window;
    }

    public void setWindow(double window) {
        this.window = window;
    }

    public double getIntercept() {
        return intercept;
    }

    public void setIntercept(double intercept) {
        this.intercept = intercept;
    }

    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }

    public boolean isRescale() {
        return rescale;
    }

    public void setRescale(boolean rescale) {
        this.rescale = rescale;
    }

    public int getPhotmetrIntepr() {
        return photmetrIntepr;
    }

    public void setPhotmetrIntepr(int photmetrIntepr) {
        this.photmetrIntepr = photmetrIntepr;
    }
}
