package io.unico.sdk.security;

public class AppSecResultException$UnknownResponse {

    public int statusCode;
    public int reason;
}
