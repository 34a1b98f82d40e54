package com.qq.e.comm.managers.setting;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK's global settings: keeps the privacy choices it is given.
 */
public class GlobalSetting {
    public static Map<String, Boolean> privacyInfo;
    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> map) {
        privacyInfo = map;
    }
}
