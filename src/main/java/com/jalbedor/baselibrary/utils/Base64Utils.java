package com.jalbedor.baselibrary.utils;

import android.util.Base64;

/**
 * Base64 as the backend expects it in the "q" parameters: standard alphabet, one line.
 */
public class Base64Utils {

    /**
     * NO_WRAP keeps the whole output on one line. The default flags would insert line breaks into
     * long values.
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
