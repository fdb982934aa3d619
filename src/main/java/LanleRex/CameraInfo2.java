package LanleRex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// Collects camera details into a JSON object.
class CameraInfo2 {
   private static int toggleA = 0;
   private static int toggleB = 1;

   private static int stateB = 0;

   private static int intKey;
   private static char charKey;
   private static long longKey;

   private static String keyStringA;
   private static String keyStringB;
   private static String keyStringC;
   private static String keyStringD;
   private static String keyStringE;

   private static int stateA = 1;

   private JSONObject info;
   private Context context;

    static {
      initKeys();
      float scrollFriction = ViewConfiguration.getScrollFriction();
      Object[] out = new Object[1];
      decodeString((char) (36034 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1)), "",
              TextUtils.getTrimmedLength(""), "\0\0\0\0", "", out);
      keyStringA = ((String) out[0]).intern();

      out = new Object[1];
      decodeString((char) (TextUtils.lastIndexOf("", '0', 0, 0) + 18898), "",
              ViewConfiguration.getScrollBarSize() >> 8, "\0\0\0\0", "", out);
      keyStringB = ((String) out[0]).intern();

      out = new Object[1];
      decodeString((char) ((KeyEvent.getMaxKeyCode() >> 16) + 31429), "",
              ViewConfiguration.getTapTimeout() >> 16, "\0\0\0\0", "", out);
      keyStringC = ((String) out[0]).intern();

      out = new Object[1];
      decodeString((char) (18023 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), "",
              Color.red(0), "\0\0\0\0", "", out);
      keyStringD = ((String) out[0]).intern();

