package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.internal.Warning;
import com.adyen.threeds2.internal.util.StringObfuscator;

/**
 * One device check; gives its Warning when it fires, else null.
 */
abstract class SecurityCheck {

    protected abstract boolean shouldWarn(Context context);

    protected abstract com.adyen.threeds2.Warning.Severity getSeverity();

    protected abstract String getObfuscatedMessage();

    protected abstract String getObfuscatedId();

    final Warning generateWarning(Context context) {
        if (!shouldWarn(context)) {
            return null;
        }
        return new Warning(StringObfuscator.deobfuscate(getObfuscatedId()),
                StringObfuscator.deobfuscate(getObfuscatedMessage()), getSeverity());
    }
}
