/*
 * Runs a Callable on whatever thread calls run and delivers the outcome to a Callback on the
 * Android main thread. A returned response goes to notifyResponse. A thrown Exception goes to
 * notifyFailure, together with a message string that decodeString builds from the static char
 * table. Both notify methods wrap the callback call in a Runnable and hand it to runOnMainThread.
 * The static counter and key fields are shared by every instance.
 */
package com.adyen.threeds2.internal.api;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import atd.decode.DecodeIndex;

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;

import java.util.concurrent.Callable;

public final class Executable<T extends MessageResponse> implements Runnable {
    /**
     * Package-private so the anonymous Runnables in notifyResponse and notifyFailure can reach it
     * through Executable.this.
     */
    final Callback<T> callback;
    private final Callable<T> task;
    private static int decodeState;
    private static int decodeSeed = 1;
    private static int flowState;
    private static int flowSeed = 1;
    private static char[] encodedChars = {};
    private static long decodeKey = -1346495863112459939L;

    public Executable(Callback<T> callback2, Callable<T> callable) {
        this.callback = callback2;
        this.task = callable;
    }

    @Override
    public final void run() {
        int zero = 2 % 2;
        int next = flowSeed + 69;
        flowState = next % 128;
        int parity = next % 2;
        // The task runs synchronously on the current thread; any Exception, checked or unchecked,
        // is reported through notifyFailure, while Errors are not caught and propagate out of run.
        try {
            notifyResponse(this.task.call());
        } catch (Exception e2) {
            // Key, length and offset for decodeString come from platform calls with fixed
            // arguments; for example, Color.red(0) is 0, so length is 47 characters.
            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
            char key = (char) (-1 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1));
            int length = Color.red(0) + 47;
            float minVolume = AudioTrack.getMinVolume();
            int offset = minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1;
            Object[] objArr = new Object[1];
            decodeString(key, length, offset, objArr);
            // Interning returns the canonical String instance for the decoded message, which
            // reaches onFailure together with the original exception.
            notifyFailure(e2, ((String) objArr[0]).intern());
            return;
        }
        int after = flowSeed + 21;
        flowState = after % 128;
        if (after % 2 != 0) {
            int trap = 29 / 0;
        }
    }

    /**
     * The response is captured in a final local so the Runnable can hand it to onResponse later,
     * possibly after this method has returned.
     */
    private void notifyResponse(final T response) {
        int zero = 2 % 2;
        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Executable.this.callback.onResponse(response);
            }
        });
        int next = flowSeed + 103;
        flowState = next % 128;
        int parity = next % 2;
    }

    /**
     * Mirrors notifyResponse: both the exception and the message are captured for a deferred
     * onFailure call on the main thread.
     */
    private void notifyFailure(final Exception exc, final String str) {
        int zero = 2 % 2;
        runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                Executable.this.callback.onFailure(exc, str);
            }
        });
        int next = flowState + 69;
        flowSeed = next % 128;
        int parity = next % 2;
    }

    /**
     * When the caller is already on the main looper, the callback finishes before notify returns;
     * otherwise it is posted through a new Handler and runs asynchronously after the main thread's
     * queued messages.
     */
    private static void runOnMainThread(Runnable runnable) {
        int zero = 2 % 2;
        int next = flowState + 31;
        flowSeed = next % 128;
        int parity = next % 2;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            int inner = flowSeed + 31;
            flowState = inner % 128;
            int innerParity = inner % 2;
            runnable.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Decodes an obfuscated string from the static char table and stores it in out[0].
    private static void decodeString(char key, int length, int offset, Object[] out) {
        int zero = 2 % 2;
        DecodeIndex index = new DecodeIndex();
        // Holds one long per output character; the table is read at encodedChars[offset + i] for i
        // from 0 to length - 1, so it must contain at least offset + length entries.
        long[] decoded = new long[length];
        index.value = 0;
        while (index.value < length) {
            int next = decodeSeed + 1;
            decodeState = next % 128;
            int parity = next % 2;
            decoded[index.value] = GetInstallerPackageName.Companion.decodeValue(
                    NoEntryChallengeInput.mapChar(encodedChars[offset + index.value]), index.value, decodeKey, key);
            // The loop ends only once advance moves index.value up to length.
            CancelledChallengeInput.advance(index, index);
        }
        // The second pass narrows each decoded long to a char, keeping only its low 16 bits.
        char[] chars = new char[length];
        index.value = 0;
        int next = decodeSeed + 89;
        while (true) {
            decodeState = next % 128;
            int parity = next % 2;
            if (index.value >= length) {
                break;
            }
            chars[index.value] = (char) (int) decoded[index.value];
            CancelledChallengeInput.advance(index, index);
            next = decodeSeed + 5;
        }
        // The result goes back through out[0] because the method returns nothing.
        out[0] = new String(chars);
    }
}
