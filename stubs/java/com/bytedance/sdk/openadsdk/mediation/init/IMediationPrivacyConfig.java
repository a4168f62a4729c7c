// Stand-in for the CSJ (Pangle) ad SDK: privacy switches for mediated ad networks.
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isCanUseOaid();
}
