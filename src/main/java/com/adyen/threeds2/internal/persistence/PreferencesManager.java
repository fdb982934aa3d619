package com.adyen.threeds2.internal.persistence;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import atd.cipher.CipherState;

import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest;
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.SimCarrierIdName;

/**
 * Provides access to the shared preferences, supports get and set of key-value pairs.
 */
public final class PreferencesManager implements PersistenceManager {

    private static int nextStateCode = 0;
    private static int stateCode = 1;
    private static int outputSlotNext = 1;
    private static int outputSlot = 0;
    private static long decryptionKey;

    static {
        initDecryptionKey();
        SystemClock.elapsedRealtimeNanos();
        int i = stateCode + 29;
        nextStateCode = i % 128;
        if (i % 2 != 0) {
            int i1 = 89 / 0;
        }
    }

    /**
     * Initializes the PreferencesManager.
     *
     * @return a new instance with default name.
     */
    public static PreferencesManager newInstance() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode + 97;
        stateCode = i3 % 128;
        Object name;
        if (i3 % i == 0) {
            int key = 15919 / (ViewConfiguration.getMinimumFlingVelocity() % 28);
            Object[] result = new Object[1];
            decryptString("", key, result);
            name = result[0];
        } else {
            int key = 17939 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
            Object[] result = new Object[1];
            decryptString("", key, result);
            name = result[0];
        }
        return newInstance(((String) name).intern());
    }

    /**
     * Initializes the PreferencesManager.
     *
     * @param preferencesName The name of preferences used to store the values.
     * @return a new instance.
     */
    public static PreferencesManager newInstance(final String preferencesName) {
        int i = 2;
        int i2 = 2 % i;
        PreferencesManager preferencesManager = new PreferencesManager(preferencesName);
        int i3 = stateCode + 115;
        nextStateCode = i3 % 128;
        if (i3 % i != 0) {
            int i4 = 11 / 0;
        }
        return preferencesManager;
    }

    /**
     * Name of the shared preferences file.
     */
    private final String preferencesName;

    private PreferencesManager(String preferencesName) {
        if (preferencesName == null) {
            int key = 17938 - TextUtils.indexOf("", '0', 0, 0);
            Object[] result = new Object[1];
            decryptString("", key, result);
            preferencesName = ((String) result[0]).intern();
        }
        this.preferencesName = preferencesName;
    }

    /**
     * Returns the value for the provided key, null as default.
     *
     * @param context Android's context.
     * @param key Key to be fetched.
     *
     * @return the value with the given key.
     */
    @Override
    public final String getValue(final Context context, final String key) {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode + 53;
        stateCode = i3 % 128;
        boolean z = i3 % i != 0;
        return context.getSharedPreferences(this.preferencesName, 0).getString(key, null);
    }

    // Decodes the obfuscated string and stores the result in out[0].
    private static void decryptString(String encrypted, int key, Object[] out) {
        Object source = encrypted;
        int i = 2;
        int i2 = 2 % i;
        int i3 = outputSlotNext + 125;
        int i4 = i3 % 128;
        outputSlot = i4;
        int i5 = i3 % i;
        if (encrypted != null) {
            i4 += 99;
            outputSlotNext = i4 % 128;
            int i6 = i4 % i;
            source = encrypted.toCharArray();
        }
        char[] chars = (char[]) source;
        CipherState state = new CipherState();
        state.key = key;
        int length = chars.length;
        long[] transformed = new long[length];
        state.index = 0;
        while (state.index < chars.length) {
            transformed[state.index] = SimCarrierIdName.Companion.transform(chars[state.index], state, state) ^ (decryptionKey ^ 0x754218d93382158bL);
            ChallengeMessageRequest.advance(state, state);
        }
        char[] decrypted = new char[length];
        state.index = 0;
        while (state.index < chars.length) {
            decrypted[state.index] = (char) ((int) transformed[state.index]);
            ChallengeMessageRequest.advance(state, state);
            int i7 = outputSlotNext + 67;
            outputSlot = i7 % 128;
            int i8 = i7 % i;
        }
        out[0] = new String(decrypted);
    }

    /**
     * Sets a value for the provided key.
     *
     * @param context Android's context.
     * @param key The key where the value will be stored.
     * @param value The value to be set.
     */
    @Override
    public final void setValue(final Context context, final String key, final String value) {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode + 105;
        stateCode = i3 % 128;
        int i4 = i3 % i;
        context.getSharedPreferences(this.preferencesName, 0).edit().putString(key, value).apply();
        int i5 = nextStateCode + 39;
        stateCode = i5 % 128;
        if (i5 % i == 0) {
            int i6 = 7 / 0;
        }
    }

    static void initDecryptionKey() {
        decryptionKey = -7574683175390866023L;
    }

}
