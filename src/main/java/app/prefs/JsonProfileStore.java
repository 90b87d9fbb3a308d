/*
 * Persists settings as a two-level JSON object, mapping each section name to an object of
 * key/value pairs, in one file chosen by getFile. Each constructor records the folder and file
 * name, then calls load, which reads the whole file into data and sets loaded. Every put, get and
 * remove works only on that in-memory object, and does nothing or returns a default unless loaded
 * is true. Changes reach disk only when save is called, which rewrites the whole file from data.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonProfileStore extends KeyValueStore {
    private Context context = null;
    /**
     * Default file name; the three-argument constructor replaces it with name plus ".json", so
     * "user" gives "user.json".
     */
    private String fileName = "profiles.json";
    /**
     * Whole document held in memory, shaped like {"display": {"volume": 3}}; replaced by load and
     * written out by save.
     */
    private JSONObject data = null;
    /**
     * Directory name under the external storage root; also used as the log tag in getFile.
     */
    private String folderName;

    private JsonProfileStore(Context context) {
        this.context = context;
        try {
            // The folder is named after the app's own package name; if the lookup throws, load is
            // never called and loaded stays false, so every accessor returns its default.
            this.folderName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).packageName;
            this.loaded = load();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private JsonProfileStore(Context context, String folderName) {
        this.context = context;
        this.folderName = folderName;
        this.loaded = load();
    }

    private JsonProfileStore(Context context, String folderName, String name) {
        this.context = context;
        this.folderName = folderName;
        this.fileName = name.concat(".json");
        this.loaded = load();
    }

    private File getFile() {
        String status = Environment.getExternalStorageState();
        // When mounted, the file is <external root>/<folderName>/<fileName>; otherwise it sits in
        // the app's internal files directory, so data saved in one place is not found if the state
        // changes.
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // The directory is created before the path is returned so that a later
            // FileOutputStream in save has an existing parent.
            File folder = new File(sdcardPath.concat("/").concat(this.folderName).concat("/"));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File profilesJSON = new File(sdcardPath.concat("/").concat(this.folderName).concat("/"), this.fileName);
            Log.v(this.folderName, sdcardPath.concat("/").concat(this.folderName).concat("/") + this.fileName);
            return profilesJSON;
        }
        return new File(this.context.getFilesDir(), this.fileName);
    }

    /**
     * Reads the file in 512-char chunks through the platform default charset and parses it. Every
     * path sets data and returns true: an empty file, a missing file, an I/O error or malformed
     * JSON each leave an empty object, so the next save replaces such a file with only what was
     * put since.
     */
    private boolean load() {
        char[] buffer = new char[512];
        StringBuilder jsonStr = new StringBuilder();
        try {
            File file = getFile();
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader rd = new InputStreamReader(fis);
            while (true) {
                int len = rd.read(buffer);
                // read returns -1 at end of stream; a zero count is also treated as the end.
                if (len <= 0) {
                    break;
                }
                jsonStr.append(buffer, 0, len);
            }
            rd.close();
            fis.close();
            String str = jsonStr.toString();
            if (str.length() > 0) {
                this.data = new JSONObject(str);
                return true;
            }
            this.data = new JSONObject();
            return true;
        } catch (FileNotFoundException e) {
            this.data = new JSONObject();
        } catch (IOException | JSONException e2) {
            this.data = new JSONObject();
        }
        return true;
    }

    /**
     * Adds key to the section's object, creating the section on first use: putDouble("audio",
     * "gain", 0.5) on an empty store gives {"audio":{"gain":0.5}}. org.json rejects NaN and
     * infinite doubles with JSONException, which is only printed, so such a value is not stored.
     */
    @Override
    public final KeyValueStore putDouble(String section, String key, double value) {
        if (isLoaded()) {
            try {
                JSONObject j = this.data.optJSONObject(section);
                if (j == null) {
                    this.data.put(section, new JSONObject().put(key, value));
                } else {
                    j.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public final KeyValueStore putInt(String section, String key, int value) {
        if (isLoaded()) {
            try {
                // Same create-or-update steps as putDouble; an existing key of any type is
                // overwritten.
                JSONObject j = this.data.optJSONObject(section);
                if (j == null) {
                    this.data.put(section, new JSONObject().put(key, value));
                } else {
                    j.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public final KeyValueStore putLong(String section, String key, long value) {
        if (isLoaded()) {
            try {
                JSONObject j = this.data.optJSONObject(section);
                if (j == null) {
                    this.data.put(section, new JSONObject().put(key, value));
                } else {
                    j.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public final KeyValueStore putString(String section, String key, String value) {
        if (isLoaded()) {
            try {
                JSONObject j = this.data.optJSONObject(section);
                if (j == null) {
                    // A null value is replaced with an empty string only when the section is new;
                    // in an existing section it is passed to put unchanged.
                    if (value == null) {
                        value = "";
                    }
                    this.data.put(section, new JSONObject().put(key, value));
                } else {
                    j.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    @Override
    public final KeyValueStore putBoolean(String section, String key, boolean value) {
        if (isLoaded()) {
            try {
                JSONObject j = this.data.optJSONObject(section);
                if (j == null) {
                    this.data.put(section, new JSONObject().put(key, value));
                } else {
                    j.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    /**
     * Returns "" when not loaded, when the section is absent or not an object, or when the key is
     * missing; a stored non-string value is coerced to its string form by org.json.
     */
    @Override
    public final String getString(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                try {
                    return j.getString(key);
                } catch (JSONException e) {
                    return "";
                }
            }
        }
        return "";
    }

    @Override
    public final boolean save() {
        boolean ret = false;
        File file = getFile();
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(this.data.toString().getBytes());
            } finally {
                fos.close();
            }
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
        return ret;
    }

    /**
     * Returns 0.0 for a missing section or key, or for a value org.json cannot coerce to a number;
     * a numeric string such as "1.5" is parsed.
     */
    @Override
    public final double getDouble(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                try {
                    return j.getDouble(key);
                } catch (JSONException e) {
                    return 0.0d;
                }
            }
        }
        return 0.0d;
    }

    @Override
    public final int getInt(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                try {
                    // A stored double is truncated by org.json's coercion, so 2.9 is read as 2.
                    return j.getInt(key);
                } catch (JSONException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public final long getLong(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                try {
                    return j.getLong(key);
                } catch (JSONException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    @Override
    public final boolean getBoolean(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                try {
                    // Accepts a stored boolean or the strings "true" and "false" in any case;
                    // anything else, or a missing key, yields false.
                    return j.getBoolean(key);
                } catch (JSONException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Drops the section itself once its last key is removed, so empty objects are not saved; a
     * missing section or key changes nothing. Like the puts, this changes memory only until save
     * is called.
     */
    @Override
    public final KeyValueStore remove(String section, String key) {
        if (isLoaded()) {
            JSONObject j = this.data.optJSONObject(section);
            if (j != null) {
                j.remove(key);
                if (j.length() == 0) {
                    this.data.remove(section);
                }
            }
        }
        return this;
    }
}
