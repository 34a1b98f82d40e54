package com.qq.e.comm.util;

/**
 * Stand-in for the GDT ad SDK's error, which the ad stand-ins hand to onNoAD (no ad is served here).
 */
public class AdError {
    public int errorCode;
    public String errorMsg;
    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
    public int getErrorCode() {
        return errorCode;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
}
