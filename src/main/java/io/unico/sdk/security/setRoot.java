package io.unico.sdk.security;

/** The first value of a GeolocationResult. */
public final class setRoot {
    private final Object value;

    public setRoot(Object value) {
        this.value = value;
    }

    public Object valueOf() {
        return value;
    }
}
