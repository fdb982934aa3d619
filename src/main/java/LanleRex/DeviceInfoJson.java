package LanleRex;

import android.graphics.Color;
import android.media.AudioTrack;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a JSON object from the report config and the five stored values. */
public final class DeviceInfoJson extends BaseConfig {
  private static int decodeTick;
  private static int decodeSeed = 1;
  private static int buildTick;
  private static boolean useByteInput = true;
  private static int charShift = -1524776749;
  private static int buildSeed = 1;
  private static boolean useCharInput = true;
  /**
   * Lookup table for the decoder; each entry is remapped per call into a local copy, so this array
   * itself is never modified.
   */
  private static char[] alphabet = {};
  /**
   * Each of the five values below is written once under its own decoded key in toJson.
   */
  private int volumeCode;
  private int touchSlopCode;
  private int pidShiftCode;
  private int cellCode;
  private int pidCode;

  public DeviceInfoJson(
      BaseConfig.ReportConfig reportConfig,
      boolean antiSpoof,
      int volumeCode,
      int touchSlopCode,
      int pidShiftCode,
      int cellCode,
      int pidCode) {
    super(reportConfig, antiSpoof);
    this.volumeCode = volumeCode;
    this.touchSlopCode = touchSlopCode;
    this.pidShiftCode = pidShiftCode;
    this.cellCode = cellCode;
    this.pidCode = pidCode;
  }

