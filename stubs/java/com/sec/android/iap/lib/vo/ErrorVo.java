/*
 * Stand-in for Samsung's IAP helper library v2 ErrorVo (not served by any reachable registry): the code
 * (0 when there was no error) and message of a store answer.
 */
package com.sec.android.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }
}
