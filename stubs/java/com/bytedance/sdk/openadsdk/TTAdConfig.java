// Stand-in for the CSJ (Pangle) ad SDK: the init config, kept as given.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig;

public class TTAdConfig {

    private String appId;
    private String appName;
    private boolean useMediation;
    private TTCustomController customController;
    private int[] directDownloadNetworkType;
    private int titleBarTheme;
    private boolean allowShowNotify;
    private boolean debug;
    private boolean supportMultiProcess;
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
        public Builder useMediation(boolean v) { c.useMediation = v; return this; }
        public Builder customController(TTCustomController v) { c.customController = v; return this; }
        public Builder directDownloadNetworkType(int... v) { c.directDownloadNetworkType = v; return this; }
        public Builder titleBarTheme(int v) { c.titleBarTheme = v; return this; }
        public Builder allowShowNotify(boolean v) { c.allowShowNotify = v; return this; }
        public Builder debug(boolean v) { c.debug = v; return this; }
        public Builder supportMultiProcess(boolean v) { c.supportMultiProcess = v; return this; }
        public Builder data(String v) { c.data = v; return this; }
        public Builder setMediationConfig(MediationConfig v) { c.mediationConfig = v; return this; }

        public TTAdConfig build() {
            return c;
        }
    }
}
