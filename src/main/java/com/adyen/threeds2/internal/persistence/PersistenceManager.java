package com.adyen.threeds2.internal.persistence;

import android.content.Context;

/**
 * Stores and reads string values by key.
 */
public interface PersistenceManager {

    String getValue(Context context, String key);

    void setValue(Context context, String key, String value);
}
