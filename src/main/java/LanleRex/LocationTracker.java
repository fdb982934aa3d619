/*
 * Registers itself with the platform location service on a provider chosen at start, caches the
 * fields of every fix it receives, and turns the cached fix into quality and provider labels.
 * startUpdates must run first: it obtains the LocationManager, picks a provider name, asks for
 * updates on the main looper, and seeds the cache from the provider's last known location.
 * onLocationChanged and updateFromLocation write the cached latitude, longitude, altitude,
 * accuracy and time, and the getters, getSource and resolveProviderType read them back. Service
 * and provider names are not literals; each comes from decodeString at run time, which resolves
 * its helpers by reflection and caches them.
 */
package LanleRex;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * Tracks the device location through the platform {@link LocationManager} and
 * exposes the latest fix together with quality and provider labels.
 */
public class LocationTracker implements LocationListener {

    // Control-flow counters used by the string decoder.
    private static int decodeCounter;
    private static int decodeMirror = 1;
    // Control-flow counters used by the instance methods.
    private static int flowCounter = 1;
    /**
     * Set once by initDecodeKey during class initialization and mixed into every character
     * decodeString produces, so it must be assigned before the first decode.
     */
    private static long decodeKey;
    private static String className;
    private static int flowMirror;
    /**
     * Null until startUpdates obtains the service; stopUpdates checks for null so it can be called
     * before startUpdates.
     */
    private LocationManager locationManager;
    /**
     * Most recent fix, or null until getLastKnownLocation returns one or the first update arrives;
     * while it is null the getters fall back to the cached numeric fields.
     */
    private Location lastLocation;
    /**
     * Stays null when neither provider is enabled; startUpdates then throws a NullPointerException
     * on isEmpty, catches it in its own handler and returns without registering.
     */
    private String providerName;
    /**
     * Both enabled flags are recorded by startUpdates; the primary provider wins whenever its flag
     * is true.
     */
    private boolean primaryEnabled = false;
    private boolean secondaryEnabled = false;
    /**
     * Set to true whenever startUpdates picks a provider name.
     */
    private boolean providerSelected = false;
    private double latitude = 0.0;
    private double longitude = 0.0;
    private double altitude = 0.0;
    private double accuracy = 0.0;
    /**
     * Fix time in milliseconds as reported by Location.getTime; it stays 0 before any fix, which
     * makes getSource see an enormous age.
     */
    private long fixTime = 0L;
    private double reservedValue = 0.0;
    /**
     * Both labels start empty and are overwritten only when resolveProviderType or getSource
     * computes one.
     */
    private String providerLabel = "";
    private String qualityLabel = "";
    private final Context context;

    static {
        // Runs at class load, before any instance exists, so decodeString always sees the key.
        initDecodeKey();
        className = LocationTracker.class.getName();
        int next = flowCounter + 61;
        flowMirror = next % 128;
        if (next % 2 != 0) {
            int trap = 69 / 0;
        }
    }

    /**
     * Only stores the context; nothing is registered until startUpdates is called.
     */
    public LocationTracker(Context context) {
        this.context = context;
    }

