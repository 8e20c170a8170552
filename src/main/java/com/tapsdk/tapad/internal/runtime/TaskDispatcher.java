package com.tapsdk.tapad.internal.runtime;

/**
 * One cached device value, kept while the privacy state it was read under holds. dispatch reads it
 * through a loader once per privacy key, and drops it (answering null) once its condition no longer
 * allows it. For reads done outside the cache, get hands out a token (0 while the value is current
 * for the generation), and put stores the value only for the latest token, so a cleared or
 * superseded read is dropped.
 */
public final class TaskDispatcher {
    /** Whether the value may be read and kept now. */
    public interface Condition {
        boolean allows();
    }

    /** Reads the value. */
    public interface Loader {
        Object read();
    }

    public Object value;
    private Object key;
    private boolean loaded;
    private long generation;
    private long lastToken;
    private long pendingToken;

    public synchronized Object dispatch(Condition condition, Object key, Loader loader) {
        if (!condition.allows()) {
            clear();
            return null;
        }
        if (loaded && this.key != null && this.key.equals(key)) {
            return value;
        }
        Object read = loader.read();
        if (!condition.allows()) {
            clear();
            return null;
        }
        this.key = key;
        value = read;
        loaded = true;
        return read;
    }

    /** Like dispatch, keyed by a generation. */
    public Object getOrLoad(Condition condition, long generation, Loader loader) {
        return dispatch(condition, generation, loader);
    }

    public synchronized long get(long generation) {
        if (loaded && this.generation == generation) {
            return 0L;
        }
        this.generation = generation;
        pendingToken = ++lastToken;
        return pendingToken;
    }

    public synchronized void put(long token, Object value) {
        if (token == 0L || token != pendingToken) {
            return;
        }
        this.value = value;
        loaded = true;
        pendingToken = 0L;
    }

    public synchronized Object currentValue() {
        return value;
    }

    public synchronized void clear() {
        value = null;
        key = null;
        loaded = false;
        pendingToken = 0L;
    }

    public void reset() {
        clear();
    }
}
