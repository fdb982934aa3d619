package com.adyen.threeds2.internal.security.checker;

import com.adyen.threeds2.internal.exception.NoConstructorException;
import com.adyen.threeds2.internal.util.StringObfuscator;

import java.util.Arrays;
import java.util.List;

public final class RootApps {

    private RootApps() {
        throw new NoConstructorException();
    }

    /**
     * Entries keep their source order; the list is fixed-size and rebuilt, with all six decodes,
     * on every call.
     */
    public static List<String> asList() {
        return Arrays.asList(
                decode("R0JseFhCWW9XaDRKYUc5bU1WUUhCU0ZxYWtWeU53QGUzWWNjbnhIUDJkaUdnWUxIeVpvYWxVSkFpQVJYQQ"),
                decode("S1FoU0tEWndWQ0lQVUFkN0tYUTJhMUZHUlJBQFRIMThTMTRSUFV4cE9YVWVCd2RER3pRME5tVQ"),
                decode("SmtsYUFCWlRjem9VSFVzRlhSUVlLUjRZUG5JNkwzWVpma0ZZQWtkUFFoRlVAUlNZM0xtVW1BMTltYVNOcU1IVnJSWDk2RUFCVlFBSjhEVEk5YkRNbUkzMG4"),
                decode("VnpSaVBRd2hUQlpZSFVzQ0ZnVUJjRHRMTHlFUUNGdDhGUzR0VmtOUkFFTVJAT0VZRkUycFRLWE01Y3k5d2VXeGxCRlFrUTFJLWVqUVRZWEZPUGlZeWF5Wmo"),
                decode("YVRzR1N6Sk1NM0VPQVZaUkZEb1hTQzl6TUJrQENsUnJaVUFqWEFWdmJ6SWplMU56WmwwY1gyMA"),
                decode("TVhzN0pqa29XVjh3T204aFNRWm5ZeDR4ZkR4YkFtbG9YUUZrRVJGdlZVOGhVUU1oRVFAWGdsY0NGOWFQRHBSVkF0VEptOERGM0ZlRUU5MWNBWUhLVjRIZVhRTVBpcFREbk5UZmc")
        );
    }

    private static String decode(final String input) {
        // The timestamp is the current time truncated to int and has no effect on the result.
        return (String) dispatch(new Object[]{input}, -538993779, 538993779, (int) System.currentTimeMillis());
    }

    private static Object deobfuscateStep(Object[] identifier) {
        String input = (String) identifier[0];
        return StringObfuscator.deobfuscate(input);
    }

    public static Object dispatch(Object[] identifier, int type, int id, int timestamp) {
        return deobfuscateStep(identifier);
    }
}
