/*
 * Defines a store of typed values addressed by section and key, with chainable puts that return
 * the store, getters, removal and an explicit save. Implementations set loaded once their backing
 * data is ready, and the final isLoaded exposes it.
 */
package app.prefs;

public abstract class KeyValueStore {
    /**
     * Starts false; a subclass that never sets it leaves the store reporting not loaded.
     */
    protected boolean loaded = false;

    public abstract KeyValueStore putDouble(String section, String key, double value);

    public abstract KeyValueStore putInt(String section, String key, int value);

    public abstract KeyValueStore putLong(String section, String key, long value);

    public abstract KeyValueStore putString(String section, String key, String value);

    public abstract KeyValueStore putBoolean(String section, String key, boolean value);

    public abstract String getString(String section, String key);

    public abstract boolean save();

    public abstract double getDouble(String section, String key);

    public final boolean isLoaded() {
        return this.loaded;
    }

    public abstract int getInt(String section, String key);

    public abstract long getLong(String section, String key);

    public abstract boolean getBoolean(String section, String key);

    public abstract KeyValueStore remove(String section, String key);
}
