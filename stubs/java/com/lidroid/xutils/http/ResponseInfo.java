package com.lidroid.xutils.http;

/** Stand-in for xUtils' ResponseInfo, written for this project: result holds the response body text. */
public class ResponseInfo<T> {
    /**
     * xUtils' ResponseInfo also carries the status code and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
