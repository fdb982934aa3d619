/*
 * Provides a CameraX base screen that binds a capture, an analysis and a preview use case for one
 * lens to the activity's lifecycle and passes each analyzed frame to the subclass through
 * setAnalizy. Subclasses implement setAnalizy, assign previewView, and then call bindCamera with a
 * ProcessCameraProvider. When analysis throws, the error goes to the static captureListener and
 * the screen closes. Static int counters are stepped modulo 128 in the lifecycle, binding and
 * decoding methods, and their parity selects between code paths. A static initializer fills a
 * character table and a key table, then produces decodedTag through decode, which calls methods
 * resolved by reflection and cached in DynamicLoader.methodCache.
 */
package com.privora.acessobio_android.activities;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.privora.acessobio_android.R;
import com.privora.acessobio_android.services.dto.ErrorBio;
import com.google.common.util.concurrent.ListenableFuture;

import io.unico.sdk.capture.CameraSelectors;
import io.unico.sdk.capture.CaptureListener;
import io.unico.sdk.capture.DecodeCursor;
import io.unico.sdk.capture.DocumentCaptureCallback;
import io.unico.sdk.capture.DynamicLoader;
import io.unico.sdk.capture.ErrorCode;
import io.unico.sdk.capture.SessionEvent;
import io.unico.sdk.capture.SessionTracker;

import java.lang.reflect.Method;

public abstract class CameraXBaseActivity extends AppCompatActivity {

       /**
        * Counter pair used only by decode and the static initializer, stepped modulo 128 to pick
        * decode's branches.
        */
       private static int stateCounterA = 0;
       private static int stateCounterB = 1;
       /**
        * Argument to the reflectively resolved method in decode; its integer result is subtracted
        * from every decoded character.
        */
       private static int cipherSeed;
       /**
        * Selects decode's char-array input; it is checked only after decodeFromBytes.
        */
       private static boolean decodeFromChars;
       /**
        * When true, decode reads key bytes and returns before the char or int branches are
        * reached; initFlags sets it true.
        */
       private static boolean decodeFromBytes;
       /**
        * Set to 101 by initKeys; decode uses its low two bits, 101 & 3 = 1, as a name-builder
        * argument.
        */
       private static int decryptKeyOffset;
       /**
        * Byte table read by decodeStringHelper; initKeys replaces it with an empty array.
        */
       private static byte[] decryptKeyBytes = null;
       /**
        * Counter pair shared by the lifecycle and camera methods, each step taken modulo 128 so
        * values stay in 0..127.
        */
       private static int stateValue = 0;
       private static int stateIndex = 1;
       /**
        * Characters that decode first maps through a reflective call and then indexes to build
        * output; initFlags assigns it.
        */
       private static char[] charTable;
       /**
        * String produced by decode during class loading and interned.
        */
       private static String decodedTag;

       /**
        * Future for the camera provider; bindCamera takes its provider as an argument rather than
        * reading this field.
        */
       public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
       /**
        * Shared by every instance because it is static, so the last assignment wins; it must be
        * set before frames arrive, since the analyzer's catch blocks call it without a null check.
        */
       public static CaptureListener captureListener;
       // The document screen's listener; the selfie screen keeps its own.
       public static DocumentCaptureCallback cameraBioManager;
       public boolean debugMode = false;
       public boolean cameraBound = false;
       /**
        * Must be assigned before bindCamera, which takes its surface provider for the preview use
        * case.
        */
       public PreviewView previewView;

