package com.jalbedor.baselibrary.bean;

/**
 * Asks for the VIP packages of a package name.
 */
public class PriceRequest {
    private String pkgname;
    private String appVersion;

    /**
     * pkgname selects whose VIP packages come back, and appVersion is sent alongside it.
     */
    public PriceRequest(String pkgname, String appVersion) {
        this.pkgname = pkgname;
        this.appVersion = appVersion;
    }
}
