package com.lidroid.xutils.http.client;

/** Stand-in for xUtils' HttpRequest, written for this project: only its HttpMethod enum is used. */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * xUtils' HttpMethod also has GET, PUT, DELETE and others.
         */
        POST
    }
}
