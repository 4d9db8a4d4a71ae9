package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ service's UiError, written for this project: the error a QQ action
 * reports. The stand-in Tencent never reports one.
 */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
