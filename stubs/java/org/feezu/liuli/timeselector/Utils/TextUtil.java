package org.feezu.liuli.timeselector.Utils;

/**
 * Stand-in for the time-selector library's TextUtil (no registry serves that library):
 * only the member the app calls.
 */
public class TextUtil {

    /** True when the text is null or has no characters. */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
