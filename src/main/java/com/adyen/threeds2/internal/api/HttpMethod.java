package com.adyen.threeds2.internal.api;

/**
 * The HTTP methods that the SDK sends; only POST carries a body.
 */
public enum HttpMethod {
    GET, POST;

    public static boolean permitsRequestBody(HttpMethod method) {
        return method == POST;
    }

    public static boolean requiresRequestBody(HttpMethod method) {
        return method == POST;
    }
}
