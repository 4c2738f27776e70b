package com.minonix.iportal.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's two stores: the persistent one, for settings and the stored user, and the cache one,
 * for flags that may be dropped.
 */
public class PreferenceUtil {

    private final SharedPreferences persist;
    private final SharedPreferences cache;

    private PreferenceUtil(Context context) {
        persist = context.getSharedPreferences("persist_sys", Context.MODE_PRIVATE);
        cache = context.getSharedPreferences("cache_sys", Context.MODE_PRIVATE);
    }

    /** The stores seen through the given context, which keeps them loaded. */
    public static PreferenceUtil getInstance(Context context) {
        return new PreferenceUtil(context);
    }

    /** A value stored as "true" reads true; any other value, or none, reads false. */
    public boolean queryPersistSysBoolean(String key) {
        return Boolean.parseBoolean(persist.getString(key, null));
    }

    public String queryPersistSys(String key) {
        return persist.getString(key, null);
    }

    /** Stores the value; null removes the key. */
    public void savePersistSys(String key, String value) {
        persist.edit().putString(key, value).apply();
    }

    public void saveCacheSys(String key, boolean value) {
        cache.edit().putBoolean(key, value).apply();
    }
}
