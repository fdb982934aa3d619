/*
 * View binding for the retry screen layout. inflate creates the layout, and bind looks up each
 * required child by id and wraps them in an instance whose public fields give direct access. Every
 * method also steps the shared static counters controlFlowCounter and controlFlowSeed modulo 128.
 * When a child is absent, bind builds its error message through decryptString. That method
 * rebuilds characters by calling methods loaded through ReflectionLoader and cached by an integer
 * key, with decodeString producing those method names from decodeTable.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privora.acessobio_android.R;

import java.lang.reflect.Method;

public final class RetryScreenBinding implements ViewBinding {
    /**
     * Read by decodeString. initDecodeTable sets it during static initialization, before any
     * lookup uses it.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed;
    private static int decodeFlowCounter;
    private static int decodeFlowSeed;
    private static int controlFlowCounter;
    private static int controlFlowSeed;
    /**
     * XORed with a constant to seed StringDecodeState.prepare. It is also passed unchanged as the
     * third argument of each per-character call.
     */
    private static long decodeKey;

    /**
     * bind stores the same ConstraintLayout here and in rootContainer.
     */
    private final ConstraintLayout rootLayout;

    public final ImageView retryIcon;

    public final LinearLayout retryLoadingContainer;

    public final TextView retryMessage;

    public final ProgressBar retryProgress;

    public final Button retryTryAgainButton;

    public final LinearLayout retryTryAgainContainer;

    public final TextView retryWaitMessage;

    public final ConstraintLayout rootContainer;

    public final ProgressBar unicoProgressBar;

    static {
        decodeSeed = 0;
        initDecodeTable();
        decodeFlowCounter = 0;
        decodeFlowSeed = 1;
        controlFlowCounter = 0;
        controlFlowSeed = 1;
        decodeKey = 5276331708726744624L;
    }

    private RetryScreenBinding(ConstraintLayout rootLayout,
                               ImageView retryIcon, LinearLayout retryLoadingContainer,
                               TextView retryMessage, ProgressBar retryProgress,
                               Button retryTryAgainButton, LinearLayout retryTryAgainContainer,
                               TextView retryWaitMessage, ConstraintLayout rootContainer,
                               ProgressBar unicoProgressBar) {
        this.rootLayout = rootLayout;
        this.retryIcon = retryIcon;
        this.retryLoadingContainer = retryLoadingContainer;
        this.retryMessage = retryMessage;
        this.retryProgress = retryProgress;
        this.retryTryAgainButton = retryTryAgainButton;
        this.retryTryAgainContainer = retryTryAgainContainer;
        this.retryWaitMessage = retryWaitMessage;
        this.rootContainer = rootContainer;
        this.unicoProgressBar = unicoProgressBar;
    }

    @Override // androidx.viewbinding.ViewBinding
    public View getRoot() {
        int i = 2 % 2;
        int i2 = controlFlowSeed + 35;
        controlFlowCounter = i2 % 128;
        int i3 = i2 % 2;
        ConstraintLayout rootLayout = getRootLayout();
        int i4 = controlFlowCounter + 55;
        controlFlowSeed = i4 % 128;
        if (i4 % 2 != 0) {
            return rootLayout;
        }
        throw null;
    }

    public ConstraintLayout getRootLayout() {
        int i = 2 % 2;
        int i2 = controlFlowCounter + 91;
        int i3 = controlFlowSeed = i2 % 128;
        int i4 = i2 % 2;
        ConstraintLayout constraintLayout = this.rootLayout;
        int i5 = i3 + 97;
        controlFlowCounter = i5 % 128;
        int i6 = i5 % 2;
        return constraintLayout;
    }

    /**
     * Inflates without a parent and without attaching, then binds the result.
     */
    public static RetryScreenBinding inflate(LayoutInflater layoutInflater) {
        int i = 2 % 2;
        int i2 = controlFlowCounter + 13;
        controlFlowSeed = i2 % 128;
        int i3 = i2 % 2;
        RetryScreenBinding inflate = inflate(layoutInflater, null, false);
        int i4 = controlFlowCounter + 113;
        controlFlowSeed = i4 % 128;
        int i5 = i4 % 2;
        return inflate;
    }

    /**
     * Passes viewGroup to the inflater but never attaches during inflation. When z is true the
     * view is added to viewGroup afterwards, which needs viewGroup to be non-null. Both branches
     * of the parity test do the same work.
     */
    private static RetryScreenBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        int i = 2 % 2;
        int i2 = controlFlowSeed + 43;
        controlFlowCounter = i2 % 128;
        View view;
        if (i2 % 2 != 0) {
            view = layoutInflater.inflate(R.layout.activity_dorothy, viewGroup, false);
            if (!z) {
                return bind(view);
            }
        } else {
            view = layoutInflater.inflate(R.layout.activity_dorothy, viewGroup, false);
            if (!z) {
                return bind(view);
            }
        }
        // Reached only when z is true.
        viewGroup.addView(view);
        int i3 = controlFlowCounter + 63;
        controlFlowSeed = i3 % 128;
        int i4 = i3 % 2;
        return bind(view);
    }

    /**
     * Looks up the children in a fixed order and stops at the first one not found. missingId
     * always holds the id being looked up, so after a failure it names the absent view. The root
     * itself must be a ConstraintLayout, or the cast throws ClassCastException.
     */
    private static RetryScreenBinding bind(View view) {
        int i = 2 % 2;
        int i2 = controlFlowSeed + 79;
        controlFlowCounter = i2 % 128;
        int i3 = i2 % 2;
        int missingId = R.id.dorothy_retry_icon;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, missingId);
        if (imageView != null) {
            missingId = R.id.dorothy_retry_loading_container;
            LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, missingId);
            if (linearLayout != null) {
                missingId = R.id.dorothy_retry_message;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, missingId);
                if (textView != null) {
                    missingId = R.id.dorothy_retry_progress;
                    ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, missingId);
                    if (progressBar != null) {
                        missingId = R.id.dorothy_retry_try_again_button;
                        Button button = (Button) ViewBindings.findChildViewById(view, missingId);
                        if (button != null) {
                            missingId = R.id.dorothy_retry_try_again_container;
                            LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, missingId);
                            if (linearLayout2 != null) {
                                missingId = R.id.dorothy_retry_wait_message;
                                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, missingId);
                                if (textView2 != null) {
                                    ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                    missingId = R.id.unico_progressBar_capture;
                                    ProgressBar progressBar2 = (ProgressBar) ViewBindings.findChildViewById(view, missingId);
                                    if (progressBar2 != null) {
                                        return new RetryScreenBinding(constraintLayout, imageView, linearLayout, textView, progressBar, button, linearLayout2, textView2, constraintLayout, progressBar2);
                                    }
                                } else {
                                    int i5 = controlFlowSeed + 101;
                                    controlFlowCounter = i5 % 128;
                                    int i6 = i5 % 2;
                                }
                            }
                        }
                    }
                } else {
                    int i7 = controlFlowCounter + 113;
                    controlFlowSeed = i7 % 128;
                    int i8 = i7 % 2;
                }
            }
        }
        // The message is the prefix decoded by decryptString followed by the resource name of the
        // missing id. The sign of the uptime, which is -1, 0 or 1, is the argument passed to the
        // decoding.
        String resourceName = view.getResources().getResourceName(missingId);
        long uptimeMillis = SystemClock.uptimeMillis();
        int sign = uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1;
        Object[] objArr = new Object[1];
        decryptString("", sign, objArr);
        throw new NullPointerException(((String) objArr[0]).intern().concat(resourceName));
    }

    // Decodes an obfuscated string literal into objArr[0]
    private static void decryptString(String str, int i, Object[] objArr) {
        // StringDecodeState.prepare returns a four-character header followed by the payload. The
        // header is used for mixing and is left out of the final string.
        try {
            int i2 = 2 % 2;
            int i3 = decodeFlowSeed + 95;
            decodeFlowCounter = i3 % 128;
            if (i3 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            char[] charArray = (char[]) (str != null ? str.toCharArray() : str);
            StringDecodeState state = new StringDecodeState();
            char[] chars = StringDecodeState.prepare(RetryScreenBinding.decodeKey
                    ^ 0xc6df1a4dd63d7407L, charArray, i);
            // Decoding starts after the header. previousPosition is the payload offset of the
            // current character.
            state.position = 4;
            int i4 = decodeFlowCounter + 39;
            decodeFlowSeed = i4 % 128;
            int i5 = i4 % 2;
            while (state.position < chars.length) {
                int i6 = decodeFlowSeed + 85;
                decodeFlowCounter = i6 % 128;
                int i7 = i6 % 2;
                state.previousPosition = state.position - 4;
                int index = state.position;
                // Each character is first XORed with a header character chosen by position mod 4;
                // for example, position 6 uses chars[2].
                long mixed = chars[state.position] ^ chars[state.position % 4];
                long offset = state.previousPosition;
                long key = RetryScreenBinding.decodeKey;
                Throwable error;
                step: {
                    char charValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = key;
                        args[1] = offset;
                        args[0] = mixed;
                        // Resolved once and cached in ReflectionLoader.methodCache, so later
                        // characters skip the class and name lookup.
                        Object method = ReflectionLoader.methodCache.get(-1754741379);
                        if (method == null) {
                            Class cls = (Class) ReflectionLoader.loadClass(44 - Color.green(0),
                                    ExpandableListView.getPackedPositionChild(0L) + 721,
                                    (char) (-1 - ImageFormat.getBitsPerPixel(0)));
                            byte b = (byte) (decodeSeed & 1);
                            byte b1 = (byte) (b - 1);
                            Object[] nameHolder = new Object[1];
                            decodeString(b, b1, (byte) b1, nameHolder);
                            // The method takes the mixed character, its payload offset and
                            // decodeKey as longs, and returns a Character.
                            method = cls.getMethod((String) nameHolder[0], long.class, long.class, long.class);
                            ReflectionLoader.methodCache.put(-1754741379, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        error = t;
                        break step;
                    }
                    chars[index] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // Invoked with the state object as both arguments. Nothing else in this
                        // loop changes state.position, so the loop ends only if this call advances
                        // it.
                        Object method = ReflectionLoader.methodCache.get(1104599672);
                        if (method == null) {
                            int first = 28 - (ViewConfiguration.getWindowTouchSlop() >> 8);
                            int second = TextUtils.indexOf("", '0', 0, 0) + 2278;
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class cls = (Class) ReflectionLoader.loadClass(first, second,
                                    (char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) - 1));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] nameHolder = new Object[1];
                            decodeString(b, b1, (byte) b1, nameHolder);
                            method = cls.getMethod((String) nameHolder[0], Object.class, Object.class);
                            ReflectionLoader.methodCache.put(1104599672, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Skips the error handling below, which runs only when one of the two
                        // reflective calls threw.
                        continue;
                    } catch (Throwable t) {
                        error = t;
                    }
                }
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // the underlying cause is rethrown when there is one.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            // Drops the four header characters.
            objArr[0] = new String(chars, 4, chars.length - 4);
        } catch (Throwable thrown) {
            // Rethrows any Throwable, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Produces a string of length 1 - 2*second. The first byte is derived from first, and each
     * later byte is the previous byte plus the next decodeTable entry, read from an index derived
     * from third.
     */
    private static void decodeString(short first, short second, int third, Object[] objArr) {
        int value = 106 - first * 4;
        int length = 1 - second * 2;
        byte[] table = decodeTable;
        int position = 3 - third * 4;
        byte[] out = new byte[length];
        int index;
        if (table == null) {
            value += position;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            position++;
            if (next == length) {
                // String(byte[], int) with high byte 0 maps each byte to the char with the same
                // unsigned value.
                objArr[0] = new String(out, 0);
                return;
            }
            value += table[position];
            index = next;
        }
    }

    /**
     * Called from the static initializer, so the table exists before decodeString can run.
     */
    static void initDecodeTable() {
        decodeTable = new byte[]{};
        decodeSeed = 183;
    }

    /**
     * The cast to T is erased at runtime, so the throwable passes through unchanged while the
     * compiler treats it as unchecked. The RuntimeException return type only lets callers write
     * throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
