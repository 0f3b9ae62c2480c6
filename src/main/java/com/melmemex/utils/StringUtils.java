package com.melmemex.utils;

public class StringUtils {

    /**
     * "13812345678" gives "138****5678"; null or shorter than 11 characters is returned as is.
     */
    public static String hidePhone(String phone) {
        if (phone == null || phone.length() < 11) return phone;
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
