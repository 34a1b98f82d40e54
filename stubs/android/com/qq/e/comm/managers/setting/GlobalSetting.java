package com.qq.e.comm.managers.setting;

import java.util.Map;

/**
 * Stand-in for the GDT ad SDK's global settings: there is no ad service here to tell.
 */
public class GlobalSetting {
    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> map) {
    }
}
