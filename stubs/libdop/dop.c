/*
 * Stand-in for the native libdop that cn.quaderex.libdop.DefaultDicomOperator loads
 * (System.loadLibrary("dop")); the original library is not available. Written from its Java
 * caller; build/android.sh compiles it with gcc into target/native/libdop.so.
 *
 * One image at a time (the Java side is one shared operator), kept in static variables:
 *  JNIDCMRGBInit     keeps the first frame's values and writes one ARGB int a pixel into rgb_out.
 *  JNIDCMRGBRescale  writes the kept image again with a new level/window.
 *  JNIDCMPixelValue  sets the caller's int field pixelValue to the value at x,y.
 *
 * Stored value: 8 or 16 bits allocated (16 little-endian), shifted down to bits stored when
 * high bit says so, masked to bits stored, sign-extended from bits stored when pixel
 * representation is signed, then value * slope + intercept when bRescale.
 * Grey: lo = level - window/2, hi = level + window/2; value <= lo -> 0, value >= hi -> 255,
 * between: (value - lo) * 255 / (hi - lo) rounded to nearest. A window of 0 or 65535 (unset)
 * takes lo..hi from the smallest..largest value of the image; a window below 1 otherwise counts
 * as 1. MONOCHROME1 gives 255 - grey. RGB (3 samples of 8 bits, interleaved when planes_config
 * is false, planar when true) is passed through unwindowed; its pixel value is the samples' mean.
 * Out ints: 0xFF000000 | R << 16 | G << 8 | B (android.graphics.Color order), the colour ints
 * that MyBitmap hands to Bitmap.setPixels.
 * Returns 0, or -1 when the input does not fit (nothing is kept then).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define PHOTMETR_MONOCHROME1 1 /* Photmetr.getValue() */

static int g_cols, g_rows, g_photo, g_color;
static double *g_values;      /* one (rescaled) value a pixel */
static jint *g_rgb;           /* packed colour a pixel, RGB only */
static double g_min, g_max;

static jint pack(int r, int g, int b) {
    return (jint) (0xFF000000u | ((uint32_t) r << 16) | ((uint32_t) g << 8) | (uint32_t) b);
}

static int grey(double v, double lo, double hi) {
    int g;
    if (v <= lo) {
        g = 0;
    } else if (v >= hi) {
        g = 255;
    } else {
        g = (int) ((v - lo) * 255.0 / (hi - lo) + 0.5);
    }
    return g_photo == PHOTMETR_MONOCHROME1 ? 255 - g : g;
}

static int render(JNIEnv *env, double level, double window, jintArray out) {
    size_t n = (size_t) g_cols * g_rows, i;
    double lo, hi;
    jint *dst;
    if (g_values == NULL || out == NULL || (size_t) (*env)->GetArrayLength(env, out) < n) {
        return -1;
    }
    dst = (*env)->GetIntArrayElements(env, out, NULL);
    if (dst == NULL) {
        return -1;
    }
    if (window == 0 || window == 65535) {
        lo = g_min;
        hi = g_max;
    } else {
        if (window < 1) {
            window = 1;
        }
        lo = level - window / 2;
        hi = level + window / 2;
    }
    for (i = 0; i < n; i++) {
        if (g_color) {
            dst[i] = g_rgb[i];
        } else {
            int g = grey(g_values[i], lo, hi);
            dst[i] = pack(g, g, g);
        }
    }
    (*env)->ReleaseIntArrayElements(env, out, dst, 0);
    return 0;
}

static void release_image(void) {
    free(g_values);
    free(g_rgb);
    g_values = NULL;
    g_rgb = NULL;
}

