/*
 * Checks that a non-null string is exactly 11 digits, a 1 followed by 3-9.
 */
package com.example.administrator.feituapp.utils;

public class JuDgeNumberUtils {
    //11位大陆手机号
    public static boolean isPhone(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}
