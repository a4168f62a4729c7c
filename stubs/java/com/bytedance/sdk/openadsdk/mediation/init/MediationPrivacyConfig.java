// Stand-in for the CSJ (Pangle) ad SDK: default privacy switches for mediated ad networks (everything allowed).
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationPrivacyConfig implements IMediationPrivacyConfig {

    @Override
    public boolean isCanUseOaid() {
        return true;
    }
}
