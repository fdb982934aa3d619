/*
 * A TextureView that can hold a set width-to-height ratio: setAspectRatio stores the ratio and
 * asks for a new layout, and onMeasure then shrinks one measured dimension so the view keeps that
 * ratio inside the space its parent offers. A negative ratio value raises an
 * IllegalArgumentException whose message decodeString builds at runtime. decodeString runs a block
 * cipher whose key words and round helpers are reached through reflective calls cached in
 * ReflectionCache. The static initializer sets up the key bytes once, before any helper runs, and
 * several static counters change along the way without affecting the measured size.
 */
package com.privora.acessobio_android.utils.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;

public class AutoFitTextureView extends TextureView
{
    /**
     * Ratio parts; while either is zero onMeasure skips fitting, so a fresh view measures like a
     * plain TextureView.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;
    
    /**
     * Both shorter constructors chain down to the three-argument one, passing null attributes and
     * default style 0.
     */
    public AutoFitTextureView(Context context)
    {
        this(context, null);
    }
    
    public AutoFitTextureView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * Only the proportion matters: 4,3 and 1600,1200 measure the same, and a zero in either value
     * turns fitting off. A negative value in either argument skips the assignment and falls
     * through to the exception below.
     */
    public void setAspectRatio(int width, int height)
    {
    	int ignored = 2 % 2;
        if (width >= 0)
        {
        	int counter = (AutoFitTextureView.stateOffset + 9) % 128;
        	AutoFitTextureView.displayHint = counter;
        	int parity = counter % 2;
            if (height >= 0)
            {
                this.mRatioWidth = width;
                this.mRatioHeight = height;
                // The new ratio only takes effect on the next measure pass, so without this
                // request the view keeps its old size until something else triggers layout.
                requestLayout();
                AutoFitTextureView.displayHint = (AutoFitTextureView.stateOffset + 95) % 128;
                return;
            }
        }
        // decodeString writes the exception message into this one-slot array, which is then
        // interned and thrown.
        Object[] message = new Object[1];
        decodeString(new int[] {  }, 24 - View.resolveSize(0, 0), message);
        throw new IllegalArgumentException(((String) message[0]).intern());
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	int ignored = 2 % 2;
        // The superclass measure runs first; each branch below then replaces its result with
        // setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (((this.mRatioWidth == 0) || (this.mRatioHeight == 0)) == false)
        {
        	// For a 4:3 ratio and a 1600x900 spec, 900*4/3 = 1200 fits in 1600, so the view
        	// measures 1200x900. For a 1000x900 spec, 1200 exceeds 1000, so the width stays and
        	// the height becomes 1000*3/4 = 750. Integer division truncates the derived side.
        	if (width >= ((height * this.mRatioWidth) / this.mRatioHeight))
        	{
        		setMeasuredDimension((this.mRatioWidth * height) / this.mRatioHeight, height);
        		return;
        	}
        	int counter = AutoFitTextureView.displayHint + 123;
        	AutoFitTextureView.stateOffset = counter % 128;
        	int parity = counter % 2;
        	setMeasuredDimension(width, (this.mRatioHeight * width) / this.mRatioWidth);
        	AutoFitTextureView.stateOffset = (AutoFitTextureView.displayHint + 119) % 128;
        	return;
        }
        // With no ratio set, the view takes the full sizes from both specs.
        setMeasuredDimension(width, height);
    }
    
    private static int encodedValues[] = { };
    private static byte keyBytes[] = null;
    private static int keySeed = 0;
    /**
     * Static initializers run in the order they appear, so initKeys runs before the fields
     * declared below get their initial values and must not depend on them.
     */
    static
    {
        initKeys();
    }
    private static int hashCursor = 0;
    private static int hashStep = 1;
    private static int displayHint = 0;
    private static int stateOffset = 1;
    
