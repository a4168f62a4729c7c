// Stand-in for the CSJ (Pangle) ad SDK: init/start keep the config and mark the SDK ready; no network use.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdSdk {

    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static boolean ready;
    private static int initCount;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static synchronized void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initCount++;
    }

    /** Succeeds, and marks the SDK ready, only after init with a config that has an app id. */
    public static void start(Callback callback) {
        boolean ok;
        synchronized (TTAdSdk.class) {
            ok = config != null && !TextUtils.isEmpty(config.getAppId());
            ready = ready || ok;
        }
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.success();
        } else {
            callback.fail(4000, "init has not been called with an app id");
        }
    }

    public static synchronized boolean isSdkReady() {
        return ready;
    }

    public static synchronized void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Test hook: the config last given through init or updateAdConfig. */
    public static synchronized TTAdConfig getConfig() {
        return config;
    }

    /** Test hook: how many times init was called since the last reset. */
    public static synchronized int getInitCount() {
        return initCount;
    }

    /** Test hook: back to the state of a fresh process. */
    public static synchronized void resetForTest() {
        config = null;
        ready = false;
        initCount = 0;
    }
}
