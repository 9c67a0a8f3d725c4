/*
 * Turns a DICOM image's JSON metadata plus its raw pixel bytes into an int pixel array, using the
 * native library "dop" that is loaded once when the class is initialised. Callers must call
 * setRawIn before init. init parses the JSON into an ImageJson, checks the frame size against the
 * bytes, stores size, level, window and pixel range, allocates rawOut and has JNIDCMRGBInit fill
 * it. rescale passes new level and window values with that same rawOut array to native code and
 * returns the same array instance that init returned.
 */
package cn.quaderex.libdop;

import android.content.ContentValues;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DefaultDicomOperator implements DicomOperator {

    /**
     * Set only by a successful init, from the columns and rows values; both stay 0 until then.
     */
    private int width;  // 图片宽度
    private int height; // 图片高度
    public int pixelValue;
    /**
     * level and window keep the values parsed at init; rescale does not update them.
     */
    public double level;
    public double window;
    public int smallestImgPixValue;
    public int largestImgPixValue;

    static {
        // If the library cannot be found, the class fails to initialise with UnsatisfiedLinkError
        // the first time it is used.
        System.loadLibrary("dop");
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getSmallestImgPixValue() {
        return smallestImgPixValue;
    }

    @Override
    public int getLargestImgPixValue() {
        return largestImgPixValue;
    }

    @Override
    public double getLevel() {
        return level;
    }

    @Override
    public double getWindow() {
        return window;
    }

    /**
     * Raw pixel bytes from setRawIn; if it is still null when init runs, hasValidFrame rejects the
     * frame.
     */
    private byte[] rawIn;
    /**
     * Null until init succeeds; after that it holds width*height ints, one per pixel.
     */
    private int[] rawOut;

    @Override
    public void setRawIn(byte[] rawIn) {
        this.rawIn = rawIn;
    }

    @Override
    public int[] init(InputStream json) {
        ImageJson imageJson = formatJson(json);
        // On rejection an empty array is returned, and any values from an earlier successful init
        // stay in the fields.
        if (imageJson == null || !hasValidFrame(imageJson, rawIn)) {
            return new int[0];
        }
        //获取图片宽高
        this.width = imageJson.getColumns();
        this.height = imageJson.getRows();

        //获取初始化level、window、SmallestImgPixValue、LargestImgPixValue
        this.level = imageJson.getLevel();
        this.window = imageJson.getWindow();
        this.smallestImgPixValue = imageJson.getSmallestImgPixValue();
        this.largestImgPixValue = imageJson.getLargestImgPixValue();
        // 图片的像素点数组
        this.rawOut = new int[this.width * this.height];

        // The window value goes into the native parameter named fence; the argument order must
        // match the native signature.
        JNIDCMRGBInit(imageJson.getColumns(), imageJson.getRows(),
                imageJson.getPhotmetrIntepr(), imageJson.getSlope(),
                imageJson.getIntercept(), imageJson.isRescale(),
                imageJson.getLevel(), imageJson.getWindow(),
                imageJson.getBitsStored(), imageJson.getHighBit(),
                imageJson.getBitsAllocated(), imageJson.getNumberOfFrames(),
                imageJson.getSamplesPerPixel(), imageJson.isPixRepr(),
                imageJson.isPlanConf(), rawIn, rawOut);
        return this.rawOut;
    }

    /**
     * 校验图片宽高及像素数据长度
     */
    private static boolean hasValidFrame(ImageJson imageJson, byte[] rawIn) {
        // Accepts the frame only when the byte array holds enough bits for every sample; for
        // example, 512x512 with 1 sample and 16 bits allocated needs 262144 samples, which 524288
        // bytes (4194304 bits / 16) exactly cover.
        int cols = imageJson.getColumns();
        int rows = imageJson.getRows();
        if (cols <= 0 || rows <= 0 || rawIn == null) {
            return false;
        }
        // The product is computed in long, so 70000x70000 gives 4.9e9 and is rejected here instead
        // of wrapping to a negative int.
        long pixels = (long) cols * rows;
        if (pixels > Integer.MAX_VALUE) {
            return false;
        }
        // A samples-per-pixel or bits-allocated value of 0 or less counts as 1, which also
        // prevents division by zero below.
        long samples = pixels * Math.max(1, imageJson.getSamplesPerPixel());
        long availableBits = (long) rawIn.length * 8L;
        // Integer division rounds down, so leftover bits that cannot form a whole sample are not
        // counted.
        return samples <= availableBits / Math.max(1, imageJson.getBitsAllocated());
    }

    @Override
    public int[] rescale(int level, int window) {

        // Only the native state and rawOut change here; the level and window fields keep their
        // init values.
        JNIDCMRGBRescale(level, window, rawOut);
        return this.rawOut;
    }


    @Override
    public int getPixelValue(int x, int y) {
        pixelValue=0;
        JNIDCMPixelValue(x,y,pixelValue);
        return pixelValue;
    }

    /**
     * 格式化json
     */
    private ImageJson formatJson(InputStream in) {

        // Stays null if reading throws IOException, and init treats null as an invalid image.
        ImageJson imageJson = null;

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        try {
            int len;
            // Reads 4096-byte chunks until read returns -1; the stream is not closed here, so the
            // caller still owns it.
            byte[] b = new byte[4096];
            while ((len = in.read(b)) != -1) {
                sb.write(b, 0, len);
            }
            // Decoded once, so a character split between two reads stays whole.
            String jsonStr = sb.toString("UTF-8");
            imageJson = formatJson(jsonStr);
        } catch (IOException e) {
            // Only IOException is caught; JSON syntax errors and NumberFormatException from the
            // String overload propagate out of init.
            Log.e(ContentValues.TAG, "dop formatJson: ", e);
        }
        return imageJson;
    }

    /**
     * 格式化json
     */
    private ImageJson formatJson(String json) {
        // Reads only the first entry of "list", following list[0] > "data-set" > "element"; each
        // node is used without a null check, so a document that lacks one stops with an exception.
        ImageJson imageJson = new ImageJson();
        JSONObject jsonObject = JSON.parseObject(json);
        // 获取list节点
        JSONArray list = jsonObject.getJSONArray("list");
        JSONObject obj = list.getJSONObject(0);
        // 获取data-set节点
        JSONObject dataSet = obj.getJSONObject("data-set");
        //获取element节点
        JSONArray element = dataSet.getJSONArray("element");

        // These flags record whether slope or intercept appeared, so the defaults set after the
        // loop never overwrite parsed values.
        boolean isExistSlope = false;
        boolean isExistIntercept = false;
        for (int i = 0; i < element.size(); i++) {
            JSONObject e = element.getJSONObject(i);
            // Each element is matched on its "@tag" string; unmatched tags are ignored, and a
            // repeated tag overwrites the earlier value.
            if (e.get("@tag").equals("00280008")) {
                imageJson.setNumberOfFrames(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280002")) {
                imageJson.setSamplesPerPixel(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280010")) {
                imageJson.setRows(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280011")) {
                imageJson.setColumns(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280101")) {
                imageJson.setBitsStored(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280100")) {
                imageJson.setBitsAllocated(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280102")) {
                imageJson.setHighBit(e.getIntValue("#text"));
            } else if (e.get("@tag").equals("00280103")) {
                imageJson.setPixRepr(e.getBooleanValue("#text"));
            } else if (e.get("@tag").equals("00280006")) {
                imageJson.setPlanConf(e.getBooleanValue("#text"));
                                                  } else if (e.get("@tag").equals("00280106")) {
                String smallestImgPixValue = e.getString("#text");
                // An absent or empty value becomes 0; non-numeric text throws
                // NumberFormatException.
                if (smallestImgPixValue == null || "".equals(smallestImgPixValue)) {
                    imageJson.setSmallestImgPixValue(0);
                } else {
                    imageJson.setSmallestImgPixValue(Integer.parseInt(smallestImgPixValue));
                }
                                                 } else if (e.get("@tag").equals("00280107")) {
                String LargestImgPixValue = e.getString("#text");
                if (LargestImgPixValue == null || "".equals(LargestImgPixValue)) {
                    imageJson.setLargestImgPixValue(0);
                } else {
                    imageJson.setLargestImgPixValue(Integer.parseInt(LargestImgPixValue));
                }
            }else if (e.get("@tag").equals("00281050")) {
                    String levels = e.getString("#text");
                if (levels == null || "".equals(levels)) {
                        // An absent or empty level becomes 65535; window below follows the same
                        // rule.
                        imageJson.setLevel(65535);
                } else {
                    // A multi-valued entry keeps only its first value: the text 40\400 becomes 40.
                    // A backslash at index 0 is not stripped, so parseDouble then fails.
                    int indexLevel = levels.indexOf("\\");
                    if (indexLevel>0) {
                        levels=levels.substring(0,indexLevel);
                    }
                    imageJson.setLevel(Double.parseDouble(levels));
                }
            } else if (e.get("@tag").equals("00281051")) {
                String windows = e.getString("#text");
                if (windows == null || "".equals(windows)) {
                    imageJson.setWindow(65535);
                } else {
                    int indexWindow = windows.indexOf("\\");
                    if (indexWindow>0) {
                        windows=windows.substring(0,indexWindow);
                    }
                    imageJson.setWindow(Double.parseDouble(windows));
                }
            }  else if (e.get("@tag").equals("00281052")) {
                // Only the intercept tag turns rescale on; a slope by itself leaves the flag
                // unchanged.
                isExistIntercept = true;
                imageJson.setIntercept(e.getDoubleValue("#text"));
                imageJson.setRescale(true);
            } else if (e.get("@tag").equals("00281053")) {
                imageJson.setSlope(e.getDoubleValue("#text"));
                isExistSlope = true;
            } else if (e.get("@tag").equals("00280004")) {
                String photmetrIntepr = e.getString("#text");
                // The text is compared with each Photmetr constant's text in turn; if none
                // matches, the value already held by ImageJson stays.
                if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_NONE.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_NONE.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME1.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME1.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME2.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_MONOCHROME2.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_PALETTECOLOR.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_RGB.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_RGB.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_HSV.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_HSV.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_ARGB.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_ARGB.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_CMYK.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_CMYK.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_FULL_422.getValue());
                } else if (photmetrIntepr.equals(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422.getText())) {
                    imageJson.setPhotmetrIntepr(Photmetr.DCMRGB_PHOTMETR_INTEPR_YBR_PARTIAL_422.getValue());
                }
            }
        }
        // Defaults of slope 1.0 and intercept 0.0 apply only when the tag was absent.
        if (!isExistSlope) {
            imageJson.setSlope(1.0d);
        }
        if (!isExistIntercept) {
            imageJson.setIntercept(0.0d);
        }
        return imageJson;
    }

    private native int GetRGBData(int width, int height, int level, int window,
                                  int smallestImgPixValue, int largestImgPixValue,
                                  int bitAllocated, byte[] rawIn, int[] rawOut);

    /**
     * JNI binds native methods by class, name and parameter types, so renaming or reordering these
     * parameter types breaks the link to the library.
     */
    private native int JNIDCMRGBInit(int cols, int rows, int photometrintepr,
                                     double slope, double Intercept, boolean bRescale, double level,
                                     double fence, int bitsStored, int highBit, int bitsallocated,
                                     int frames, int samples_per_pixel, boolean pixelRepresentation, boolean planes_config,
                                     byte[] raw_in, int[] rgb_out);

    private native int JNIDCMRGBRescale(int level, int window, int[] rgb_out);
    private native int JNIDCMPixelValue(int x, int y,int pixelValue);

}
