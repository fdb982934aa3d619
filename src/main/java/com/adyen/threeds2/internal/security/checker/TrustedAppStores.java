package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

public final class TrustedAppStores {

    private TrustedAppStores() {
        // Throws on any instantiation, even by reflection, so the class is used only through its
        // static methods.
        throw new NoConstructorException();
    }

    public static List<String> asList() {
        return Arrays.asList(
                decode("UzF4YlFTUXFWaFVFSVVWbVZBRjFHMVlzQUFAS0RNMmIwVkVNbWRyU0NGSUltUWJmejlDWnc")
        );
    }

    private static String decode(final String input) {
        return (String) dispatch(new Object[]{input}, -715515274, 715515274, (int) System.currentTimeMillis());
    }

    private static Object deobfuscateStep(Object[] identifier) {
        String input = (String) identifier[0];
        return StringObfuscator.deobfuscate(input);
    }

    public static Object dispatch(Object[] identifier, int type, int id, int timestamp) {
        return deobfuscateStep(identifier);
    }
}
