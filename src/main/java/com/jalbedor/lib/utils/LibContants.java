package com.jalbedor.lib.utils;

/**
 * Backend addresses. Every URL is built from one setting, the system property
 * "jalbedor.backend" (default: the backend stand-in on this machine, see README).
 */
public class LibContants {

    /**
     * The property is read once, when the class loads. Setting it later does not change any of the
     * URLs below.
     */
    public static final String HOST = System.getProperty("jalbedor.backend", "http://127.0.0.1:8765/");

    /**
     * HOST must end with a slash, because each constant appends its path directly with no
     * separator.
     */
    public static final String BASE_URL_L = HOST + "l/";
    public static final String BASE_URL_S = HOST + "s/";
    public static final String BASE_URL_CS = HOST + "cs/";
    public static final String BASE_URL_APPIN = HOST + "appin/";
    public static final String BASE_URL_FEEDBACK = HOST + "fb/";

    public static final String URL_AD = HOST + "ad/order";
    public static final String URL_REPORT_TRACKER = HOST + "report/tracker";
    public static final String URL_REPORT_IDMAP = HOST + "report/idmap";
    public static final String URL_API_PRIVATE = HOST + "private?q=";
    public static final String URL_REPORT_SM = HOST + "report/sm";
}
