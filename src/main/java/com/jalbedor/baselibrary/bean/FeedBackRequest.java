/*
 * Bundles a feedback text, a contact and two version strings, fixed at construction with no
 * setters or getters, for the JSON body of the feedBack call.
 */
package com.jalbedor.baselibrary.bean;

/**
 * Feedback sent as a JSON body.
 */
public class FeedBackRequest {
    private String content;
    private String contact;
    private String appVersion;
    private String versionName;

    public FeedBackRequest(String content, String contact, String appVersion, String versionName) {
        this.content = content;
        this.contact = contact;
        this.appVersion = appVersion;
        this.versionName = versionName;
    }
}
