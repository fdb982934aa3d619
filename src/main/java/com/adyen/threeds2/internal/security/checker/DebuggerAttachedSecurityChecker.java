package com.adyen.threeds2.internal.security.checker;

import android.content.Context;

public interface DebuggerAttachedSecurityChecker {

    boolean isDebuggerAttached(Context context);
}
