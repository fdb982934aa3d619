package com.adyen.threeds2.internal.util;

import atd.util.DescrambleState;

import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class Base64 {
    private final int flags;
    private final Charset charset;
    private static final Charset DEFAULT_CHARSET;
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int URL_SAFE = 8;
    private static char[] scrambledChars;
    private static int opCounterA;
    private static int opCounterB = 1;
    private static int opCounterD;
    private static int opCounterC = 1;

    public static Base64 get() {
        int range = 2 % 2;
        int temp = opCounterC + 37;
        opCounterD = temp % 128;
        if (temp % 2 != 0) {
            int[] params = new int[]{11};
            Base64.get(DEFAULT_CHARSET, params);
            throw null;
        }
        int[] params = new int[]{11};
        return Base64.get(DEFAULT_CHARSET, params);
    }

    public static Base64 get(Charset charset) {
        int range = 2 % 2;
        int temp = opCounterC + 75;
        opCounterD = temp % 128;
        int temp2 = temp % 2;
        int[] params = new int[]{11};
        Base64 tempBase = Base64.get(charset, params);
        int temp3 = opCounterD + 109;
        opCounterC = temp3 % 128;
        if (temp3 % 2 == 0) {
            throw null;
        }
        return tempBase;
    }

    public static Base64 get(int ... flags) {
        int range = 2 % 2;
        int temp = opCounterD + 109;
        opCounterC = temp % 128;
        Base64 tempBase;
        if (temp % 2 == 0) {
            tempBase = Base64.get(DEFAULT_CHARSET, flags);
            int temp2 = 27 / 0;
        } else {
            tempBase = Base64.get(DEFAULT_CHARSET, flags);
        }
        temp = opCounterC + 51;
        opCounterD = temp % 128;
        if (temp % 2 != 0) {
            int temp3 = 94 / 0;
        }
        return tempBase;
    }

    public static Base64 get(Charset charset, int ... flags) {
        int range = 2 % 2;
        int flagsValue = 0;
        if (flags != null) {
            int temp = opCounterD + 113;
            opCounterC = temp % 128;
            int temp2 = temp % 2;
            for (int flag : flags) {
                int temp4 = opCounterC + 113;
                opCounterD = temp4 % 128;
                int temp5 = temp4 % 2;
                flagsValue |= flag;
            }
        }
        return new Base64(charset, flagsValue);
    }

    private Base64(Charset charset, int flags) {
        this.charset = charset;
        this.flags = flags;
    }

    public final Charset getCharset() {
        Charset charset;
        int range = 2 % 2;
        int temp = opCounterC + 49;
        int temp2 = temp % 128;
        opCounterD = temp2;
        if (temp % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        charset = this.charset;
        temp2 += 25;
        opCounterC = temp2 % 128;
        if (temp2 % 2 == 0) {
            int temp3 = 40 / 0;
        }
        return charset;
    }

    public final byte[] encode(byte[] data) {
        int range = 2 % 2;
        int temp2 = opCounterD + 125;
        opCounterC = temp2 % 128;
        int temp22 = temp2 % 2;
        int temp = this.flags;
        if (temp22 == 0) {
            android.util.Base64.encode(data, temp);
            ((Object) null).hashCode();
            throw null;
        }
        return android.util.Base64.encode(data, temp);
    }

    public final String encodeToString(byte[] data) {
        String encodedString;
        int range = 2 % 2;
        int temp2 = opCounterD + 67;
        opCounterC = temp2 % 128;
        int temp22 = temp2 % 2;
        byte[] encodedData = this.encode(data);
        encodedString = this.asString(encodedData);
        temp2 = opCounterD + 63;
        opCounterC = temp2 % 128;
        int temp3 = temp2 % 2;
        return encodedString;
    }

    public final String encodeToString(String text) {
        byte[] byteArray;
        int range = 2 % 2;
        int temp = opCounterD + 21;
        opCounterC = temp % 128;
        int temp2 = temp % 2;
        Charset charset = this.charset;
        byteArray = text.getBytes(charset);
        if (temp2 == 0) {
            this.encodeToString(byteArray);
            ((Object) null).hashCode();
            throw null;
        }
        return this.encodeToString(byteArray);
    }

    public final byte[] decode(String base64String) {
        int range = 2 % 2;
        int temp = opCounterC + 45;
        opCounterD = temp % 128;
        int temp2 = temp % 2;
        byte[] byteArray = Base64.decodeBytes(this.toBytes(base64String));
        temp = opCounterC + 103;
        opCounterD = temp % 128;
        if (temp % 2 != 0) {
            throw null;
        }
        return byteArray;
    }

    public final String decodeToString(String base64String) {
        String string;
        int range = 2 % 2;
        int temp2 = opCounterC + 65;
        opCounterD = temp2 % 128;
        int temp22 = temp2 % 2;
        byte[] decodedBytes = this.decode(base64String);
        string = this.asDecodedString(decodedBytes);
        temp2 = opCounterC + 109;
        opCounterD = temp2 % 128;
        if (temp2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return string;
    }

    public final JSONObject decodeToJson(String base64String) throws JSONException {
        int range = 2 % 2;
        String string = this.decodeToString(base64String);
        JSONObject jsonObject = new JSONObject(string);
        int temp = opCounterD + 115;
        opCounterC = temp % 128;
        if (temp % 2 == 0) {
            int temp2 = 4 / 0;
        }
        return jsonObject;
    }

    private static byte[] decodeBytes(byte[] data) {
        int range = 2 % 2;
        byte[] decoded;
        try {
            decoded = android.util.Base64.decode(data, URL_SAFE);
            int temp = opCounterD + 41;
            opCounterC = temp % 128;
            int temp2 = temp % 2;
        } catch (IllegalArgumentException e) {
            // Not URL-safe input: fall back to the standard alphabet
            decoded = android.util.Base64.decode(data, DEFAULT);
        }
        int temp = opCounterC + 49;
        opCounterD = temp % 128;
        if (temp % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return decoded;
    }

    private byte[] toBytes(String text) {
        int range = 2 % 2;
        int temp = opCounterC + 85;
        opCounterD = temp % 128;
        int temp2 = temp % 2;
        Charset charset = this.charset;
        if (temp2 != 0) {
            text.getBytes(charset);
            ((Object) null).hashCode();
            throw null;
        }
        return text.getBytes(charset);
    }

    private String asString(byte[] bytes) {
        int range = 2 % 2;
        String string = new String(bytes, this.charset);
        int temp = opCounterD + 103;
        opCounterC = temp % 128;
        if (temp % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return string;
    }

    private String asDecodedString(byte[] bytes) {
        int range = 2 % 2;
        String string = new String(bytes, this.charset);
        int temp = opCounterD + 125;
        opCounterC = temp % 128;
        if (temp % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return string;
    }

    public static boolean isURLEncodedString(String text) {
        int range = 2 % 2;
        if (text != null) {
            int n = opCounterD + 103;
            opCounterC = n % 128;
            if (n % 2 == 0) {
                int[] params = {};
                Object[] result = new Object[1];
                Base64.descramble("", true, params, result);
                if (text.matches(((String) result[0]).intern())) {
                    return true;
                }
            } else {
                int[] params = {};
                Object[] result = new Object[1];
                Base64.descramble("", false, params, result);
                if (text.matches(((String) result[0]).intern())) {
                    return true;
                }
            }
            int temp = opCounterC + 23;
            opCounterD = temp % 128;
            int temp2 = temp % 2;
            return false;
        }
        return true;
    }

    // Rebuilds a string from the scrambled character table and stores it in result[0]
    private static void descramble(String mask, boolean reverse, int[] params, Object[] result) {
        try {
            Object maskObject = mask;
            int range = 2 % 2;
            if (mask != null) {
                int temp = opCounterB + 97;
                opCounterA = temp % 128;
                int temp2 = temp % 2;
                maskObject = mask.getBytes("");
            }
            byte[] maskBytes = (byte[]) maskObject;
            DescrambleState state = new DescrambleState();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] table = scrambledChars;
            if (table != null) {
                int tableLength = table.length;
                char[] mapped = new char[tableLength];
                int temp = opCounterB + 37;
                opCounterA = temp % 128;
                int temp2 = temp % 2;
                for (int i = 0; i < tableLength; i++) {
                    mapped[i] = Response.Builder.mapChar(table[i]);
                }
                table = mapped;
            }
            char[] chars = new char[length];
            System.arraycopy(table, offset, chars, 0, length);
            if (maskBytes != null) {
                int temp = opCounterB + 57;
                opCounterA = temp % 128;
                char[] unmasked;
                char previous;
                if (temp % 2 != 0) {
                    unmasked = new char[length];
                    state.index = 1;
                    previous = '\u0001';
                } else {
                    unmasked = new char[length];
                    state.index = 0;
                    previous = '\0';
                }
                while (state.index < length) {
                    int temp2 = opCounterA + 57;
                    opCounterB = temp2 % 128;
                    int temp3 = temp2 % 2;
                    if (maskBytes[state.index] == 1) {
                        int temp4 = opCounterA + 3;
                        opCounterB = temp4 % 128;
                        if (temp4 % 2 == 0) {
                            unmasked[state.index] = ((TextAutoCaps.Companion) null)
                                    .mixChars(chars[state.index], previous);
                            int temp5 = 59 / 0;
                        } else {
                            unmasked[state.index] = ((TextAutoCaps.Companion) null)
                                    .mixChars(chars[state.index], previous);
                        }
                    } else {
                        unmasked[state.index] = AuthenticationRequestParametersImpl.blendChars(chars[state.index],
                                previous);
                    }
                    previous = unmasked[state.index];
                    CompletionEventImpl.advance(state, state);
                }
                chars = unmasked;
            }
            if (rotation > 0) {
                int temp = opCounterB + 77;
                opCounterA = temp % 128;
                if (temp % 2 != 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 1, copy, 0, length);
                    System.arraycopy(copy, 1, chars, length >>> rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                } else {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
            }
            if (reverse) {
                char[] reversed = new char[length];
                state.index = 0;
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1];
                    state.index++;
                }
                chars = reversed;
            }
            if (shift > 0) {
                int temp = opCounterB + 99;
                opCounterA = temp % 128;
                int temp2 = temp % 2;
                state.index = 0;
                while (state.index < length) {
                    int temp3 = opCounterB + 79;
                    opCounterA = temp3 % 128;
                    int next;
                    if (temp3 % 2 != 0) {
                        chars[state.index] = (char) (chars[state.index] / params[2]);
                        next = state.index % 1;
                    } else {
                        chars[state.index] = (char) (chars[state.index] - params[2]);
                        next = state.index + 1;
                    }
                    state.index = next;
                }
            }
            result[0] = new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initTable() {
        scrambledChars = new char[]{};
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        Base64.initTable();
        DEFAULT_CHARSET = Charsets.UTF_8;
        int n = opCounterD + 51;
        opCounterC = n % 128;
        int n2 = n % 2;
    }
}
