package com.adyen.threeds2.internal.security;

import android.content.Context;

import com.adyen.threeds2.internal.Warning;
import com.adyen.threeds2.internal.util.StringObfuscator;

/**
 * One device check; gives its Warning when it fires, else null.
 */
abstract class SecurityCheck {

    protected abstract boolean shouldWarn(Context context);

    /** A check without strings of its own warns with HIGH severity and a blank id and message. */
    protected com.adyen.threeds2.Warning.Severity getSeverity() {
        return com.adyen.threeds2.Warning.Severity.HIGH;
    }

    protected String getObfuscatedMessage() {
        return "";
    }

    protected String getObfuscatedId() {
        return "";
    }

    final Warning generateWarning(Context context) {
        if (!shouldWarn(context)) {
            return null;
        }
        return new Warning(StringObfuscator.deobfuscate(getObfuscatedId()),
                StringObfuscator.deobfuscate(getObfuscatedMessage()), getSeverity());
    }
}
