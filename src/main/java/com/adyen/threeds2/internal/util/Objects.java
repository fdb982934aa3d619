/*
 * Null-tolerant equality and hashing helpers in the shape of java.util.Objects. The private
 * constructor throws an AssertionError instead of creating an instance; decodeChars builds its
 * message from the static table, key and a seed. Both public helpers also advance the shared step
 * counters modulo 128.
 */
package com.adyen.threeds2.internal.util;

import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import codec.cursor.LongCursor;

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;

public final class Objects {
    // Opaque counters driving the obfuscated control flow.
    private static int decodeState;
    private static int decodeStep = 1;
    /**
     * Mixed into every char that decodeChars produces, together with the char's index and the
     * seed.
     */
    private static long key = -5992602439840241561L;
    private static int stepCounter;
    private static int stepBase = 1;
    /**
     * Source chars for decodeChars, read from position start onward.
     */
    private static char[] table = {};

    /**
     * touchSlop, maxKeyCode and packedPositionType become the seed, length and start for
     * decodeChars. getTouchSlop() and getMaxKeyCode() are small enough that both shifts give 0, so
     * the seed is 0 and the length is 39. getPackedPositionType(0L) is the group type, 0, so
     * reading starts at table[0].
     */
    private Objects() {
        char touchSlop = (char) (ViewConfiguration.getTouchSlop() >> 8);
        int maxKeyCode = (KeyEvent.getMaxKeyCode() >> 16) + 39;
        int packedPositionType = ExpandableListView.getPackedPositionType(0L);
        Object[] result = new Object[1];
        decodeChars(touchSlop, maxKeyCode, packedPositionType, result);
        String message = ((String) result[0]).intern();
        throw new AssertionError(message);
    }

    /**
     * Identical references, including two nulls, count as equal. Otherwise first must be non-null
     * and its equals decides, so equals(null, x) is false for any non-null x.
     */
    public static boolean equals(Object first, Object second) {
        int zero = 2 % 2;
        int step = stepBase + 17;
        int value = step % 128;
        stepCounter = value;
        int parity = step % 2;
        if (first != second) {
            value += 11;
            stepBase = value % 128;
            if (value % 2 == 0) {
                throw null;
            }
            if (first == null || !first.equals(second)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null argument hashes to 0. Any other object returns its own hashCode.
     */
    public static int hashCode(Object obj) {
        int zero = 2 % 2;
        int counter = Objects.stepCounter;
        int step = counter + 89;
        stepBase = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (obj != null) {
            counter += 49;
            stepBase = counter % 128;
            int parity = counter % 2;
            return obj.hashCode();
        }
        return 0;
    }

    // Decodes an obfuscated string of the given length from the table into out[0].
    private static void decodeChars(char seed, int length, int start, Object[] out) {
        int zero = 2 % 2;
        // Works in two passes. The first mixes each table char at start + i with i, key and seed
        // into a long; the second narrows each long to a char.
        LongCursor cursor = new LongCursor();
        long[] values = new long[length];
        cursor.index = 0;
        while (cursor.index < length) {
            int step = decodeState + 33;
            decodeStep = step % 128;
            if (step % 2 == 0) {
                values[cursor.index] = GetInstallerPackageName.Companion.mixLong(NoEntryChallengeInput.charToLong(table[start
                        << cursor.index]), cursor.index,
                        key, seed);
            } else {
                values[cursor.index] = GetInstallerPackageName.Companion.mixLong(NoEntryChallengeInput.charToLong(table[start
                        + cursor.index]), cursor.index,
                        key, seed);
            }
            // The loop condition depends on cursor.index, and only this call changes it inside the
            // loop.
            CancelledChallengeInput.advance(cursor, cursor);
        }
        char[] chars = new char[length];
        cursor.index = 0;
        while (cursor.index < length) {
            int step = decodeState + 107;
            decodeStep = step % 128;
            int parity = step % 2;
            // The cast keeps the low 16 bits of each mixed value.
            chars[cursor.index] = (char) (int) values[cursor.index];
            CancelledChallengeInput.advance(cursor, cursor);
        }
        out[0] = new String(chars);
    }
}
