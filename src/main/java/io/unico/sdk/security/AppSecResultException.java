package io.unico.sdk.security;

public class AppSecResultException {

    public int errorCode;
    public int detail;
}