    /**
     * Picks the first enabled provider and registers this listener for updates on it,
     * then seeds the fields from the provider's last known location.
     */
    public void startUpdates() {
        LocationManager manager;
        try {
            Object[] decoded = new Object[1];
            // makeMeasureSpec(0, 0) evaluates to 0, so the key passed is 34603; the decoded text
            // is the service name handed to getSystemService.
            decodeString("", 34603 - View.MeasureSpec.makeMeasureSpec(0, 0), decoded);
            manager = (LocationManager) context.getSystemService(((String) decoded[0]).intern());
            locationManager = manager;
        } catch (Exception ignored) {
            KeyEvent.keyCodeFromString("");
            return;
        }
        // The null check on the manager happens only when there is no fix yet; otherwise a null
        // manager surfaces as a NullPointerException in the next block and is caught there.
        if (lastLocation == null) {
            int next = flowCounter + 115;
            flowMirror = next % 128;
            if (manager == null) {
                return;
            }
        }

        boolean useSecondary;
        try {
            Object[] decoded = new Object[1];
            // Touch slop is far below 256, so the shift gives 0 and the key is 35267, the same key
            // used for the primary name at the isProviderEnabled check and at the name assignment
            // below.
            decodeString("", 35267 - (ViewConfiguration.getTouchSlop() >> 8), decoded);
            primaryEnabled = manager.isProviderEnabled(((String) decoded[0]).intern());
            Object[] decodedSecondary = new Object[1];
            // The fading edge length shifted right by 16 is 0 for any realistic length, so the key
            // is 15877, the key of the secondary provider.
            decodeString("", (ViewConfiguration.getFadingEdgeLength() >> 16) + 15877, decodedSecondary);
            secondaryEnabled = locationManager.isProviderEnabled(((String) decodedSecondary[0]).intern());
            useSecondary = false;
            // The primary provider is preferred; the secondary one is consulted only when the
            // primary is disabled, and if both are off providerName stays null.
            if (primaryEnabled) {
                providerSelected = true;
                ViewConfiguration.getMinimumFlingVelocity();
                Object[] decodedName = new Object[1];
                // TextUtils.lastIndexOf on an empty string returns -1, so the key is 35267 and the
                // stored name matches the provider just checked at the primary check.
                decodeString("", TextUtils.lastIndexOf("", '0', 0) + 35268, decodedName);
                providerName = ((String) decodedName[0]).intern();
            } else {
                useSecondary = secondaryEnabled;
            }
        } catch (Exception ignored) {
            KeyEvent.keyCodeFromString("");
            return;
        }
        if (useSecondary) {
            int next = flowMirror + 67;
            flowCounter = next % 128;
            try {
                providerSelected = true;
                ViewConfiguration.getMinimumFlingVelocity();
                Object[] decodedName = new Object[1];
                // Thread priorities lie between -20 and 19, so adding 20 and shifting by 6 gives 0
                // and the key is 15877, matching the secondary check.
                decodeString("", (android.os.Process.getThreadPriority(0) + 20 >> 6) + 15877, decodedName);
                providerName = ((String) decodedName[0]).intern();
            } catch (Exception ignored) {
                KeyEvent.keyCodeFromString("");
                return;
            }
        }

        LocationManager activeManager;
        try {
            if (providerName.isEmpty()) {
                return;
            }
            // Asks for updates at most every 1000 ms with no minimum distance, delivered to
            // onLocationChanged on the main thread's looper.
            locationManager.requestLocationUpdates(providerName, 1000L, 0.0F, this, Looper.getMainLooper());
            activeManager = locationManager;
            if (activeManager == null) {
                return;
            }
        } catch (Exception ignored) {
            KeyEvent.keyCodeFromString("");
            return;
        }
        int next = flowMirror + 13;
        flowCounter = next % 128;
        try {
            // getLastKnownLocation can return null; updateFromLocation then leaves the cached
            // fields as they were.
            lastLocation = activeManager.getLastKnownLocation(providerName);
            updateFromLocation();
        } catch (Exception ignored) {
            KeyEvent.keyCodeFromString("");
        }
    }

    /** Removes the registration that {@link #startUpdates()} made, keeping the last fix. */
    public void stopUpdates() {
        // Unregisters this listener but keeps lastLocation and the cached values, so the getters
        // keep returning the last fix.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public double getLatitude() {
        int next = flowCounter + 55;
        flowMirror = next % 128;
        // Refreshes the cached value from the stored fix on every call; before any fix the result
        // is 0.0.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        double result = latitude;
        next = flowCounter + 79;
        flowMirror = next % 128;
        return result;
    }

