/*
 * Carries the app name, version, channel, device id, package name and the requested switch type as
 * the body of the switch config and music switch calls. Its private fields can be set only through
 * the nested Builder.
 */
package com.jalbedor.baselibrary.bean;

/**
 * Asks for an app switch of a package.
 */
public class WebRequest {
    private String appName;
    private String appVersion;
    private String channel;
    private String deviceId;
    private String packageName;
    private String switchType;

    /**
     * Each setter writes straight into the one WebRequest the builder made and returns the builder
     * for chaining; fields left unset stay null.
     */
    public static class Builder {
        private final WebRequest request = new WebRequest();

        public Builder setAppName(String appName) {
            request.appName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            request.appVersion = appVersion;
            return this;
        }

        public Builder setChannel(String channel) {
            request.channel = channel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            request.deviceId = deviceId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            request.packageName = packageName;
            return this;
        }

        public Builder setSwitchType(String switchType) {
            request.switchType = switchType;
            return this;
        }

        /**
         * Returns that same instance, so a setter called after build, or a second build, changes
         * the request already handed out.
         */
        public WebRequest build() {
            return request;
        }
    }
}