       @Override
       public void onCreate(Bundle savedInstanceState) {
              int advanced;
              int next;
              // With stateValue 0 the step gives 47, stored as stateIndex.
              advanced = stateValue + 47;
              stateIndex = advanced % 128;
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_camerax_selfie);
              next = stateValue + 111;
              stateIndex = next % 128;
              if (next % 2 == 0) {
                     int divisor = 86 / 0;
              }
       }

       /**
        * Runs on the main thread for each frame from the analysis use case; any exception it
        * throws is reported as ANALYSIS_FAILED and finishes the activity.
        */
       public abstract void setAnalizy(ImageProxy imageProxy) throws Exception;

       /**
        * Builds capture, analysis and preview use cases and binds them with the chosen lens, so
        * CameraX starts and stops them with this activity's lifecycle.
        */
       protected void bindCamera(ProcessCameraProvider cameraProvider, boolean frontCamera) {
              int index;
              int advanced;
              int lensFacing;
              // The counter steps here change only stateValue; the lens choice depends on
              // frontCamera alone.
              index = stateIndex;
              advanced = index + 119;
              stateValue = advanced % 128;
              // 0 selects the front lens, 1 the back lens
              if (frontCamera) {
                     int next = index + 71;
                     stateValue = next % 128;
                     index += 101;
                     stateValue = index % 128;
                     lensFacing = 0;
              } else {
                     lensFacing = 1;
              }

              CameraSelector cameraSelector;
              cameraSelector = CameraSelectors.forLensFacing(lensFacing);
              ImageCapture capturePicture;
              // Rotation 0 is Surface.ROTATION_0, so captures are oriented for the device's
              // natural orientation.
              capturePicture = (new ImageCapture.Builder()).setTargetRotation(0).build();
              ImageAnalysis imageAnalysis;
              // 720x1280 is given as default, maximum and target resolution; backpressure 0 is
              // STRATEGY_KEEP_ONLY_LATEST, so frames that arrive during analysis are dropped in
              // favour of the newest.
              imageAnalysis = (new androidx.camera.core.ImageAnalysis.Builder()).setDefaultResolution(new Size(720, 1280)).setMaxResolution(new Size(720, 1280)).setTargetResolution(new Size(720, 1280)).setBackpressureStrategy(0).setTargetRotation(0).build();
              // The main executor runs setAnalizy on the UI thread, so a slow implementation
              // stalls the UI and causes more frames to be dropped.
              imageAnalysis.setAnalyzer(
                      ContextCompat.getMainExecutor(this), (image) -> {
                             int next;
                             int advancedStep;
                             // The parity of the stepped counter picks one of two branches; both
                             // hand the frame to setAnalizy and report failures the same way.
                             advancedStep = stateValue + 17;
                             stateIndex = advancedStep % 128;
                             if (advancedStep % 2 != 0) {
                                    try {
                                           this.setAnalizy(image);
                                    } catch (Exception e) {
                                           // Failure uses the SDK's ANALYSIS_FAILED code and
                                           // description before finishing; the frame is not closed
                                           // here, so setAnalizy owns closing it, and under
                                           // keep-latest no new frame arrives until it does.
                                           captureListener.onError(new ErrorBio(ErrorCode.ANALYSIS_FAILED.getCode(), ErrorCode.ANALYSIS_FAILED.getDescription()));
                                           this.finish();
                                    }
                             } else {
                                    try {
                                           this.setAnalizy(image);
                                           int trap = 3 / 0;
                                    } catch (Exception e) {
                                           captureListener.onError(new ErrorBio(ErrorCode.ANALYSIS_FAILED.getCode(), ErrorCode.ANALYSIS_FAILED.getDescription()));
                                           this.finish();
                                    }
                             }

                             next = stateValue + 61;
                             stateIndex = next % 128;
                      });
              Preview preview;
              // Calling getSurfaceProvider on the next line throws if previewView is still null.
              preview = (new androidx.camera.core.Preview.Builder()).build();
              preview.setSurfaceProvider(this.previewView.getSurfaceProvider());

              // All three use cases are bound in one call with a selector that requires the chosen
              // lens; CameraX throws if no camera matches the selector or the combination is
              // unsupported.
              cameraProvider.bindToLifecycle(this, (new CameraSelector.Builder()).requireLensFacing(lensFacing).build(), capturePicture, imageAnalysis, preview);
       }

       /**
        * Mask 15 is SCREENLAYOUT_SIZE_MASK and 3 is SCREENLAYOUT_SIZE_LARGE, so large and xlarge
        * (4) screens pass the size test.
        */
       protected boolean isLargeScreen() {
              int advanced;
              boolean largeScreen = false;
              advanced = stateValue + 15;
              stateIndex = advanced % 128;
              int screenSize = getResources().getConfiguration().screenLayout & 15;

              // A large screen returns true only when the stepped counter is odd, e.g. stateValue
              // 0 gives 123; otherwise the default false is returned.
              if (screenSize >= 3) {
                     advanced = stateValue + 123;
                     stateIndex = advanced % 128;
                     if (advanced % 2 != 0) {
                            largeScreen = true;
                     }
              }
              return largeScreen;
       }

       @Override
       protected void onDestroy() {
              int next = stateValue + 5;
              stateIndex = next % 128;
              if (next % 2 == 0) {
                     super.onDestroy();
                     SessionTracker.INSTANCE.track(SessionEvent.ACTIVITY_DESTROYED);
                     throw null;
              } else {
                     super.onDestroy();
                     SessionTracker.INSTANCE.track(SessionEvent.ACTIVITY_DESTROYED);
                     next = stateIndex + 23;
                     stateValue = next % 128;
              }

       }

       static {
              // Runs once when the class loads: the key table, counters and flags must all be set
              // before decode runs, because decode reads them.
              decryptKeyOffset = 0;
              initKeys();
              stateCounterA = 0;
              stateCounterB = 1;
              stateValue = 0;
              stateIndex = 1;
              initFlags();
              long threadTime = SystemClock.currentThreadTimeMillis();
              Object[] decoded = new Object[1];
              // The three-way comparison of the thread time adds -1, 0 or 1 to 126, so xoffset is
              // 125, 126 or 127.
              decode(null, (threadTime < -1L ? -1 : (threadTime == -1L ? 0 : 1)) + 126, null, "", decoded);
              decodedTag = ((String) decoded[0]).intern();
              int next = stateIndex + 1;
              stateValue = next % 128;
       }

       // Builds a name from the key bytes; the result is stored in output[0].
       private static void decodeStringHelper(short keyIndex, byte keyOffset, byte seedOffset, Object[] output) {
              // The output has keyOffset*4+1 bytes, e.g. 9 for keyOffset 2; the first byte is
              // keyIndex+109 and each later one is the previous byte minus the next key byte.
              int lastIndex = keyOffset * 4;
              int value = keyIndex + 109;
              byte[] seedBytes = decryptKeyBytes;
              int position = seedOffset + 4;
              byte[] charBuf = new byte[lastIndex + 1];
              int charIndex = -1;
              // With no key table the start value is lowered by lastIndex; the loop's key read
              // would then fail unless only one byte is produced.
              if (seedBytes == null) {
                     value += -lastIndex;
              }

              while (true) {
                     // position is incremented before it is read, so the first key byte used is at
                     // seedOffset+5.
                     charIndex++;
                     position++;
                     charBuf[charIndex] = (byte) value;
                     if (charIndex == lastIndex) {
                            // The hibyte 0 constructor turns each byte into a char with the same
                            // low eight bits.
                            output[0] = new String(charBuf, 0);
                            return;
                     }
                     value += -seedBytes[position];
              }
       }

       /**
        * With both flags true, decode takes the byte branch and never reaches the char or int
        * branches while they stay set.
        */
       static void initFlags() {
              decodeFromChars = true;
              decodeFromBytes = true;
              charTable = new char[]{};
              cipherSeed = 224901048;
       }

       /**
        * The unchecked generic cast lets a checked Throwable escape without a throws clause; the
        * return type lets callers write throw rethrowUnchecked(...).
        */
       private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
              throw (T) throwable;
       }

       /**
        * Key table and offset that decodeStringHelper and decode read; initKeys must run before
        * either is called.
        */
       static void initKeys() {
              decryptKeyBytes = new byte[]{};
              decryptKeyOffset = 101;
       }

       // Decodes a string through the character table; the result is stored in result[0].
       private static void decode(int[] iarray, int xoffset, String path, String key, Object[] result) {
              try {
                     // ISO-8859-1 maps each char below 256 to one byte; Java bytes are signed, so
                     // values of 128 and above become negative table offsets.
                     byte[] seedBytes = key != null ? key.getBytes("ISO-8859-1") : null;
                     char[] charBuf = path != null ? path.toCharArray() : null;
                     DecodeCursor intIter = new DecodeCursor();
                     char[] table = charTable;
                     Throwable failure;
                     decoding: {
                            // First pass maps every table entry through a reflectively resolved
                            // int-to-char method; when the stepped counter is even the loop starts
                            // at 1, so entry 0 of the new table stays the zero char.
                            if (table != null) {
                                   int next = stateCounterA + 61;
                                   stateCounterB = next % 128;
                                   int length;
                                   char[] converted;
                                   int index;
                                   if (next % 2 == 0) {
                                          length = table.length;
                                          converted = new char[length];
                                          index = 1;
                                   } else {
                                          length = table.length;
                                          converted = new char[length];
                                          index = 0;
                                   }
                                   for (; index < length; index++) {
                                          int step = stateCounterB + 1;
                                          stateCounterA = step % 128;
                                          char original = table[index];
                                          char mapped;
                                          try {
                                                 Object[] args = {(int) original};
                                                 // The resolved Method is cached under a fixed key,
                                                 // so later calls skip the class load and name
                                                 // lookup.
                                                 Object method = DynamicLoader.methodCache.get(1989253885);
                                                 if (method == null) {
                                                        Class<?> owner = (Class<?>) DynamicLoader.loadClass(27 - Color.green(0),
                                                                View.combineMeasuredStates(0, 0) + 2440,
                                                                (char) (-1 - android.os.Process.getGidForName("")));
                                                        byte nameBase = (byte) 0;
                                                        byte nameSize = (byte) nameBase;
                                                        Object[] name = new Object[1];
                                                        decodeStringHelper(nameBase, nameSize, (byte) (nameSize - 1), name);
                                                        method = owner.getMethod((String) name[0], int.class);
                                                        DynamicLoader.methodCache.put(1989253885, method);
                                                 }
                                                 mapped = (Character) ((Method) method).invoke(null, args);
                                          } catch (Throwable thrown) {
                                                 failure = thrown;
                                                 break decoding;
                                          }
                                          converted[index] = mapped;
                                   }
                                   table = converted;
                            }
                            // shift is computed once per call and subtracted from every output
                            // char.
                            int seed = cipherSeed;
                            int shift;
                            try {
                                   Object[] args = {seed};
                                   Object method = DynamicLoader.methodCache.get(2121126195);
                                   if (method == null) {
                                          Class<?> owner = (Class<?>) DynamicLoader.loadClass((ViewConfiguration.getTouchSlop() >> 8) + 59,
                                                  1721 - TextUtils.indexOf("", '0'), (char) Color.alpha(0));
                                          byte nameBase = (byte) (decryptKeyOffset & 3);
                                          byte nameSize = (byte) (nameBase - 1);
                                          Object[] name = new Object[1];
                                          decodeStringHelper(nameBase, nameSize, (byte) (nameSize - 1), name);
                                          method = owner.getMethod((String) name[0], int.class);
                                          DynamicLoader.methodCache.put(2121126195, method);
                                   }
                                   shift = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                   failure = thrown;
                                   break decoding;
                            }
                            // The byte branch is checked first, then the char branch, then the int
                            // array; each reverses its input, so for length 3 output char 0 comes
                            // from input element 2.
                            if (decodeFromBytes) {
                                   intIter.length = seedBytes.length;
                                   char[] chars = new char[intIter.length];
                                   intIter.position = 0;
                                   while (intIter.position < intIter.length) {
                                          int next = stateCounterB + 85;
                                          stateCounterA = next % 128;
                                          // This branch adds xoffset to the byte before the table
                                          // lookup while the other two subtract it; an index
                                          // outside the table throws
                                          // ArrayIndexOutOfBoundsException.
                                          chars[intIter.position] = (char) (table[seedBytes[intIter.length - 1 - intIter.position] + xoffset] - shift);
                                          try {
                                                 Object[] args = new Object[2];
                                                 args[1] = intIter;
                                                 args[0] = intIter;
                                                 Object method = DynamicLoader.methodCache.get(-511316555);
                                                 if (method == null) {
                                                        Class<?> owner = (Class<?>) DynamicLoader.loadClass(33 - ExpandableListView.getPackedPositionChild(0L),
                                                                android.os.Process.getGidForName("") + 2819, (char) View.MeasureSpec.getMode(0));
                                                        byte nameBase = (byte) 2;
                                                        byte nameSize = (byte) (nameBase - 2);
                                                        Object[] name = new Object[1];
                                                        decodeStringHelper(nameBase, nameSize, (byte) (nameSize - 1), name);
                                                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                                                        DynamicLoader.methodCache.put(-511316555, method);
                                                 }
                                                 ((Method) method).invoke(null, args);
                                          } catch (Throwable thrown) {
                                                 failure = thrown;
                                                 break decoding;
                                          }
                                   }
                                   result[0] = new String(chars);
                                   return;
                            }
                            if (decodeFromChars) {
                                   intIter.length = charBuf.length;
                                   char[] chars = new char[intIter.length];
                                   intIter.position = 0;
                                   while (intIter.position < intIter.length) {
                                          chars[intIter.position] = (char) (table[charBuf[intIter.length - 1 - intIter.position] - xoffset] - shift);
                                          try {
                                                 Object[] args = new Object[2];
                                                 args[1] = intIter;
                                                 args[0] = intIter;
                                                 Object method = DynamicLoader.methodCache.get(-511316555);
                                                 if (method == null) {
                                                        int classId = View.MeasureSpec.getMode(0) + 34;
                                                        int classOffset = 2818 - (ViewConfiguration.getLongPressTimeout() >> 16);
                                                        float distance = PointF.length(0.0F, 0.0F);
                                                        Class<?> owner = (Class<?>) DynamicLoader.loadClass(classId, classOffset,
                                                                (char) (distance > 0.0F ? 1 : distance == 0.0F ? 0 : -1));
                                                        byte nameBase = (byte) 2;
                                                        byte nameSize = (byte) (nameBase - 2);
                                                        Object[] name = new Object[1];
                                                        decodeStringHelper(nameBase, nameSize, (byte) (nameSize - 1), name);
                                                        method = owner.getMethod((String) name[0], Object.class, Object.class);
                                                        DynamicLoader.methodCache.put(-511316555, method);
                                                 }
                                                 ((Method) method).invoke(null, args);
                                          } catch (Throwable thrown) {
                                                 failure = thrown;
                                                 break decoding;
                                          }
                                   }
                                   result[0] = new String(chars);
                                   return;
                            }
                            // Reached only when both flags are false; iarray must then be
                            // non-null, and this loop advances the cursor itself.
                            intIter.length = iarray.length;
                            char[] chars = new char[intIter.length];
                            intIter.position = 0;
                            while (intIter.position < intIter.length) {
                                   chars[intIter.position] = (char) (table[iarray[intIter.length - 1 - intIter.position] - xoffset] - shift);
                                   intIter.position++;
                                   int next = stateCounterA + 61;
                                   stateCounterB = next % 128;
                            }
                            result[0] = new String(chars);
                            return;
                     }
                     // Reflective calls wrap the real failure; rethrow its cause when present.
                     Throwable cause = failure.getCause();
                     if (cause != null) {
                            throw cause;
                     }
                     throw failure;
              } catch (Throwable thrown) {
                     // Every Throwable, including checked reflection and encoding errors, leaves
                     // decode unchecked.
                     throw rethrowUnchecked(thrown);
              }
       }
}
