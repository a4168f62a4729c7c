// Stand-in for the CSJ (Pangle) ad SDK: what the host lets the SDK read; the defaults allow everything.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {

    public boolean isCanUseLocation() { return true; }

    public boolean isCanUsePhoneState() { return true; }

    public boolean isCanUseWifiState() { return true; }

    public boolean isCanUseWriteExternal() { return true; }

    public boolean isCanUseAndroidId() { return true; }

    public String getDevImei() { return null; }

    public String getDevOaid() { return null; }

    public String getMacAddress() { return null; }

    public boolean alist() { return true; }

    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }

    public Map<String, Object> userPrivacyConfig() { return null; }
}