    public double getLongitude() {
        int next = flowMirror + 79;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // Same refresh-then-return pattern as getLatitude, with 0.0 before the first fix.
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            int q = flowCounter + 99;
            flowMirror = q % 128;
        }
        return longitude;
    }

    public double getAltitude() {
        int next = flowMirror + 15;
        flowCounter = next % 128;
        // Same refresh-then-return pattern; altitude is whatever the Location reports, 0.0 if it
        // has none.
        if (lastLocation != null) {
            altitude = lastLocation.getAltitude();
            int q = flowCounter + 17;
            flowMirror = q % 128;
        }
        return altitude;
    }

    /**
     * Grades the current fix by its accuracy and by how old it is (fresh means under 18 seconds).
     */
    public String getSource() {
        int next = flowMirror + 27;
        flowCounter = next % 128;
        // Age is the wall clock minus the fix time; with fixTime still 0 the age is the whole
        // epoch offset, so the result is UNRELIABLE.
        long age = Calendar.getInstance().getTimeInMillis() - fixTime;
        double currentAccuracy = accuracy;
        // Accuracy above 50 and age under 18000 ms gives COARSE, e.g. accuracy 80 at age 5000;
        // accuracy 80 at age 20000 falls through to UNRELIABLE.
        if (currentAccuracy > 50.0) {
            int q = flowCounter + 81;
            flowMirror = q % 128;
            if (q % 2 != 0) {
                ((LocationTracker) null).superHashCode();
                throw null;
            }
            if (age < 18000L) {
                qualityLabel = LocationLabels.FixQuality.COARSE.toString();
                return qualityLabel;
            }
        }
        // Accuracy under 50 and fresh gives PRECISE, e.g. 30 at age 5000; exactly 50.0 fails both
        // comparisons and also ends as UNRELIABLE.
        if (currentAccuracy < 50.0 && age < 18000L) {
            qualityLabel = LocationLabels.FixQuality.PRECISE.toString();
        } else {
            qualityLabel = LocationLabels.FixQuality.UNRELIABLE.toString();
        }
        return qualityLabel;
    }

    /**
     * Labels the provider that produced the current fix; the label stays empty before the first one.
     */
    public String resolveProviderType() {
        // Before any fix the previously computed label, initially empty, is returned unchanged.
        if (lastLocation == null) {
            return providerLabel;
        }
        String provider = lastLocation.getProvider();
        Object[] decoded = new Object[1];
        // keyCodeFromString on an empty string yields 0, so the key is 35267, the primary
        // provider's key from startUpdates.
        decodeString("", 35267 - KeyEvent.keyCodeFromString(""), decoded);
        if (provider.equals(((String) decoded[0]).intern())) {
            int next = flowCounter + 115;
            flowMirror = next % 128;
            providerLabel = LocationLabels.FixProvider.PRIMARY.toString();
        } else {
            String otherProvider = lastLocation.getProvider();
            Object[] decodedSecondary = new Object[1];
            // The modifier mask's low byte is all ones, so the byte cast gives -1 and the key
            // becomes 15877, the secondary provider's key.
            decodeString("", 15876 - (byte) KeyEvent.getModifierMetaStateMask(), decodedSecondary);
            if (otherProvider.equals(((String) decodedSecondary[0]).intern())) {
                int next = flowCounter + 95;
                flowMirror = next % 128;
                providerLabel = LocationLabels.FixProvider.SECONDARY.toString();
            } else {
                // Any provider name other than the two decoded ones, such as a fused or test
                // provider, is labelled OTHER.
                providerLabel = LocationLabels.FixProvider.OTHER.toString();
            }
        }
        String result = providerLabel;
        int next = flowCounter + 61;
        flowMirror = next % 128;
        if (next % 2 != 0) {
            int trap = 86 / 0;
        }
        return result;
    }

    /** Copies the last known location into the cached fields. */
    public void updateFromLocation() {
        // Reads only the stored lastLocation and does not replace it; onLocationChanged is the
        // path that installs a new fix.
        int next = flowMirror + 125;
        int mirror = next % 128;
        flowCounter = mirror;
        if (next % 2 == 0) {
            ((LocationTracker) null).superHashCode();
            throw null;
        }
        // A null fix leaves every cached field untouched.
        if (lastLocation != null) {
            mirror += 119;
            flowMirror = mirror % 128;
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            fixTime = lastLocation.getTime();
            accuracy = lastLocation.getAccuracy();
            altitude = lastLocation.getAltitude();
            int q = flowMirror + 49;
            flowCounter = q % 128;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        int next = flowCounter + 57;
        int mirror = next % 128;
        flowMirror = mirror;
        // A null update is ignored, so the previous fix and cached values remain.
        if (location != null) {
            mirror += 31;
            flowCounter = mirror % 128;
            if (mirror % 2 == 0) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                fixTime = location.getTime();
                accuracy = location.getAccuracy();
                altitude = location.getAltitude();
                throw null;
            }
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            fixTime = location.getTime();
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
            // Storing the reference lets the getters and resolveProviderType read the newest fix,
            // including its provider name.
            lastLocation = location;
        }
        int q = flowMirror + 75;
        flowCounter = q % 128;
        if (q % 2 == 0) {
            throw null;
        }
    }

    /** Decodes an obfuscated string with the given key and stores the result in {@code out[0]}. */
    private static void decodeString(String encoded, int key, Object[] out) {
        // The string is decoded in two passes: the first turns each character into a long through
        // a reflected helper and masks it with the key, the second narrows the longs back to
        // characters.
        try {
            int next = decodeCounter + 23;
            int mirror = next % 128;
            decodeMirror = mirror;
            char[] chars;
            if (encoded != null) {
                mirror += 29;
                decodeCounter = mirror % 128;
                if (mirror % 2 != 0) {
                    encoded.toCharArray();
                    throw null;
                }
                chars = encoded.toCharArray();
            } else {
                chars = null;
            }
            DecodeState state = new DecodeState();
            state.key = key;
            // A null input leaves chars null, so this line throws a NullPointerException, which
            // the outer handler rethrows unchecked.
            int length = chars.length;
            long[] values = new long[length];
            state.index = 0;
            next = decodeCounter + 35;
            decodeMirror = next % 128;
            while (state.index < chars.length) {
                int position = state.index;
                char c = chars[state.index];
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) c;
                    // Reflected helpers are cached in ReflectionCache.methods by integer id, so
                    // each is resolved through loadClass and getMethod only on its first use.
                    Object method = ReflectionCache.methods.get(-1269436326);
                    if (method == null) {
                        char loaderChar = (char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                        float complexToFloat = TypedValue.complexToFloat(0);
                        method = ((Class) ReflectionCache.loadClass(loaderChar,
                                449 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                23 - View.resolveSize(0, 0))).getMethod("", int.class, Object.class, Object.class);
                        ReflectionCache.methods.put(-1269436326, method);
                    }
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // The helper's output is XORed with decodeKey combined with a fixed mask, so the
                // same key and character always give the same value.
                values[position] = value ^ (decodeKey ^ 0xbe0f67f0b4348c10L);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    // This second helper receives the shared state, and the loop relies on it to
                    // advance state.index, since nothing else in the loop moves it.
                    Object method = ReflectionCache.methods.get(-466419068);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (ViewConfiguration.getTouchSlop() >> 8),
                                495 - (ViewConfiguration.getKeyRepeatDelay() >> 16), Color.alpha(0) + 23))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-466419068, method);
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
            char[] result = new char[length];
            state.index = 0;
            while (state.index < chars.length) {
                // The cast keeps only the low 16 bits of each long, one char per input character.
                result[state.index] = (char) (int) values[state.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methods.get(-466419068);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                495 - TextUtils.indexOf("", ""), TextUtils.getOffsetAfter("", 0) + 23))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-466419068, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int q = decodeCounter + 59;
                decodeMirror = q % 128;
            }
            // The result goes out through the array because the method returns nothing; callers
            // cast out[0] to String and intern it.
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            // rethrow never returns normally; writing throw lets the compiler treat the call as
            // ending the method while checked exceptions pass through undeclared.
            throw rethrow(undeclared);
        }
    }

    static void initDecodeKey() {
        decodeKey = -1983435999926017049L;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so any Throwable, checked or not, is
        // thrown as is without a throws clause.
        throw (T) thrown;
    }

    private int superHashCode() {
        // Returns Object's identity hash, since this class defines no hashCode of its own.
        return super.hashCode();
    }
}
