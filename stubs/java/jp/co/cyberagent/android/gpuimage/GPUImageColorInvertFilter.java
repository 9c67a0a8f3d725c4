/*
 * Stand-in for GPUImage's colour-invert filter (its GL shader gives 1 - rgb, alpha kept): the
 * same rule on one ARGB pixel, for the CPU GPUImage stand-in beside it.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter {

    int filter(int argb) {
        return (argb & 0xFF000000) | (~argb & 0x00FFFFFF);
    }
}
