/*
 * Builds a JSONObject whose keys and one string value are strings produced by decodeKey, and the
 * boolean argument is stored under six of those keys. decodeKey takes the input two chars at a
 * time and runs each pair through 16 rounds of a two-half mix. Each half update is done by a
 * method that is looked up by reflection and cached in ReflectionCache.cache. The rounds read the
 * static key chars, so initCharConstants must run before any decode, and the static initializer
 * calls it first. Each decoded string is cut to a length worked out from platform calls.
 */
package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.ReflectionCache;
import LanleRex.DecodeState3;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlagJSONSample {

	private static int cipherFlowCounter;
	private static int cipherFlowState = 1;
	private static int flowCounter;
	private static char keyCharHigh;
	private static char maskChar;
	private static char secondMaskChar;
	private static char keyCharLow;
	private final static String defaultKey;
	private static int flowState;

	static {
		flowState = 1;
		initCharConstants();
		// Thread priorities range from -20 to 19, so adding 20 gives 0 to 39, and shifting right
		// by 6 gives 0. The length is therefore 21; for example, priority 0 gives 20 >> 6 = 0, and
		// 21 - 0 = 21.
		int length = 21 - (android.os.Process.getThreadPriority(0) + 20 >> 6);
		Object[] result = new Object[1];
		decodeKey("",
				length, result);
		// Interning lets the decoded key be shared with equal string constants. It is assigned
		// once here, because the field is final.
		defaultKey = ((String) result[0]).intern();
		int step = flowCounter + 81;
		flowState = step % 128;
		if (step % 2 == 0) {
			int unused = 78 / 0;
		}
	}

	public static JSONObject byModulesJSONObject(boolean value) {
		int parity = 2 % 2;
		JSONObject object = new JSONObject();
		try {
			// indexOf on the empty string finds nothing and returns -1, so the first key length is
			// -1 + 5 = 4.
			int firstLength = TextUtils.indexOf("", '0', 0) + 5;
			Object[] firstResult = new Object[1];
			decodeKey("", firstLength, firstResult);
			String firstKey = ((String) firstResult[0]).intern();
			// If the empty group name resolves to -1, this length is 7 - (-1) = 8.
			int secondLength = 7 - android.os.Process.getGidForName("");
			Object[] secondResult = new Object[1];
			decodeKey("", secondLength, secondResult);
			// This is the only put that stores a decoded string as the value. Every later put
			// stores the caller's boolean.
			object.put(firstKey, ((String) secondResult[0]).intern());
			int thirdLength = 3 - TextUtils.getTrimmedLength("");
			Object[] thirdResult = new Object[1];
			decodeKey("", thirdLength, thirdResult);
			object.put(((String) thirdResult[0]).intern(), value);
			// MeasureSpec.getMode(0) is 0, so this length is 14, and the next length is 12 while
			// the thread id stays below 2^22.
			int fourthLength = 14 - View.MeasureSpec.getMode(0);
			Object[] fourthResult = new Object[1];
			decodeKey("", fourthLength, fourthResult);
			object.put(((String) fourthResult[0]).intern(), value);
			int fifthLength = 12 - (android.os.Process.myTid() >> 22);
			Object[] fifthResult = new Object[1];
			decodeKey("", fifthLength, fifthResult);
			object.put(((String) fifthResult[0]).intern(), value);
			float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
			// The fraction of a zero complex value is 0, which selects the middle branch, so the
			// length is 0 + 8 = 8.
			int sixthLength = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 8;
			Object[] sixthResult = new Object[1];
			decodeKey("", sixthLength, sixthResult);
			object.put(((String) sixthResult[0]).intern(), value);
			int seventhLength = Color.red(0) + 6;
			Object[] seventhResult = new Object[1];
			decodeKey("", seventhLength, seventhResult);
			object.put(((String) seventhResult[0]).intern(), value);
			long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
			// A packed child position has its top bit set, so the value is negative and the length
			// is -1 + 23 = 22.
			int eighthLength = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1) + 23;
			Object[] eighthResult = new Object[1];
			decodeKey("",
					eighthLength, eighthResult);
			object.put(((String) eighthResult[0]).intern(), value);
		} catch (JSONException e) {
			// Wraps the checked JSONException so that callers do not have to declare it.
			throw new RuntimeException(e);
		}
		int state = flowState;
		int step = state + 39;
		flowCounter = step % 128;
		if (step % 2 != 0) {
			int unused = 2 / 5;
		}
		state += 97;
		flowCounter = state % 128;
		if (state % 2 != 0) {
			((FeatureFlagJSONSample) null).superHashCode();
			throw null;
		}
		return object;
	}

	// Decodes an obfuscated string with a 16-round block cipher and stores the first length chars in ret[0].
	private static void decodeKey(String encoded, int length, Object[] ret) {
		try {
			int parity = 2 % 2;
			int entryStep = cipherFlowState + 109;
			cipherFlowCounter = entryStep % 128;
			int entryParity = entryStep % 2;
			// A null input is passed through unchanged and then fails with a NullPointerException
			// on cipherText.length.
			char[] cipherText = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
			DecodeState3 state = new DecodeState3();
			char[] plainText = new char[cipherText.length];
			state.index = 0;
			char[] block = new char[2];
			int setupStep = cipherFlowCounter + 65;
			cipherFlowState = setupStep % 128;
			int setupParity = setupStep % 2;
			// The cached method invoked with state after each pair is what moves state.index
			// forward. The loop ends only when the index reaches the input length. Each pass reads
			// index + 1, so the input needs an even length.
			while (state.index < cipherText.length) {
				block[0] = cipherText[state.index];
				block[1] = cipherText[state.index + 1];
				// sum starts at 58224 and drops by 40503 after each round, so after 16 rounds it
				// is 58224 - 16 * 40503 = -589824. It is kept as an int, not a char.
				int sum = 58224;
				for (int round = 0; round < 16; round++) {
					char right = block[1];
					char left = block[0];
					// Java binds + tighter than ^, so this is (left + sum) XOR ((left << 4) + k).
					// Here k is the low 16 bits of maskChar XOR the long constant.
					int mixed = left + sum ^ (left << 4) + (char) (int) (maskChar ^ 0xfb9a332f0d63d97bL);
					int shifted = left >>> 5;
					char lowKey = keyCharLow;
					char newRight;
					try {
						Object[] args = new Object[4];
						args[3] = (int) lowKey;
						args[2] = shifted;
						args[1] = mixed;
						args[0] = (int) right;
						// The method is resolved only on a cache miss. Both half updates use key
						// -104109052, so the second lookup in each round finds the method already
						// stored by the first.
						Object method = ReflectionCache.cache.get(-104109052);
						if (method == null) {
							char classChar = (char) (53999 - (ViewConfiguration.getTapTimeout() >> 16));
							int classOffset = 564 - Color.alpha(0);
							long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
							method = ((Class) ReflectionCache.resolveClass(classChar, classOffset,
									(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 23))
									.getMethod("", int.class, int.class, int.class, int.class);
							ReflectionCache.cache.put(-104109052, method);
						}
						// The reflective call replaces the right half using the old right half,
						// the mixed value, the shifted left half and keyCharLow.
						newRight = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						// Reflection wraps any exception thrown inside the target method.
						// Rethrowing the cause surfaces the real exception instead of the wrapper.
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					block[1] = newRight;
					char leftChar = block[0];
					// The second half update mirrors the first, but it is driven by the new right
					// half, secondMaskChar and keyCharHigh, and it replaces the left half.
					int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (secondMaskChar ^ 0xfb9a332f0d63d97bL);
					int shiftedRight = newRight >>> 5;
					char highKey = keyCharHigh;
					char newLeft;
					try {
						Object[] args = new Object[4];
						args[3] = (int) highKey;
						args[2] = shiftedRight;
						args[1] = mixedRight;
						args[0] = (int) leftChar;
						Object method = ReflectionCache.cache.get(-104109052);
						if (method == null) {
							method = ((Class) ReflectionCache.resolveClass((char) (Color.red(0) + 53999),
									564 - TextUtils.getCapsMode("", 0, 0), 23 - View.getDefaultSize(0, 0)))
									.getMethod("", int.class, int.class, int.class, int.class);
							ReflectionCache.cache.put(-104109052, method);
						}
						newLeft = (Character) ((Method) method).invoke(null, args);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw cause;
						}
						throw e;
					}
					block[0] = newLeft;
					sum -= 40503;
				}
				// The decoded pair is written back at the same positions it was read from, so the
				// output has the same length as the input.
				plainText[state.index] = block[0];
				plainText[state.index + 1] = block[1];
				try {
					Object[] args = new Object[2];
					args[1] = state;
					args[0] = state;
					Object method = ReflectionCache.cache.get(-12933241);
					if (method == null) {
						method = ((Class) ReflectionCache.resolveClass((char) Drawable.resolveOpacity(0, 0),
								518 - View.resolveSize(0, 0), Color.alpha(0) + 23))
								.getMethod("", Object.class, Object.class);
						ReflectionCache.cache.put(-12933241, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				int loopStep = cipherFlowCounter + 119;
				cipherFlowState = loopStep % 128;
				int loopParity = loopStep % 2;
			}
			// If length is greater than the input length, the String constructor throws
			// StringIndexOutOfBoundsException. A smaller length drops the trailing chars.
			ret[0] = new String(plainText, 0, length);
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * These four chars feed the round mixing in decodeKey. They must be set before the first
	 * decode, which the static initializer ensures by calling this method first.
	 */
	static void initCharConstants() {
		secondMaskChar = '\uf5c4';
		keyCharLow = '\u7d86';
		maskChar = '\u7bb8';
		keyCharHigh = '\uc4c7';
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
