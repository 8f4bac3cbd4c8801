/*
 * A single map for the whole process, from key to a value with an optional expiry time. Times use
 * elapsedRealtime, which keeps counting in deep sleep and ignores wall-clock changes. Expired
 * entries are not swept: get drops one when it is read, and put and remove report an expired old
 * value as null.
 */
package app.log;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory values handed from one screen to the next. An entry put with a lifetime in seconds is
 * gone once that time has passed; a negative lifetime (and put without one) keeps it until it is
 * replaced or removed.
 */
public final class AppCache {
    /**
     * Created eagerly; getInstance, get and instance all return it.
     */
    private static final AppCache INSTANCE = new AppCache();

    private static final class Entry {
        final Object value;
        final long dueTime; // elapsedRealtime in ms, -1 for no end

        Entry(Object value, long dueTime) {
            this.value = value;
            this.dueTime = dueTime;
        }

        boolean expired() {
            // A due time equal to now already counts as expired, so a lifetime of 0 leaves nothing
            // readable.
            return dueTime >= 0 && SystemClock.elapsedRealtime() >= dueTime;
        }
    }

    private final Map<String, Entry> entries = new HashMap<>();

    private AppCache() {
    }

    public static AppCache getInstance() {
        return INSTANCE;
    }

    public static AppCache get() {
        return INSTANCE;
    }

    public static AppCache instance() {
        return INSTANCE;
    }

    /** Keeps the value until it is replaced; returns the value it replaces, or null. */
    public Object put(String key, Object value) {
        return put(key, value, -1);
    }

    /**
     * Keeps the value for lifeTime seconds (negative: no end); a null value clears the key.
     * Returns the value it replaces, or null.
     */
    public synchronized Object put(String key, Object value, int lifeTime) {
        // Example: lifeTime 5 at elapsedRealtime 10,000 ms gives a dueTime of 15,000. The 1000L
        // keeps the multiplication in long, so a large lifetime does not overflow int.
        long dueTime = lifeTime < 0 ? -1 : SystemClock.elapsedRealtime() + lifeTime * 1000L;
        // A replacing put drops the old entry's due time, and the new lifetime starts from now.
        Entry old = value == null ? entries.remove(key) : entries.put(key, new Entry(value, dueTime));
        return old == null || old.expired() ? null : old.value;
    }

    /** The value under key, or defaultValue when there is none or its lifetime has passed. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key, T defaultValue) {
        // The cast is unchecked: asking for a type other than the one stored fails only where the
        // caller uses the result.
        Entry entry = entries.get(key);
        if (entry == null) {
            return defaultValue;
        }
        if (entry.expired()) {
            entries.remove(key);
            return defaultValue;
        }
        return (T) entry.value;
    }

    /** Removes the entry; returns its value, or null. */
    public synchronized Object remove(String key) {
        Entry old = entries.remove(key);
        return old == null || old.expired() ? null : old.value;
    }
}
