package LanleRex;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonSettingEntry
  extends BaseConfig
{
  private static int counter;
  private static int counterAlt = 1;
  private static long cipherKey = -5126643513555876716L;
  private static int counterState;
  private static int counterStateAlt = 1;

  private int[] values;
  private int kind;
  private int level;
  private String minValue;
  private String maxValue;
  private String defaultValue;
  private int width;
  private int flags;
  private int timeout;
  private int priority;
  private int order;

  public JsonSettingEntry(BaseConfig.ReportConfig reportConfig, boolean enabled, int[] values, int kind, int width, int level, String minValue, String maxValue, String defaultValue, int priority, int order)
  {
    super(reportConfig, enabled);
    this.flags = 0;
    this.timeout = 0;
    this.values = values;
    this.kind = kind;
    this.width = width;
    this.level = level;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.defaultValue = defaultValue;
    this.priority = priority;
    this.order = order;
  }

  public JsonSettingEntry(BaseConfig.ReportConfig reportConfig, boolean enabled, int kind, int width, int level, String minValue, String maxValue, String defaultValue, int priority, int order)
  {
    super(reportConfig, enabled);
    this.values = null;
    this.flags = 0;
    this.timeout = 0;
    this.kind = kind;
    this.width = width;
    this.level = level;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.defaultValue = defaultValue;
    this.priority = priority;
    this.order = order;
  }

  public JsonSettingEntry(BaseConfig.ReportConfig reportConfig, boolean enabled, int width, int flags, int timeout, int priority, int order)
  {
    super(reportConfig, enabled);
    this.values = null;
    this.kind = 0;
    this.level = 0;
    this.minValue = null;
    this.maxValue = null;
    this.defaultValue = null;
    this.width = width;
    this.flags = flags;
    this.timeout = timeout;
    this.priority = priority;
    this.order = order;
  }

  @Override
  public JSONObject toJson()
  {
    int zero = 2 % 2;
    JSONException failure;
    failed:
    {
      JSONObject json;
      JSONArray array;
      valuesAdded:
      {
        int[] source;
        try
        {
          json = new JSONObject();
          int deadChar = KeyEvent.getDeadChar(0, 0);
          Object[] configKey = new Object[1];
          decode("", deadChar, configKey);
          json.put(((String) configKey[0]).intern(), getReportConfig().getValue());
          array = new JSONArray();
          source = this.values;
          if (source == null) {
            break valuesAdded;
          }
        }
        catch (JSONException e)
        {
          failure = e;
          break failed;
        }
        int step = counterState + 35;
        counterStateAlt = step % 128;
        int parity = step % 2;
        int length;
        int index;
        try
        {
          if (false) {
            throw (JSONException) null;
          }
          length = source.length;
          index = 0;
        }
        catch (JSONException e)
        {
          failure = e;
          break failed;
        }
        while (index < length)
        {
          int loopStep = counterState + 77;
          counterStateAlt = loopStep % 128;
          int loopParity = loopStep % 2;
          try
          {
            if (false) {
              throw (JSONException) null;
            }
            if (loopParity == 0) {
              array.put(source[index]);
              index += 120;
            } else {
              array.put(source[index]);
              index++;
            }
          }
          catch (JSONException e)
          {
            failure = e;
            break failed;
          }
          int afterStep = counterStateAlt + 119;
          counterState = afterStep % 128;
          int afterParity = afterStep % 2;
        }
      }
      legacyDone:
      {
        String minKey;
        int parsedMin;
        parsed:
        {
          try
          {
            int cacheShift = ViewConfiguration.getMaximumDrawingCacheSize() >> 24;
            Object[] arrayKey = new Object[1];
            decode("", cacheShift, arrayKey);
            json.put(((String) arrayKey[0]).intern(), array);
            int absoluteGravity = Gravity.getAbsoluteGravity(0, 0);
            Object[] kindKey = new Object[1];
            decode("",
                    absoluteGravity, kindKey);
            json.put(((String) kindKey[0]).intern(), this.kind);
            int blue = Color.blue(0);
            Object[] widthKey = new Object[1];
            decode("", blue, widthKey);
            json.put(((String) widthKey[0]).intern(), this.width);
            // Older releases report flags and timeout instead of the parsed values
            if (Build.VERSION.SDK_INT < 28) {
              long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
              int flagsSeed = 1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1);
              Object[] flagsKey = new Object[1];
              decode("", flagsSeed, flagsKey);
              json.put(((String) flagsKey[0]).intern(), this.flags);
              int timeoutSeed = -1 - ExpandableListView.getPackedPositionChild(0L);
              Object[] timeoutKey = new Object[1];
              decode("", timeoutSeed, timeoutKey);
              json.put(((String) timeoutKey[0]).intern(), this.timeout);
              break legacyDone;
            }
            int packedPositionType = ExpandableListView.getPackedPositionType(0L);
            Object[] decodedMinKey = new Object[1];
            decode("", packedPositionType, decodedMinKey);
            minKey = ((String) decodedMinKey[0]).intern();
            String minText = this.minValue;
            if (minText != null) {
              parsedMin = Integer.parseInt(minText);
              break parsed;
            }
          }
          catch (JSONException e)
          {
            failure = e;
            break failed;
          }
          int step = counterState + 63;
          counterStateAlt = step % 128;
          int parity = step % 2;
          try
          {
            if (false) {
              throw (JSONException) null;
            }
            parsedMin = 0;
          }
          catch (JSONException e)
          {
            failure = e;
            break failed;
          }
        }
        try
        {
          json.put(minKey, parsedMin);
          int pressedShift = ViewConfiguration.getPressedStateDuration() >> 16;
          Object[] decodedMaxKey = new Object[1];
          decode("", pressedShift, decodedMaxKey);
          String maxKey = ((String) decodedMaxKey[0]).intern();
          String maxText = this.maxValue;
          json.put(maxKey, maxText != null ? Integer.parseInt(maxText) : 0);
        }
        catch (JSONException e)
        {
          failure = e;
          break failed;
        }
      }
      try
      {
        int red = Color.red(0);
        Object[] priorityKey = new Object[1];
        decode("", red, priorityKey);
        json.put(((String) priorityKey[0]).intern(), this.priority);
        float maxVolume = AudioTrack.getMaxVolume();
        int orderSeed = 1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        Object[] orderKey = new Object[1];
        decode("", orderSeed, orderKey);
        json.put(((String) orderKey[0]).intern(), this.order);
        int keyCodeShift = KeyEvent.getMaxKeyCode() >> 16;
        Object[] cryptKey = new Object[1];
        decode("",
                keyCodeShift, cryptKey);
        json.put(((String) cryptKey[0]).intern(), getExtraValue());
      }
      catch (JSONException e)
      {
        failure = e;
        break failed;
      }
      int step = counterStateAlt + 57;
      counterState = step % 128;
      int parity = step % 2;
      return json;
    }
    throw new RuntimeException(failure);
  }

  // Decodes an obfuscated string and stores it in result[0]
  private static void decode(String encoded, int seed, Object[] result)
  {
    try
    {
      int zero = 2 % 2;
      Object chars;
      if (encoded != null) {
        int step = counter + 11;
        counterAlt = step % 128;
        int parity = step % 2;
        chars = encoded.toCharArray();
        int next = counter + 9;
        counterAlt = next % 128;
        int nextParity = next % 2;
      } else {
        chars = encoded;
      }
      char[] input = (char[]) chars;
      DecodeState decodeState = new DecodeState();
      char[] buffer = DecodeState.prepareBuffer(cipherKey ^ 0xb5d20609f8b590eeL, input, seed);
      decodeState.index = 4;
      while (decodeState.index < buffer.length) {
        decodeState.offset = decodeState.index - 4;
        int position = decodeState.index;
        long mixed = buffer[decodeState.index] ^ buffer[decodeState.index % 4];
        long offset = decodeState.offset;
        long key = cipherKey;
        char charValue;
        try {
          Object[] args = new Object[3];
          args[2] = key;
          args[1] = offset;
          args[0] = mixed;
          Object method = ReflectCache.cache.get(2054970127);
          if (method == null) {
            long uptimeMillis = SystemClock.uptimeMillis();
            method = ((Class) ReflectCache.loadClass((char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)
                    + 53998), TextUtils.getCapsMode("", 0, 0) + 564,
                    (ViewConfiguration.getEdgeSlop() >> 16) + 23))
                    .getMethod("", long.class, long.class, long.class);
            ReflectCache.cache.put(2054970127, method);
          }
          charValue = (Character) ((Method) method).invoke(null, args);
        } catch (Throwable e) {
          Throwable cause = e.getCause();
          if (cause != null) {
            throw cause;
          }
          throw e;
        }
        buffer[position] = charValue;
        // Advances the state to the next character
        try {
          Object[] args = new Object[2];
          args[1] = decodeState;
          args[0] = decodeState;
          Object method = ReflectCache.cache.get(545095591);
          if (method == null) {
            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            method = ((Class) ReflectCache.loadClass((char) (convertQuartSecToDecDegrees > 0.0 ? 1
                    : convertQuartSecToDecDegrees == 0.0 ? 0 : -1), 449 - TextUtils.indexOf("", "", 0, 0),
                    View.MeasureSpec.getSize(0) + 23)).getMethod("", Object.class, Object.class);
            ReflectCache.cache.put(545095591, method);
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
      String decoded = new String(buffer, 4, buffer.length - 4);
      int last = counter + 77;
      counterAlt = last % 128;
      int lastParity = last % 2;
      result[0] = decoded;
    }
    catch (Throwable undeclared)
    {
      throw rethrow(undeclared);
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}
