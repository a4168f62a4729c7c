package com.jalbedor.lib.ui.splash;

/**
 * Ad ids and switches. The host app sets its own values before TTAdManagerHolder.init and
 * BannerADUtils.init; the defaults are demo ids that the bundled ad stand-ins accept, so the
 * documented flows run as they are.
 */
public class ADConstant {

    // CSJ app id; empty makes TTAdManagerHolder skip the SDK init.
    public static String CSJ_APPID = "demo_csj_app";
    // Whether CSJ mediation (GroMore) is used.
    public static boolean CSJ_USE_GROMORE = false;
    // Local mediation config as JSON; empty for none (must not be null).
    public static String CSJ_CONFIG_JSON_STR = "";

    // Home banner ad ids per source; an empty CSJ id hides the banner, an empty GDT id or a KS id
    // of 0 leaves that source out of the queue.
    public static String CSJ_BANNER_HOME_MESSAGE = "demo_csj_banner";
    public static String GDT_BANNER_HOME_MESSAGE = "demo_gdt_banner";
    /**
     * This id is numeric, unlike the string ids, so its off value is 0 rather than empty.
     */
    public static long KS_BANNER_HOME_MESSAGE = 0;

    // GDT id that is always requested with height 0; empty for none.
    public static String GDT_CLOSE_ID = "";

    // A positive sdktype (2 GDT, 3 CSJ, 6 KS) replaces every type of the ad order; 0 = off.
    public static int ad_type_test = 0;
}
