// Stand-in for the ad SDK: global settings are only recorded.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public final class GlobalSetting {

    public static boolean enableCollectAppInstallStatus;
    public static int personalizedState;
    public static Map<String, Boolean> agreeReadPrivacyInfo;

    private GlobalSetting() {
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) {
        agreeReadPrivacyInfo = info;
    }
}