      float maxVolume = AudioTrack.getMaxVolume();
      out = new Object[1];
      decodeString((char) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 36720), "",
              (ViewConfiguration.getMaximumFlingVelocity() >> 16) - 254467536, "\0\0\0\0", "", out);
      keyStringE = ((String) out[0]).intern();

      int next = stateB + 87;
      stateA = next % 128;
      if (next % 2 == 0) {
          throw null;
      }
    }

    public CameraInfo2(Context context){
        this.context = context;
        collectInfo();
    }

    public void collectInfo(){
        try
        {
          int unused = 2 % 2;
          Exception failure = null;
          try {
              info = new JSONObject();

              Object[] out = new Object[1];
              decodeString((char) (22392 - (ViewConfiguration.getLongPressTimeout() >> 16)), "",
                      TextUtils.indexOf("", '0', 0) + 1, "\0\0\0\0", "", out);
              CameraManager manager = (CameraManager) context.getSystemService(((String) out[0]).intern());
              String[] ids = manager.getCameraIdList();
              if (ids.length <= 0) {
                  // No cameras: store placeholder values
                  out = new Object[1];
                  decodeString((char) (36721 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), "",
                          -254467536 - (android.os.Process.myPid() >> 22), "\0\0\0\0", "", out);
                  String key = ((String) out[0]).intern();
                  out = new Object[1];
                  decodeString((char) (TextUtils.indexOf("", '0', 0, 0) + 65508), "",
                          KeyEvent.normalizeMetaState(0), "\0\0\0\0", "", out);
                  info.put(key, ((String) out[0]).intern());

                  out = new Object[1];
                  decodeString((char) ((ViewConfiguration.getScrollBarSize() >> 8) + 18023), "",
                          android.os.Process.myPid() >> 22, "\0\0\0\0", "", out);
                  info.put(((String) out[0]).intern(), 0);

                  out = new Object[1];
                  decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 31430), "",
                          ViewConfiguration.getScrollBarSize() >> 8, "\0\0\0\0", "", out);
                  key = ((String) out[0]).intern();
                  out = new Object[1];
                  decodeString((char) (-16711709 - Color.rgb(0, 0, 0)), "",
                          TextUtils.indexOf("", '0', 0) + 1, "\0\0\0\0", "", out);
                  info.put(key, ((String) out[0]).intern());

                  float length = PointF.length(0.0F, 0.0F);
                  out = new Object[1];
                  decodeString((char) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 18897), "",
                          ExpandableListView.getPackedPositionChild(0L) + 1, "\0\0\0\0", "", out);
                  info.put(((String) out[0]).intern(), 0);

                  out = new Object[1];
                  decodeString((char) (36033 - (ViewConfiguration.getTouchSlop() >> 8)), "",
                          Color.blue(0), "\0\0\0\0", "", out);
                  info.put(((String) out[0]).intern(), 0);
              } else {
                  for (int i = 0; i < ids.length; i++) {
                      int next = stateB + 83;
                      stateA = next % 128;
                      if (next % 2 == 0) {
                          manager.getCameraCharacteristics(ids[i]).get(CameraCharacteristics.LENS_FACING).intValue();
                          throw null;
                      }
                      String id = ids[i];
                      CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                      int facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                      if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                          StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                          Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                          recordLargestSize(sizes);
                          boolean hasFlash = hasFlash();

                          out = new Object[1];
                          decodeString((char) ((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 36721), "",
                                  TextUtils.getOffsetAfter("", 0) - 254467536, "\0\0\0\0", "", out);
                          info.put(((String) out[0]).intern(), hasFlash);

                          out = new Object[1];
                          decodeString((char) (Color.alpha(0) + 18023), "",
                                  TextUtils.getOffsetBefore("", 0), "\0\0\0\0", "", out);
                          info.put(((String) out[0]).intern(), ids.length);
                      }
                  }
              }
          } catch (Exception e) {
              failure = e;
          }
          if (failure != null) {
              // Wrap the message in an exception type created by reflection
              String message = failure.getMessage();
              Throwable wrapped;
              try {
                  Object[] args = {message};
                  Object cached = ReflectionCache.cache.get(1186002717);
                  if (cached == null) {
                      cached = ((Class) ReflectionCache.resolveClass((char) (53999 - (ViewConfiguration.getTapTimeout() >> 16)),
                              (ViewConfiguration.getLongPressTimeout() >> 16) + 564, TextUtils.indexOf("", '0') + 24))
                              .getDeclaredConstructor(String.class);
                      ReflectionCache.cache.put(1186002717, cached);
                  }
                  wrapped = (Throwable) ((Constructor) cached).newInstance(args);
              } catch (Throwable reflectionError) {
                  Throwable cause = reflectionError.getCause();
                  if (cause != null) {
                      throw cause;
                  }
                  throw reflectionError;
              }
              throw wrapped;
          }
          int after = stateB + 85;
          stateA = after % 128;
          int parity = after % 2;
      } catch (Throwable thrown) {
          throw rethrow(thrown);
      }
    }

    public JSONObject getInfo(){
      int unused = 2 % 2;
      int next = stateA + 109;
      stateB = next % 128;
      int parity = next % 2;

      JSONObject object = info;
      if (parity != 0) {
          int crash = 85 / 0;
      }
      return object;
    }

    public int getIntField(){
      int unused = 2 % 2;
      int next = stateA + 57;
      stateB = next % 128;
      int parity = next % 2;

      try {
          JSONObject object;
          String key;
          Object[] out = new Object[1];
          if (parity != 0) {
              object = info;
              decodeString((char) (30219 << TextUtils.indexOf("", ' ')), "",
                      android.os.Process.getThreadPriority(0) - 106 >> 66, "\0\0\0\0", "", out);
              key = (String) out[0];
          } else {
              object = info;
              decodeString((char) (18022 - TextUtils.indexOf("", '0')), "",
                      android.os.Process.getThreadPriority(0) + 20 >> 6, "\0\0\0\0", "", out);
              key = (String) out[0];
          }
          return object.getInt(key.intern());
      }
      catch(Exception e){
        return 0;
      }
    }

    public long getLongField(){
      int unused = 2 % 2;
      int next = stateA + 1;
      stateB = next % 128;
      int parity = next % 2;

      long z;
      try {
           Object[] out = new Object[1];
           decodeString((char) (18896 - TextUtils.lastIndexOf("", '0', 0)), "",
                   ViewConfiguration.getLongPressTimeout() >> 16, "\0\0\0\0", "", out);
           z = info.getLong(((String) out[0]).intern());
      }
      catch(Exception e){
        return 0L;
      }
      int after = stateB + 65;
      stateA = after % 128;
      int afterParity = after % 2;
      return z;
    }

    public long getLongFieldAlt(){
        int unused = 2 % 2;
        int next = stateB + 103;
        stateA = next % 128;
        int parity = next % 2;

        long z;
        try {
            long uptimeMillis = SystemClock.uptimeMillis();
            Object[] out = new Object[1];
            decodeString((char) (-16741183 - Color.rgb(0, 0, 0)), "",
                    (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1, "\0\0\0\0", "", out);
            z = info.getLong(((String) out[0]).intern());
        }
        catch(Exception e){
          return 0L;
        }
        int after = stateB + 41;
        stateA = after % 128;
        if (after % 2 == 0) {
            ((CameraInfo2) null).superHashCode();
            throw null;
        }
        return z;
    }

    // Checks a system feature first, then whether any camera reports a flash unit
    public boolean hasFlash(){
        int unused = 2 % 2;
        int next = stateB + 119;
        stateA = next % 128;
        int parity = next % 2;

        try {
            if (parity == 0) {
                PackageManager pm = context.getPackageManager();
                Object[] out = new Object[1];
                decodeString((char) (42926 >>> View.resolveSize(1, 0)), "",
                        -1305099061 / (ViewConfiguration.getDoubleTapTimeout() + 103), "\0\0\0\0", "", out);
                if (pm.hasSystemFeature(((String) out[0]).intern())) {
                    return true;
                }
            } else {
                PackageManager pm = context.getPackageManager();
                Object[] out = new Object[1];
                decodeString((char) (View.resolveSize(0, 0) + 42926), "",
                        -1305099061 - (ViewConfiguration.getDoubleTapTimeout() >> 16), "\0\0\0\0", "", out);
                if (pm.hasSystemFeature(((String) out[0]).intern())) {
                    return true;
                }
            }

            float maxVolume = AudioTrack.getMaxVolume();
            Object[] out = new Object[1];
            decodeString((char) (22393 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)), "",
                    Color.blue(0), "\0\0\0\0", "", out);
            CameraManager camera = (CameraManager) context.getSystemService(((String) out[0]).intern());
            String[] ids = camera.getCameraIdList();
            boolean found = false;
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                CameraCharacteristics result = camera.getCameraCharacteristics(id);
                if (result.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        } catch (Exception e){
            throw new RuntimeException(e);
        }

        int after = stateA + 79;
        stateB = after % 128;
        return after % 2 == 0;
    }

    // Records the width, height and pixel count of the largest size
    private void recordLargestSize(Size[] sizes){
        int unused = 2 % 2;
        try {
            Map<Long, Size> orderedMap = new HashMap<>();

            long maxSize = 0;
            long maxWidth = 0;
            long maxHeight = 0;
            for(int i = 0; i < sizes.length; i++){
              int next = stateB + 3;
              stateA = next % 128;
              int parity = next % 2;

              Size size = sizes[i];
              long v = (long) size.getWidth() * size.getHeight();
              if(maxSize < v) {
                  maxWidth = size.getWidth();
                  maxHeight = size.getHeight();
                  int after = stateB + 85;
                  stateA = after % 128;
                  if (after % 2 == 0) {
                      int unusedToo = 4 % 4;
                  }
                  maxSize = v;
              }
            }

            float maxVolume = AudioTrack.getMaxVolume();
            Object[] out = new Object[1];
            decodeString((char) (TextUtils.lastIndexOf("", '0') + 18898), "",
                    1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1), "\0\0\0\0", "", out);
            info.put(((String) out[0]).intern(), maxWidth);

            out = new Object[1];
            decodeString((char) (View.resolveSizeAndState(0, 0, 0) + 36033), "",
                    -1 - ImageFormat.getBitsPerPixel(0), "\0\0\0\0", "", out);
            info.put(((String) out[0]).intern(), maxHeight);

            out = new Object[1];
            decodeString((char) (31429 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), "",
                    ViewConfiguration.getScrollBarFadeDuration() >> 16, "\0\0\0\0", "", out);
            info.put(((String) out[0]).intern(), maxSize);
        }
        catch (JSONException ex){
            throw new RuntimeException(ex);
        }
    }

    private static void initKeys() {
        longKey = 6729325492909192362L;
        intKey = -556452694;
        charKey = '\u0a6f';
    }

    // Decodes an obfuscated string and stores it in out[0]
    private static void decodeString(char mask, String encoded, int shift, String table, String seed, Object[] out) {
        try {
            int unused = 2 % 2;
            char[] seedChars;
            if (seed != null) {
                int next = toggleA + 25;
                toggleB = next % 128;
                int parity = next % 2;
                seedChars = seed.toCharArray();
            } else {
                seedChars = null;
            }
            char[] tableChars;
            if (table != null) {
                int next = toggleB + 109;
                toggleA = next % 128;
                if (next % 2 != 0) {
                    tableChars = table.toCharArray();
                    int crash = 43 / 0;
                } else {
                    tableChars = table.toCharArray();
                }
            } else {
                tableChars = null;
            }
            char[] encodedChars;
            if (encoded != null) {
                int next = toggleA + 75;
                toggleB = next % 128;
                int parity = next % 2;
                encodedChars = encoded.toCharArray();
            } else {
                encodedChars = null;
            }

            State state = new State();
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            int tableLength = tableChars.length;
            char[] tableCopy = new char[tableLength];
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength);
            seedCopy[0] ^= mask;
            tableCopy[2] += (char) shift;
            int length = encodedChars.length;
            char[] decoded = new char[length];
            state.index = 0;
            int next = toggleA + 41;
            toggleB = next % 128;
            int parity = next % 2;
            while (state.index < length) {
                int first;
                try {
                    Object[] args = {state};
                    Object cached = ReflectionCache.cache.get(-1110874934);
                    if (cached == null) {
                        cached = ((Class) ReflectionCache.resolveClass((char) (Gravity.getAbsoluteGravity(0, 0) + 35984),
                                (ViewConfiguration.getWindowTouchSlop() >> 8) + 426, Drawable.resolveOpacity(0, 0) + 23))
                                .getMethod("", Object.class);
                        ReflectionCache.cache.put(-1110874934, cached);
                    }
                    first = (Integer) ((Method) cached).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int second;
                try {
                    Object[] args = {state};
                    Object cached = ReflectionCache.cache.get(-926236366);
                    if (cached == null) {
                        char classKey = (char) ExpandableListView.getPackedPositionType(0L);
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        cached = ((Class) ReflectionCache.resolveClass(classKey,
                                449 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                                23 - Color.argb(0, 0, 0, 0))).getMethod("", Object.class);
                        ReflectionCache.cache.put(-926236366, cached);
                    }
                    second = (Integer) ((Method) cached).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int product = seedCopy[state.index % 4] * 32718;
                char tableChar = tableCopy[first];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) tableChar;
                    args[1] = product;
                    args[0] = state;
                    Object cached = ReflectionCache.cache.get(-374487904);
                    if (cached == null) {
                        char classKey = (char) (View.resolveSizeAndState(0, 0, 0) + 53999);
                        int classOffset = (ViewConfiguration.getScrollBarSize() >> 8) + 564;
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        cached = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                                (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 22))
                                .getMethod("", Object.class, int.class, int.class);
                        ReflectionCache.cache.put(-374487904, cached);
                    }
                    ((Method) cached).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int secondProduct = seedCopy[second] * 32718;
                char secondTableChar = tableCopy[first];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) secondTableChar;
                    args[0] = secondProduct;
                    Object cached = ReflectionCache.cache.get(-1140841780);
                    if (cached == null) {
                        cached = ((Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                TextUtils.getOffsetBefore("", 0) + 290, KeyEvent.keyCodeFromString("") + 22))
                                .getMethod("", int.class, int.class);
                        ReflectionCache.cache.put(-1140841780, cached);
                    }
                    mixed = (Character) ((Method) cached).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                tableCopy[second] = mixed;
                seedCopy[second] = state.value;
                int position = state.index;
                char encodedChar = encodedChars[state.index];
                long mixedKey = seedCopy[second] ^ encodedChar ^ (longKey ^ 0x5d635de1ded534aaL);
                decoded[position] = (char) (int) ((int) (intKey ^ 0x5d635de1ded534aaL) ^ mixedKey
                        ^ (char) (int) (charKey ^ 0x5d635de1ded534aaL));
                state.index++;
            }
            out[0] = new String(decoded);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