JNIEXPORT jint JNICALL Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMRGBInit(
        JNIEnv *env, jobject thiz, jint cols, jint rows, jint photometrintepr,
        jdouble slope, jdouble intercept, jboolean bRescale, jdouble level, jdouble fence,
        jint bitsStored, jint highBit, jint bitsallocated, jint frames, jint samples_per_pixel,
        jboolean pixelRepresentation, jboolean planes_config, jbyteArray raw_in, jintArray rgb_out) {
    size_t n, i, bytes;
    int samples = samples_per_pixel < 1 ? 1 : samples_per_pixel;
    int color = samples == 3;
    int shift = 0;
    uint32_t mask;
    jbyte *raw;
    (void) thiz;
    (void) frames; /* only the first frame is decoded */

    release_image();
    if (cols <= 0 || rows <= 0 || raw_in == NULL || (bitsallocated != 8 && bitsallocated != 16)
            || (samples != 1 && !color) || (color && bitsallocated != 8)) {
        return -1;
    }
    n = (size_t) cols * rows;
    bytes = n * samples * (bitsallocated / 8);
    if ((size_t) (*env)->GetArrayLength(env, raw_in) < bytes) {
        return -1;
    }
    if (bitsStored <= 0 || bitsStored > bitsallocated) {
        bitsStored = bitsallocated;
    }
    if (highBit >= bitsStored - 1 && highBit < bitsallocated) {
        shift = highBit + 1 - bitsStored;
    }
    mask = (1u << bitsStored) - 1;

    g_values = malloc(n * sizeof(double));
    g_rgb = color ? malloc(n * sizeof(jint)) : NULL;
    raw = (*env)->GetByteArrayElements(env, raw_in, NULL);
    if (g_values == NULL || (color && g_rgb == NULL) || raw == NULL) {
        if (raw != NULL) {
            (*env)->ReleaseByteArrayElements(env, raw_in, raw, JNI_ABORT);
        }
        release_image();
        return -1;
    }
    g_cols = cols;
    g_rows = rows;
    g_photo = photometrintepr;
    g_color = color;
    for (i = 0; i < n; i++) {
        const uint8_t *p = (const uint8_t *) raw;
        double v;
        if (color) {
            int r, g, b;
            if (planes_config) {
                r = p[i];
                g = p[n + i];
                b = p[2 * n + i];
            } else {
                r = p[3 * i];
                g = p[3 * i + 1];
                b = p[3 * i + 2];
            }
            g_rgb[i] = pack(r, g, b);
            v = (r + g + b) / 3.0;
        } else {
            uint32_t s = bitsallocated == 8 ? p[i] : (uint32_t) (p[2 * i] | (p[2 * i + 1] << 8));
            int32_t sv;
            s = (s >> shift) & mask;
            sv = (int32_t) s;
            if (pixelRepresentation && (s & (1u << (bitsStored - 1)))) {
                sv = (int32_t) s - (int32_t) (1u << bitsStored);
            }
            v = sv;
            if (bRescale) {
                v = v * slope + intercept;
            }
        }
        g_values[i] = v;
        if (i == 0 || v < g_min) {
            g_min = v;
        }
        if (i == 0 || v > g_max) {
            g_max = v;
        }
    }
    (*env)->ReleaseByteArrayElements(env, raw_in, raw, JNI_ABORT);
    if (render(env, level, fence, rgb_out) != 0) {
        release_image();
        return -1;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMRGBRescale(
        JNIEnv *env, jobject thiz, jint level, jint window, jintArray rgb_out) {
    (void) thiz;
    return render(env, level, window, rgb_out);
}

JNIEXPORT jint JNICALL Java_cn_quaderex_libdop_DefaultDicomOperator_JNIDCMPixelValue(
        JNIEnv *env, jobject thiz, jint x, jint y, jint pixelValue) {
    jfieldID field;
    double v;
    (void) pixelValue; /* the answer goes to the field, an int argument cannot carry it back */
    if (g_values == NULL || x < 0 || y < 0 || x >= g_cols || y >= g_rows) {
        return -1;
    }
    field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "pixelValue", "I");
    if (field == NULL) {
        return -1;
    }
    v = g_values[(size_t) y * g_cols + x];
    (*env)->SetIntField(env, thiz, field, (jint) (v < 0 ? -(long) (-v + 0.5) : (long) (v + 0.5)));
    return 0;
}
