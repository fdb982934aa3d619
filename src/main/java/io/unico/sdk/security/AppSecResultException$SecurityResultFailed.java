/*
 * Plain mutable record of five int and two char public fields, with no behavior or validation.
 */
package io.unico.sdk.security;

public class AppSecResultException$SecurityResultFailed {

    public int code;
    public char tag;
    public int valueCode;
    public int index;
    public char viewChar;
    public int securityResult;
    public int deviceInfo;
}
