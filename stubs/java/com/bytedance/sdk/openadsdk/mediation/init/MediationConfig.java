// Stand-in for the CSJ (Pangle) ad SDK: the mediation part of the init config, kept as given.
package com.bytedance.sdk.openadsdk.mediation.init;

import org.json.JSONObject;

public class MediationConfig {

    private MediationConfigUserInfoForSegment userInfo;
    private JSONObject customLocalConfig;

    public MediationConfigUserInfoForSegment getMediationConfigUserInfoForSegment() {
        return userInfo;
    }

    public JSONObject getCustomLocalConfig() {
        return customLocalConfig;
    }

    public static class Builder {
        private final MediationConfig c = new MediationConfig();

        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment info) {
            c.userInfo = info;
            return this;
        }

        public Builder setCustomLocalConfig(JSONObject config) {
            c.customLocalConfig = config;
            return this;
        }

        public MediationConfig build() {
            return c;
        }
    }
}
