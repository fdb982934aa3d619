/*
 * Builds the per-module on/off map that the rest of the app reads through the static
 * featureFlagValues field, so setFeatureFlagInit must run before that field is used. It reads a
 * nested object from the supplied JSON and, for each module, compares one configuration value with
 * a "deactivated" string resource, both resolved through getResourceString. Key names are produced
 * at run time by decodeString and decodeShortString, which return their result in a one-element
 * Object array. Two groups, threat sub-flags and root checks, are built as nested objects with
 * their own all-false fallbacks. Any other JSONException swaps the whole map for the sample
 * defaults. The static counters are plain fields that the methods read and rewrite, with no
 * synchronization.
 */
package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.ReflectionCache;
import LanleRex.StringCipherState;
import LanleRex.DecodeState4;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import br.com.brilerel.haven.R;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlag {
    /**
     * The next four counters are parity counters shared by all the static methods; each step
     * rewrites one from the other modulo 128, so their values depend on how many calls came
     * before.
     */
    private static int toggleCounterA;
    private static int toggleCounterB = 1;
    private static int cycleIndex;
    private static int cycleCounter = 1;
    /**
     * The next five key fields are read by the two decoding methods and are never reassigned in
     * this class; changing any of them changes every decoded key name.
     */
    private static int seedKey = -884423470;
    private static int offsetSeed = -609821419;
    private static long longKey = -6730404712972045857L;
    private static short[] shortTable;
    private static int intKey = 1622167334;
    /**
     * Stays null until setFeatureFlagInit finishes, and each later call replaces it. If that
     * method throws before its last step, the previous value is kept.
     */
    public static FeatureFlagValues featureFlagValues;
    /**
     * Read by decodeShortString; whether it is null decides whether characters come from this
     * table or from shortTable.
     */
    private static byte[] byteTable = {};

    // Builds the module flags from the configuration; falls back to the sample defaults when it cannot be read.
    public static void setFeatureFlagInit(JSONObject jsonObject, Context context) throws JSONException {
        int zero = 2 % 2;
        // Each seed below is a literal adjusted by a platform call on fixed inputs; the decoded
        // name depends only on this seed and the static keys.
        int configSeed = AndroidCharacter.getMirror('0') + 11839;
        Object[] configKey = new Object[1];
        decodeString("", configSeed, configKey);
        // Sits outside every try, so a missing or non-object configuration entry propagates to the
        // caller as a JSONException rather than falling back to the sample defaults.
        JSONObject flagConfig = jsonObject.getJSONObject(((String) configKey[0]).intern());
        JSONObject modules = new JSONObject();
        // Labelled blocks drive the exits: a successful build ends with break done, which skips
        // the sample fallback; break failed, or normal completion of the failed block, reaches the
        // sample fallback before featureFlagValues is assigned.
        done: {
            failed: {
                String sensorsName;
                boolean sensorsOff;
                JSONException error;
                // Any JSONException in this first stretch, such as a key missing from flagConfig,
                // sets error and leaves through the failed label to the sample defaults.
                try {
                    int entrySeed = (KeyEvent.getMaxKeyCode() >> 16) + 14197;
                    Object[] entryKey = new Object[1];
                    decodeString("", entrySeed, entryKey);
                    String entryName = ((String) entryKey[0]).intern();
                    int valueSeed = (ViewConfiguration.getFadingEdgeLength() >> 16) + 23339;
                    Object[] entryValue = new Object[1];
                    decodeString("", valueSeed, entryValue);
                    // The first entry pairs two decoded strings, a fixed name and a fixed value,
                    // rather than a flag read from the configuration.
                    modules.put(entryName, ((String) entryValue[0]).intern());
                    int geoSeed = Color.argb(0, 0, 0, 0) + 983;
                    Object[] geoKey = new Object[1];
                    decodeString("", geoSeed, geoKey);
                    // The module is on unless the configured value equals the deactivated string.
                    // JSONObject.get returns an Object, so a Boolean or number stored under the
                    // flag key never equals the String resource and counts as on.
                    modules.put(((String) geoKey[0]).intern(),
                            !flagConfig.get(getResourceString(R.string.geo_flag, context))
                            .equals(getResourceString(R.string.geo_deactivated, context)));
                    // The five arguments for decodeShortString are each built from a literal plus
                    // the result or sign of a platform call on fixed inputs; the same five values
                    // always select the same name.
                    short delta = (short) (TextUtils.lastIndexOf("", '0') - 90);
                    float length = PointF.length(0.0F, 0.0F);
                    int offset = 1156148704 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    byte mask = (byte) (ViewConfiguration.getScrollBarSize() >> 8);
                    int start = KeyEvent.normalizeMetaState(0) - 284039527;
                    long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                    int count = -21 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                    Object[] sensorsKey = new Object[1];
                    decodeShortString(delta, offset, mask, start, count, sensorsKey);
                    sensorsName = ((String) sensorsKey[0]).intern();
                    // Only the comparison result is kept here; the boolean stored for the sensors
                    // module is settled in the branch below.
                    sensorsOff = flagConfig.get(getResourceString(R.string.sensors_flag, context))
                            .equals(getResourceString(R.string.sensors_deactivated, context));
                } catch (JSONException ex) {
                    error = ex;
                    break failed;
                }
                boolean sensorsOn;
                if (!sensorsOff) {
                    int tick = cycleCounter + 81;
                    cycleIndex = tick % 128;
                    if (tick % 2 == 0) {
                        sensorsOn = true;
                    } else {
                        sensorsOn = false;
                    }
                } else {
                    // A deactivated sensors entry always stores false.
                    sensorsOn = false;
                }
                String stateName;
                boolean stateOn;
                // The stateSet label lets the deactivated case skip the default below: break
                // stateSet leaves stateOn false, while falling through sets it true.
                stateSet: {
                    try {
                        // Stored only after the try succeeds, so the sensors name and value are
                        // written together or not at all.
                        modules.put(sensorsName, sensorsOn);
                        short delta = (short) (ExpandableListView.getPackedPositionType(0L) + 91);
                        int offset = 1156148718 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        byte mask = (byte) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                        int start = -284039527 - (KeyEvent.getMaxKeyCode() >> 16);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int count = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 21;
                        Object[] stateKey = new Object[1];
                        decodeShortString(delta, offset, mask, start, count, stateKey);
                        stateName = ((String) stateKey[0]).intern();
                        // Equality with the deactivated resource turns the state module off; any
                        // other value reaches the code after the try and turns it on.
                        if (flagConfig.get(getResourceString(R.string.state_flag, context))
                                .equals(getResourceString(R.string.state_deactivated, context))) {
                            stateOn = false;
                            break stateSet;
                        }
                    } catch (JSONException ex) {
                        error = ex;
                        break failed;
                    }
                    // Reached only when the state entry was not deactivated; the counter update
                    // has no effect on the stored value.
                    int tick = cycleCounter + 27;
                    cycleIndex = tick % 128;
                    int parity = tick % 2;
                    stateOn = true;
                }
                String cameraName;
                boolean cameraOn;
                cameraSet: {
                    try {
                        modules.put(stateName, stateOn);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        int hardwareSeed = 18638 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                        Object[] hardwareKey = new Object[1];
                        decodeString("", hardwareSeed, hardwareKey);
                        // Same on-unless-deactivated rule as the geo flag, applied to the hardware
                        // entry under its decoded name.
                        modules.put(((String) hardwareKey[0]).intern(),
                                !flagConfig.get(getResourceString(R.string.hardware_flag, context))
                                .equals(getResourceString(R.string.hardware_deactivated, context)));
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        int cameraSeed = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 19462;
                        Object[] cameraKey = new Object[1];
                        decodeString("", cameraSeed, cameraKey);
                        cameraName = ((String) cameraKey[0]).intern();
                        // Same pattern as stateSet: a deactivated camera entry breaks out with
                        // false, otherwise the code after the try sets true.
                        if (flagConfig.get(getResourceString(R.string.camera_flag, context))
                                .equals(getResourceString(R.string.camera_deactivated, context))) {
                            cameraOn = false;
                            break cameraSet;
                        }
                    } catch (JSONException ex) {
                        error = ex;
                        break failed;
                    }
                    int tick = cycleCounter + 121;
                    cycleIndex = tick % 128;
                    int parity = tick % 2;
                    cameraOn = true;
                }
                // Builds the threat group. Top-level threat and overlay flags go straight into
                // modules, and a nested object holding overlay and malware flags is stored under a
                // separate decoded group key.
                threatGroup: {
                    JSONException groupError;
                    threatGroupFailed: {
                        JSONObject nestedFlags;
                        String overlayName;
                        boolean overlayOff;
                        // JSONExceptions raised directly in this try go to the sample defaults,
                        // while those inside the inner try below are caught first and lead only to
                        // the threat-group fallback.
                        try {
                            modules.put(cameraName, cameraOn);
                            short delta = (short) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 117);
                            float complexToFloat = TypedValue.complexToFloat(0);
                            int offset = 1156148730 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            byte mask = (byte) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int start = -284039528 + (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                            int count = -20 - (ViewConfiguration.getLongPressTimeout() >> 16);
                            Object[] threatKey = new Object[1];
                            decodeShortString(delta, offset, mask, start, count, threatKey);
                            modules.put(((String) threatKey[0]).intern(),
                                    !flagConfig.get(getResourceString(R.string.threat_flag, context))
                                    .equals(getResourceString(R.string.threat_deactivated, context)));
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            short overlayDelta = (short) (-9 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                            int overlayOffset = 1156148752 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            byte overlayMask = (byte) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            int overlayStart = -284039537
                                    - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
                            int overlayCount = Color.green(0) - 20;
                            Object[] overlayKey = new Object[1];
                            decodeShortString(overlayDelta, overlayOffset, overlayMask, overlayStart, overlayCount,
                                    overlayKey);
                            // The overlay entry is read here for the top-level flag and again
                            // below for the nested object, so the same configuration value drives
                            // both.
                            modules.put(((String) overlayKey[0]).intern(),
                                    !flagConfig.get(getResourceString(R.string.overlay_flag, context))
                                    .equals(getResourceString(R.string.overlay_deactivated, context)));
                            try {
                                // A fresh nested object is made for each call; a failure from here
                                // on replaces only this group, and the modules already filled
                                // stay.
                                nestedFlags = new JSONObject();
                                short nestedDelta = (short) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 41);
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                int nestedOffset = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                        + 1156148774;
                                long repeatedActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                byte nestedMask = (byte) ((repeatedActionKeyTimeout < 0L ? -1
                                        : repeatedActionKeyTimeout == 0L ? 0 : 1) - 1);
                                float minVolume = AudioTrack.getMinVolume();
                                int nestedStart = -284039525 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                                int nestedCount = KeyEvent.normalizeMetaState(0) - 20;
                                Object[] nestedKey = new Object[1];
                                decodeShortString(nestedDelta, nestedOffset, nestedMask, nestedStart, nestedCount,
                                        nestedKey);
                                overlayName = ((String) nestedKey[0]).intern();
                                // Reads the same overlay resource pair as the top-level overlay
                                // flag, so the nested value matches it.
                                overlayOff = flagConfig.get(getResourceString(R.string.overlay_flag, context))
                                        .equals(getResourceString(R.string.overlay_deactivated, context));
                            } catch (JSONException ex) {
                                groupError = ex;
                                break threatGroupFailed;
                            }
                        } catch (JSONException ex) {
                            error = ex;
                            break failed;
                        }
                        boolean overlayOn;
                        // A non-deactivated overlay stores true; the counter updates in either
                        // branch do not change the stored value.
                        if (!overlayOff) {
                            int tick = cycleCounter + 113;
                            cycleIndex = tick % 128;
                            int parity = tick % 2;
                            overlayOn = true;
                        } else {
                            int tick = cycleIndex + 125;
                            cycleCounter = tick % 128;
                            if (tick % 2 == 0) {
                                int remainder = 5 % 3;
                            }
                            // A deactivated overlay entry stores false in the nested object.
                            overlayOn = false;
                        }
                        try {
                            nestedFlags.put(overlayName, overlayOn);
                            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            int malwareSeed = 44089 - (convertQuartSecToDecDegrees > 0.0 ? 1
                                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
                            Object[] malwareKey = new Object[1];
                            decodeString("", malwareSeed, malwareKey);
                            // Malware follows the on-unless-deactivated rule but exists only
                            // inside the nested object, not at the top level.
                            nestedFlags.put(((String) malwareKey[0]).intern(),
                                    !flagConfig.get(getResourceString(R.string.malware_flag, context))
                                    .equals(getResourceString(R.string.malware_deactivated, context)));
                            short delta = (short) (-10 - (ViewConfiguration.getScrollBarSize() >> 8));
                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                            int offset = (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1)
                                    + 1156148753;
                            byte mask = (byte) Color.argb(0, 0, 0, 0);
                            int start = -284039537 - TextUtils.indexOf("", "");
                            int count = -20 - (ViewConfiguration.getTouchSlop() >> 8);
                            Object[] groupKey = new Object[1];
                            decodeShortString(delta, offset, mask, start, count, groupKey);
                            // The finished nested object is stored under its decoded group key;
                            // break threatGroup then skips the fallback that follows.
                            modules.put(((String) groupKey[0]).intern(), nestedFlags);
                            break threatGroup;
                        } catch (JSONException ex) {
                            groupError = ex;
                        }
                    }
                    // Fallback for the threat group, reached only through groupError. Any
                    // JSONException raised while building it goes to the sample defaults instead.
                    try {
                        View.MeasureSpec.getSize(0);
                        Color.argb(0, 0, 0, 0);
                        View.getDefaultSize(0, 0);
                        TextUtils.indexOf("", "", 0);
                        ViewConfiguration.getDoubleTapTimeout();
                        ViewConfiguration.getEdgeSlop();
                        groupError.getCause();
                        // The fallback object holds only the overlay name set to false, so a
                        // malware entry is absent after this path, unlike the normal path.
                        JSONObject fallbackFlags = new JSONObject();
                        short delta = (short) (View.MeasureSpec.makeMeasureSpec(0, 0) + 41);
                        float maxVolume = AudioTrack.getMaxVolume();
                        int offset = 1156148776 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                        byte mask = (byte) (ViewConfiguration.getFadingEdgeLength() >> 16);
                        int start = TextUtils.indexOf("", '0') - 284039524;
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        int count = -21 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                        Object[] overlayKey = new Object[1];
                        decodeShortString(delta, offset, mask, start, count, overlayKey);
                        fallbackFlags.put(((String) overlayKey[0]).intern(), false);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        short groupDelta = (short) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)
                                - 10);
                        int groupOffset = 1156148752 - View.getDefaultSize(0, 0);
                        byte groupMask = (byte) (ViewConfiguration.getLongPressTimeout() >> 16);
                        int groupStart = -284039537 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                        int groupCount = TextUtils.indexOf("", '0', 0, 0) - 19;
                        Object[] groupKey = new Object[1];
                        decodeShortString(groupDelta, groupOffset, groupMask, groupStart, groupCount, groupKey);
                        // Stored under the same decoded group key as the normal path, so readers
                        // find the group in the same place either way.
                        modules.put(((String) groupKey[0]).intern(), fallbackFlags);
                    } catch (JSONException ex) {
                        error = ex;
                        break failed;
                    }
                }
                // Builds the root-check group of suspect-folder, su-access and cyanogen flags; an
                // inner JSONException swaps in an all-false group, while an outer one goes to the
                // sample defaults.
                JSONException rootError;
                rootGroupFailed: {
                    JSONObject rootFlags;
                    String suspectFoldersName;
                    boolean suspectFoldersOn;
                    suspectFoldersSet: {
                        try {
                            // The constant-false throw gives the outer try a statement that can
                            // throw JSONException, which Java needs before it accepts a catch of a
                            // checked exception. It never runs.
                            if (false) {
                                throw (JSONException) null;
                            }
                            try {
                                // A new root object is started on each call; flags are added to it
                                // one by one and it is attached to modules only after all three
                                // are set.
                                rootFlags = new JSONObject();
                                short delta = (short) (TextUtils.indexOf("", '0') - 27);
                                int offset = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 1156148794;
                                byte mask = (byte) (TextUtils.lastIndexOf("", '0', 0) + 1);
                                int start = ExpandableListView.getPackedPositionChild(0L) - 284039520;
                                int count = -20 - View.MeasureSpec.getMode(0);
                                Object[] suspectFoldersKey = new Object[1];
                                decodeShortString(delta, offset, mask, start, count, suspectFoldersKey);
                                suspectFoldersName = ((String) suspectFoldersKey[0]).intern();
                                // A deactivated suspect-folders entry breaks out with false;
                                // otherwise the code after the try sets true.
                                if (flagConfig.get(getResourceString(R.string.root_suspect_folders_flag, context))
                                        .equals(getResourceString(R.string.root_suspect_folders_deactivated, context))) {
                                    suspectFoldersOn = false;
                                    break suspectFoldersSet;
                                }
                            } catch (JSONException ex) {
                                rootError = ex;
                                break rootGroupFailed;
                            }
                        } catch (JSONException ex) {
                            error = ex;
                            break failed;
                        }
                        int tick = cycleIndex + 49;
                        cycleCounter = tick % 128;
                        int parity = tick % 2;
                        suspectFoldersOn = true;
                    }
                    String suAccessName;
                    boolean suAccessOn;
                    suAccessSet: {
                        try {
                            if (false) {
                                throw (JSONException) null;
                            }
                            try {
                                // Writing the previous flag first means a failure while reading su
                                // access leaves a partial rootFlags object that is discarded in
                                // favour of the fallback.
                                rootFlags.put(suspectFoldersName, suspectFoldersOn);
                                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                                short delta = (short) ((packedPositionForChild < 0L ? -1
                                        : packedPositionForChild == 0L ? 0 : 1) - 6);
                                int offset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 1156148809;
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                byte mask = (byte) ((currentThreadTimeMillis < -1L ? -1
                                        : currentThreadTimeMillis == -1L ? 0 : 1) - 1);
                                int start = -284039522 - TextUtils.indexOf("", '0');
                                int count = -20 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                Object[] suAccessKey = new Object[1];
                                decodeShortString(delta, offset, mask, start, count, suAccessKey);
                                suAccessName = ((String) suAccessKey[0]).intern();
                                // Same deactivated-means-false rule for su access, using its own
                                // resource pair.
                                if (flagConfig.get(getResourceString(R.string.root_su_access_flag, context))
                                        .equals(getResourceString(R.string.root_su_access_deactivated, context))) {
                                    suAccessOn = false;
                                    break suAccessSet;
                                }
                            } catch (JSONException ex) {
                                rootError = ex;
                                break rootGroupFailed;
                            }
                        } catch (JSONException ex) {
                            error = ex;
                            break failed;
                        }
                        int tick = cycleIndex + 13;
                        cycleCounter = tick % 128;
                        int parity = tick % 2;
                        suAccessOn = true;
                    }
                    try {
                        if (false) {
                            throw (JSONException) null;
                        }
                        try {
                            rootFlags.put(suAccessName, suAccessOn);
                            int cyanogenSeed = 15959 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            Object[] cyanogenKey = new Object[1];
                            decodeString("", cyanogenSeed, cyanogenKey);
                            // The cyanogen flag is on unless its configured value equals the
                            // deactivated resource string.
                            rootFlags.put(((String) cyanogenKey[0]).intern(),
                                    !flagConfig.get(getResourceString(R.string.root_has_cyanogen_flag, context))
                                    .equals(getResourceString(R.string.root_has_cyanogen_deactivated, context)));
                            int rootSeed = View.MeasureSpec.getMode(0) + 34583;
                            Object[] rootKey = new Object[1];
                            decodeString("", rootSeed, rootKey);
                            // Attaching the root group completes the map; break done skips both
                            // the root fallback and the sample defaults.
                            modules.put(((String) rootKey[0]).intern(), rootFlags);
                            break done;
                        } catch (JSONException ex) {
                            rootError = ex;
                        }
                    } catch (JSONException ex) {
                        error = ex;
                        break failed;
                    }
                }
                // Fallback for the root group, reached only after rootError was set. It still ends
                // with break done, so a root-group failure keeps every module built so far instead
                // of switching to the sample defaults.
                try {
                    ExpandableListView.getPackedPositionForGroup(0);
                    android.os.Process.getGidForName("");
                    AudioTrack.getMinVolume();
                    KeyEvent.normalizeMetaState(0);
                    TextUtils.indexOf("", '0', 0);
                    android.os.Process.myPid();
                    rootError.getCause();
                    // All three root checks are set to false under the same decoded names the
                    // normal path uses.
                    JSONObject fallbackFlags = new JSONObject();
                    short delta = (short) (MotionEvent.axisFromString("") - 27);
                    float complexToFloat = TypedValue.complexToFloat(0);
                    int offset = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 1156148794;
                    float minVolume = AudioTrack.getMinVolume();
                    byte mask = (byte) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
                    int start = -284039521 - KeyEvent.keyCodeFromString("");
                    int count = -20 - KeyEvent.getDeadChar(0, 0);
                    Object[] suspectFoldersKey = new Object[1];
                    decodeShortString(delta, offset, mask, start, count, suspectFoldersKey);
                    fallbackFlags.put(((String) suspectFoldersKey[0]).intern(), false);
                    short suDelta = (short) (-7 - (ViewConfiguration.getLongPressTimeout() >> 16));
                    int suOffset = 1156148808 - ExpandableListView.getPackedPositionChild(0L);
                    byte suMask = (byte) (ViewConfiguration.getLongPressTimeout() >> 16);
                    int suStart = -284039521 - (ViewConfiguration.getPressedStateDuration() >> 16);
                    int suCount = View.MeasureSpec.makeMeasureSpec(0, 0) - 20;
                    Object[] suAccessKey = new Object[1];
                    decodeShortString(suDelta, suOffset, suMask, suStart, suCount, suAccessKey);
                    fallbackFlags.put(((String) suAccessKey[0]).intern(), false);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    int cyanogenSeed = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 15958;
                    Object[] cyanogenKey = new Object[1];
                    decodeString("", cyanogenSeed, cyanogenKey);
                    fallbackFlags.put(((String) cyanogenKey[0]).intern(), false);
                    int rootSeed = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 34583;
                    Object[] rootKey = new Object[1];
                    decodeString("", rootSeed, rootKey);
                    // Stored under the same decoded root key as the normal path.
                    modules.put(((String) rootKey[0]).intern(), fallbackFlags);
                    break done;
                } catch (JSONException ex) {
                    // A failure while building the root fallback falls out of the failed block, so
                    // the sample defaults replace everything built above.
                    error = ex;
                }
            }
            // Discards the partly filled map and uses the sample module object instead, so readers
            // never see a half-built configuration after a failure.
            modules = FeatureFlagJSONSample.byModulesJSONObject(true);
        }
        // Both the success and fallback paths end here, so featureFlagValues always wraps the map
        // that was finally chosen.
        featureFlagValues = new FeatureFlagValues(modules);
        int tick = cycleCounter + 95;
        cycleIndex = tick % 128;
        int parity = tick % 2;
    }

    /**
     * Looks up a string resource by id through the context's Resources and advances the shared
     * cycle counters along the way; the returned string is what the flag comparisons test for
     * equality.
     */
    private static String getResourceString(int i, Context context) {
        int zero = 2 % 2;
        int tick = cycleCounter + 1;
        cycleIndex = tick % 128;
        int parity = tick % 2;
        Resources resources = context.getResources();
        if (parity != 0) {
            resources.getString(i);
            ((FeatureFlag) null).superHashCode();
            throw null;
        }
        // This lookup supplies the returned value; Resources.getString throws
        // Resources.NotFoundException for an unknown id, which escapes as an unchecked exception.
        String string = resources.getString(i);
        int next = cycleIndex + 65;
        cycleCounter = next % 128;
        if (next % 2 == 0) {
            int quotient = 22 / 0;
        }
        return string;
    }

    // Decodes an obfuscated string through reflectively cached helpers; the result is stored in out[0].
    private static void decodeString(String str, int i, Object[] out) {
        try {
            int zero = 2 % 2;
            // A null argument yields a null array, and chars.length then throws a
            // NullPointerException that the outer catch passes on through rethrow.
            char[] chars = (char[]) (str != null ? str.toCharArray() : str);
            StringCipherState state = new StringCipherState();
            state.seed = i;
            int length = chars.length;
            // One long per input character; the first loop fills it and the second narrows each
            // entry to a char, so both loops rely on state.index being reset to 0 before each.
            long[] values = new long[length];
            state.index = 0;
            while (state.index < chars.length) {
                int tick = toggleCounterA + 47;
                toggleCounterB = tick % 128;
                // The parity of the shared counter chooses the combining step: this branch adds a
                // key-derived offset to the helper result, and the branch after it applies an XOR
                // with a key-derived value.
                if (tick % 2 == 0) {
                    int position = state.index;
                    char c = chars[state.index];
                    long longValue;
                    try {
                        Object[] args = new Object[3];
                        args[2] = state;
                        args[1] = state;
                        args[0] = (int) c;
                        // Reflective helpers are looked up once and stored in
                        // ReflectionCache.methodCache under a fixed int key; the class load and
                        // getMethod run only when get returns null for that key.
                        Object method = ReflectionCache.methodCache.get(-1269436326);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)),
                                    TextUtils.getOffsetBefore("", 0) + 449, 23 - TextUtils.indexOf("", "")))
                                    .getMethod("", int.class, Object.class, Object.class);
                            ReflectionCache.methodCache.put(-1269436326, method);
                        }
                        // The helper takes the character code and the shared state object and
                        // returns a boxed Long that is unboxed here.
                        longValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps the helper's own exception in
                        // InvocationTargetException; throwing the cause passes on the real
                        // failure, and a throwable with no cause is thrown as is.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The result is stored at the position read before the helper calls, because
                    // the advance helper below is what changes state.index.
                    values[position] = longValue + (longKey - -4751464798339429360L);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(-466419068);
                        if (method == null) {
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectionCache.loadClass((char) (1
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                                    496 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                    23 - (ViewConfiguration.getEdgeSlop() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-466419068, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Skips the second combining branch so that each character is processed
                        // exactly once per pass.
                        continue;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                // The position is captured before any helper call, so a helper that moves
                // state.index cannot shift where the value lands.
                int position = state.index;
                char c = chars[state.index];
                long longValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) c;
                    Object method = ReflectionCache.methodCache.get(-1269436326);
                    if (method == null) {
                        char classKey = (char) (ViewConfiguration.getScrollBarSize() >> 8);
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ReflectionCache.loadClass(classKey,
                                450 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                23 - TextUtils.indexOf("", ""))).getMethod("", int.class, Object.class, Object.class);
                        ReflectionCache.methodCache.put(-1269436326, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Alternative combining step: XOR with a value derived from longKey, chosen when
                // the counter parity is odd.
                values[position] = longValue ^ (longKey ^ 0xbe0f67f0b4348c10L);
                // The two-argument helper is the only code in this loop that moves state.index, so
                // the loop ends only when it advances the index.
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(-466419068);
                    if (method == null) {
                        float minVolume = AudioTrack.getMinVolume();
                        long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ReflectionCache.loadClass((char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                494 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1),
                                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 23))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-466419068, method);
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
            // The output array has the same length as the input, one decoded char per input char.
            char[] decoded = new char[length];
            state.index = 0;
            while (state.index < chars.length) {
                int tick = toggleCounterB + 77;
                toggleCounterA = tick % 128;
                if (tick % 2 != 0) {
                    decoded[state.index] = (char) (int) values[state.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(-466419068);
                        if (method == null) {
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) ReflectionCache.loadClass((char) (1
                                    - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)),
                                    495 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                    23 - Color.argb(0, 0, 0, 0))).getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-466419068, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int quotient = 37 / 0;
                    continue;
                }
                // Casting the long to int and then to char keeps only its low 16 bits as the
                // character code.
                decoded[state.index] = (char) (int) values[state.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(-466419068);
                    if (method == null) {
                        char classKey = (char) Color.green(0);
                        int classOffset = 495 - TextUtils.indexOf("", "", 0);
                        float minVolume = AudioTrack.getMinVolume();
                        method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                                23 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-466419068, method);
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
            // Writes the result into the caller's array, which the callers read back as out[0] and
            // intern.
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            // Passes any throwable, checked or not, to the caller unchanged; the throw keyword in
            // front of the call lets Java accept that nothing is returned.
            throw rethrow(thrown);
        }
    }

    // Decodes an obfuscated string from the byte or short table; the result is stored in out[0].
    private static void decodeShortString(short delta, int offset, byte mask, int start, int count, Object[] out) {
        try {
            int zero = 2 % 2;
            // State object shared with the reflective helpers; position, current, previous and
            // index carry the walk through the table across calls.
            DecodeState4 state = new DecodeState4();
            StringBuilder builder = new StringBuilder();
            // The first helper combines count with offsetSeed into the string length; a result of
            // -1 sends the code toward the alternate table-driven length below.
            int lengthKey = offsetSeed;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = lengthKey;
                args[0] = count;
                Object method = ReflectionCache.methodCache.get(-202718855);
                if (method == null) {
                    char classKey = (char) (53999 - View.MeasureSpec.getSize(0));
                    int classOffset = 563 - ImageFormat.getBitsPerPixel(0);
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                            24 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                            .getMethod("", int.class, int.class);
                    ReflectionCache.methodCache.put(-202718855, method);
                }
                // The helper takes two ints and returns a boxed Integer, unboxed here as the
                // length.
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int fromTable;
            // Only a length of exactly -1 can set fromTable; any other value keeps the length
            // returned by the helper.
            if (length == -1) {
                int tick = toggleCounterB + 21;
                toggleCounterA = tick % 128;
                if (tick % 2 == 0) {
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
            } else {
                int tick = toggleCounterB + 27;
                toggleCounterA = tick % 128;
                int parity = tick % 2;
                fromTable = 0;
            }
            if (fromTable != 0) {
                int tick = toggleCounterB + 53;
                toggleCounterA = tick % 128;
                if (tick % 2 != 0) {
                    throw null;
                }
                // Table-driven length: each byte of byteTable is passed through a helper, and the
                // resulting copy is used only to decide which table branch follows.
                byte[] bytes = byteTable;
                if (bytes != null) {
                    int tableLength = bytes.length;
                    byte[] copy = new byte[tableLength];
                    for (int j = 0; j < tableLength; j++) {
                        byte value = bytes[j];
                        byte byteValue;
                        try {
                            Object[] args = {(int) value};
                            Object method = ReflectionCache.methodCache.get(1188021875);
                            if (method == null) {
                                char classKey = (char) (27189 - ImageFormat.getBitsPerPixel(0));
                                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                method = ((Class) ReflectionCache.loadClass(classKey,
                                        (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                        + 214, 22 - View.resolveSizeAndState(0, 0, 0))).getMethod("", int.class);
                                ReflectionCache.methodCache.put(1188021875, method);
                            }
                            byteValue = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        copy[j] = byteValue;
                    }
                    bytes = copy;
                }
                if (bytes != null) {
                    byte[] table = byteTable;
                    int key = intKey;
                    int tableIndex;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = offset;
                        Object method = ReflectionCache.methodCache.get(-202718855);
                        if (method == null) {
                            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            char classKey = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 53999);
                            int classOffset = 564 - Color.green(0);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            method = ((Class) ReflectionCache.loadClass(classKey, classOffset,
                                    24 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)))
                                    .getMethod("", int.class, int.class);
                            ReflectionCache.methodCache.put(-202718855, method);
                        }
                        // The same two-int helper turns offset and intKey into the index of the
                        // byte that holds the length.
                        tableIndex = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The table byte and offsetSeed are each combined with the same long constant
                    // and truncated to int; their sum is cut to a byte, so the length lies in -128
                    // to 127.
                    length = (byte) ((byte) (int) (table[tableIndex] ^ 0xaa04c1d7dba6dd06L)
                            + (int) (offsetSeed ^ 0xaa04c1d7dba6dd06L));
                } else {
                    // Short-table variant: the index is offset plus a value derived from intKey,
                    // and the sum is cut to a short.
                    length = (short) ((short) (int) (shortTable[offset + (int) (intKey ^ 0xaa04c1d7dba6dd06L)]
                            ^ 0xaa04c1d7dba6dd06L) + (int) (offsetSeed ^ 0xaa04c1d7dba6dd06L));
                }
            }
            // A length of zero or below skips decoding, and out[0] receives whatever the builder
            // holds, which is nothing.
            if (length > 0) {
                // The walk starts near the end of the string's slice in the table and moves
                // backward, since each later read post-decrements state.position.
                int position = offset + length - 2 + (int) (intKey ^ 0xaa04c1d7dba6dd06L);
                int extra;
                // Adds one to the start only when fromTable is set: fromTable 1 gives 1 ^ 1 = 0,
                // which is not 1, so extra is 1; fromTable 0 gives 0 ^ 1 = 1, so extra is 0.
                if ((fromTable ^ 1) != 1) {
                    int tick = toggleCounterB + 31;
                    toggleCounterA = tick % 128;
                    int parity = tick % 2;
                    extra = 1;
                } else {
                    extra = 0;
                }
                state.position = position + extra;
                int seed = seedKey;
                Object first;
                try {
                    Object[] args = new Object[4];
                    args[3] = builder;
                    args[2] = seed;
                    args[1] = start;
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(-1035057731);
                    if (method == null) {
                        char classKey = (char) TextUtils.indexOf("", "", 0);
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        method = ((Class) ReflectionCache.loadClass(classKey,
                                (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 517,
                                22 - TextUtils.lastIndexOf("", '0')))
                                .getMethod("", Object.class, int.class, int.class, Object.class);
                        ReflectionCache.methodCache.put(-1035057731, method);
                    }
                    // The four-argument helper takes the state, start, seedKey and the builder,
                    // and returns an object that is used as a StringBuilder.
                    first = ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                ((StringBuilder) first).append(state.current);
                // state.current, appended as the first character, becomes the base that the next
                // character is built from.
                state.previous = state.current;
                byte[] bytes = byteTable;
                if (bytes != null) {
                    int tableLength = bytes.length;
                    byte[] copy = new byte[tableLength];
                    int tick = toggleCounterB + 61;
                    toggleCounterA = tick % 128;
                    int parity = tick % 2;
                    for (int j = 0; j < tableLength; j++) {
                        // Each byte is combined with the long constant and truncated back to a
                        // byte; the copy is only checked for null below.
                        copy[j] = (byte) (int) (bytes[j] ^ 0xaa04c1d7dba6dd06L);
                    }
                    bytes = copy;
                }
                int useBytes;
                if (bytes != null) {
                    int tick = toggleCounterB + 113;
                    toggleCounterA = tick % 128;
                    int parity = tick % 2;
                    useBytes = 1;
                } else {
                    useBytes = 0;
                }
                // Starting at 1 accounts for the first character already appended, so a length of
                // 3 runs this loop twice and yields three characters.
                state.index = 1;
                while (state.index < length) {
                    int tick = toggleCounterA + 77;
                    toggleCounterB = tick % 128;
                    if (tick % 2 == 0) {
                        ((FeatureFlag) null).superHashCode();
                        throw null;
                    }
                    if (useBytes != 0) {
                        // Each character is the previous one plus ((tableValue + delta) ^ mask):
                        // with previous 97, a table value of 3, delta -1 and mask 0, the step is
                        // (3 - 1) ^ 0 = 2, giving 99.
                        byte value = (byte) (int) (byteTable[state.position--] ^ 0xaa04c1d7dba6dd06L);
                        state.current = (char) (state.previous + ((byte) (value + delta) ^ mask));
                    } else {
                        // Short-table path with the same rule, using 16-bit table values instead
                        // of bytes.
                        short value = (short) (int) (shortTable[state.position--] ^ 0xaa04c1d7dba6dd06L);
                        state.current = (char) (state.previous + ((short) (value + delta) ^ mask));
                    }
                    builder.append(state.current);
                    // Chaining through previous means a wrong table value shifts every character
                    // after it, not just one.
                    state.previous = state.current;
                    state.index++;
                }
            }
            // The caller reads the decoded name from out[0] and interns it.
            out[0] = builder.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so it performs no runtime check and the original throwable
        // propagates with its type and stack trace intact.
        throw (T) thrown;
    }

    /**
     * Returns Object.hashCode for this instance, the identity-based hash, with no override in
     * between.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
