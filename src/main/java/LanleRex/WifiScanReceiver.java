/*
 * Collects nearby Wi-Fi access points and the device's current connection, then hands them to a
 * caller-supplied callback as one JSON object. scanNetworks must run first. It stores the callback
 * and the WifiManager, takes a CurrentNetwork snapshot (SSID, BSSID, frequency and IP text),
 * registers this receiver and starts a scan. The platform later calls onReceive, which either
 * builds ClientInfo entries and flags the one matching the current network, or reports an empty
 * list; both paths invoke the callback and then unregister the receiver. The service name, intent
 * action, extra key, IP separators and JSON keys are all produced at run time by decrypt.
 */
package LanleRex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiScanReceiver extends BroadcastReceiver {

    /**
     * Set by scanNetworks and read again in reportScanResults, so onReceive depends on
     * scanNetworks having run.
     */
    private WifiManager wifiManager;
    /**
     * Stays null until a report runs; each report replaces it with a fresh list, so results never
     * pile up across scans.
     */
    private List<ClientInfo> scanResults;
    /**
     * Snapshot of the connection taken when the scan starts; reportScanResults compares every scan
     * entry against it.
     */
    private CurrentNetwork currentNetwork;
    private Context context;
    /**
     * Stored by scanNetworks and invoked exactly once per report path, just before the receiver is
     * unregistered.
     */
    private ScanCallback callback;

    public interface ScanCallback {
        void onResult(JSONObject result);
    }

    public WifiScanReceiver(Context context) {
        this.context = context;
        this.currentNetwork = null;
        this.scanResults = null;
    }

    /**
     * Static and independent of any instance state: it looks up its own manager from the given
     * context using a service name from decrypt.
     */
    public static boolean isFiveGhzSupported(Context context) {
        Object[] out = new Object[1];
        decrypt(126 - TextUtils.indexOf("", '0', 0), null, null, "", out);
        WifiManager wm = (WifiManager) context.getSystemService(((String) out[0]).intern());
        return wm.is5GHzBandSupported();
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        // The broadcast extra named by decrypt selects the outcome; if that extra is missing,
        // getBooleanExtra returns false and an empty result is reported.
        Object[] out = new Object[1];
        decrypt(KeyEvent.keyCodeFromString("") + 127, null, null, "", out);
        if (intent.getBooleanExtra(((String) out[0]).intern(), false)) {
            reportScanResults();
        } else {
            reportEmptyResult();
        }
    }

    /**
     * Order matters: the callback, manager and current-network snapshot are set before the
     * receiver is registered, because onReceive relies on all three.
     */
    public void scanNetworks(ScanCallback callback) {
        this.callback = callback;
        Object[] serviceName = new Object[1];
        decrypt(126 - TextUtils.lastIndexOf("", '0'), null, null, "", serviceName);
        wifiManager = (WifiManager) this.context.getSystemService(((String) serviceName[0]).intern());
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        String ssidStr = wifiInfo.getSSID();
        String bssidStr = wifiInfo.getBSSID();
        // The SSID is stripped of its surrounding quotes only when it both starts and ends with
        // one; an unquoted name is kept as it is.
        if (ssidStr.charAt(0) == '"' && ssidStr.charAt(ssidStr.length() - 1) == '"') {
            ssidStr = ssidStr.substring(1, ssidStr.length() - 1);
        }
        int currentFrequencyInt = wifiInfo.getFrequency();
        int ipAddrInt = wifiInfo.getIpAddress();
        // The int holds the address low byte first; for example, 0x0100A8C0 splits into the octets
        // 192, 168, 0, 1. The top byte uses >>> so that a negative int yields 0..255 rather than a
        // negative value.
        int ipAddrArr[] = {ipAddrInt & 0x000000FF,
                (ipAddrInt & 0x0000FF00) >> 8,
                (ipAddrInt & 0x00FF0000) >> 16,
                (ipAddrInt & 0xFF000000) >>> 24};
        Object[] firstSeparator = new Object[1];
        decrypt(TextUtils.getOffsetAfter("", 0) + 127, null, null, "", firstSeparator);
        Object[] secondSeparator = new Object[1];
        decrypt((ViewConfiguration.getTouchSlop() >> 8) + 127, null, null, "", secondSeparator);
        float scrollFriction = ViewConfiguration.getScrollFriction();
        Object[] thirdSeparator = new Object[1];
        decrypt((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 126, null, null, "", thirdSeparator);
        // Joins the four octets with three separator strings, each returned by its own decrypt
        // call.
        String ipAddrStr = ipAddrArr[0] +
                ((String) firstSeparator[0]).intern() +
                ipAddrArr[1] +
                ((String) secondSeparator[0]).intern() +
                ipAddrArr[2] +
                ((String) thirdSeparator[0]).intern() +
                ipAddrArr[3];
        this.currentNetwork = new CurrentNetwork(ssidStr, bssidStr, currentFrequencyInt, ipAddrStr);
        IntentFilter filter = new IntentFilter();
        Object[] action = new Object[1];
        decrypt(127 - (ViewConfiguration.getEdgeSlop() >> 16), null, null, "", action);
        filter.addAction(((String) action[0]).intern());
        // Registering before startScan ensures that a completion broadcast arriving right after
        // the scan starts is not missed.
        this.context.registerReceiver(this, filter);
        boolean success = this.wifiManager.startScan();
        // This reads the cached results from an earlier scan; here they serve only to detect the
        // disabled-Wi-Fi case below.
        List<ScanResult> results = wifiManager.getScanResults();
        int wifiState = this.wifiManager.getWifiState();
        // Reports an empty result at once when the scan request is refused, or when there are no
        // cached results and Wi-Fi is disabled; otherwise the outcome waits for onReceive.
        if (!success || (results.isEmpty() && wifiState == WifiManager.WIFI_STATE_DISABLED)) {
            reportEmptyResult();
        }
    }

    /**
     * Converts every ScanResult into a ClientInfo, keeping SSID, BSSID, frequency, channel width
     * and signal level.
     */
    private void reportScanResults() {
        List<ScanResult> wifiList = this.wifiManager.getScanResults();
        this.scanResults = new ArrayList<>();
        for (ScanResult scanResult : wifiList) {
            this.scanResults.add(new ClientInfo(scanResult.SSID,
                    scanResult.BSSID, scanResult.frequency, scanResult.channelWidth, scanResult.level));
        }
        // An entry is marked enabled only when both getDeviceModel matches the current SSID and
        // getDeviceId matches the current BSSID; several entries could match if the scan lists
        // duplicates.
        for (ClientInfo clientInfo : this.scanResults) {
            String deviceModel = clientInfo.getDeviceModel();
            String model = this.currentNetwork.getSsid();
            String deviceId = clientInfo.getDeviceId();
            String clientId = this.currentNetwork.getBssid();
            if (deviceModel.equals(model)) {
                if (deviceId.equals(clientId)) {
                    clientInfo.setEnabled(true);
                }
            }
        }
        JSONObject jsonObject = buildResultJson();
        this.callback.onResult(jsonObject);
        // Unregistering after the callback means each scanNetworks registration produces a single
        // report.
        this.context.unregisterReceiver(this);
    }

    /**
     * The result has one fixed key/value pair plus an array of each entry's toJson output; a null
     * scanResults gives an empty array.
     */
    private JSONObject buildResultJson() {
        try {
            JSONObject networkJson = new JSONObject();
            Object[] firstKey = new Object[1];
            decrypt(TextUtils.indexOf("", "", 0) + 127, null, null, "", firstKey);
            Object[] firstValue = new Object[1];
            decrypt(ExpandableListView.getPackedPositionChild(0L) + 128, null, null, "", firstValue);
            networkJson.put(((String) firstKey[0]).intern(), ((String) firstValue[0]).intern());
            JSONArray networksArray = new JSONArray();
            if (this.scanResults != null) {
                for (ClientInfo clientInfo : this.scanResults) {
                    networksArray.put(clientInfo.toJson());
                }
            }
            Object[] listKey = new Object[1];
            decrypt(127 - Color.blue(0), null, null, "", listKey);
            networkJson.put(((String) listKey[0]).intern(), networksArray);
            return networkJson;
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped and rethrown unchecked, which keeps the
            // callers free of try blocks.
            throw new RuntimeException(e);
        }
    }

    private void reportEmptyResult() {
        // Replaces any earlier results so the JSON always carries an empty array on this path.
        this.scanResults = new ArrayList<>();
        JSONObject jsonArray = buildResultJson();
        this.callback.onResult(jsonArray);
        this.context.unregisterReceiver(this);
    }

    /**
     * Passed to a method resolved by reflection; that method's result is subtracted from every
     * output character in decrypt.
     */
    private static int decodeKey = (int) -1524776723L;
    private static char[] keyChars = {};
    /**
     * These flags are never assigned elsewhere in this class, so with their initial values only
     * the first, byte-driven branch of decrypt runs.
     */
    private static boolean useForwardOrder = true;
    private static boolean useReverseOrder = true;

    // Decodes a string into out[0]; the key table, the key and the index step are provided by dynamically resolved methods
    private static void decrypt(int mixedKey, int[] intKeys, String charKeys, String cipherText, Object[] out) {
        try {
            byte[] dataBytes = (cipherText == null) ? null : cipherText.getBytes("");
            char[] charKeysArr = (charKeys == null) ? null : charKeys.toCharArray();
            DecodeState5 ctx = new DecodeState5();

            // Each table entry is mapped through a reflected int-to-char method, and the result
            // replaces the table for this call only; the static keyChars is left unchanged.
            char[] table = keyChars;
            if (table != null) {
                char[] updatedKeyChars = new char[table.length];
                for (int i = 0; i < table.length; i++) {
                    char transformed;
                    try {
                        Object[] args = {(int) table[i]};
                        // Resolved methods are cached in ClassResolver.cache under a fixed integer
                        // id, so each lookup by reflection happens at most once.
                        Object method = ClassResolver.cache.get(1187634592);
                        if (method == null) {
                            method = ((Class) ClassResolver.resolveClass(
                                    (char) (27190 - (ViewConfiguration.getJumpTapTimeout() >> 16)),
                                    215 - Color.red(0), 22 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                                    .getMethod("", int.class);
                            ClassResolver.cache.put(1187634592, method);
                        }
                        transformed = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps exceptions from the target, so the cause is rethrown
                        // so that the original exception surfaces instead of the wrapper.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    updatedKeyChars[i] = transformed;
                }
                table = updatedKeyChars;
            }

            int adjustedMixedKey;
            try {
                Object[] args = {decodeKey};
                Object method = ClassResolver.cache.get(201476074);
                if (method == null) {
                    method = ((Class) ClassResolver.resolveClass((char) (39099 - Color.blue(0)),
                            (ViewConfiguration.getLongPressTimeout() >> 16) + 55,
                            (byte) KeyEvent.getModifierMetaStateMask() + 56)).getMethod("", int.class);
                    ClassResolver.cache.put(201476074, method);
                }
                adjustedMixedKey = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Output position i reads input element length-1-i, so the result comes out in reverse
            // input order. Each character is table[input + mixedKey] minus the adjusted key.
            if (useForwardOrder) {
                ctx.length = dataBytes.length;
                char[] resultChars = new char[ctx.length];
                ctx.index = 0;
                while (ctx.index < ctx.length) {
                    resultChars[ctx.index] = (char) (table[dataBytes[ctx.length - 1 - ctx.index] + mixedKey] - adjustedMixedKey);
                    // Advances ctx.index
                    try {
                        Object[] args = new Object[2];
                        // The reflected method receives the state object twice and is expected to
                        // advance ctx.index; the loop ends only once that index reaches
                        // ctx.length.
                        args[1] = ctx;
                        args[0] = ctx;
                        Object method = ClassResolver.cache.get(1874535833);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            char classKey = (char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1);
                            int classOffset = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 449;
                            float complexToFloat = TypedValue.complexToFloat(0);
                            method = ((Class) ClassResolver.resolveClass(classKey, classOffset,
                                    (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 23))
                                    .getMethod("", Object.class, Object.class);
                            ClassResolver.cache.put(1874535833, method);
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
                out[0] = new String(resultChars);
                return;
            }
            // Reached only when the forward flag is off. This branch reads intKeys, subtracts
            // mixedKey from each before the table lookup, and advances the index directly.
            if (!useReverseOrder) {
                ctx.length = intKeys.length;
                char[] resultChars = new char[ctx.length];
                ctx.index = 0;
                while (ctx.index < ctx.length) {
                    resultChars[ctx.index] = (char) (table[intKeys[ctx.length - 1 - ctx.index] - mixedKey] - adjustedMixedKey);
                    ctx.index++;
                }
                out[0] = new String(resultChars);
                return;
            }
            // The fallback branch reads the char keys, subtracting mixedKey as the int branch
            // does, and advances the index through the same reflected method and cache id as the
            // first branch.
            ctx.length = charKeysArr.length;
            char[] resultChars = new char[ctx.length];
            ctx.index = 0;
            while (ctx.index < ctx.length) {
                resultChars[ctx.index] = (char) (table[charKeysArr[ctx.length - 1 - ctx.index] - mixedKey] - adjustedMixedKey);
                // Advances ctx.index
                try {
                    Object[] args = new Object[2];
                    args[1] = ctx;
                    args[0] = ctx;
                    Object method = ClassResolver.cache.get(1874535833);
                    if (method == null) {
                        method = ((Class) ClassResolver.resolveClass((char) (android.os.Process.getGidForName("") + 1),
                                449 - (ViewConfiguration.getPressedStateDuration() >> 16),
                                22 - ExpandableListView.getPackedPositionChild(0L)))
                                .getMethod("", Object.class, Object.class);
                        ClassResolver.cache.put(1874535833, method);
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
            out[0] = new String(resultChars);
        } catch (Throwable undeclared) {
            // The catch covers every Throwable, including checked ones from reflection, and
            // sneakyThrow passes each one on unchanged without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes this cast unchecked, so the compiler accepts any Throwable. The
        // RuntimeException return type exists only so callers can write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
