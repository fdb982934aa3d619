/*
 * Holds one byte payload as a private copy and hands it out in three forms: a fresh copy, a Base64
 * string, or a JSONObject parsed from the bytes. All three go through the single static Base64
 * helper returned by getBase64. The string constructor accepts only input that
 * Base64.isURLEncodedString approves. For any other input it builds a message with decodeString
 * and throws a challenge exception. destroy zeroes the held bytes in place and sets the destroyed
 * flag, and several methods also advance the shared static counters flowState and flowStep modulo
 * 128.
 */
package com.adyen.threeds2.internal.jose.util;

import android.view.KeyEvent;
import android.view.View;

import decoding.state.IndexHolder;

import com.adyen.threeds2.internal.Destroyable;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.Base64;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWebComponent implements Destroyable {

	private static int decodeState;
	private static int decodeStep = 1;
	private static char[] encodedChars;
	private static int flowState;
	private static long decodeKey;
	private static int flowStep;
	/**
	 * The only reference to the payload. Both constructors fill it, and destroy overwrites it with
	 * zeros, so arrays returned earlier by getRaw keep their contents.
	 */
	private final byte[] data;
	private boolean destroyed;
	/**
	 * Shared by all instances, assigned once in the static block after initDecodeTable, and read
	 * only through getBase64.
	 */
	private static final Base64 base64;

	static {
		flowStep = 1;
		// Must run before any decodeString call, because that method reads the encodedChars and
		// decodeKey values set here.
		initDecodeTable();
		base64 = Base64.get();
		int next = flowState + 31;
		flowStep = next % 128;
		int parity = next % 2;
	}

	public JsonWebComponent(final byte[] data) {
		this.destroyed = false;
		// Clones the argument so later changes by the caller do not reach this object; a null
		// array throws NullPointerException here.
		this.data = data.clone();
	}

	public JsonWebComponent(final String base64String, final ResultCode resultCode) throws ThreeDS2ChallengeException {
		this.destroyed = false;
		// Only strings that pass this URL-safe check are decoded; every other input ends in the
		// exception below.
		if (Base64.isURLEncodedString(base64String)) {
			this.data = getBase64().decode(base64String);
			return;
		}
		int length = (byte) KeyEvent.getModifierMetaStateMask() + 32;
		int offset = View.getDefaultSize(0, 0);
		char key = (char) (58742 - View.MeasureSpec.getSize(0));
		Object[] result = new Object[1];
		// decodeString returns its text through result[0]; intern() then gives the pooled instance
		// of that text.
		decodeString(length, offset, key, result);
		String message = ((String) result[0]).intern();
		// The caller's resultCode travels in the exception together with the fixed
		// DATA_DECRYPTION_FAILURE type.
		ErrorType errorType = ErrorType.DATA_DECRYPTION_FAILURE;
		throw new ThreeDS2ChallengeException(message, errorType, resultCode);
	}

	@Override
	public void destroy() {
		int unused = 2 % 2;
		byte[] data = this.data;
		// Zeroing happens in place, so after destroy getRaw returns an all-zero array of the
		// original length.
		if (data != null) {
			int next = flowStep + 17;
			flowState = next % 128;
			int parity = next % 2;
			Arrays.fill(data, (byte)0);
			int after = flowStep + 43;
			flowState = after % 128;
			int afterParity = after % 2;
		}
		// The flag is set even when data is null.
		this.destroyed = true;
	}

	@Override
	public boolean isDestroyed() {
		int unused = 2 % 2;
		int state = JsonWebComponent.flowState;
		int next = state + 109;
		flowStep = next % 128;
		boolean destroyed;
		if (next % 2 == 0) {
			destroyed = this.destroyed;
			int trap = 87 / 0;
		} else {
			destroyed = this.destroyed;
		}
		state += 123;
		flowStep = state % 128;
		if (state % 2 == 0) {
			throw null;
		}
		return destroyed;
	}

	public final String toBase64String() {
		int unused = 2 % 2;
		int next = flowStep + 1;
		flowState = next % 128;
		int parity = next % 2;
		// Encodes the held array directly, without the extra copy that getRaw would make.
		String encoded = this.getBase64().encodeToString(this.data);
		int after = flowState + 29;
		flowStep = after % 128;
		if (after % 2 == 0) {
			throw null;
		}
		return encoded;
	}

	// Rebuilds an obfuscated string from the encoded char table.
	private static void decodeString(int length, int offset, char key, Object[] result) {
		int unused = 2 % 2;
		IndexHolder holder = new IndexHolder();
		// First pass: each slot i is computed from encodedChars[offset + i], the index i,
		// decodeKey and key. For example, length 3 with offset 5 reads table entries 5, 6 and 7.
		long[] decoded = new long[length];
		holder.index = 0;
		int next = decodeState + 21;
		while (true) {
			decodeStep = next % 128;
			int parity = next % 2;
			if (holder.index >= length) {
				break;
			}
			int step = decodeStep + 17;
			decodeState = step % 128;
			int stepParity = step % 2;
			decoded[holder.index] = GetInstallerPackageName.Companion.decodeChar(NoEntryChallengeInput.widenChar(encodedChars[holder.index
					+ offset]), holder.index, decodeKey, key);
			CancelledChallengeInput.advanceIndex(holder, holder);
			next = decodeState + 33;
		}
		// Second pass narrows each long to a char, keeping only its low 16 bits.
		char[] chars = new char[length];
		holder.index = 0;
		while (holder.index < length) {
			int step = decodeState + 17;
			decodeStep = step % 128;
			int parity = step % 2;
			chars[holder.index] = (char) (int) decoded[holder.index];
			CancelledChallengeInput.advanceIndex(holder, holder);
			int after = decodeStep + 107;
			decodeState = after % 128;
			int afterParity = after % 2;
		}
		String text = new String(chars);
		int last = decodeStep + 67;
		decodeState = last % 128;
		if (last % 2 != 0) {
			throw null;
		}
		// The text goes out through the one-element array because the method returns void.
		result[0] = text;
	}

	public final JSONObject toJsonObject() throws JSONException {
		int unused = 2 % 2;
		// Parses the payload as text in the Base64 helper's charset. getRaw supplies a copy, so
		// parsing never touches the held array, and malformed JSON raises JSONException to the
		// caller.
		JSONObject object = new JSONObject(new String(this.getRaw(), this.getBase64().getCharset()));
		int next = flowStep + 117;
		flowState = next % 128;
		if (next % 2 != 0) {
			((Object) null).hashCode();
			throw null;
		}
		return object;
	}

	public final byte[] getRaw() {
		int unused = 2 % 2;
		int next = flowState + 65;
		flowStep = next % 128;
		if (next % 2 == 0) {
			byte[] copy = this.data.clone();
			((Object) null).hashCode();
			throw null;
		}
		// Each call returns a new clone, so callers may change the result without affecting this
		// object.
		byte[] copy = this.data.clone();
		int after = flowStep + 105;
		flowState = after % 128;
		int afterParity = after % 2;
		return copy;
	}

	protected final Base64 getBase64() {
		int unused = 2 % 2;
		int next = flowState + 17;
		int step = flowStep = next % 128;
		int parity = next % 2;
		Base64 base64 = JsonWebComponent.base64;
		int after = step + 73;
		flowState = after % 128;
		int afterParity = after % 2;
		return base64;
	}

	/**
	 * Sets the key and char table that decodeString reads; the static block calls it.
	 */
	static void initDecodeTable() {
		decodeKey = 1726143172466808219L;
		encodedChars = new char[]{};
	}
}
