/*
 * Checks shared helpers in FileUtils, ConfigFile and ReleaseCounter under Robolectric. Files that
 * FileUtils.writeFile and ConfigFile create resolve below the external storage directory, which is
 * where saved reads them back. The config tests fix how saved JSON, defaults and updates merge:
 * only keys present in the defaults survive, both in memory and on disk.
 */
package com.lannotor;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    /**
     * These defaults define the known keys a and b; any other key is dropped by ConfigFile and by
     * updateJsonFields.
     */
    private static final String DEFAULTS = "{\"a\":1,\"b\":\"d\"}";

    /**
     * Reads the file itself rather than the in-memory object, from the same place below external
     * storage that writeFile used.
     */
    private static JSONObject saved(String dir) throws Exception {
        return new JSONObject(FileUtils.readTextFile(new File(Environment.getExternalStorageDirectory(), dir).getPath(), "t.conf"));
    }

    @Test
    public void configFileLaysSavedKnownFieldsOverDefaults() throws Exception {
        FileUtils.writeFile("cfg", "t.conf", "{\"a\":2,\"x\":9}".getBytes(), false);
        // The padded path and name must resolve to the same cfg/t.conf as the plain names, or the
        // saved a=2 would not be read.
        ConfigFile cf = new ConfigFile(" cfg ", " t.conf ", DEFAULTS);
        // Saved {a:2,x:9} laid over the defaults {a:1,b:"d"} gives {a:2,b:"d"}; x is not a known
        // key and is dropped.
        JSONObject read = cf.loadConfig();
        assertEquals(2, read.getInt("a"));
        assertEquals("d", read.getString("b"));
        assertFalse(read.has("x"));

        // The file then holds a=2 from the load, so an update builds on the loaded state and not
        // on the defaults; y is unknown and is not kept.
        cf.updateConfig(new JSONObject("{\"b\":\"e\",\"y\":1}"));
        JSONObject file = saved("cfg");
        assertEquals(2, file.getInt("a"));
        assertEquals("e", file.getString("b"));
        assertFalse(file.has("y"));
        assertFalse(file.has("x"));
    }

    @Test
    public void configFileWritesDefaultsWhenNothingUsableIsSaved() throws Exception {
        // When no file exists, load returns the defaults and also writes them, which is why saved
        // can read b here.
        ConfigFile cf = new ConfigFile("cfg", "t.conf", DEFAULTS);
        assertEquals(1, cf.loadConfig().getInt("a"));
        assertEquals("d", saved("cfg").getString("b"));

        // Unparsable JSON is handled like a missing file: load returns the defaults and they
        // overwrite the broken file.
        FileUtils.writeFile("cfg", "t.conf", "{broken".getBytes(), false);
        assertEquals(1, cf.loadConfig().getInt("a"));
        assertEquals(1, saved("cfg").getInt("a"));
    }

    @Test
    public void configFileNeedsPathAndName() {
        try {
            // A whitespace-only path or an empty name must throw IllegalArgumentException; fail()
            // is reached only if the constructor accepts it.
            new ConfigFile(" ", "t.conf", DEFAULTS);
            fail();
        } catch (IllegalArgumentException expected) { }
        try {
            new ConfigFile("cfg", "", DEFAULTS);
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void updateJsonFieldsCopiesOnlyKnownKeysAndTellsChange() throws Exception {
        JSONObject dest = new JSONObject(DEFAULTS);
        // Returns false: the string "1" for a is not reported as a change from the int 1, and the
        // unknown key z is not copied.
        assertFalse(FileUtils.updateJsonFields(dest, new JSONObject("{\"a\":\"1\",\"z\":3}")));
        assertFalse(dest.has("z"));
        assertTrue(FileUtils.updateJsonFields(dest, new JSONObject("{\"b\":\"n\"}")));
        assertEquals("n", dest.getString("b"));
    }

    @Test
    public void escapeHtml() {
        // Expected mapping: < > & and " become entities, a newline becomes <br>, a tab becomes
        // &emsp;, a comma gains a following space, and a double space becomes a space plus &nbsp;.
        assertEquals("&lt;b&gt;&amp;&quot;q&quot;<br>&emsp;a, b &nbsp;c",
                FileUtils.escapeHtml("<b>&\"q\"\n\ta,b  c"));
    }

    @Test
    public void extensionFilterIgnoresCaseOfName() {
        // The filter checks the end of the name and ignores its case, so "Shot.PNG" passes while
        // "a.png.txt" fails because it ends in .txt. The directory argument is null because only
        // the name is looked at.
        FilenameFilter png = FileUtils.extensionFilter(new String[]{".jpg", ".png"});
        assertTrue(png.accept(null, "Shot.PNG"));
        assertTrue(png.accept(null, "a.jpg"));
        assertFalse(png.accept(null, "a.png.txt"));
    }

    @Test
    public void deleteRecursivelyKeepsFolders() throws Exception {
        FileUtils.writeFile("del/sub", "f.txt", "x".getBytes(), false);
        FileUtils.writeFile("del", "g.txt", "x".getBytes(), false);
        File root = new File(Environment.getExternalStorageDirectory(), "del");
        // Files are removed at every depth but the directories stay, so root ends up holding only
        // the now empty sub.
        FileUtils.deleteRecursively(root);
        assertTrue(new File(root, "sub").isDirectory());
        assertEquals(0, new File(root, "sub").list().length);
        assertEquals(1, root.list().length);
    }

    @Test
    public void releaseCounterHoldsOnePermit() {
        // ReleaseCounter acts as a single permit: a second tryAcquire fails until release is
        // called.
        ReleaseCounter gate = new ReleaseCounter();
        assertTrue(gate.tryAcquire());
        assertFalse(gate.tryAcquire());
        gate.release();
        assertTrue(gate.tryAcquire());
    }
}
