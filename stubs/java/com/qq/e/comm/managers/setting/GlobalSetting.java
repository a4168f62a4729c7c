// Stand-in for the GDT (Tencent) ad SDK: global settings.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    // 0 = personalised ads, 1 = not personalised.
    private static int personalizedState;

    public static synchronized void setPersonalizedState(int state) {
        personalizedState = state;
    }

    /** Test hook: the state last set. */
    public static synchronized int getPersonalizedState() {
        return personalizedState;
    }
}
