package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.DecodeCursor;
import LanleRex.ReflectionCache;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoFeatureFlag {

    private boolean alt;
    private boolean enabled;
    private boolean lat;
    private boolean lng;
    private boolean geoType;
    private boolean provider;
    private boolean spend;

    private final String label;
    private static final String NAME;
    private static int guardA = 1;
    private static int sequenceA;
    private static int sequenceB = 1;
    private static int guardB;
    private static boolean useIntKeys;
    private static boolean useReverse;
    private static char[] charTable;
    private static int intKey;

    static {
        initStatics();
        int offset = 127 - Color.red(0);
        Object[] result = new Object[1];
        decode(null, offset, null, "", result);
        NAME = ((String) result[0]).intern();
        int next = sequenceB + 101;
        sequenceA = next % 128;
        int parity = next % 2;
    }

    static void initStatics() {
        useIntKeys = true;
        intKey = -21439357;
        useReverse = true;
        charTable = new char[]{};
    }

    public GeoFeatureFlag(JSONObject data) throws JSONException {
        int labelOffset = 126 - TextUtils.indexOf("", '0', 0);
        Object[] labelResult = new Object[1];
        decode(null, labelOffset, null, "", labelResult);
        label = ((String) labelResult[0]).intern();
        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int latOffset = 127 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1);
        Object[] latResult = new Object[1];
        decode(null, latOffset, null, "", latResult);
        this.lat = data.getBoolean(((String) latResult[0]).intern());
        int lngOffset = TextUtils.indexOf("", "") + 127;
        Object[] lngResult = new Object[1];
        decode(null, lngOffset, null, "", lngResult);
        this.lng = data.getBoolean(((String) lngResult[0]).intern());
        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
        int altOffset = 127 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
        Object[] altResult = new Object[1];
        decode(null, altOffset, null, "", altResult);
        this.alt = data.getBoolean(((String) altResult[0]).intern());
        int geoTypeOffset = ExpandableListView.getPackedPositionType(0L) + 127;
        Object[] geoTypeResult = new Object[1];
        decode(null, geoTypeOffset, null, "", geoTypeResult);
        this.geoType = data.getBoolean(((String) geoTypeResult[0]).intern());
        int providerOffset = TextUtils.indexOf("", '0', 0) + 128;
        Object[] providerResult = new Object[1];
        decode(null, providerOffset, null, "", providerResult);
        this.provider = data.getBoolean(((String) providerResult[0]).intern());
        int spendOffset = 126 - android.os.Process.getGidForName("");
        Object[] spendResult = new Object[1];
        decode(null, spendOffset, null, "", spendResult);
        this.spend = data.getBoolean(((String) spendResult[0]).intern());
        this.enabled = true;
    }

    public GeoFeatureFlag(boolean enable) {
        int labelOffset = -16777089 - Color.rgb(0, 0, 0);
        Object[] labelResult = new Object[1];
        decode(null, labelOffset, null, "", labelResult);
        label = ((String) labelResult[0]).intern();
        this.enabled = this.lat = this.lng = this.alt = this.geoType = this.provider = this.spend = enable;
    }

    public boolean isEnabled() {
        int seed = sequenceA;
        int next = seed + 27;
        sequenceB = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            boolean r = this.enabled;
            seed += 65;
            sequenceB = seed % 128;
            int parity = seed % 2;
            return r;
        }
        try {
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setEnabled(boolean enabled) {
        int seed = sequenceA;
        int next = seed + 77;
        sequenceB = next % 128;
        int parity = next % 2;
        this.enabled = enabled;
        int after = seed + 85;
        sequenceB = after % 128;
        if ((after % 2 == 0 ? 97 : 53) != 97) {
            return;
        }
        try {
            int trap = 80 / 0;
            return;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public boolean isLat() {
        int next = sequenceB + 61;
        sequenceA = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return this.lat;
        }
        try {
            ((GeoFeatureFlag) null).superHashCode();
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setLat(boolean lat) {
        int next = sequenceB + 25;
        int state = next % 128;
        sequenceA = state;
        int parity = next % 2;
        int one = 1;
        int flag = parity != 0 ? 0 : 1;
        this.lat = lat;
        if (flag == 0) {
            try {
                int trap = 4 / 0;
            } catch (Throwable $ex) {
                throw $ex;
            }
        }
        state += 19;
        sequenceB = state % 128;
        if ((state % 2 == 0 ? 0 : one) != 0) {
            return;
        }
        try {
            int trap = 97 / 0;
            return;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public boolean isLng() {
        int seed = sequenceB;
        int next = seed + 81;
        sequenceA = next % 128;
        int parity = next % 2;
        boolean r = this.lng;
        int after = seed + 65;
        sequenceA = after % 128;
        int parityAfter = after % 2;
        return r;
    }

    public void setLng(boolean lng) {
        int next = sequenceA + 47;
        sequenceB = next % 128;
        int marker = next % 2 == 0 ? 25 : 74;
        this.lng = lng;
        if (marker != 25) {
            return;
        }
        try {
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public boolean isAlt() {
        int next = sequenceB + 13;
        sequenceA = next % 128;
        if ((next % 2 != 0 ? 43 : 89) == 89) {
            return this.alt;
        }
        try {
            ((GeoFeatureFlag) null).superHashCode();
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setAlt(boolean alt) {
        int seed = sequenceA;
        int next = seed + 97;
        sequenceB = next % 128;
        int parity = next % 2;
        this.alt = alt;
        int after = seed + 55;
        sequenceB = after % 128;
        int parityAfter = after % 2;
    }

    public boolean isGeoType() {
        int next = sequenceB + 109;
        sequenceA = next % 128;
        if ((next % 2 != 0 ? 99 : 87) == 87) {
            return this.geoType;
        }
        try {
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setGeoType(boolean geoType) {
        int next = sequenceB + 63;
        int state = sequenceA = next % 128;
        int parity = next % 2;
        this.geoType = geoType;
        int after = state + 3;
        sequenceB = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public boolean isProvider() {
        int seed = sequenceA;
        int next = seed + 119;
        sequenceB = next % 128;
        int parity = next % 2;
        boolean r = this.provider;
        int after = seed + 11;
        sequenceB = after % 128;
        if ((after % 2 == 0 ? 0 : 1) != 0) {
            return r;
        }
        try {
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setProvider(boolean provider) {
        int next = sequenceA + 63;
        int state = next % 128;
        sequenceB = state;
        int flag = next % 2 == 0 ? 0 : 1;
        this.provider = provider;
        if (flag != 1) {
            try {
                int trap = 56 / 0;
            } catch (Throwable $ex) {
                throw $ex;
            }
        }
        state += 113;
        sequenceA = state % 128;
        int parity = state % 2;
    }

    public boolean isSpend() {
        int next = sequenceB + 49;
        int state = next % 128;
        sequenceA = state;
        if ((next % 2 != 0 ? 27 : 72) != 27) {
            boolean r = this.spend;
            state += 71;
            sequenceB = state % 128;
            int parity = state % 2;
            return r;
        }
        try {
            ((GeoFeatureFlag) null).superHashCode();
            throw null;
        } catch (Throwable $ex) {
            throw $ex;
        }
    }

    public void setSpend(boolean spend) {
        int next = sequenceB + 59;
        int state = sequenceA = next % 128;
        int parity = next % 2;
        this.spend = spend;
        int after = state + 77;
        sequenceB = after % 128;
        int parityAfter = after % 2;
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decode(String data, int keyOffset, int[] mapping, String charset, Object[] result) {
        try {
            Object rawBytes = charset;
            if (charset != null) {
                int next = guardA + 41;
                guardB = next % 128;
                if (next % 2 != 0) {
                    charset.getBytes("");
                    try {
                        ((GeoFeatureFlag) null).superHashCode();
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                rawBytes = charset.getBytes("");
            }
            byte[] bytes = (byte[]) rawBytes;
            Object rawChars;
            if (data != null) {
                int next = guardB + 65;
                guardA = next % 128;
                if ((next % 2 == 0 ? 35 : 99) == 35) {
                    data.toCharArray();
                    try {
                        ((GeoFeatureFlag) null).superHashCode();
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                rawChars = data.toCharArray();
            } else {
                rawChars = data;
            }
            char[] chars = (char[]) rawChars;
            DecodeCursor helper = new DecodeCursor();
            char[] table = charTable;
            if (table != null) {
                int tableLen = table.length;
                char[] processed = new char[tableLen];
                int index = 0;
                while (index < tableLen) {
                    int next = guardA + 79;
                    guardB = next % 128;
                    if ((next % 2 != 0 ? 24 : 31) != 31) {
                        char c = table[index];
                        char mappedChar;
                        try {
                            Object[] args = {(int) c};
                            Object method = ReflectionCache.methods.get(1145520130);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass((char) (44638 - KeyEvent.keyCodeFromString("")),
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 338,
                                        23 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                        .getMethod("", int.class);
                                ReflectionCache.methods.put(1145520130, method);
                            }
                            mappedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        processed[index] = mappedChar;
                        index %= 0;
                        continue;
                    }
                    char c = table[index];
                    char mappedChar;
                    try {
                        Object[] args = {(int) c};
                        Object method = ReflectionCache.methods.get(1145520130);
                        if (method == null) {
                            char classKey = (char) (44638 - (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            method = ((Class) ReflectionCache.loadClass(classKey,
                                    338 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                    TextUtils.lastIndexOf("", '0', 0, 0) + 24)).getMethod("", int.class);
                            ReflectionCache.methods.put(1145520130, method);
                        }
                        mappedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    processed[index] = mappedChar;
                    index++;
                }
                table = processed;
            }
            int key = intKey;
            int keyVal;
            try {
                Object[] args = {key};
                Object method = ReflectionCache.methods.get(1145698876);
                if (method == null) {
                    char classKey = (char) (44638 - (ViewConfiguration.getTouchSlop() >> 8));
                    int classOffset = 338 - Drawable.resolveOpacity(0, 0);
                    float maxVolume = AudioTrack.getMaxVolume();
                    method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                            24 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                            .getMethod("", int.class);
                    ReflectionCache.methods.put(1145698876, method);
                }
                keyVal = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            if (useReverse) {
                helper.length = bytes.length;
                char[] done = new char[helper.length];
                helper.index = 0;
                while (helper.index < helper.length) {
                    int next = guardB + 35;
                    guardA = next % 128;
                    int parity = next % 2;
                    done[helper.index] = (char) (table[bytes[helper.length - 1 - helper.index] + keyOffset] - keyVal);
                    try {
                        Object[] keys = new Object[2];
                        keys[1] = helper;
                        keys[0] = helper;
                        Object method = ReflectionCache.methods.get(2037762339);
                        if (method == null) {
                            char classKey = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                            int classOffset = 449 - ImageFormat.getBitsPerPixel(0);
                            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                                    22 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methods.put(2037762339, method);
                        }
                        ((Method) method).invoke(null, keys);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                result[0] = new String(done);
                return;
            }
            if ((useIntKeys ? 0 : 1) != 0) {
                helper.length = mapping.length;
                char[] decoded = new char[helper.length];
                helper.index = 0;
                while (helper.index < helper.length) {
                    decoded[helper.index] = (char) (table[mapping[helper.length - 1 - helper.index] - keyOffset] - keyVal);
                    helper.index++;
                }
                result[0] = new String(decoded);
                return;
            }
            int next = guardB + 17;
            guardA = next % 128;
            int parity = next % 2;
            helper.length = chars.length;
            char[] decoded = new char[helper.length];
            helper.index = 0;
            while (helper.index < helper.length) {
                decoded[helper.index] = (char) (table[chars[helper.length - 1 - helper.index] - keyOffset] - keyVal);
                try {
                    Object[] keys = new Object[2];
                    keys[1] = helper;
                    keys[0] = helper;
                    Object method = ReflectionCache.methods.get(2037762339);
                    if (method == null) {
                        char classKey = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        method = ((Class) ReflectionCache.loadClass(classKey,
                                450 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                                KeyEvent.getDeadChar(0, 0) + 23)).getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(2037762339, method);
                    }
                    ((Method) method).invoke(null, keys);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                int after = guardA + 113;
                guardB = after % 128;
                int parityAfter = after % 2;
            }
            result[0] = new String(decoded);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
