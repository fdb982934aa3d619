/*
 * Holds three boolean flags about root-related signals. They are filled either from a JSONObject,
 * whose keys come from decodeFlag, or from a single Boolean that is copied to all three. If
 * anything fails in the JSON constructor, all three flags become true. decodeFlag turns each input
 * char into a long through a method resolved by reflection and cached in ReflectionCache.cache. It
 * XORs that long with a key derived from xorKey and keeps the low 16 bits as the output char. The
 * getters hand back the stored field values.
 */
package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.ReflectionCache;
import LanleRex.StringCipherState;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class FeatureFlagRootDetails {

	public FeatureFlagRootDetails(JSONObject val) {
		try {
			// The fling velocity is far below 2^16, so the shift gives 0 and the seed is 54799.
			// This seed becomes state.offset for the decode.
			int suspectFoldersSeed = 54799 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
			Object[] suspectFoldersResult = new Object[1];
			decodeFlag("", suspectFoldersSeed,
					suspectFoldersResult);
			suspectFolders = val.getBoolean(((String) suspectFoldersResult[0]).intern());
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			// The timeout is positive, so its sign is 1 and the seed is 46644 - 1 = 46643.
			int suAccessSeed = 46644 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
			Object[] suAccessResult = new Object[1];
			decodeFlag("", suAccessSeed, suAccessResult);
			suAccess = val.getBoolean(((String) suAccessResult[0]).intern());
			int hasCyanogenSeed = 19121 - Color.blue(0);
			Object[] hasCyanogenResult = new Object[1];
			decodeFlag("", hasCyanogenSeed, hasCyanogenResult);
			hasCyanogen = val.getBoolean(((String) hasCyanogenResult[0]).intern());
		} catch (Exception e) {
			suspectFolders = true;
			suAccess = true;
			hasCyanogen = true;
		}
	}

	public FeatureFlagRootDetails(Boolean val) {
		// A null Boolean fails with a NullPointerException on unboxing, before any field is set.
		suspectFolders = val;
		suAccess = val;
		hasCyanogen = val;
	}

	private boolean suspectFolders;

	public boolean isSuspectFolders() {
		int parity = 2 % 2;
		int step = flowState + 57;
		int counter = flowCounter = step % 128;
		int stepParity = step % 2;
		boolean result = suspectFolders;
		int nextStep = counter + 117;
		flowState = nextStep % 128;
		if (nextStep % 2 == 0) {
			throw null;
		}
		return result;
	}

	private boolean suAccess;

	public boolean isSuAccess() {
		int parity = 2 % 2;
		int step = flowCounter + 1;
		flowState = step % 128;
		if (step % 2 == 0) {
			throw null;
		}
		return suAccess;
	}

	private boolean hasCyanogen;

	public boolean isHasCyanogen() {
		int parity = 2 % 2;
		int step = flowState + 71;
		flowCounter = step % 128;
		boolean result;
		if (step % 2 != 0) {
			result = hasCyanogen;
			int unused = 2 / 0;
		} else {
			result = hasCyanogen;
		}
		return result;
	}

	// Decodes an obfuscated string char by char and stores it in ret[0].
	private static void decodeFlag(String s, int y, Object[] ret) {
		try {
			int parity = 2 % 2;
			Object source;
			if (s != null) {
				int step = cipherFlowState + 37;
				cipherFlowCounter = step % 128;
				int stepParity = step % 2;
				source = s.toCharArray();
			} else {
				source = s;
			}
			// A null s is passed through and then fails with a NullPointerException when its
			// length is read.
			char[] chars = (char[]) source;
			StringCipherState state = new StringCipherState();
			// The seed given by the caller is stored in the shared state. From there the per-char
			// reflective method can read it through the state argument.
			state.offset = y;
			int length = chars.length;
			long[] varsLongs = new long[length];
			state.index = 0;
			// The first pass fills varsLongs, and the second pass turns those values into chars.
			// Both passes depend on the two-argument cached method to advance state.index. That is
			// why the index is reset to 0 between them.
			while (state.index < chars.length) {
				int step = cipherFlowState + 79;
				cipherFlowCounter = step % 128;
				int stepParity = step % 2;
				int position = state.index;
				char c = chars[state.index];
				long longValue;
				try {
					Object[] args = new Object[3];
					args[2] = state;
					args[1] = state;
					args[0] = (int) c;
					Object method = ReflectionCache.cache.get(-1269436326);
					if (method == null) {
						method = ((Class) ReflectionCache.resolveClass((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
								448 - android.os.Process.getGidForName(""), 23 - KeyEvent.getDeadChar(0, 0)))
								.getMethod("", int.class, Object.class, Object.class);
						ReflectionCache.cache.put(-1269436326, method);
					}
					longValue = (Long) ((Method) method).invoke(null, args);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				// The XOR key is recomputed for each char from the static xorKey, which is never
				// changed in this class.
				varsLongs[position] = longValue ^ (xorKey ^ 0xbe0f67f0b4348c10L);
				try {
					Object[] args = new Object[2];
					args[1] = state;
					args[0] = state;
					Object method = ReflectionCache.cache.get(-466419068);
					if (method == null) {
						char classChar = (char) (ViewConfiguration.getTapTimeout() >> 16);
						long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
						method = ((Class) ReflectionCache.resolveClass(classChar,
								495 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
								(android.os.Process.getThreadPriority(0) + 20 >> 6) + 23))
								.getMethod("", Object.class, Object.class);
						ReflectionCache.cache.put(-466419068, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			// The decoded output has the same length as the input, unlike the length-capped result
			// in the JSON sample class.
			char[] decoded = new char[length];
			state.index = 0;
			while (state.index < chars.length) {
				// Casting through int to char keeps only the low 16 bits of each long.
				decoded[state.index] = (char) (int) varsLongs[state.index];
				try {
					Object[] args = new Object[2];
					args[1] = state;
					args[0] = state;
					// This lookup uses the same cache key as the first pass. Once the first pass
					// has stored the method, it is reused here and the resolve branch is skipped.
					Object method = ReflectionCache.cache.get(-466419068);
					if (method == null) {
						char classChar = (char) (ViewConfiguration.getTouchSlop() >> 8);
						int classOffset = 494 - TextUtils.lastIndexOf("", '0', 0, 0);
						long uptimeMillis = SystemClock.uptimeMillis();
						method = ((Class) ReflectionCache.resolveClass(classChar, classOffset,
								(uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 22))
								.getMethod("", Object.class, Object.class);
						ReflectionCache.cache.put(-466419068, method);
					}
					((Method) method).invoke(null, args);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
			}
			ret[0] = new String(decoded);
		} catch (Throwable undeclared) {
			// rethrow lets checked exceptions escape unchanged even though this method declares
			// none. The constructor's catch then turns them into all-true flags.
			throw rethrow(undeclared);
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static int cipherFlowCounter;
	private static int cipherFlowState = 1;
	private static int flowCounter;
	/**
	 * This is the base of the per-char XOR mask in decodeFlag. Changing it changes every decoded
	 * key.
	 */
	private static long xorKey = -6118473887034995767L;
	private static int flowState = 1;
}
