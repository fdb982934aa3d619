package com.adyen.threeds2.internal.security.checker;

public interface EmulatorSecurityChecker {

    boolean isRunningInEmulator();
}
