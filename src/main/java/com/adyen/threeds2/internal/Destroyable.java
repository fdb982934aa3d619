package com.adyen.threeds2.internal;

/**
 * Holds secret data that destroy() wipes.
 */
public interface Destroyable {

    void destroy();

    boolean isDestroyed();
}
