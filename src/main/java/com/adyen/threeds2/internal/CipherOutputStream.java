package com.adyen.threeds2.internal;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.jose.jwe.CryptoContextGenerator;
import com.adyen.threeds2.internal.jose.jwe.JsonWebEncryption;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encrypts JSON data, each time with a freshly generated {@link CryptoContext}.
 *
 * Its {@link #wipe()} method must be called to destroy all crypto contexts
 * created by this object.
 */
public final class CipherOutputStream {

    /** Encoded data from which the name of the encryption method is decoded. */
    private static byte[] nameData = new byte[]{};

    /**
     * Holds all created message specific crypto contexts.
     *
     * Can be destroyed using {@link #wipe()}.
     */
    private ArrayList<CryptoContext> contexts = new ArrayList<>();

    /**
     * Encrypts the serialized data.
     *
     * @param aData the serialized data that should be encrypted
     * @return the encrypted data
     */
    final JsonWebEncryption encrypt(final CryptoContextGenerator cryptoContextGenerator,
                          final JSONObject aData) {
      try {
          byte[]  bytes = aData.toString().getBytes(Charsets.UTF_8);
          CryptoContext context = cryptoContextGenerator.generateCryptoContext();
          contexts.add(context);
          JsonWebEncryption encryption;
          try {
              // the encryption method of the context is looked up by its decoded name
              Object[] nameHolder = new Object[1];
              decodeName((byte) 0, (byte) 0, (byte) 0, nameHolder);
              encryption = (JsonWebEncryption) CryptoContext.class
                      .getMethod((String) nameHolder[0], byte[].class)
                      .invoke(context, new Object[]{bytes});
          } catch (Throwable throwable) {
              Throwable cause = throwable.getCause();
              if (cause != null) {
                  throw cause;
              }
              throw throwable;
          }
          if (bytes != null) {
            Arrays.fill(bytes, (byte) 0);
          }
          return encryption;
        } catch (final JSONException | GeneralSecurityException exception) {
          throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(exception);
        } catch (Throwable throwable) {
          throw sneakyThrow(throwable);
        }
    }

    /**
     * Destroys all crypto contexts created by this {@link CipherOutputStream}.
     */
    final void wipe() {
        if (contexts != null) {
            for (final CryptoContext cryptoContext : contexts) {
                if (cryptoContext != null) {
                    cryptoContext.destroy();
                }
            }
            contexts.clear();
            contexts = null;
        }
    }

    /**
     * Decodes a string from {@link #nameData} and stores it in the first element of the result array.
     */
    private static void decodeName(short offset, int lengthIndex, short seed, Object[] result) {
        int value = seed * 3 + 101;
        byte[] data = nameData;
        int shortening = lengthIndex * 4;
        int index = 3 - offset * 3;
        byte[] chars = new byte[7 - shortening];
        int last = 6 - shortening;
        int position = 0;
        if (data == null) {
            value = last + -index + 2;
        }
        while (true) {
            chars[position] = (byte) value;
            index++;
            int next = position + 1;
            if (position == last) {
                result[0] = new String(chars, 0);
                return;
            }
            byte current = data[index];
            position = next;
            value = value + -current + 2;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
