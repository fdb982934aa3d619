/*
 * Supplies the concrete configure hook for SecureConnectionFactory, sending each call through
 * dispatch to configureConnection. That path returns the plain HTTP connection unchanged.
 */
package com.adyen.threeds2.internal.api;

import java.net.HttpURLConnection;

public final class SecureConnectionFactoryImpl extends SecureConnectionFactory {

    private static int stateIndex = 1;
    private static int stateCounter;

    /**
     * Ignores its three int arguments; args holds the factory at index 0 and the connection at
     * index 1.
     */
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        return configureConnection(args);
    }

    private static Object configureConnection(Object[] args) {
        // Read but unused, since the result depends only on the connection.
        SecureConnectionFactoryImpl factory = (SecureConnectionFactoryImpl) args[0];
        HttpURLConnection connection = (HttpURLConnection) args[1];
        int i = 2 % 2;
        int counter = stateCounter;
        int i1 = (counter ^ 0x51) - ~((counter & 0x51) << 1) - 1;
        stateIndex = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
        return connection;
    }

    @Override
    final HttpURLConnection configure(HttpURLConnection connection) {
        return (HttpURLConnection) dispatch(new Object[]{this, connection}, -820448147, 820448147,
                System.identityHashCode(this));
    }
}