    // Decrypts an obfuscated string block by block; the result is stored in result[0].
    private static void decodeString(int[] encoded, int length, Object[] result)
    {
        // Every failure, checked or not, is passed to rethrow, so the method can throw it without
        // declaring it.
        try
        {
        	int ignored = 2 % 2;
            CipherState state = new CipherState();
            char[] block = new char[4];
            // Each encoded int is split into two 16-bit chars, so the buffer holds twice as many
            // chars as there are ints; length then trims the result when the String is built.
            char[] chars = new char[2 * encoded.length];
            int[] keys = AutoFitTextureView.encodedValues;
            Throwable failure;
            decode:
            {
                // Each key word goes through a reflective int-to-int call before use; the results
                // go into a new array, so encodedValues itself is left unchanged.
                if (keys != null)
                {
                    int keyCount = keys.length;
                    int[] resolved = new int[keyCount];
                    int counter = hashStep + 39;
                    hashCursor = counter % 128;
                    int parity = counter % 2;
                    for (int k = 0; k < keyCount; k++)
                    {
                        int value;
                        try
                        {
                            Object[] args = { keys[k] };
                            // The Method is looked up once per cache key and stored, so later
                            // calls skip loading the class and building its name.
                            Object method = ReflectionCache.methodCache.get(317792223);
                            if (method == null)
                            {
                                Class owner = (Class) ReflectionCache.loadClass(52 - Color.argb(0, 0, 0, 0),
                                        (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2123,
                                        (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                                byte first = (byte) (keySeed & 1);
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                buildMethodName(first, second, (byte) second, name);
                                method = owner.getMethod((String) name[0], int.class);
                                ReflectionCache.methodCache.put(317792223, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        }
                        catch (Throwable error)
                        {
                            failure = error;
                            // Leaving the labeled block carries the failure to the
                            // unwrap-and-throw code that follows it.
                            break decode;
                        }
                        resolved[k] = value;
                    }
                    keys = resolved;
                }
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] source = AutoFitTextureView.encodedValues;
                if (source != null)
                {
                    int sourceCount = source.length;
                    int[] resolved = new int[sourceCount];
                    for (int k = 0; k < sourceCount; k++)
                    {
                        int value;
                        try
                        {
                            Object[] args = { source[k] };
                            Object method = ReflectionCache.methodCache.get(317792223);
                            if (method == null)
                            {
                                Class owner = (Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 52,
                                        (ViewConfiguration.getWindowTouchSlop() >> 8) + 2123,
                                        (char) (ViewConfiguration.getKeyRepeatTimeout() >> 16));
                                byte first = (byte) (keySeed & 1);
                                byte second = (byte) (first - 1);
                                Object[] name = new Object[1];
                                buildMethodName(first, second, (byte) second, name);
                                method = owner.getMethod((String) name[0], int.class);
                                ReflectionCache.methodCache.put(317792223, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        }
                        catch (Throwable error)
                        {
                            failure = error;
                            break decode;
                        }
                        resolved[k] = value;
                    }
                    source = resolved;
                }
                // roundKeys takes the first keyCount resolved words, so source must be at least
                // that long.
                System.arraycopy(source, 0, roundKeys, 0, keyCount);
                state.index = 0;
                rounds:
                while (true)
                {
                    // The loop ends only when state.index reaches encoded.length. Nothing in the
                    // loop body assigns it directly; it can change only through the calls that
                    // receive state.
                    if (state.index >= encoded.length)
                    {
                        result[0] = (new String(chars, 0, length));
                        return;
                    }
                    // The two ints at index and index+1 are split into 16-bit halves and rejoined
                    // as the 32-bit left and right words of one block.
                    block[0] = (char)(encoded[state.index] >> 16);
                    block[1] = (char)encoded[state.index];
                    block[2] = (char)(encoded[(state.index + 1)] >> 16);
                    block[3] = (char)encoded[(state.index + 1)];
                    state.left = ((block[0] << 16) + block[1]);
                    state.right = ((block[2] << 16) + block[3]);
                    CipherState.prepareKeys(roundKeys);
                    // Each of the sixteen rounds XORs left with a round key and mixes it, then a
                    // reflective call combines the result into the new right word while the old
                    // right word becomes left. Together with the two final keys, this reads
                    // roundKeys[0] through roundKeys[17].
                    for (int round = 0; round < 16; round++)
                    {
                        state.left ^= roundKeys[round];
                        int mixed = CipherState.roundFunction(state.left);
                        int value;
                        try
                        {
                            Object[] args = new Object[4];
                            args[3] = state;
                            args[2] = state;
                            args[1] = mixed;
                            args[0] = state;
                            Object method = ReflectionCache.methodCache.get(2090314269);
                            if (method == null)
                            {
                                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class owner = (Class) ReflectionCache.loadClass(46
                                        - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                        1939 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        (char) (Drawable.resolveOpacity(0, 0) + 61820));
                                byte first = (byte) 0;
                                byte second = (byte) first;
                                Object[] name = new Object[1];
                                buildMethodName(first, second, (byte) second, name);
                                method = owner.getMethod((String) name[0], Object.class, int.class, Object.class, Object.class);
                                ReflectionCache.methodCache.put(2090314269, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        }
                        catch (Throwable error)
                        {
                            failure = error;
                            break rounds;
                        }
                        state.left = state.right;
                        state.right = value;
                    }
                    // Reverses the swap made by the last round, then XORs in keys 16 and 17 before
                    // the block is split back into chars.
                    int swapped = state.left;
                    state.left = state.right;
                    state.right = swapped;
                    state.right = (state.right ^ roundKeys[16]);
                    state.left = (state.left ^ roundKeys[17]);
                    int outLeft = state.left;
                    int outRight = state.right;
                    block[0] = (char)(state.left >>> 16);
                    block[1] = (char)state.left;
                    block[2] = (char)(state.right >>> 16);
                    block[3] = (char)state.right;
                    CipherState.prepareKeys(roundKeys);
                    // The four chars are written from position 2*index onward, matching the two
                    // ints read from index and index+1.
                    chars[(2 * state.index)] = block[0];
                    chars[(1 + 2 * state.index)] = block[1];
                    chars[(2 + 2 * state.index)] = block[2];
                    chars[(3 + 2 * state.index)] = block[3];
                    try
                    {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(-354853043);
                        if (method == null)
                        {
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.loadClass((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 60,
                                    3288 - TextUtils.lastIndexOf("", '0', 0),
                                    (char) (43519 - KeyEvent.normalizeMetaState(0))))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-354853043, method);
                        }
                        ((Method) method).invoke(null, args);
                    }
                    catch (Throwable error)
                    {
                        failure = error;
                        break;
                    }
                    int counter = hashStep + 59;
                    hashCursor = counter % 128;
                    int parity = counter % 2;
                }
            }
            // Failures from Method.invoke usually come wrapped in InvocationTargetException, so
            // the underlying cause is thrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null)
            {
                throw cause;
            }
            throw failure;
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
    }
    
    // Builds a reflective method name from keyBytes.
    private static void buildMethodName(int base, short start, short span, Object[] result)
    {
        // The array holds 1 - 3*span bytes. For span -1 that is 4 bytes: the loop writes indexes 0
        // through 3 and stops when index equals 3. Each byte after the first adds the next
        // keyBytes entry to the running value.
        byte bytes[] = new byte[ - (3 * span) + 1];
        int current = 118 - base * 3;
        int keyIndex = 4 + start * 2;
        int index = 0;
        if (keyBytes == null)
        {
        	current = current + ( - (3 * span));
        	++keyIndex;
        }
        while (true)
        {
            bytes[index] = ((byte)current);
            if (index == ( - (3 * span)) )
            {
                // The String(byte[], int) constructor makes each char from the high byte 0 and the
                // unsigned byte value, so every char falls in 0 to 255.
                result[0] = (new String(bytes, 0));
                return;
            }
            ++index;
            current += keyBytes[keyIndex];
            keyIndex += 1;
        }
    }
    
    /**
     * Fills keyBytes and keySeed. decodeString uses the low bit of keySeed to choose the arguments
     * it passes to buildMethodName.
     */
    static void initKeys()
    {
        byte[] keys = {};
        keyBytes = keys;
        keySeed = 3349 - 3334;
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked or not, leaves here
     * undeclared. The RuntimeException return type lets callers write throw rethrow(e), so the
     * compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
