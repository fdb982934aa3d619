package io.unico.sdk.security;

/** The second value of a GeolocationResult. */
public final class getDevice {
    private final Object value;

    public getDevice(Object value) {
        this.value = value;
    }

    public Object getSecurityResult() {
        return value;
    }
}
