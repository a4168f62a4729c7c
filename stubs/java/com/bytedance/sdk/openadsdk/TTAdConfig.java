// Stand-in for the CSJ (Pangle) ad SDK: the init config, kept as given.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {

    private String appId;
    private String appName;
    private String data;
    private MediationConfig mediationConfig;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getData() {
        return data;
    }

    public MediationConfig getMediationConfig() {
        return mediationConfig;
    }

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String v) { c.appId = v; return this; }
        public Builder appName(String v) { c.appName = v; return this; }
        // Options the stand-in has no use for (it shows placeholders and downloads nothing).
        public Builder useMediation(boolean v) { return this; }
        /**
         * Like useMediation, these setters drop their value, whereas the SDK's own builder keeps
         * each in the built config; here only appId, appName, data and mediationConfig survive.
         */
        public Builder customController(TTCustomController v) { return this; }
        public Builder directDownloadNetworkType(int... v) { return this; }
        public Builder titleBarTheme(int v) { return this; }
        public Builder allowShowNotify(boolean v) { return this; }
        public Builder debug(boolean v) { return this; }
        public Builder supportMultiProcess(boolean v) { return this; }
        public Builder data(String v) { c.data = v; return this; }
        public Builder setMediationConfig(MediationConfig v) { c.mediationConfig = v; return this; }

        public TTAdConfig build() {
            return c;
        }
    }
}
