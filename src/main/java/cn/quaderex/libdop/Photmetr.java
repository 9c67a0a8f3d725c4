/*
 * Each constant pairs the photometric interpretation text from the image header with an integer
 * code, running from 0 for NONE up to 10 for YBR_PARTIAL_422.
 */
package cn.quaderex.libdop;

/**
 * 光度解释(0028,0004)，value传给native
 */
public enum Photmetr {
    DCMRGB_PHOTMETR_INTEPR_NONE("NONE", 0),
    DCMRGB_PHOTMETR_INTEPR_MONOCHROME1("MONOCHROME1", 1),
    DCMRGB_PHOTMETR_INTEPR_MONOCHROME2("MONOCHROME2", 2),
    DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR("PALETTE COLOR", 3),
    DCMRGB_PHOTMETR_INTEPR_RGB("RGB", 4),
    DCMRGB_PHOTMETR_INTEPR_HSV("HSV", 5),
    DCMRGB_PHOTMETR_INTEPR_ARGB("ARGB", 6),
    DCMRGB_PHOTMETR_INTEPR_CMYK("CMYK", 7),
    DCMRGB_PHOTMETR_INTEPR_YBR_FULL("YBR_FULL", 8),
    DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422("YBR_FULL_422", 9),
    DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422("YBR_PARTIAL_422", 10);

    /**
     * This is the spelling as written in the header; for PALETTE COLOR it has a space where the
     * constant name has none.
     */
    private final String text;
    private final int value;

    Photmetr(String text, int value) {
        this.text = text;
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
