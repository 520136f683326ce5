package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Answers kept under a key with the time they were saved, so that callers can judge their age.
 */
public class CacheStore {
    private static final String TIME_SUFFIX = ".savedTime";
    private final SharedPreferences store;

    public CacheStore(Context context) {
        store = context.getSharedPreferences("cache_store", Context.MODE_PRIVATE);
    }

    /** null when nothing is saved under the key. */
    public CacheEntry get(String key) {
        String data = store.getString(key, null);
        if (data == null) {
            return null;
        }
        CacheEntry entry = new CacheEntry();
        entry.data = data;
        entry.savedTime = store.getLong(key + TIME_SUFFIX, 0);
        return entry;
    }

    public void put(String key, String data) {
        store.edit().putString(key, data).putLong(key + TIME_SUFFIX, System.currentTimeMillis()).apply();
    }

    public static class CacheEntry {
        public long savedTime;
        public String data;
    }
}
