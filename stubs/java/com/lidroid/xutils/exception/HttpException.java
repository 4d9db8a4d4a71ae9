package com.lidroid.xutils.exception;

/** Stand-in for xUtils' HttpException, written for this project: what HttpUtils hands to RequestCallBack.onFailure. */
public class HttpException extends Exception {

    public HttpException(String detailMessage) {
        super(detailMessage);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
