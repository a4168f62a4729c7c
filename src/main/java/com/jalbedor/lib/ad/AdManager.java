package com.jalbedor.lib.ad;

/** Global ad switch set by the host app. */
public class AdManager {

    // True skips the ad SDK init (TTAdManagerHolder.init).
    public static boolean isAdFree = false;
}
