package io.unico.sdk.security;

/** A type that the security checks name and that the sources don't otherwise describe. */
public final class clone {
}