  /**
   * Each offset below uses the sign idiom (x > 0 ? 1 : x == 0 ? 0 : -1) + 127, giving 126, 127 or
   * 128; AudioTrack.getMinVolume() returns 0.0f, so keys 1 and 2 are decoded with offset 127.
   */
  @Override
  public final JSONObject toJson() {
    int ignored = 2 % 2;
    JSONObject result;
    try {
      result = new JSONObject();
      float minVolume = AudioTrack.getMinVolume();
      Object[] key1 = new Object[1];
      obfuscatedString((minVolume > 0 ? 1 : (minVolume == 0 ? 0 : -1)) + 127, null, null, "", key1);
      result.put(((String) key1[0]).intern(), getReportConfig().getValue());

      float minVolume2 = AudioTrack.getMinVolume();
      Object[] key2 = new Object[1];
      obfuscatedString((minVolume2 > 0 ? 1 : (minVolume2 == 0 ? 0 : -1)) + 127, null, null, "", key2);
      result.put(((String) key2[0]).intern(), volumeCode);

      Object[] key3 = new Object[1];
      // For a window touch slop below 256 the shift yields 0, so the offset is 127 - 0 = 127.
      obfuscatedString(127 - (ViewConfiguration.getWindowTouchSlop() >> 8), null, null, "", key3);
      result.put(((String) key3[0]).intern(), touchSlopCode);

      Object[] key4 = new Object[1];
      obfuscatedString(TextUtils.lastIndexOf("", '0', 0, 0) + 128, null, null, "", key4);
      result.put(((String) key4[0]).intern(), pidShiftCode);

      // convertQuartSecToDecDegrees(0) is 0.0, so the sign term is 0 and the offset is 127.
      double value = CdmaCellLocation.convertQuartSecToDecDegrees(0);
      Object[] key5 = new Object[1];
      obfuscatedString((value > 0 ? 1 : (value == 0 ? 0 : -1)) + 127, null, null, "", key5);
      result.put(((String) key5[0]).intern(), cellCode);

      Object[] key6 = new Object[1];
      // For any PID below 2^22 the shift gives 0, so the offset is 127.
      obfuscatedString((android.os.Process.myPid() >> 22) + 127, null, null, "", key6);
      result.put(((String) key6[0]).intern(), pidCode);

      Object[] key7 = new Object[1];
      obfuscatedString((ViewConfiguration.getTouchSlop() >> 8) + 127, null, null, "", key7);
      result.put(((String) key7[0]).intern(), getExtraValue());
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    int step = buildSeed + 61;
    buildTick = step % 128;
    if (step % 2 != 0) {
      int trap = 23 / 0;
    }
    return result;
  }

  /** Decodes a key string and stores it in {@code out[0]}. */
  private static void obfuscatedString(int offset, int[] codes, String chars, String encoded, Object[] out) {
    // Each output char is table[input + or - offset] - shiftValue, with the input read back to
    // front, so decoded[0] comes from the last input element. The first true flag picks the
    // source: bytes of encoded (offset added), chars (offset subtracted), otherwise codes (offset
    // subtracted). With offset 127, a byte of -20 reads table[107].
    try {
      Object source = encoded;
      int ignored = 2 % 2;
      int seed = decodeSeed;
      int step = seed + 97;
      decodeTick = step % 128;
      int parity = step % 2;
      if (encoded != null) {
        seed += 33;
        decodeTick = seed % 128;
        if (seed % 2 != 0) {
          source = encoded.getBytes("");
          int trap = 34 / 0;
        } else {
          source = encoded.getBytes("");
        }
      }
      byte[] bytes = (byte[]) source;
      // Stays null when chars is null; it is only read in the char branch.
      char[] charCodes = (char[]) (chars != null ? chars.toCharArray() : chars);
      DecodeCursor cursor = new DecodeCursor();
      // The local table is swapped for a mapped copy, so later calls again start from the unmapped
      // static alphabet.
      char[] table = alphabet;
      if (table != null) {
        int tableStep = decodeTick + 119;
        decodeSeed = tableStep % 128;
        int tableParity = tableStep % 2;
        int length = table.length;
        char[] mapped = new char[length];
        for (int index = 0; index < length; index++) {
          char c = table[index];
          char charValue;
          try {
            Object[] args = {(int) c};
            // The reflected Method is resolved on first use and cached under this integer key, so
            // later chars and later calls skip resolveClass and getMethod.
            Object method = ClassResolver.methodCache.get(1187634592);
            if (method == null) {
              char classKey = (char) (ExpandableListView.getPackedPositionType(0L) + 27190);
              double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
              method = ((Class) ClassResolver.resolveClass(classKey,
                  215 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                  AndroidCharacter.getMirror('0') - 26)).getMethod("", int.class);
              ClassResolver.methodCache.put(1187634592, method);
            }
            // The char goes in boxed as an Integer and the result must be a Character, or the
            // unboxing cast throws.
            charValue = (Character) ((Method) method).invoke(null, args);
          } catch (Throwable e) {
            // Reflection wraps exceptions from the target, so the cause is rethrown to surface the
            // method's own exception rather than the wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
              throw cause;
            }
            throw e;
          }
          mapped[index] = charValue;
        }
        table = mapped;
      }
      // One shift value is computed per call and subtracted from every table entry used.
      int shift = charShift;
      int shiftValue;
      try {
        Object[] args = {shift};
        Object method = ClassResolver.methodCache.get(201476074);
        if (method == null) {
          method = ((Class) ClassResolver.resolveClass(
              (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 39099),
              55 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
              -16777161 - Color.rgb(0, 0, 0))).getMethod("", int.class);
          ClassResolver.methodCache.put(201476074, method);
        }
        shiftValue = (Integer) ((Method) method).invoke(null, args);
      } catch (Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null) {
          throw cause;
        }
        throw e;
      }
      if (useByteInput) {
        int branchStep = decodeTick + 25;
        decodeSeed = branchStep % 128;
        int branchParity = branchStep % 2;
        // This loop stops only if the reflected call below changes cursor.index, since nothing
        // else in the loop body touches it.
        cursor.length = bytes.length;
        char[] decoded = new char[cursor.length];
        cursor.index = 0;
        while (cursor.index < cursor.length) {
          decoded[cursor.index] = (char) (table[bytes[cursor.length - 1 - cursor.index] + offset] - shiftValue);
          // Advances the cursor.
          try {
            Object[] args = new Object[2];
            args[1] = cursor;
            args[0] = cursor;
            Object method = ClassResolver.methodCache.get(1874535833);
            if (method == null) {
              method = ((Class) ClassResolver.resolveClass((char) Color.blue(0), View.MeasureSpec.getMode(0) + 449,
                  (ViewConfiguration.getLongPressTimeout() >> 16) + 23))
                  .getMethod("", Object.class, Object.class);
              ClassResolver.methodCache.put(1874535833, method);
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
        // Returning here keeps the char and int-array branches from also running.
        out[0] = new String(decoded);
        return;
      }
      if (useCharInput) {
        int branchStep = decodeTick + 15;
        decodeSeed = branchStep % 128;
        int branchParity = branchStep % 2;
        cursor.length = charCodes.length;
        char[] decoded = new char[cursor.length];
        cursor.index = 0;
        while (cursor.index < cursor.length) {
          decoded[cursor.index] = (char) (table[charCodes[cursor.length - 1 - cursor.index] - offset] - shiftValue);
          // Advances the cursor.
          try {
            Object[] args = new Object[2];
            args[1] = cursor;
            args[0] = cursor;
            Object method = ClassResolver.methodCache.get(1874535833);
            if (method == null) {
              method = ((Class) ClassResolver.resolveClass((char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                  449 - (ViewConfiguration.getJumpTapTimeout() >> 16), Color.argb(0, 0, 0, 0) + 23))
                  .getMethod("", Object.class, Object.class);
              ClassResolver.methodCache.put(1874535833, method);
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
        out[0] = new String(decoded);
        return;
      }
      // Unlike the other branches, this path advances the cursor itself.
      cursor.length = codes.length;
      char[] decoded = new char[cursor.length];
      cursor.index = 0;
      while (cursor.index < cursor.length) {
        decoded[cursor.index] = (char) (table[codes[cursor.length - 1 - cursor.index] - offset] - shiftValue);
        cursor.index++;
      }
      out[0] = new String(decoded);
    } catch (Throwable thrown) {
      // rethrow lets checked throwables escape a method that declares none; the throw keyword
      // satisfies flow analysis since rethrow never returns normally.
      throw rethrow(thrown);
    }
  }

  /**
   * The cast to T is erased at runtime, so any Throwable is thrown as is; T is inferred as an
   * unchecked type at the call site, so no throws clause is needed there.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
