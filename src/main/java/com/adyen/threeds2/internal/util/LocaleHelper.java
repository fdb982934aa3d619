/*
 * Formats the default locale as a language-separator-country tag and validates locale strings
 * supplied by callers. getDefault and parseLocale both take a one-char separator from
 * decodeString, which depends on the four key chars that initKeys sets in the static initializer.
 * validateNullable lets null through, splits any other string with parseLocale, and throws the
 * LOCALE InvalidInputException when isComplete rejects the result. The counters are shared by
 * these methods and kept in 0 to 127 by taking them modulo 128.
 */
package com.adyen.threeds2.internal.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import codec.cursor.PairCursor;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;
import com.adyen.threeds2.internal.error.InputError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.util.Locale;

public final class LocaleHelper {
    /**
     * round1Key and round2Key are the last arguments of the two mixRound calls in each
     * decodeString round. seed1 and seed2 are folded into the round term after their low 16 bits
     * are taken.
     */
    private static char round1Key;
    private static char round2Key;
    private static char seed1;
    private static char seed2;
    // Opaque counters driving the obfuscated control flow.
    private static int state;
    private static int stepBase = 1;
    private static int stepCounter;
    private static int counter;

    static {
        counter = 1;
        initKeys();
        TextUtils.lastIndexOf("", '0', 0, 0);
        int step = state + 49;
        counter = step % 128;
        int parity = step % 2;
    }

    /**
     * Built from Locale.getDefault() as language, then separator, then country. A locale with no
     * country yields a tag that ends in the bare separator.
     */
    public static String getDefault() {
        int zero = 2 % 2;
        Locale locale = Locale.getDefault();
        StringBuilder builder = new StringBuilder().append(locale.getLanguage());
        // View.MeasureSpec.getSize(0) is 0, so length is 1 and only the first decoded char is
        // kept.
        int length = 1 - View.MeasureSpec.getSize(0);
        Object[] result = new Object[1];
        decodeString("", length, result);
        String tag = builder.append(((String) result[0]).intern()).append(locale.getCountry()).toString();
        int step = state + 63;
        counter = step % 128;
        int parity = step % 2;
        return tag;
    }

    /**
     * A null string means no locale was given and passes. A non-null one must split into one to
     * three pieces.
     */
    public static void validateNullable(String str) throws InvalidInputException {
        int zero = 2 % 2;
        int step = state + 73;
        counter = step % 128;
        if (step % 2 == 0) {
            int trap = 23 / 0;
            if (str == null) {
                return;
            }
        } else if (str == null) {
            return;
        }
        // parseLocale returns null for four or more pieces, so isComplete fails and the LOCALE
        // input error is thrown.
        if (!isComplete(parseLocale(str))) {
            int failStep = state + 33;
            counter = failStep % 128;
            int failParity = failStep % 2;
            throw InputError.LOCALE.toInvalidInputException();
        }
        int endStep = counter + 53;
        state = endStep % 128;
        if (endStep % 2 != 0) {
            int trap = 8 / 0;
        }
    }

    /**
     * Returns true only for a non-null Locale whose language and country are non-null. Locale
     * reports missing parts as empty strings, so a Locale built from a single piece still passes.
     */
    private static boolean isComplete(Locale locale) {
        int zero = 2 % 2;
        if (locale != null) {
            int step = state + 31;
            counter = step % 128;
            int parity = step % 2;
            if (locale.getLanguage() != null) {
                int next = counter + 69;
                state = next % 128;
                int nextParity = next % 2;
                if (locale.getCountry() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * String.split treats the separator as a regular expression and drops trailing empty pieces.
     * For example, a string without the separator gives one piece and new Locale(str).
     */
    private static Locale parseLocale(String str) {
        int zero = 2 % 2;
        int step = counter + 41;
        int value = step % 128;
        state = value;
        int parity = step % 2;
        if (str == null) {
            int next = value + 111;
            counter = next % 128;
            int nextParity = next % 2;
            value += 109;
            counter = value % 128;
            if (value % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return null;
        }
        // getMinimumFlingVelocity() is far below 65536, so the shift gives 0 and the separator is
        // one char long.
        int length = 1 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] result = new Object[1];
        decodeString("", length, result);
        String[] parts = str.split(((String) result[0]).intern());
        // Pieces map in order to language, country and variant. An empty input string splits into
        // one empty piece and gives new Locale("").
        switch (parts.length) {
            case 1:
                return new Locale(parts[0]);
            case 2:
                return new Locale(parts[0], parts[1]);
            case 3:
                return new Locale(parts[0], parts[1], parts[2]);
            default:
                return null;
        }
    }

    private LocaleHelper() {
        throw new NoConstructorException();
    }

    // Decrypts character pairs of an obfuscated string into out[0].
    private static void decodeString(String str, int length, Object[] out) {
        int zero = 2 % 2;
        int step = stepBase + 57;
        int value = step % 128;
        stepCounter = value;
        Object source;
        convert: {
            if (step % 2 != 0) {
                int trap = 11 / 0;
                if (str == null) {
                    source = str;
                    break convert;
                }
            } else if (str == null) {
                source = str;
                break convert;
            }
            value += 7;
            stepBase = value % 128;
            int parity = value % 2;
            source = str.toCharArray();
        }
        char[] chars = (char[]) source;
        PairCursor cursor = new PairCursor();
        // chars[index + 1] is read on every pass, so the input length must be even. decoded has
        // the same length and is cut to length chars at the end.
        char[] decoded = new char[chars.length];
        cursor.index = 0;
        char[] pair = new char[2];
        while (cursor.index < chars.length) {
            pair[0] = chars[cursor.index];
            pair[1] = chars[cursor.index + 1];
            // Each pair goes through 16 rounds. sum starts at 58224 and drops by 40503 per round
            // as an int, so after one round it is 17721 and after two it is -22782.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char right = pair[1];
                char left = pair[0];
                // The right half is recomputed from the left first, then the left from the new
                // right, so the order of the two mixRound calls matters. The casts keep the low 16
                // bits of each seed XOR.
                char mixed = PermissionRequestedChecker.mixRound(right,
                        left + sum ^ (left << 4) + (char) (int) (seed1 ^ 0x7ccf099184049c05L), left >>> 5,
                        round1Key);
                pair[1] = mixed;
                pair[0] = PermissionRequestedChecker.mixRound(pair[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (seed2 ^ 0x7ccf099184049c05L), mixed >>> 5,
                        round2Key);
                sum -= 40503;
            }
            // Each decoded half goes back to the position it was read from.
            decoded[cursor.index] = pair[0];
            decoded[cursor.index + 1] = pair[1];
            EnabledInputMethods.Companion.advancePair(cursor, cursor);
            int loopStep = stepCounter + 97;
            stepBase = loopStep % 128;
            int loopParity = loopStep % 2;
        }
        // Only the first length chars become the string, so length must not exceed the input
        // length.
        out[0] = new String(decoded, 0, length);
    }

    /**
     * Package-private so the static initializer can set the four key chars before any decode runs.
     */
    static void initKeys() {
        seed1 = '\ud9b4';
        round1Key = '\udf85';
        round2Key = '\u8a11';
        seed2 = '\u5356';
    }
}
