/*
 * Holds seven boolean capture options and gives them value-based equals, hashCode and toString.
 * Six of the options are fixed at construction; flagG can also be changed through setFlagG. Each
 * accessor and the setter first advances a pair of static counters with modulo-128 arithmetic and
 * branches on their parity before reading or writing its field. toString gets its labels from
 * decryptString, which rebuilds text one char at a time through two helper methods looked up by
 * reflection and kept in ReflectionCache.methodCache. The counters are static, so every instance
 * shares them.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class CaptureFlags {

    // Call counters mixed into the control flow of every member.
    private static int cursorA = 0;
    private static int cursorB = 1;
    /**
     * stateA and stateB are rewritten by the accessors, equals, hashCode and toString, each time
     * as (other counter + constant) % 128, so they stay in 0..127 from their non-negative start
     * values.
     */
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * Assigned by initEncodedNames.
     */
    private static int keyOffset;
    /**
     * Passed as the third argument to the first decryptString helper, and XOR-ed with a constant
     * to form the seed for DecryptState.prepare.
     */
    private static long keyLong = 7829341399138579121L;
    /**
     * Byte table read by decodeLookupName while it builds a reflective method name.
     */
    private static byte[] encodedNames;

    static {
        // Runs once when the class loads, so encodedNames is assigned before the first toString
        // call.
        initEncodedNames();
    }

    /**
     * Stores the arguments by position: value goes to flagA, and so on through extraFour to flagG.
     */
    public CaptureFlags(boolean value, boolean secondary, boolean flag, boolean extra, boolean extraTwo, boolean extraThree, boolean extraFour) {
        this.flagA = value;
        this.flagB = secondary;
        this.flagC = flag;
        this.flagD = extra;
        this.flagE = extraTwo;
        this.flagF = extraThree;
        this.flagG = extraFour;
    }

    /**
     * Sets stateB to (stateA + 89) % 128. From the start value stateA = 0 this gives 89, which is
     * odd, so flagA is returned directly.
     */
    public final boolean getFlagA() {
        int i = 2 % 2;
        int i3 = stateA + 89;
        int i4 = i3 % 128;
        stateB = i4;
        if (i3 % 2 == 0) {
            boolean z = this.flagA;
            int i5 = 6 / 0;
            return z;
        }
        boolean z2 = this.flagA;
        return z2;
    }

    /**
     * With stateA = 0, i2 is 83 (odd), so stateB becomes 83, flagB is read, and stateA becomes (83
     * + 95) % 128 = 50.
     */
    public final boolean getFlagB() {
        int i = 2 % 2;
        int i2 = stateA + 83;
        int i3 = i2 % 128;
        stateB = i3;
        if (i2 % 2 == 0) {
            throw null;
        }
        boolean z3 = this.flagB;
        i3 += 95;
        stateA = i3 % 128;
        int i4 = i3 % 2;
        return z3;
    }

    /**
     * Unlike most accessors, this one reads stateB and writes stateA. From stateB = 1, i3 is 68
     * (even), so flagC is returned on the first branch.
     */
    public final boolean getFlagC() {
        int i = 2 % 2;
        int i3 = stateB + 67;
        int i4 = i3 % 128;
        stateA = i4;
        if (i3 % 2 == 0) {
            return this.flagC;
        }
        boolean z2 = this.flagC;
        int i5 = 99 / 0;
        return z2;
    }

    /**
     * Writes stateB as (stateA + 123) % 128, and returns flagD on the odd-parity path.
     */
    public final boolean getFlagD() {
        int i = 2 % 2;
        int i2 = stateA + 123;
        int i3 = i2 % 128;
        stateB = i3;
        if (i2 % 2 == 0) {
            throw null;
        }
        return this.flagD;
    }

    /**
     * flagE is read before the parity test, and both branches return that same value.
     */
    public final boolean getFlagE() {
        int i = 2 % 2;
        int i2 = stateA + 77;
        int i3 = i2 % 128;
        stateB = i3;
        int i4 = i2 % 2;
        boolean z2 = this.flagE;
        if (i4 == 0) {
            int i5 = 23 / 0;
            return z2;
        }
        return z2;
    }

    /**
     * stateB is written twice; the value that remains is the second one, (stateA + 23) % 128.
     */
    public final boolean getFlagF() {
        int i = 2 % 2;
        int i3 = stateA + 67;
        int i4 = i3 % 128;
        stateB = i4;
        int i5 = i3 % 2;
        boolean z2 = this.flagF;
        int i6 = stateA + 23;
        stateB = i6 % 128;
        if (i6 % 2 == 0) {
            throw null;
        }
        return z2;
    }

    /**
     * Both counter updates start from the same snapshot of stateA, so stateB ends as (current +
     * 57) % 128.
     */
    public final boolean getFlagG() {
        int i = 2 % 2;
        int current = stateA;
        int i2 = current + 67;
        stateB = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        boolean z = this.flagG;
        int i3 = current + 57;
        stateB = i3 % 128;
        int i4 = i3 % 2;
        return z;
    }

    /**
     * flagA through flagF are final and set only by the constructor.
     */
    private final boolean flagA;
    private final boolean flagB;
    private final boolean flagC;
    private final boolean flagD;
    private final boolean flagE;
    private final boolean flagF;
    /**
     * Not final: setFlagGInternal is the only place that reassigns flagG after construction.
     */
    private boolean flagG;

    /**
     * The three int arguments are ignored; only the array is forwarded to the private overload.
     */
    public static Object setFlagGInternal(Object[] objArr, int i, int i2, int i3) {
        return setFlagGInternal(objArr);
    }

    /**
     * Expects objArr[0] to be the target CaptureFlags and objArr[1] a Boolean. A null Boolean
     * fails on unboxing. From stateB = 1, i2 is 122 (even), so flagG is assigned on the first
     * branch, the counters advance, and null is returned.
     */
    private static Object setFlagGInternal(Object[] objArr) {
        CaptureFlags thisobj = (CaptureFlags) objArr[0];
        Object r5 = objArr[1];
        boolean z = (Boolean) r5;
        int i = 2 % 2;
        int i2 = stateB + 121;
        int i3 = i2 % 128;
        stateA = i3;
        if (i2 % 2 == 0) {
            thisobj.flagG = z;
        } else {
            thisobj.flagG = z;
            ((Object) null).hashCode();
            throw null;
        }
        int i4 = stateA + 33;
        int i5 = i4 % 128;
        stateB = i5;
        int i6 = i4 % 2;
        return null;
    }

    /**
     * Packs the receiver and the boxed flag into the argument array; the callee does not read the
     * trailing ints.
     */
    public final void setFlagG(boolean flag_g) {
        setFlagGInternal(new Object[]{this, Boolean.valueOf(flag_g)}, -1301177190, 1301177190, System.identityHashCode(this));
    }

    /**
     * Checks reference identity first, then the type, then compares flagA through flagG in order
     * and returns false at the first mismatch. The counter updates along the way never change the
     * result.
     */
    @Override
    public boolean equals(Object o) {
        int i = 2 % 2;
        int i2 = stateB + 7;
        int i3 = i2 % 128;
        stateA = i3;
        int i1 = i2 % 2;
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureFlags)) {
            int i4 = stateB + 55;
            int i5 = i4 % 128;
            stateA = i5;
            int i6 = i4 % 2;
            return false;
        }
        CaptureFlags other = (CaptureFlags) o;
        boolean z3 = this.flagA;
        if (!(z3 == other.flagA)) {
            return false;
        }
        boolean z4 = this.flagB;
        boolean z5 = other.flagB;
        if (!(z4 == z5)) {
            return false;
        }
        boolean z6 = this.flagC;
        boolean z7 = other.flagC;
        if (!(z6 == z7)) {
            return false;
        }
        boolean z8 = this.flagD;
        boolean z9 = other.flagD;
        if (!(z8 == z9)) {
            return false;
        }
        boolean z10 = this.flagE;
        boolean z11 = other.flagE;
        if (!(z10 == z11)) {
            return false;
        }
        boolean z12 = this.flagF;
        boolean z13 = other.flagF;
        if (!(z12 == z13)) {
            return false;
        }
        boolean z14 = this.flagG;
        boolean z15 = other.flagG;
        if (!(z14 == z15)) {
            int i7 = i3 + 115;
            int i8 = i7 % 128;
            stateB = i8;
            int i9 = i7 % 2;
            return false;
        }
        int i10 = i3 + 69;
        int i11 = i10 % 128;
        stateB = i11;
        int i12 = i10 % 2;
        return true;
    }

    /**
     * Folds the seven flags as 0/1 digits into a base-31 polynomial, with flagA as the highest
     * term. Equal objects therefore hash equally. All false gives 0, only flagG true gives 1, and
     * all true gives 917087137.
     */
    @Override
    public int hashCode() {
        int i = 2 % 2;
        int result = flagA ? 1 : 0;
        int last = 1;
        // This is true only when result is already 1, and it sets 1 again, so the value is
        // unchanged; the branch only advances the counters.
        if ((result ^ 1) != 1) {
            int i4 = stateB + 93;
            int i5 = i4 % 128;
            stateA = i5;
            int i6 = i4 % 2;
            result = 1;
        }
        result = ((result * 31) + (flagB ? 1 : 0)) * 31;
        // Only advances the counters; flagC is added to the hash on the next lines.
        if (flagC) {
            int i7 = stateA + 53;
            stateB = i7 % 128;
            int i8 = i7 % 2;
        }
        result = (((((result + (flagC ? 1 : 0)) * 31) + (flagD ? 1 : 0)) * 31) + (flagE ? 1 : 0)) * 31;
        result = (result + (flagF ? 1 : 0)) * 31;
        // flagG decides whether last is 1 or 0, and last is added without a further multiply by
        // 31.
        if (flagG) {
            int i8 = stateB + 17;
            int i9 = i8 % 128;
            stateA = i9;
            int i10 = i8 % 2;
        } else {
            last = 0;
        }
        return result + last;
    }

    /**
     * Each of the seven labels comes from decryptString with the same source string and a second
     * argument taken from an Android framework call. The labels are interleaved with the flag
     * values in field order.
     */
    @Override
    public String toString() {
        int i = 2 % 2;
        String str = "";
        float length = PointF.length(0.0F, 0.0F);
        Object[] objArr = new Object[1];
        decryptString(str, length > 0.0F ? 1 : length == 0.0F ? 0 : -1, objArr);
        String intern = ((String) objArr[0]).intern();
        boolean z = this.flagA;
        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
        Object[] objArr2 = new Object[1];
        decryptString(str, 1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1), objArr2);
        String intern2 = ((String) objArr2[0]).intern();
        boolean z2 = this.flagB;
        Object[] objArr3 = new Object[1];
        decryptString(str, TextUtils.getOffsetBefore("", 0), objArr3);
        String intern3 = ((String) objArr3[0]).intern();
        boolean z3 = this.flagC;
        Object[] objArr4 = new Object[1];
        decryptString(str, ViewConfiguration.getScrollBarFadeDuration() >> 16, objArr4);
        String intern4 = ((String) objArr4[0]).intern();
        boolean z4 = this.flagD;
        Object[] objArr5 = new Object[1];
        decryptString(str, View.resolveSizeAndState(0, 0, 0), objArr5);
        String intern5 = ((String) objArr5[0]).intern();
        boolean z5 = this.flagE;
        Object[] objArr6 = new Object[1];
        decryptString(str, android.os.Process.getThreadPriority(0) + 20 >> 6, objArr6);
        String intern6 = ((String) objArr6[0]).intern();
        boolean z6 = this.flagF;
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        Object[] objArr7 = new Object[1];
        decryptString(str, packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1, objArr7);
        boolean z7 = this.flagG;
        String str3 = "";
        // The order is label A, flagA, label B, flagB and so on up to flagG; the boolean values
        // are appended as text.
        String sb3 = intern + z + intern2 + z2 + intern3 + z3 + intern4 + z4 + intern5 + z5 + intern6 + z6
                + ((String) objArr7[0]).intern() + z7 + str3;
        int i5 = stateA + 55;
        int i6 = i5 % 128;
        stateB = i6;
        int i7 = i5 % 2;
        return sb3;
    }

    // Decodes an obfuscated string into resultHolder[0] using reflectively resolved helpers.
    private static void decryptString(String s, int i, Object[] resultHolder) {
        // The whole body sits in one try block, so any Throwable raised by reflection or by the
        // helpers is rethrown unchanged through sneakyThrow, even when it is a checked exception.
        try {
            int i1 = 2 % 2;
            int i2 = cursorB + 111;
            cursorA = i2 % 128;
            Object source;
            if (i2 % 2 != 0) {
                int i3 = 36 / 0;
                // Both branches make the same conversion, and a null s passes through as null.
                source = s == null ? s : s.toCharArray();
            } else {
                source = s == null ? s : s.toCharArray();
            }
            char[] inputArray = (char[]) source;
            DecryptState decryptor = new DecryptState();

            // prepare returns the working char array. Its first four slots act as a header:
            // decoding starts at index 4, and each later slot is XOR-ed with header slot index %
            // 4.
            char[] decryptedArray = DecryptState.prepare(keyLong ^ 0xc6df1a4dd63d7407L, inputArray, i);

            decryptor.index = 4;

            while (decryptor.index < decryptedArray.length) {
                decryptor.offset = decryptor.index - 4;
                int index = decryptor.index;
                // For example, slot 6 is XOR-ed with slot 2, and offset is 2 for that slot.
                long firstXor = decryptedArray[decryptor.index] ^ decryptedArray[decryptor.index % 4];
                long position = decryptor.offset;
                long key = keyLong;
                char newChar;
                try {
                    Object[] args = new Object[3];
                    args[2] = key;
                    args[1] = position;
                    args[0] = firstXor;
                    // The Method is resolved once under a fixed key, so later calls skip the class
                    // loading and the name lookup.
                    Object cachedInnermethod = ReflectionCache.methodCache.get(-1754741379);
                    if (cachedInnermethod == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class<?> helperClass = (Class<?>) ReflectionCache.loadClass(45 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                720 - View.resolveSize(0, 0), (char) KeyEvent.getDeadChar(0, 0));
                        byte b = (byte) 1;
                        byte b1 = (byte) (b - 1);
                        Object[] nameHolder = new Object[1];
                        decodeLookupName(b, b1, b1, nameHolder);
                        cachedInnermethod = helperClass.getMethod((String) nameHolder[0], long.class, long.class, long.class);
                        ReflectionCache.methodCache.put(-1754741379, cachedInnermethod);
                    }
                    // Invokes the static helper with (xored value, offset, keyLong); the returned
                    // Character replaces the slot.
                    newChar = (Character) ((Method) cachedInnermethod).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                decryptedArray[index] = newChar;
                try {
                    // The loop body never changes decryptor.index, so the loop ends only because
                    // this second helper, given the decryptor twice, moves the index forward.
                    Object[] args2 = new Object[2];
                    args2[1] = decryptor;
                    args2[0] = decryptor;
                    Object cachedInnermethod2 = ReflectionCache.methodCache.get(1104599672);
                    if (cachedInnermethod2 == null) {
                        Class<?> helperClass2 = (Class<?>) ReflectionCache.loadClass(28 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                (ViewConfiguration.getJumpTapTimeout() >> 16) + 2277, (char) Color.red(0));
                        byte b = (byte) 0;
                        byte b1 = b;
                        Object[] nameHolder2 = new Object[1];
                        decodeLookupName(b, b1, b1, nameHolder2);
                        cachedInnermethod2 = helperClass2.getMethod((String) nameHolder2[0], Object.class, Object.class);
                        ReflectionCache.methodCache.put(1104599672, cachedInnermethod2);
                    }
                    ((Method) cachedInnermethod2).invoke(null, args2);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }

            // Drops the four header chars, leaving length - 4 decoded chars.
            String resultString = new String(decryptedArray, 4, decryptedArray.length - 4);
            int nextCursorA = cursorA + 23;
            cursorB = nextCursorA % 128;
            int i4 = nextCursorA % 2;
            // The result is handed back through the holder array rather than a return value.
            resultHolder[0] = resultString;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Called once from the static initializer.
     */
    static void initEncodedNames() {
        encodedNames = new byte[]{};
        keyOffset = 40;
    }

    /**
     * Builds a byte array of b2 * 3 + 1 bytes. The first byte is 106 - 4 * b, and each later byte
     * adds encodedNames[i2] to the running value, starting at index 4 - 2 * b3. When b2 is 0, as
     * in both calls above, the loop stops after the first byte and never reads the table.
     */
    private static void decodeLookupName(byte b, byte b2, byte b3, Object[] objArr) {
        int i = 106 - (b * 4);
        byte[] bArr = encodedNames;
        int i2 = 4 - (b3 * 2);
        byte[] bArr2 = new byte[(b2 * 3) + 1];
        // If there is no table, both the start value and the start index are shifted.
        if (bArr == null) {
            i = i2 + i;
            i2++;
        }
        int i4 = 0;
        while (true) {
            int i5 = i4 + 1;
            bArr2[i4] = (byte) i;
            if (i4 == b2 * 3) {
                // The (bytes, hibyte) String constructor gives each char a high byte of 0 and the
                // byte's unsigned value as its low byte.
                objArr[0] = new String(bArr2, 0);
                return;
            }
            i = bArr[i2] + i;
            i4 = i5;
            i2++;
        }
    }

    // Rethrows a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is rethrown as is. Declaring a
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
