/*
 * Checks, under Robolectric, how DefaultDicomOperator turns raw pixel bytes plus a JSON list of
 * DICOM tags into display pixels, and how MyBitmap wraps them. The decode helper builds a one-row
 * tag document, passes the bytes to setRawIn before init, and makes a bitmap from the returned
 * array. The tests then compare pixel colours, and where relevant check getPixelValue and rescale
 * on the same operator.
 */
package cn.quaderex.libdop;

import android.graphics.Bitmap;

import com.example.administrator.feituapp.utils.MyBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;

/** The native windowing rules, through DefaultDicomOperator and MyBitmap as the viewer uses them. */
@RunWith(RobolectricTestRunner.class)
public class DefaultDicomOperatorTest {

    /**
     * One operator per test instance. getPixelValue and rescale act on whatever the last decode
     * call loaded.
     */
    private final DefaultDicomOperator dop = new DefaultDicomOperator();

    /** tag, text, tag, text, ... with rows 1 and the given columns */
    private Bitmap decode(byte[] raw, int cols, String... tags) {
        // Rows (00280010) is fixed at 1 and Columns (00280011) is cols, so every bitmap here is
        // cols pixels wide and 1 high.
        StringBuilder sb = new StringBuilder("{\"list\":[{\"data-set\":{\"element\":[")
                .append("{\"@tag\":\"00280010\",\"#text\":\"1\"},{\"@tag\":\"00280011\",\"#text\":\"")
                .append(cols).append("\"}");
        // Tags come in tag/text pairs, so an odd count throws on tags[i + 1].
        for (int i = 0; i < tags.length; i += 2) {
            sb.append(",{\"@tag\":\"").append(tags[i]).append("\",\"#text\":\"").append(tags[i + 1]).append("\"}");
        }
        // The raw bytes must be set before init, which reads the tag document and returns the
        // pixel array.
        dop.setRawIn(raw);
        int[] out = dop.init(new ByteArrayInputStream(sb.append("]}}]}").toString().getBytes()));
        return MyBitmap.createMyBitmap(out, cols, 1);
    }

    private static int grey(int g) {
        // Builds an opaque colour with the same value in red, green and blue; for example, 128
        // gives 0xFF808080.
        return 0xFF000000 | g << 16 | g << 8 | g;
    }

    private static void assertGreys(Bitmap bitmap, int... greys) {
        for (int x = 0; x < greys.length; x++) {
            // Colours are compared as hex strings so that a failure shows each channel readably.
            assertEquals("x=" + x, Integer.toHexString(grey(greys[x])), Integer.toHexString(bitmap.getPixel(x, 0)));
        }
    }

    @Test
    public void signedMaskedRescaledValuesAreWindowed() {
        // 12 of 16 bits stored, signed, junk above bit 11: -1000, -68, 100, 131, 132, 2047
        short[] stored = {(short) 0xFC18, (short) 0x0FBC, 100, 131, 132, 2047};
        byte[] raw = new byte[stored.length * 2];
        for (int i = 0; i < stored.length; i++) {
            // Each value is written little-endian, low byte first: 0xFC18 becomes 0x18 then 0xFC.
            raw[2 * i] = (byte) stored[i];
            raw[2 * i + 1] = (byte) (stored[i] >> 8);
        }
        // rescaled by 2x-24: -2024, -160, 176, 238, 240, 4070; window 40 +- 200 = -160..240
        Bitmap bitmap = decode(raw, 6, "00280004", "MONOCHROME2", "00280100", "16", "00280101", "12",
                "00280102", "11", "00280103", "1", "00281050", "40", "00281051", "400",
                "00281052", "-24", "00281053", "2");
        // Values map linearly from -160..240 to 0..255. For example, 176 gives 336/400*255 ≈ 214
        // and 238 gives 398/400*255 ≈ 253.7, expected as 254. Anything at or below -160 is 0, and
        // anything at or above 240 is 255.
        assertGreys(bitmap, 0, 0, 214, 254, 255, 255);
        // getPixelValue returns the rescaled value, not the stored one.
        assertEquals(-2024, dop.getPixelValue(0, 0));
        assertEquals(4070, dop.getPixelValue(5, 0));
        // x = 6 lies just past the six-pixel row, and the expected value is 0.
        assertEquals(0, dop.getPixelValue(6, 0));

        // a new window; then an unset one (0) takes the full range -2024..4070
        assertGreys(MyBitmap.createMyBitmap(dop.rescale(238, 4), 6, 1), 0, 0, 0, 128, 255, 255);
        // The span is 6094. For example, -160 gives 1864/6094*255 ≈ 78, 176 gives 2200/6094*255 ≈
        // 92, and 238 gives 2262/6094*255 ≈ 95.
        assertGreys(MyBitmap.createMyBitmap(dop.rescale(0, 0), 6, 1), 0, 78, 92, 95, 95, 255);
    }

    @Test
    public void monochrome1WithoutWindowIsInvertedFullRange() {
        // There are three columns, so only 10, 60 and 110 are pixels. With no window tags their
        // full range 10..110 is used and inverted: 10 gives 255, 110 gives 0, and 60, half way,
        // gives 127.
        Bitmap bitmap = decode(new byte[]{10, 60, 110, (byte) 200}, 3, "00280004", "MONOCHROME1",
                "00280100", "8", "00280101", "8", "00280102", "7");
        assertGreys(bitmap, 255, 127, 0);
        assertEquals(110, dop.getPixelValue(2, 0));
    }

    @Test
    public void rgbPassesThroughInterleavedAndPlanar() {
        // Samples per pixel (00280002) is 3. Planar configuration (00280006) 0 means R, G and B
        // alternate per pixel; the test later sets it to 1, where all reds come first, then all
        // greens, then all blues.
        String[] tags = {"00280004", "RGB", "00280002", "3", "00280100", "8", "00280101", "8",
                "00281050", "0", "00281051", "1", "00280006", "0"};
        Bitmap interleaved = decode(new byte[]{(byte) 255, 0, 0, 0, (byte) 128, (byte) 255}, 2, tags);
        tags[tags.length - 1] = "1";
        // The planar order is reds 255 and 0, greens 0 and 128, then blues 0 and 255, which is the
        // same two pixels as the interleaved bytes.
        Bitmap planar = decode(new byte[]{(byte) 255, 0, 0, (byte) 128, 0, (byte) 255}, 2, tags);
        for (Bitmap b : new Bitmap[]{interleaved, planar}) {
            assertEquals(0xFFFF0000, b.getPixel(0, 0));
            assertEquals(0xFF0080FF, b.getPixel(1, 0));
        }
        // RGB888 bytes, the other overload, give opaque pixels.
        assertEquals(0xFF808080, MyBitmap.createMyBitmap(new byte[]{(byte) 128, (byte) 128, (byte) 128}, 1, 1).getPixel(0, 0));
    }
}
