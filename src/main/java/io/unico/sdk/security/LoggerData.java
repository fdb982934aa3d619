/*
 * Abstract class with no members, so it can only serve as a base for subclasses.
 */
package io.unico.sdk.security;

public abstract class LoggerData {
}
