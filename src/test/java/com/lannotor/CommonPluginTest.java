/*
 * Starts AUTOLANDActivity under Robolectric, takes the Common plugin that Cordova created for it,
 * and calls execute with an action and JSON arguments, as the page would. call() only checks that
 * the action was accepted, answer() also waits for the final result, and json() requires OK and
 * parses the message. Side effects are read back from Robolectric shadows: Bluetooth and Wi-Fi
 * broadcasts, the Wi-Fi and package managers, started activities and files on external storage.
 * Static state shared between tests (Common.jsCallback, Common.fileLogEnabled and the shadow
 * signal level) is reset around the tests that use it.
 */
package com.lannotor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lannotor.dol.AUTOLANDActivity;
import com.lannotor.dol.R;

import java.io.File;
import java.util.Arrays;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {
    /**
     * PluginResult.getStatus() returns an int, so statuses are compared by their ordinals.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();
    private static final int NO_RESULT = PluginResult.Status.NO_RESULT.ordinal();

    private AUTOLANDActivity activity;
    private Common common;

    @Before
    public void setUp() throws Exception {
        // jsCallback is static and outlives a test, so it is cleared before the activity is built;
        // a channel left by an earlier test then cannot receive this test's pushes.
        Common.jsCallback = null;
        activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        // The plugin is the one the activity's Cordova plugin manager created, not a new instance.
        common = (Common) AppStart.pluginManager(activity).getPlugin("Common");
    }

    @After
    public void tearDown() {
        // The signal level setting is static in the shadow, so it is set back to 1 after tests
        // that change it.
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    private CommonCallbackRecorder call(String action, String args) throws Exception {
        CommonCallbackRecorder cb = new CommonCallbackRecorder();
        // execute must accept the action. The recorder is returned without waiting, so interim
        // answers can still be checked.
        assertTrue(common.execute(action, new JSONArray(args), cb));
        return cb;
    }

    private PluginResult answer(String action, String args) throws Exception {
        return call(action, args).await();
    }

    private JSONObject json(PluginResult r) throws Exception {
        // The message is used as the failure text, so a wrong status shows what the plugin said.
        assertEquals(r.getMessage(), OK, r.getStatus());
        return new JSONObject(r.getMessage());
    }

    private void btState(int state) {
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private WifiManager wifi() {
        return (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void setVMCallbackKeepsChannelUntilFreeSrcOrDestroyApp() throws Exception {
        CommonCallbackRecorder vm = call("setVMCallback", "[]");
        // The first answer is NO_RESULT with keepCallback set, which keeps the channel open for
        // later pushes.
        assertEquals(NO_RESULT, vm.last().getStatus());
        assertTrue(vm.last().getKeepCallback());
        btState(BluetoothAdapter.STATE_TURNING_ON);
        JSONObject push = json(vm.last());
        // Each Bluetooth state change is pushed as an OK object holding cmd 23300 and the new
        // state, and the callback is still kept.
        assertEquals(23300, push.getInt("cmd"));
        assertEquals(BluetoothAdapter.STATE_TURNING_ON, push.getInt("state"));
        assertTrue(vm.last().getKeepCallback());

        assertEquals(OK, answer("freeSrc", "[]").getStatus());
        int seen = vm.results.size();
        btState(BluetoothAdapter.STATE_ON);
        // After freeSrc, the old channel gets no more pushes.
        assertEquals(seen, vm.results.size());

        CommonCallbackRecorder vm2 = call("setVMCallback", "[]");
        common.execute("destroyApp", new JSONArray(), new CommonCallbackRecorder());
        assertTrue(activity.isFinishing());
        btState(BluetoothAdapter.STATE_OFF);
        // destroyApp finishes the activity, and the new channel keeps only its first, interim
        // answer.
        assertEquals(1, vm2.results.size());
    }

    @Test
    public void configIsReadSavedResetAndDeleted() throws Exception {
        File conf = new File(new File(Environment.getExternalStorageDirectory(), AppConfig.dataDirName), "UIConfig.conf");
        // The file is written directly into the data directory with one known key and one unknown
        // key.
        FileUtils.writeFile(AppConfig.dataDirName, "UIConfig.conf", "{\"Sys_Language\":\"de\",\"Odd\":1}".getBytes(), false);
        JSONObject read = json(answer("readConfig", "[]"));
        assertEquals("de", read.getString("Sys_Language"));
        assertEquals(1, read.getInt("Sys_Size"));
        // readConfig fills in missing known keys with their defaults (Sys_Size 1) and drops keys
        // it does not know.
        assertFalse(read.has("Odd"));

        assertEquals(OK, answer("saveConfig", "[{\"Sys_Style\":\"dark\",\"Other\":2}]").getStatus());
        JSONObject saved = new JSONObject(FileUtils.readTextFile(conf.getParent(), conf.getName()));
        assertEquals("dark", saved.getString("Sys_Style"));
        assertEquals("de", saved.getString("Sys_Language"));
        // saveConfig merges into the stored file: the new known key is written, the stored
        // language stays, and the unknown key is dropped.
        assertFalse(saved.has("Other"));

        assertEquals(OK, answer("resetConfig", "[]").getStatus());
        // resetConfig returns the keys to their defaults, as shown by the language going from de
        // to en.
        assertEquals("en", json(answer("readConfig", "[]")).getString("Sys_Language"));

        answer("saveConfig", "[{\"Sys_Style\":\"dark\"}]");
        assertEquals(OK, answer("deleteUIFiles", "[]").getStatus());
        // deleteUIFiles removes the saved file, so the style read back is the default again.
        assertEquals("default", json(answer("readConfig", "[]")).getString("Sys_Style"));
    }

    @Test
    public void keyValueStore() throws Exception {
        assertEquals(OK, answer("saveKeyValue", "[\"k\", 5]").getStatus());
        assertEquals(5, json(answer("getKeyValue", "[\"k\"]")).getInt("k"));
        // A single argument fails, with a message containing "Arguments error!".
        PluginResult few = answer("saveKeyValue", "[\"k\"]");
        assertEquals(ERROR, few.getStatus());
        assertTrue(few.getMessage().contains("Arguments error!"));
        assertEquals(OK, answer("resetKeyValue", "[]").getStatus());
        PluginResult missing = answer("getKeyValue", "[\"k\"]");
        // A missing key is answered OK with a text message, not ERROR, so callers have to check
        // the text.
        assertEquals(OK, missing.getStatus());
        assertEquals("The key [k] is not found.", missing.getStrMessage());
    }

    @Test
    public void writeUILogAppendsToUiLogWhenFileLogIsOn() throws Exception {
        // fileLogEnabled is static, so the finally block turns it off again even when the answer
        // fails.
        Common.fileLogEnabled = true;
        try {
            assertEquals(OK, answer("writeUILog", "[\"page said hi\"]").getStatus());
        } finally {
            Common.fileLogEnabled = false;
        }
        // The UI log name is appDirName, then "_UI_", then the day as yyyyMMdd, then ".txt"; the
        // file holds exactly the logged text.
        String name = AppConfig.appDirName + "_UI_" + FileUtils.formatCurrentTime("yyyyMMdd") + ".txt";
        File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.getLogDir());
        assertEquals("page said hi", FileUtils.readTextFile(dir.getPath(), name));
    }

    @Test
    public void debugLogNeedsTagAndMessage() throws Exception {
        assertEquals(OK, answer("debugLog", "[\"t\", \"m\"]").getStatus());
        // Without the message argument the answer is ERROR.
        assertEquals(ERROR, answer("debugLog", "[\"t\"]").getStatus());
    }

    @Test
    public void getLangTableGivesEntriesOfLangtableXml() throws Exception {
        JSONObject table = json(answer("getLangTable", "[]"));
        // The table has exactly four entries; two of them are checked by key.
        assertEquals(4, table.length());
        assertEquals("OK", table.getString("ok"));
        assertEquals("No response", table.getString("no_response"));
    }

    @Test
    public void getAppInfo() throws Exception {
        JSONObject info = json(answer("getAppInfo", "[]"));
        assertEquals("com.lannotor.dol", info.getString("packageName"));
        assertEquals("1.0", info.getString("versionName"));
        assertEquals(35, info.getInt("buildVerSdk"));
        assertEquals("index.html", info.getString("startUri"));
        assertFalse(info.getBoolean("isSystemApp"));
    }

    @Test
    public void setViewStyleSetsScrollBars() throws Exception {
        WebView view = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Fading is switched on first, so the checks below show that setViewStyle turned it off.
        view.setScrollbarFadingEnabled(true);
        assertEquals(OK, answer("setViewStyle", "[]").getStatus());
        assertFalse(view.isScrollbarFadingEnabled());
        assertFalse(view.isHorizontalScrollBarEnabled());
        assertEquals(WebView.SCROLLBARS_INSIDE_OVERLAY, view.getScrollBarStyle());
    }

    @Test
    public void playSoundPlaysKeypress() throws Exception {
        assertEquals(OK, answer("playSound", "[1]").getStatus());
        // Argument 1 selects the keypress sound, which is checked by its file path on the plugin's
        // own SoundPool.
        assertTrue(shadowOf(common.soundPool).wasPathPlayed("/system/media/audio/ui/KeypressStandard.ogg"));
    }

    @Test
    public void openUriPDFAndPickWIFIDialogStartActivities() throws Exception {
        assertEquals(OK, answer("openUriPDF", "[\"file:///sdcard/a.pdf\"]").getStatus());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI is passed on unchanged as the intent's data.
        assertEquals("file:///sdcard/a.pdf", view.getDataString());
        assertEquals(OK, answer("pickWIFIDialog", "[]").getStatus());
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", nextStarted().getAction());
    }

    @Test
    public void openUriPDFAndPickWIFIDialogAnswerErrorWhenNoAppHandlesThem() throws Exception {
        // With activity checking on, starting an intent that nothing resolves throws, and both
        // actions answer ERROR.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(ERROR, answer("openUriPDF", "[\"file:///sdcard/a.pdf\"]").getStatus());
        assertEquals(ERROR, answer("pickWIFIDialog", "[]").getStatus());
    }

    @Test
    public void launchAppWithAndWithoutExtra() throws Exception {
        ComponentName main = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Main is registered with a MAIN and LAUNCHER filter, so the package has a launchable
        // activity.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);

        assertEquals(OK, answer("launchApp", "[\"com.example.app\"]").getStatus());
        Intent plain = nextStarted();
        assertEquals(main, plain.getComponent());
        assertEquals(Intent.ACTION_MAIN, plain.getAction());

        // A second argument holding data changes the intent to ACTION_SEND, with the text as
        // EXTRA_TEXT and type text/plain.
        assertEquals(OK, answer("launchApp", "[\"com.example.app\", {\"data\":\"hello\"}]").getStatus());
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        PluginResult none = answer("launchApp", "[\"com.example.none\"]");
        assertEquals(ERROR, none.getStatus());
        // An unknown package is answered ERROR, with the package name in the message.
        assertEquals("com.example.none is unavaliable.", none.getStrMessage());
    }

    @Test
    public void intentStartsEachSettingsPage() throws Exception {
        // Each row holds the page name, the settings action to expect or null, and the class to
        // expect or null.
        String[][] pages = {
                {"wifi", null, "com.android.settings.wifi.WifiSettings"},
                {"sound", null, "com.android.settings.SoundSettings"},
                {"language", null, "com.android.settings.LanguageSettings"},
                {"accounts", Settings.ACTION_SYNC_SETTINGS, null},
                {"datetime", Settings.ACTION_DATE_SETTINGS, null},
                {"deviceinfo", Settings.ACTION_DEVICE_INFO_SETTINGS, null},
                {"print", Settings.ACTION_PRINT_SETTINGS, null},
                {"home", Settings.ACTION_HOME_SETTINGS, null},
                {"other", Settings.ACTION_SETTINGS, null}};
        // Before anything is registered, "home" cannot be started and is answered ERROR.
        assertEquals(ERROR, answer("intent", "[\"home\"]").getStatus());
        for (String[] page : pages) {
            // Rows that expect an action register com.android.settings followed by the page name,
            // such as com.android.settings.datetime.
            ComponentName cn = new ComponentName("com.android.settings",
                    page[2] != null ? page[2] : "com.android.settings." + page[0]);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(cn);
            if (page[1] != null) {
                IntentFilter filter = new IntentFilter(page[1]);
                // CATEGORY_DEFAULT is added because implicit activity intents only match filters
                // that declare it.
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(activity.getPackageManager()).addIntentFilterForActivity(cn, filter);
            }
        }
        for (String[] page : pages) {
            // The name is upper-cased, so pages must match regardless of case; for example,
            // "DATETIME" must start ACTION_DATE_SETTINGS.
            assertEquals(page[0], OK, answer("intent", "[\"" + page[0].toUpperCase() + "\"]").getStatus());
            Intent started = nextStarted();
            if (page[1] != null)
                assertEquals(page[1], started.getAction());
            else
                assertEquals(page[2], started.getComponent().getClassName());
        }
    }

    @Test
    public void checkBTEnabledAnswersOnceWhenStateSettles() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // An adapter that is already on is answered OK at once.
        assertEquals(OK, answer("checkBTEnabled", "[]").getStatus());

        call("setVMCallback", "[]");
        shadowOf(adapter).setEnabled(false);
        CommonCallbackRecorder on = call("checkBTEnabled", "[]");
        // When the adapter is off, the plugin turns it on and answers NO_RESULT with keepCallback
        // until a state broadcast settles the result.
        assertEquals(NO_RESULT, on.last().getStatus());
        assertTrue(on.last().getKeepCallback());
        assertTrue(adapter.isEnabled());
        btState(BluetoothAdapter.STATE_TURNING_ON);
        // TURNING_ON adds no answer.
        assertEquals(1, on.results.size());
        btState(BluetoothAdapter.STATE_ON);
        btState(BluetoothAdapter.STATE_OFF);
        // ON gives the final OK and the later OFF adds nothing, so the count is 2: the interim
        // answer and OK.
        assertEquals(2, on.results.size());
        assertEquals(OK, on.last().getStatus());

        shadowOf(adapter).setEnabled(false);
        CommonCallbackRecorder off = call("checkBTEnabled", "[]");
        btState(BluetoothAdapter.STATE_OFF);
        // An OFF state while waiting is answered ERROR with the bt_fail text.
        assertEquals(ERROR, off.last().getStatus());
        assertEquals(activity.getString(R.string.bt_fail), off.last().getStrMessage());

        // Without Bluetooth support the answer is ERROR with the bt_lack text, given at once.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        PluginResult lack = answer("checkBTEnabled", "[]");
        assertEquals(ERROR, lack.getStatus());
        assertEquals(activity.getString(R.string.bt_lack), lack.getStrMessage());
    }

    @Test
    public void checkWIFIEnabledTurnsWifiOn() throws Exception {
        wifi().setWifiEnabled(true);
        assertEquals(OK, answer("checkWIFIEnabled", "[]").getStatus());
        wifi().setWifiEnabled(false);
        CommonCallbackRecorder cb = call("checkWIFIEnabled", "[]");
        // The call switches Wi-Fi on and keeps its callback open with NO_RESULT.
        assertEquals(NO_RESULT, cb.last().getStatus());
        assertTrue(cb.last().getKeepCallback());
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void connectWIFIAddsNewNetworksAndEnablesKnownOnes() throws Exception {
        // The arguments are the SSID, the security kind and the key, where 0 is open, 1 is WEP and
        // 2 is a WPA pre-shared key.
        assertEquals(OK, answer("connectWIFI", "[\"open\", 0, \"\"]").getStatus());
        assertEquals(OK, answer("connectWIFI", "[\"wep\", 1, \"k1\"]").getStatus());
        assertEquals(OK, answer("connectWIFI", "[\"wpa\", 2, \"secret\"]").getStatus());
        assertEquals(3, wifi().getConfiguredNetworks().size());
        for (WifiConfiguration cfg : wifi().getConfiguredNetworks()) {
            // SSIDs and keys are stored wrapped in double quotes, as WifiConfiguration expects.
            if (cfg.SSID.equals("\"open\""))
                assertTrue(cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
            else if (cfg.SSID.equals("\"wep\""))
                assertEquals("\"k1\"", cfg.wepKeys[0]);
            else
                assertEquals("\"secret\"", cfg.preSharedKey);
        }
        // getLastEnabledNetwork gives the network id and the disableOthers flag.
        int wpaId = shadowOf(wifi()).getLastEnabledNetwork().first;

        assertEquals(OK, answer("connectWIFI", "[\"open\", 0, \"\"]").getStatus());
        assertEquals(3, wifi().getConfiguredNetworks().size());
        // Connecting to a saved SSID again adds no network; the saved open network is enabled
        // instead, with disableOthers set to true.
        assertNotEquals(wpaId, (int) shadowOf(wifi()).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi()).getLastEnabledNetwork().second);
    }

    @Test
    public void connectWIFISkipsSavedNetworkWithoutSSID() throws Exception {
        // A saved configuration with no SSID must not stop the search; "home" is added beside it,
        // giving 2.
        wifi().addNetwork(new WifiConfiguration());
        assertEquals(OK, answer("connectWIFI", "[\"home\", 2, \"secret\"]").getStatus());
        assertEquals(2, wifi().getConfiguredNetworks().size());
    }

    @Test
    public void getNetworkInfoGivesConnectedWifi() throws Exception {
        // Without a Wi-Fi connection the state is DISCONNECTED.
        assertEquals("DISCONNECTED", json(answer("getNetworkInfo", "[]")).getString("state"));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setRssi(-40);
        shadowOf(wifi()).setConnectionInfo(info);
        // The shadow derives signal levels from this percentage; 0.75 is expected to come out as
        // level 3.
        ShadowWifiManager.setSignalLevelInPercent(0.75f);
        JSONObject net = json(answer("getNetworkInfo", "[]"));
        assertEquals("CONNECTED", net.getString("state"));
        assertEquals("home", net.getString("SSID"));
        assertEquals(3, net.getInt("level"));
    }

    private static ScanResult scan(String ssid, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The BSSID ends in 5 followed by level % 10, which is negative for negative levels: -30
        // gives 00:11:22:33:44:50, and -95 gives 00:11:22:33:44:5-5.
        r.BSSID = "00:11:22:33:44:5" + level % 10;
        r.level = level;
        // [ESS] with no security tokens describes an open network.
        r.capabilities = "[ESS]";
        return r;
    }

    @Test
    public void wifiScanListsNetworksOnce() throws Exception {
        // At 0.5, the second entry is expected at level 2.
        ShadowWifiManager.setSignalLevelInPercent(0.5f);
        shadowOf(wifi()).setScanResults(Arrays.asList(scan("Gen3AP-01", -30), scan("home", -95)));
        CommonCallbackRecorder all = call("startWIFIScan", "[false]");
        // The scan answer comes only after SCAN_RESULTS_AVAILABLE_ACTION is broadcast.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        JSONArray list = new JSONArray(all.await().getMessage());
        assertEquals(2, list.length());
        assertEquals(2, list.getJSONObject(1).getInt("level"));

        // With true, only Gen3AP-01 of the two networks is listed.
        CommonCallbackRecorder gen3 = call("startWIFIScan", "[true]");
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        list = new JSONArray(gen3.await().getMessage());
        assertEquals(1, list.length());
        assertEquals("Gen3AP-01", list.getJSONObject(0).getString("SSID"));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A further broadcast adds nothing; the two results are the interim answer and the list.
        assertEquals(2, gen3.results.size());
        assertEquals(OK, answer("stopWIFIScan", "[]").getStatus());
    }

    @Test
    public void startWIFIScanTwiceLeavesNoReceiverAfterAnswer() throws Exception {
        shadowOf(wifi()).setScanResults(Arrays.asList(scan("home", -50)));
        call("startWIFIScan", "[false]");
        CommonCallbackRecorder second = call("startWIFIScan", "[false]");
        Intent scanned = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        activity.sendBroadcast(scanned);
        // The second start still gets an answer, and after it no receiver for scan results is
        // left, including any from the first start.
        assertEquals(OK, second.await().getStatus());
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(scanned).isEmpty());
    }

    @Test
    public void getPackagesGroupsByKind() throws Exception {
        install("com.example.user", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.upd", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        JSONObject groups = json(answer("getPackages", "[]"));
        assertTrue(groups.getJSONArray("USER").toString().contains("\"com.example.user\""));
        assertTrue(groups.getJSONArray("SYSTEM").toString().contains("\"com.example.sys\""));
        // An updated system app appears only under SYSTEM_UPDATED, not under SYSTEM.
        assertFalse(groups.getJSONArray("SYSTEM").toString().contains("com.example.upd"));
        assertTrue(groups.getJSONArray("SYSTEM_UPDATED").toString().contains("\"com.example.upd\""));
    }

    /**
     * Installs a package with version 2.0 and the given ApplicationInfo flags in the shadow
     * package manager.
     */
    private void install(String pkg, int flags) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "2.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.flags = flags;
        shadowOf(activity.getPackageManager()).installPackage(pi);
    }

    @Test
    public void getRunningAppsHonoursFilter() throws Exception {
        PluginResult all = answer("getRunningApps", "[]");
        assertEquals(all.getMessage(), OK, all.getStatus());
        // A list as the first argument keeps only apps whose id is in it; the loop also passes
        // when the answer is empty.
        JSONArray some = new JSONArray(answer("getRunningApps", "[[\"com.example.only\"]]").getMessage());
        for (int i = 0; i < some.length(); i++)
            assertEquals("com.example.only", some.getJSONObject(i).getString("id"));
        // A first argument that is not a list is answered ERROR.
        assertEquals(ERROR, answer("getRunningApps", "[\"not a list\"]").getStatus());
    }

    @Test
    public void screenshotIsTakenCountedAndCleared() throws Exception {
        // The directory is cleared first, so counts start from 0 whatever earlier tests left
        // behind.
        assertEquals(OK, answer("clearSshotDir", "[]").getStatus());
        assertEquals(0, json(answer("checkSshotDir", "[]")).getInt("count"));
        assertEquals(OK, answer("takeSshot", "[]").getStatus());
        File[] shots = Common.getScreenshotDir().listFiles();
        assertEquals(1, shots.length);
        // Exactly one file, a .png, is written for the single takeSshot call.
        assertTrue(shots[0].getName().endsWith(".png"));
        assertEquals(1, json(answer("checkSshotDir", "[]")).getInt("count"));
        assertEquals(OK, answer("clearSshotDir", "[]").getStatus());
        assertEquals(0, json(answer("checkSshotDir", "[]")).getInt("count"));
    }
}
