/*
 * Captures display and screen settings as strings in one pass during construction. It reads system
 * settings for rotation, brightness and screen-off timeout, properties of the default display, and
 * values from the current resource Configuration. The getters only return these stored strings, so
 * they reflect the state at construction. The context must be an Activity, since the default
 * display is taken from its WindowManager.
 */
package sale.clear.behavior.android.collectors.screen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.Display;

import sale.clear.behavior.android.helpers.ConverterHelper;
import sale.clear.behavior.android.helpers.ScreenBucketHelper;

public class ScreenInfo {

    private final Context mContext;

    private String mOrientationLocked;
    private String mBrightness;
    private String mBrightnessMode;
    private String mOffTimeout;

    private String mSupportsHdr;
    private String mRefreshRate;
    private String mHdrCapabilities;
    private String mOrientation;
    private String mFontScale;
    private String mDensity;
    private String mBucket;
    private String mColorMode;

    public ScreenInfo(Context context) {
        mContext = context;

        setValues();
    }

    public String getOrientationLocked() {
        return mOrientationLocked;
    }

    public String getBrightness() {
        return mBrightness;
    }

    public String getBrightnessMode() {
        return mBrightnessMode;
    }

    public String getOffTimeout() {
        return mOffTimeout;
    }

    public String getRefreshRate() {
        return mRefreshRate;
    }

    public String getSupportsHdr() {
        return mSupportsHdr;
    }

    public String getHdrCapabilities() {
        return mHdrCapabilities;
    }

    public String getOrientation() {
        return mOrientation;
    }

    public String getFontScale() {
        return mFontScale;
    }

    public String getDensity() {
        return mDensity;
    }

    public String getBucket() {
        return mBucket;
    }

    public String getColorMode() {
        return mColorMode;
    }

    private void setValues() {
        setOrientationLockedVariable();
        setBrightness();
        setBrightnessMode();
        setOffTimeout();
        setDisplayValues();
        setConfigurationValues();
    }

    /**
     * Stores "1" when the accelerometer rotation setting is 1, and "0" for any other value. This
     * includes a missing setting, since 0 is the default passed to getInt.
     */
    private void setOrientationLockedVariable() {
        if (Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            mOrientationLocked = "1";
        } else {
            mOrientationLocked = "0";
        }
    }

    private void setBrightness() {
        // Settings.System.getString returns null when the setting is missing, so this field and
        // the next two can hold null.
        mBrightness = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS);
    }

    private void setBrightnessMode() {
        mBrightnessMode = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE);
    }

    private void setOffTimeout() {
        mOffTimeout = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT);
    }

    private void setDisplayValues() {
        final Display display = getDisplay();
        mSupportsHdr = getDisplayHdrSupportsValue(display);
        // The refresh rate is in frames per second; for example 60.0f becomes "60.0".
        mRefreshRate = Float.toString(display.getRefreshRate());
        setDisplayHdrCapabilities(display);
    }

    private Display getDisplay() {
        // A context that is not an Activity makes this cast throw ClassCastException, which aborts
        // the constructor.
        return ((Activity) mContext).getWindowManager().getDefaultDisplay();
    }

    private String getDisplayHdrSupportsValue(Display display) {
        if (display.isHdr()) {
            return "1";
        }
        return "0";
    }

    private void setDisplayHdrCapabilities(Display display) {
        // Converts the array of supported HDR type codes to one string with ConverterHelper.
        mHdrCapabilities = ConverterHelper.IntArrayToString(
                display.getHdrCapabilities().getSupportedHdrTypes());
    }

    private void setConfigurationValues() {
        final Configuration configuration = mContext.getResources().getConfiguration();
        setDensityDpiValues(configuration);
        setColorMode(configuration);
        // orientation holds the Configuration constant, for example 1 for portrait and 2 for
        // landscape.
        mOrientation = Integer.toString(configuration.orientation);
        mFontScale = Float.toString(configuration.fontScale);
    }

    private void setDensityDpiValues(Configuration configuration) {
        mDensity = Integer.toString(configuration.densityDpi);
        // The same densityDpi value, for example 420, is stored as text and also mapped to a
        // bucket name by ScreenBucketHelper.
        mBucket = ScreenBucketHelper.getValueByDensityDpi(configuration.densityDpi);
    }

    private void setColorMode(Configuration configuration) {
        mColorMode = Integer.toString(configuration.colorMode);
    }
}
