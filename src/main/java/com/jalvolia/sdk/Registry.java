package com.jalvolia.sdk;

/** Decoder state that JalvoLiaSize.execute keeps between steps. */
final class Registry {
    static int registryValue;

    static void reset() {
        registryValue = 0;
    }
}
