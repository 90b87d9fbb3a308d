/*
 * Exposes device and app services to the JavaScript side of a Cordova app through a single plugin.
 * These cover logging, a config file, an in-memory key-value store, a language table read from an
 * XML resource, Wi-Fi and Bluetooth control, launching apps and settings pages, package and
 * process lists, a key-click sound and screenshots. Cordova calls initialize first to hand over
 * the activity and web view, then calls execute once for each JavaScript request. execute matches
 * the action string and answers in one of three ways: at once, through task objects on Cordova's
 * thread pool, or on the UI thread. A static callback registered by setVMCallback stays open so
 * sendToJs can push messages to JavaScript at any time. Requests that finish later keep their
 * callback open with NO_RESULT and store it in a field, beside broadcast receivers that hold this
 * plugin; releaseState drops the callbacks, unregisters the receivers and frees the sound pool.
 */
package com.lannotor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lannotor.dol.R;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Common extends CordovaPlugin
{
    public static final String TAG = "Common";
    /**
     * Gates writeFileLog and writeUiLog; package-visible and static, so it is shared by every
     * instance and can be changed from outside this class.
     */
    static boolean fileLogEnabled = false;
    /**
     * Only logDebug reads this flag, so Log.d output from this class depends on it alone.
     */
    private static boolean debugLogEnabled = false;
    private CordovaInterface cordovaInterface;
    private WebView webView;
    /**
     * Static, so there is a single open channel to JavaScript for the whole process; setVmCallback
     * replaces it and releaseState clears it to null.
     */
    static CallbackContext jsCallback = null;
    static final public int REQUEST_CODE_1 = 23300;
    static final public int REQUEST_CODE_2 = 23400;
    static final public int REQUEST_CODE_3 = 23401;
    static final public int SOUND_POOL_MAX_STREAMS = 5;

    /**
     * Action names that JavaScript passes to execute. Each is compared with equals, so matching is
     * case-sensitive and exact.
     */
    final private String setVmCallbackAction = "setVMCallback";
    final private String setViewStyleAction = "setViewStyle";
    final private String freeSrcAction = "freeSrc";
    final private String getLangTableAction = "getLangTable";
    final private String getAppInfoAction = "getAppInfo";
    final private String openUriPdfAction = "openUriPDF";
    final private String readConfigAction = "readConfig";
    final private String saveConfigAction = "saveConfig";
    final private String resetConfigAction = "resetConfig";
    final private String saveKeyValueAction = "saveKeyValue";
    final private String getKeyValueAction = "getKeyValue";
    final private String resetKeyValueAction = "resetKeyValue";
    final private String writeUiLogAction = "writeUILog";
    final private String debugLogAction = "debugLog";
    final private String destroyAppAction = "destroyApp";
    final private String deleteUiFilesAction = "deleteUIFiles";
    final private String checkBtEnabledAction = "checkBTEnabled";
    final private String checkWifiEnabledAction = "checkWIFIEnabled";
    final private String connectWifiAction = "connectWIFI";
    final private String getNetworkInfoAction = "getNetworkInfo";
    final private String startWifiScanAction = "startWIFIScan";
    final private String stopWifiScanAction = "stopWIFIScan";
    final private String pickWifiDialogAction = "pickWIFIDialog";
    final private String launchAppAction = "launchApp";
    final private String intentAction = "intent";
    final private String getPackagesAction = "getPackages";
    final private String getRunningAppsAction = "getRunningApps";
    final private String playSoundAction = "playSound";
    final private String checkSshotDirAction = "checkSshotDir";
    final private String clearSshotDirAction = "clearSshotDir";
    final private String takeSshotAction = "takeSshot";

    /**
     * Created lazily by playSound or initSoundPool and released by releaseState; soundId is valid
     * only while this pool exists.
     */
    SoundPool soundPool;
    int soundId;
    CordovaActivity activity = null;
    /**
     * Set from startWifiScan's optional first argument; it keeps its previous value when that
     * argument is missing or is not a boolean.
     */
    boolean wifiScanFlag = false;
    /**
     * In-memory only: it is lost when the plugin instance goes away, and resetKeyValue swaps in a
     * fresh empty object instead of clearing keys one by one.
     */
    private JSONObject keyValueStore = new JSONObject();
    /**
     * Non-null exactly while a receiver is registered with the activity; releaseState and the scan
     * methods use the null check to avoid unregistering twice.
     */
    private BroadcastReceiver btStateReceiver = null;
    /**
     * Held open by checkBtEnabled when the adapter is off, so a result can still be delivered
     * later through this field.
     */
    CallbackContext btEnableCallback = null;
    BroadcastReceiver wifiScanReceiver = null;
    /**
     * Shared by startWifiScan and checkWifiEnabled, so whichever runs last replaces the other's
     * callback.
     */
    CallbackContext wifiScanCallback = null;

    static public void disableFileLog() { fileLogEnabled = false; }

    /**
     * The file is named from AppConfig.appDirName and the current day, in the form
     * <appDirName>_<yyyyMMdd>.txt, so each day's messages go to their own file in the log
     * directory.
     */
    static public void writeFileLog(String str) {
        if (fileLogEnabled) {
            FileUtils.writeLog(AppConfig.getLogDir(), String.format("%s_%s.txt", AppConfig.appDirName, FileUtils.formatCurrentTime("yyyyMMdd")), str, true);
        }
    }

    static private boolean isDebugLogEnabled() { return debugLogEnabled; }

    static public void disableDebugLog() { debugLogEnabled = false; }

    static public void logDebug(String tag, String msg) {
        if (debugLogEnabled)
            Log.d(tag, msg);
    }

    /**
     * keepCallback is set to true so the JavaScript callback stays registered after each message;
     * without it, only the first push would arrive. With no callback registered yet, the message
     * is dropped and only logged.
     */
    static public void sendToJs(JSONObject msgObj) {
        if (jsCallback != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK, msgObj);
            result.setKeepCallback(true);
            jsCallback.sendPluginResult(result);
            logDebug(TAG, "[toJS] " + msgObj.toString());
            writeFileLog("[toJS] " + msgObj.toString());
        } else
            logDebug(TAG, "[sendJavascript] gCallbackContext is null!");
    }

    /**
     * A string that is not a valid JSON object is logged and dropped, and nothing is sent.
     */
    static public void sendJsonStringToJs(String jsonString) {
        JSONObject jsonMsg;
        try
        {
            jsonMsg = new JSONObject(jsonString);
            sendToJs(jsonMsg);
        }
        catch (JSONException e)
        {
            logDebug(TAG, "[sendJavascript] JSONException - " + e.toString());
        }
    }

    /**
     * Returns null for a null SSID, for one of two characters or fewer, or when the system returns
     * no configured list. Otherwise it returns the first saved network whose SSID equals the
     * argument exactly, so the caller must pass the same form the system stores; connectWifi
     * passes the FileUtils.quote result.
     */
    private WifiConfiguration findConfiguredNetwork(String ssid) {
        if (ssid!=null && ssid.length()>2) {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> configured = wifi.getConfiguredNetworks();
            if (configured == null)
                return null;
            for (WifiConfiguration cfg : configured)
            {
                if (ssid.equals(cfg.SSID))
                    return cfg;
            }
        }
        return null;
    }

    /**
     * Returns null when the external storage root does not exist; callers such as checkSshotDir
     * then fail with a NullPointerException, which their catch turns into an error result. The
     * directory is created when missing, and its permissions are opened to all users (ownerOnly
     * false) on every call.
     */
    public static File getScreenshotDir() {
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard.exists()) {
            File dirScrenshot = new File(sdCard, AppConfig.getScreenshotDir());
            if (!dirScrenshot.exists()) {
                dirScrenshot.mkdirs();
            }
            dirScrenshot.setReadable(true, false);
            dirScrenshot.setWritable(true, false);
            dirScrenshot.setExecutable(true, false);
            return dirScrenshot;
        }
        return null;
    }

    /**
     * Each call builds a new ConfigFile from the data directory, file name and default JSON, then
     * returns what loadConfig gives. Any exception becomes an error of the form "read_error:
     * <exception>".
     */
    static void readUiConfig(CallbackContext cbc) {
        try
        {
            ConfigFile CF = new ConfigFile(AppConfig.dataDirName, AppConfig.configFileName, AppConfig.defaultConfigJson);
            cbc.success(CF.loadConfig()); // Return JSONObject
        }
        catch (Exception e)
        {
            cbc.error(String.format("read_error: %s", e.toString()));
        }
    }

    /**
     * Lazily builds the pool and loads the key-press sound. SoundPool.load is asynchronous, and
     * play returns stream id 0 until the sample is ready, hence the retry loop below.
     */
    void playSound(JSONArray jsonArray, CallbackContext cbc) {
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
            soundId = soundPool.load("/system/media/audio/ui/KeypressStandard.ogg", 1);
        }
        if (soundPool != null) {
            try
            {
                int type = jsonArray.getInt(0);
                int tryCount = 0;
                int id = soundId;
                float rate = 1f;

                // Type 1 plays at rate 2 (double speed and higher pitch); every other type plays
                // at the normal rate 1.
                switch (type) {
                    case 1: rate = 2f; break;
                }
                // Tries at most 10 times. After each failed play, tryCount rises; at 10 the loop
                // exits without sleeping, so the worst case is 10 play calls and 9 sleeps of 50
                // ms, blocking the caller for about 450 ms. Success is reported even if all 10
                // attempts fail.
                while (true) {
                    int streamId = soundPool.play(id, 1, 1, 0, 0, rate);
                    if (streamId != 0)
                        break;

                    tryCount++;
                    if (tryCount >= 10) {
                        break;
                    }
                    SystemClock.sleep(50);
                }
                cbc.success();
            }
            catch (Exception e)
            {
                cbc.error("[playSoundAction] Exception: " + e.getMessage());
            }
        } else {
            cbc.error("[playSoundAction] initial fail.");
        }
    }

    /**
     * Parses the freshly built ConfigFile's configJson field and writes it back through
     * updateConfig. Failures are reported as "reset_error: <exception>".
     */
    private static void resetUiConfig(CallbackContext cbc) {
        try
        {
            ConfigFile CF = new ConfigFile(AppConfig.dataDirName, AppConfig.configFileName, AppConfig.defaultConfigJson);
            CF.updateConfig(new JSONObject(CF.configJson));
            cbc.success();
        }
        catch (Exception e)
        {
            cbc.error(String.format("reset_error: %s", e.toString()));
        }
    }

    /**
     * Expects the log text as args[0]; a missing argument gives a JSONException error. The file
     * name carries a _UI_ infix, and the last writeLog flag differs from writeFileLog's. When file
     * logging is off, the text is discarded but success is still returned.
     */
    static void writeUiLog(JSONArray jsonArray, CallbackContext cbc) {
        String grand_logs = "";
        try
        {
            grand_logs = jsonArray.getString(0);
            if (fileLogEnabled)
                FileUtils.writeLog(AppConfig.getLogDir(),String.format("%s_UI_%s.txt", AppConfig.appDirName, FileUtils.formatCurrentTime("yyyyMMdd")), grand_logs,false);
            cbc.success();
        }
        catch (JSONException e)
        {
            cbc.error("[writeUiLogAction] JSONException. " + e.toString());
        }
    }

    /**
     * Replaces the store with a new empty object instead of removing keys; code holding the old
     * object keeps its old contents.
     */
    private void resetKeyValue(CallbackContext cbc) {
        keyValueStore = new JSONObject();
        cbc.success();
    }

    /**
     * Needs args[0] as the tag and args[1] as the message; if either is missing, a JSONException
     * error is returned before anything is logged.
     */
    private static void debugLog(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String tag = jsonArray.getString(0);
            String msg = jsonArray.getString(1);
            logDebug(tag, msg);
            cbc.success();
        }
        catch (JSONException e)
        {
            cbc.error("[debugLogAction] JSONException. " + e.toString());
        }
    }

    /**
     * The null check keeps repeated calls from creating extra pools; the pool is only released
     * through releaseState.
     */
    private void initSoundPool() {
        if (soundPool == null) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 5);
            soundId = soundPool.load("/system/media/audio/ui/KeypressStandard.ogg", 1);
        }
    }

    /**
     * A null table, returned when there is no parser or the first read fails, is sent as an empty
     * object, so JavaScript always receives an object.
     */
    void getLangTable(CallbackContext cbc) {
        HashMap<String, String> map = loadLangTable();
        JSONObject result = (map != null) ? new JSONObject(map) : new JSONObject();
        cbc.success(result);
    }

    /**
     * args[0] must be a JSON object. Any failure, parsing or writing, is reported with
     * e.getMessage(), which can be null.
     */
    private static void saveUiConfig(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            JSONObject obj = jsonArray.getJSONObject(0);
            ConfigFile CF = new ConfigFile(AppConfig.dataDirName, AppConfig.configFileName, AppConfig.defaultConfigJson);
            CF.updateConfig(obj);
            cbc.success();
        }
        catch (Exception e)
        {
            cbc.error(e.getMessage());
        }
    }

    /**
     * Releases receivers, callbacks and sounds before finishing the activity, because releaseState
     * needs the activity to unregister the receivers.
     */
    private void destroy()
    {
        releaseState();
        if (activity != null)
            activity.finish();
    }

    @SuppressLint("DefaultLocale")
    private void getAppInfo(CallbackContext cbc) {
        try
        {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
            ApplicationInfo ai = packageManager.getApplicationInfo(info.packageName, 0);
            Configuration conf = activity.getResources().getConfiguration();
            JSONObject rtn = new JSONObject();

            rtn.put("buildVerSdk", Build.VERSION.SDK_INT);
            rtn.put("packageName", info.packageName);
            rtn.put("versionCode", info.versionCode);
            rtn.put("versionName", info.versionName);
            rtn.put("isSystemApp", (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                    (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1);
            rtn.put("locale", Locale.getDefault().getLanguage().toLowerCase());
            rtn.put("fontScale", conf.fontScale);
            String cfgStartUrl = org.apache.cordova.Config.getStartUrl();
            rtn.put("startUri", cfgStartUrl.substring(cfgStartUrl.lastIndexOf("/") + 1));

            cbc.success(rtn);
        }
        catch (Exception e)
        {
            // Any failure, for example the package lookup, is reported with an empty error
            // message.
            cbc.error("");
        }
    }

    /**
     * Needs at least two arguments. The value keeps its JSON type (string, number, object, array),
     * and saving an existing key overwrites it.
     */
    private void saveKeyValue(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            if (jsonArray.length() >= 2)
            {
                String key = jsonArray.getString(0);
                Object value = jsonArray.get(1);
                keyValueStore.put(key, value);
                cbc.success();
            }
            else
                cbc.error("Arguments error! Args[0]: key, Args[1]: value.");
        }
        catch (Exception e)
        {
            cbc.error(String.format("[saveKeyValue] Exception.\n%s", e.toString()));
        }
    }

    /**
     * Called from freeSrc, destroyApp and onDestroy. Each receiver and the pool are checked for
     * null first, so repeated calls are harmless. Nulling jsCallback makes later sendToJs calls
     * only log and drop their message.
     */
    private void releaseState()
    {
        jsCallback = null;
        btEnableCallback = null;
        wifiScanCallback = null;

        if (btStateReceiver != null) {
            activity.unregisterReceiver(btStateReceiver);
            btStateReceiver = null;
        }

        if (wifiScanReceiver != null) {
            activity.unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = null;
        }

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Sending NO_RESULT with keepCallback false to the previous callback ends it on the JavaScript
     * side before the new one takes over. The same result object is then flipped to keepCallback
     * true, so the new callback stays open for sendToJs.
     */
    private void setVmCallback(CallbackContext cbc)
    {
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);

        if (jsCallback != null) {
            result.setKeepCallback(false);
            jsCallback.sendPluginResult(result);
        }

        jsCallback = cbc;
        result.setKeepCallback(true);
        jsCallback.sendPluginResult(result);

        // BT observer
        if (btStateReceiver == null)
        {
            // Registered only once per plugin life, since the null check skips it on later
            // setVMCallback calls. The receiver gets this plugin instance.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            btStateReceiver = new BluetoothStateReceiver(this);
            activity.registerReceiver(btStateReceiver, filter);
        }
    }

    /**
     * A found key returns {key: value}. A missing key still returns success, but with a "not
     * found" string, so JavaScript must tell the two cases apart by the type of the result.
     */
    private void getKeyValue(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String key = jsonArray.getString(0);
            if (keyValueStore.has(key))
            {
                JSONObject obj = new JSONObject();
                obj.put(key, keyValueStore.get(key));
                cbc.success(obj);
            } else
                cbc.success(String.format("The key [%s] is not found.", key));
        }
        catch (Exception e)
        {
            cbc.error(String.format("[getKeyValue] Exception.\n%s", e.toString()));
        }
    }

    /**
     * Returns the connection info only when the Wi-Fi network reports connected and the SSID is
     * non-empty; otherwise it returns null. connectWifi and getNetworkInfo treat null as not
     * connected.
     */
    final WifiInfo getConnectedWifiInfo() {
        final ConnectivityManager connManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi.isConnected())
        {
            WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return ((info!=null) && !TextUtils.isEmpty(info.getSSID())) ? info : null;
        }
        return null;
    }

    /**
     * webView is null when the Cordova engine's view was not a WebView (see initialize). In that
     * case an error is returned and no style is applied.
     */
    private void setViewStyle(CallbackContext cbc) {
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
            cbc.success();
        } else
        cbc.error("[setViewStyle] error!");
    }

    /**
     * Opens args[0] with ACTION_VIEW, so the system picks a viewer for the URI. When no app can
     * handle it, the ActivityNotFoundException is returned as an error.
     */
    void openUri(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String uri = jsonArray.getString(0);
            Uri to = Uri.parse(uri);
            activity.startActivity(new Intent(Intent.ACTION_VIEW, to));
            cbc.success();
        }
        catch (JSONException | ActivityNotFoundException e)
        {
            cbc.error(e.toString());
        }
    }

    /**
     * Reads R.xml.langtable and expects entries of the form <string id="...">text</string>. A
     * repeated id keeps the later text, an entry without an id is stored under a null key, and
     * other tags are ignored. The parser is closed on each return path after the first read.
     */
    final HashMap<String, String> loadLangTable() {
        XmlResourceParser xml = activity.getResources().getXml(R.xml.langtable);

        if (xml != null) {
            int eventType;
            try
            {
                // Steps past the initial START_DOCUMENT event; if this first read fails, there is
                // no table at all and null is returned.
                xml.next();
                eventType = xml.getEventType();
            }
            catch (XmlPullParserException | IOException e)
            {
                xml.close();
                return null;
            }
            HashMap<String, String> map = new HashMap<>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {}
                else if (eventType == XmlPullParser.START_TAG) {
                    String name = xml.getName();
                    if (name.equals("string")) {
                        String id = xml.getAttributeValue(null, "id");
                        // An entry that fails to read is skipped
                        try
                        {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the next() call below moves on to the following element.
                            String value = xml.nextText();
                            map.put(id, value);
                        }
                        catch (XmlPullParserException | IOException e) {}
                    }
                }
                try
                {
                    // A read error partway through returns the entries gathered so far instead of
                    // nothing.
                    eventType = xml.next();
                }
                catch (XmlPullParserException | IOException e)
                {
                    xml.close();
                    return map;
                }
            }
            xml.close();
            return map;
        }
        return null;
    }

    /**
     * Same release as destroy, but the activity keeps running, so JavaScript can register
     * callbacks again afterwards.
     */
    private void freeSrc(CallbackContext cbc) {
        releaseState();
        cbc.success();
    }

    /**
     * Arguments are [ssid, security, password]. The SSID and password pass through FileUtils.quote
     * before use, and the quoted SSID is what gets compared with the current connection and with
     * saved networks.
     */
    void connectWifi(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String ssid = FileUtils.quote(jsonArray.getString(0));
            int security = jsonArray.getInt(1);
            String pass = FileUtils.quote(jsonArray.getString(2));
            WifiInfo info = getConnectedWifiInfo();

            // Already on the requested network: success is returned right away, and no
            // configuration is added and no reconnect happens.
            if (info!=null && info.getSSID().equals(ssid)) {
                cbc.success();
            }
            else {
                WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
                WifiConfiguration wifiCfg = findConfiguredNetwork(ssid);
                String err = "";

                if (wifiCfg==null)
                {
                    WifiConfiguration cfg = new WifiConfiguration();
                    cfg.SSID = ssid;

                    // Security 0 is an open network and 1 is WEP with the key in slot 0. Any other
                    // number, such as 2 or -1, is treated as WPA with a pre-shared key.
                    switch (security)
                    {
                        case 0: // OPEN
                            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            break;
                        case 1: // WEP
                            cfg.wepKeys[0] = pass;
                            cfg.wepTxKeyIndex = 0;
                            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                            break;
                        default: // WPA
                            cfg.preSharedKey = pass;
                            break;
                    }
                    // addNetwork returns -1 on failure. After a successful save, the configured
                    // list is searched again to pick up the stored entry and its networkId. If
                    // nothing matches, wifiCfg stays null and the error below carries an empty
                    // message.
                    int netId = wifiManager.addNetwork(cfg);
                    logDebug(TAG, String.format("[connectWIFIAction] addNetwork return: %d", netId));
                    if (netId == -1)
                        err = "wifiManager - addNetwork fail.";
                    else if (wifiManager.saveConfiguration()) {
                        for (WifiConfiguration temp : wifiManager.getConfiguredNetworks()) {
                            if ((temp.SSID != null) && temp.SSID.equals(ssid)) {
                                wifiCfg = temp;
                                break;
                            }
                        }
                    }
                    else
                        err = "wifiManager - saveConfiguration fail.";
                }

                if (wifiCfg != null) {
                    wifiManager.disconnect();
                    logDebug(TAG, String.format("[connectWIFIAction] reconnect - SSID: %s ,networkId: %s", wifiCfg.SSID, wifiCfg.networkId));
                    // Passing true asks the system to connect to this network and disable the
                    // others. Success means the request was issued, not that the connection is up.
                    wifiManager.enableNetwork(wifiCfg.networkId, true);
                    wifiManager.reconnect();
                    cbc.success();
                }
                else
                    cbc.error(err);
            }
        }
        catch (JSONException e)
        {
            cbc.error("WIFI connection fail.");
        }
    }

    /**
     * Removes the dataDirName folder under external storage with everything in it; a missing
     * folder still counts as success.
     */
    static void deleteUiFiles(CallbackContext cbc) {
        try
        {
            File sdCard = Environment.getExternalStorageDirectory();
            File dir = new File(sdCard, AppConfig.dataDirName);
            if (dir.exists())
                FileUtils.deleteRecursively(dir);
            cbc.success();
        }
        catch (Exception e)
        {
            cbc.error(String.format("[deleteUIFiles] Exception. %s", e.getMessage()));
        }
    }

    /**
     * The open callback is stored in wifiScanCallback so scan results can be delivered later. Any
     * existing receiver is unregistered before a new one is registered, so two receivers never
     * handle the same broadcast.
     */
    private void startWifiScan(JSONArray jsonArray, CallbackContext cbc) {
        try {
            wifiScanFlag = jsonArray.getBoolean(0);
        }
        catch (JSONException e) { }
        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);

        wifiScanCallback = cbc;
        PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
        result.setKeepCallback(true);
        cbc.sendPluginResult(result);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        if (wifiScanReceiver != null)
            activity.unregisterReceiver(wifiScanReceiver);
        wifiScanReceiver = new WifiScanReceiver(this, wifiManager);
        activity.registerReceiver(wifiScanReceiver, filter);
        wifiManager.startScan();
    }

    /**
     * A null default adapter means the device has no Bluetooth; a localized bt_lack message is
     * returned. When Bluetooth is off, enable() is requested and the callback is left open rather
     * than answered here.
     */
    private void checkBtEnabled(CallbackContext cbc) {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null) {
            if (btAdapter.isEnabled()) {
                logDebug(TAG, "[checkBTEnabledAction] Bluetooth is enabled.");
                cbc.success();
            } else {
                btEnableCallback = cbc; // <-- Save CallbackContext
                PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
                result.setKeepCallback(true);
                cbc.sendPluginResult(result);
                btAdapter.enable();
            }
        }
        else
            cbc.error(activity.getResources().getString(R.string.bt_lack));
    }

    /**
     * args[0] is a package name. getLaunchIntentForPackage returns null when the package is not
     * installed or has no launcher entry, which gives an "unavaliable" error.
     */
    void launchApp(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String appName = jsonArray.getString(0);
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(appName);

            if (intent != null)
            {
                if (jsonArray.length() > 1)
                {
                    try
                    {
                        // The optional args[1] is {name, type, data}, where name defaults to
                        // EXTRA_TEXT and type to text/plain. A missing data key throws here, is
                        // only logged, and the app still launches normally.
                        JSONObject argObj = jsonArray.getJSONObject(1);
                        String e_name = argObj.has("name") ? argObj.getString("name") : Intent.EXTRA_TEXT;
                        String e_type = argObj.has("type") ? argObj.getString("type") : "text/plain";
                        String e_data = argObj.getString("data");

                        // Only non-empty data turns the launch into ACTION_SEND with one extra.
                        // For example {"data":"hi"} sends EXTRA_TEXT "hi" as text/plain, while
                        // empty data launches the app as is.
                        if (e_data!=null && e_data.length()>0)
                        {
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(e_name, e_data);
                            intent.setType(e_type);
                            logDebug(TAG, String.format("[launchApp-putExtra][name]%s[type]%s[value]%s", e_name, e_type, e_data));
                        }
                    }
                    catch (JSONException e)
                    {
                        logDebug(TAG, "[launchApp] Fail to parse args[1].");
                    }
                }
                activity.startActivity(intent);
                cbc.success();
            }
            else
                cbc.error(String.format("%s is unavaliable.", appName));
        }
        catch (Exception e)
        {
            cbc.error(String.format("[launchAppAction] %s", e.toString()));
        }
    }

    /**
     * When Wi-Fi is off, it is switched on and the callback is stored in wifiScanCallback with
     * NO_RESULT kept open, so the answer can arrive later through that field.
     */
    private void checkWifiEnabled(CallbackContext cbc) {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            cbc.success();
            logDebug(TAG, "[checkWIFIEnabledAction] WIFI is enabled.");
        } else {
            wifiScanCallback = cbc; // <-- Save CallbackContext
            PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
            result.setKeepCallback(true);
            cbc.sendPluginResult(result);
            wifiManager.setWifiEnabled(true);
            logDebug(TAG, "[checkWIFIEnabledAction] Enable WIFI ....");
        }
    }

    @SuppressLint({"DefaultLocale", "InlinedApi"})
    void openSettings(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            String type = jsonArray.getString(0).toLowerCase();
            // args[0] is lower-cased and mapped to a settings page, either by explicit Settings
            // component or by Settings action; any unknown value opens the main settings screen.
            Intent intent = new Intent();

            if ("wifi".equals(type))
                intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            else if ("sound".equals(type))
                intent.setClassName("com.android.settings", "com.android.settings.SoundSettings");
            else if ("accounts".equals(type))
                intent.setAction(Settings.ACTION_SYNC_SETTINGS);
            else if ("language".equals(type))
                intent.setClassName("com.android.settings", "com.android.settings.LanguageSettings");
            else if ("datetime".equals(type))
                intent.setAction(Settings.ACTION_DATE_SETTINGS);
            else if ("deviceinfo".equals(type))
                intent.setAction(Settings.ACTION_DEVICE_INFO_SETTINGS);
            else if ("print".equals(type))
                intent.setAction(Settings.ACTION_PRINT_SETTINGS);
            else if ("home".equals(type))
                intent.setAction(Settings.ACTION_HOME_SETTINGS);
            else
                intent.setAction(Settings.ACTION_SETTINGS);

            // Explicit component names may not exist on every device, so the intent is resolved
            // first and an error is returned instead of a crash.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
            {
                activity.startActivity(intent);
                cbc.success();
            }
            else
                cbc.error("[intentAction] resolve fail.");
        }
        catch (Exception e)
        {
            cbc.error(String.format("[intentAction] %s", e.toString()));
        }
    }

    /**
     * Connected gives state, SSID and level. Surrounding quotes are stripped, so "\"HomeNet\""
     * becomes HomeNet, and calculateSignalLevel maps RSSI onto 5 buckets, 0 to 4. Otherwise only
     * the disconnected state is set.
     */
    private void getNetworkInfo(CallbackContext cbc) {
        JSONObject result = new JSONObject();
        WifiInfo info;
        try
        {
            info = getConnectedWifiInfo();
            if (info != null)
            {
                result.put("state", NetworkInfo.State.CONNECTED);
                result.put("SSID", (info!=null) ? info.getSSID().replace("\"", "") : "");
                result.put("level", (info!=null) ? WifiManager.calculateSignalLevel(info.getRssi(),5) : 0);
            }
            else
                result.put("state", NetworkInfo.State.DISCONNECTED);

            cbc.success(result);
        }
        catch (Exception e)
        {
            cbc.error("[getNetworkInfo] " + e.toString());
        }
    }

    @SuppressLint("NewApi")
    static void getRunningApps(JSONArray jsonArray, CallbackContext cbc) {
        try
        {
            JSONArray rtn = new JSONArray();

            HashMap<String, Boolean> hm = null;
            if (jsonArray.length() > 0)
            {
                JSONArray pkgs = jsonArray.getJSONArray(0);
                if (pkgs != null)
                {
                    hm = new HashMap<>();

                    for (int i=0; i<pkgs.length(); i++)
                        hm.put(pkgs.getString(i), true);
                }
            }

            for(AndroidAppProcess p : com.jaredrummler.android.processes.AndroidProcesses.getRunningAppProcesses())
            {
                if (hm==null || hm.containsKey(p.name)) {
                    JSONObject p_o = new JSONObject();
                    p_o.put("id", p.name);

                    rtn.put(p_o);
                }
            }
            cbc.success(rtn);
        }
        catch (Exception e)
        {
            cbc.error(e.getMessage());
        }
    }

    /**
     * Only the receiver is removed; wifiScanCallback is left as it is. Success is returned even
     * when no scan was running.
     */
    private void stopWifiScan(CallbackContext cbc) {
        if (wifiScanReceiver != null) {
            activity.unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = null;
        }
        cbc.success();
    }

    /**
     * Opens the system Wi-Fi picker by its action string and returns an error when no activity
     * handles it.
     */
    void pickWifiDialog(CallbackContext cbc) {
        Intent intentOpenWifi = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
        try
        {
            activity.startActivity(intentOpenWifi);
            cbc.success();
        }
        catch (ActivityNotFoundException e)
        {
            cbc.error(e.toString());
        }
    }

    /**
     * Sorts installed apps into SYSTEM_UPDATED, SYSTEM and USER, each entry holding id, label,
     * versionCode and versionName. If any package lookup throws, for example an app removed
     * mid-loop, the whole listing fails with an error.
     */
    void getPackages(CallbackContext cbc) {
        try
        {
            JSONArray jaSystemUpdated = new JSONArray();
            JSONArray jaSystem = new JSONArray();
            JSONArray jaUser = new JSONArray();

            PackageManager pm = activity.getPackageManager();

            for (ApplicationInfo pi : pm.getInstalledApplications(PackageManager.GET_META_DATA))
            {
                // The updated-system test comes first because an updated system app also carries
                // FLAG_SYSTEM; reversing the order would move such apps into SYSTEM.
                JSONArray ja = ((pi.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) ? jaSystemUpdated :
                        ((pi.flags & ApplicationInfo.FLAG_SYSTEM) > 0) ? jaSystem : jaUser;

                PackageInfo info = pm.getPackageInfo(pi.packageName, 0);
                if (info != null)
                {
                    JSONObject obj = new JSONObject();

                    obj.put("id", pi.packageName);
                    obj.put("name", pi.loadLabel(pm).toString());
                    obj.put("versionCode", info.versionCode);
                    obj.put("versionName", info.versionName);

                    ja.put(obj);
                }
            }

            JSONObject result = new JSONObject();
            result.put("SYSTEM_UPDATED", jaSystemUpdated);
            result.put("SYSTEM", jaSystem);
            result.put("USER", jaUser);

            cbc.success(result);
        }
        catch (Exception e)
        {
            cbc.error(e.getMessage());
        }
    }

    /**
     * Counts only files that pass the ".png" extension filter. A null directory or a null
     * listFiles result throws, and the catch returns it as an error.
     */
    private static void checkSshotDir(CallbackContext cbc) {
        try
        {
            FilenameFilter filter = FileUtils.extensionFilter(new String[]{".png"});
            int count = getScreenshotDir().listFiles(filter).length;

            JSONObject rtn = new JSONObject();
            rtn.put("count", count);

            cbc.success(rtn);
        }
        catch (Exception e)
        {
            cbc.error("[checkSshotDir] Exception!\n" + e.getMessage());
        }
    }

    /**
     * getScreenshotDir calls mkdirs whenever the folder is missing, so later screenshots still
     * have somewhere to go after this clears it.
     */
    private static void clearSshotDir(CallbackContext cbc) {
        try
        {
            FileUtils.deleteRecursively(getScreenshotDir());
            cbc.success();
        }
        catch (Exception e)
        {
            cbc.error("[clearSshotDir] Exception!\n" + e.getMessage());
        }
    }

    /**
     * Reads the root view's drawing cache, so it needs the UI thread; execute posts a
     * TakeSshotTask there. Throwable is caught so that even an OutOfMemoryError from the bitmap
     * copy becomes an error result.
     */
    void takeSshot(CallbackContext cbc) {
        try
        {
            Bitmap bm;
            View view = activity.getWindow().getDecorView().getRootView();

            view.setDrawingCacheEnabled(true);
            // The cache bitmap is copied before caching is turned off, because disabling the
            // drawing cache discards the cached bitmap.
            bm = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);

            File dirScrenshot = getScreenshotDir();
            // The file name has one-second resolution (yyyyMMddHHmmss), so two shots in the same
            // second write to the same file.
            File file = new File(dirScrenshot, String.format("%s.png", FileUtils.formatCurrentTime("yyyyMMddHHmmss")));
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect. The finally block
                // closes the stream even when compress or flush throws.
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

            cbc.success();
        }
        catch (Throwable e)
        {
            cbc.error("[takeSshotAction] " + e.getMessage());
        }
    }

    @Override
    public boolean execute(String action, JSONArray jsonArray, CallbackContext cbc) {
        boolean result = true;
        // While the activity is finishing, every request is accepted but never answered, so its
        // JavaScript callback is never called.
        if (cordovaInterface.getActivity().isFinishing()) {
            result = true;
        }
        else if (playSoundAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new PlaySoundTask(this, jsonArray, cbc));
        }
        else if (writeUiLogAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new WriteUiLogTask(this, jsonArray, cbc));
        }
        else if (debugLogAction.equals(action)) {
            try
            {
                String tag = jsonArray.getString(0);
                String msg = jsonArray.getString(1);
                logDebug(tag, msg);
                cbc.success();
            }
            catch (JSONException e)
            {
                cbc.error("[debugLogAction] JSONException. " + e.toString());
            }
        }
        else if (readConfigAction.equals(action)) {
            activity.runOnUiThread(new ReadUiConfigTask(this, cbc));
        }
        else if (saveConfigAction.equals(action)) {
            // Same steps as saveUiConfig, written out inline, so a change to one does not reach
            // the other.
            try
            {
                JSONObject obj = jsonArray.getJSONObject(0);
                ConfigFile CF = new ConfigFile(AppConfig.dataDirName, AppConfig.configFileName, AppConfig.defaultConfigJson);
                CF.updateConfig(obj);
                cbc.success();
            }
            catch (Exception e)
            {
                cbc.error(e.getMessage());
            }
        }
        else if (resetConfigAction.equals(action)) {
            try
            {
                ConfigFile CF = new ConfigFile(AppConfig.dataDirName, AppConfig.configFileName, AppConfig.defaultConfigJson);
                CF.updateConfig(new JSONObject(CF.configJson));
                cbc.success();
            }
            catch (Exception e)
            {
                cbc.error(String.format("reset_error: %s", e.toString()));
            }
        }
        else if (saveKeyValueAction.equals(action)) {
            try
            {
                if (jsonArray.length() >= 2)
                {
                    String key = jsonArray.getString(0);
                    Object value = jsonArray.get(1);
                    keyValueStore.put(key, value);
                    cbc.success();
                }
                else
                    cbc.error("Arguments error! Args[0]: key, Args[1]: value.");
            }
            catch (Exception e)
            {
                cbc.error(String.format("[saveKeyValue] Exception.\n%s", e.toString()));
            }
        }
        else if (getKeyValueAction.equals(action)) {
            try
            {
                String key = jsonArray.getString(0);
                if (keyValueStore.has(key))
                {
                    JSONObject obj = new JSONObject();
                    obj.put(key, keyValueStore.get(key));
                    cbc.success(obj);
                } else
                    cbc.success(String.format("The key [%s] is not found.", key));
            }
            catch (Exception e)
            {
                cbc.error(String.format("[getKeyValue] Exception.\n%s", e.toString()));
            }
        }
        else if (resetKeyValueAction.equals(action)) {
            // Same as resetKeyValue: a new empty store replaces the old one.
            keyValueStore = new JSONObject();
            cbc.success();
        }
        else if (getLangTableAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new GetLangTableTask(this, cbc));
        }
        else if (getAppInfoAction.equals(action)) {
            try
            {
                // Same result shape as getAppInfo, including startUri taken from the text after
                // the last slash of the start URL; any failure returns an empty error message.
                PackageManager packageManager = activity.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(activity.getPackageName(), 0);
                ApplicationInfo ai = packageManager.getApplicationInfo(info.packageName, 0);
                Configuration conf = activity.getResources().getConfiguration();
                JSONObject rtn = new JSONObject();

                rtn.put("buildVerSdk", Build.VERSION.SDK_INT);
                rtn.put("packageName", info.packageName);
                rtn.put("versionCode", info.versionCode);
                rtn.put("versionName", info.versionName);
                rtn.put("isSystemApp", (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 1 ||
                        (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 1);
                rtn.put("locale", Locale.getDefault().getLanguage().toLowerCase());
                rtn.put("fontScale", conf.fontScale);
                String cfgStartUrl = org.apache.cordova.Config.getStartUrl();
                rtn.put("startUri", cfgStartUrl.substring(cfgStartUrl.lastIndexOf("/") + 1));

                cbc.success(rtn);
            }
            catch (Exception e)
            {
                cbc.error("");
            }
        }
        else if (openUriPdfAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new OpenUriTask(this, jsonArray, cbc));
        }
        else if (destroyAppAction.equals(action)) {
            // Never answers cbc, because the activity is finishing and the callbacks are released.
            destroy();
        }
        else if (setVmCallbackAction.equals(action))
        {
            // Same hand-over as setVmCallback: the previous callback is closed, the new one is
            // kept open, and the Bluetooth receiver is registered once.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);

            if (jsCallback != null) {
                pluginResult.setKeepCallback(false);
                jsCallback.sendPluginResult(pluginResult);
            }

            jsCallback = cbc;
            pluginResult.setKeepCallback(true);
            jsCallback.sendPluginResult(pluginResult);

            // BT observer
            if (btStateReceiver == null)
            {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                btStateReceiver = new BluetoothStateReceiver(this);
                activity.registerReceiver(btStateReceiver, filter);
            }
        }
        else if (setViewStyleAction.equals(action))
        {
            if (webView != null) {
                webView.setVerticalScrollBarEnabled(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
                webView.setScrollbarFadingEnabled(false);
                cbc.success();
            } else
                cbc.error("[setViewStyle] error!");
        }
        else if (freeSrcAction.equals(action))
        {
            releaseState();
            cbc.success();
        }
        else if (deleteUiFilesAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new DeleteUiFilesTask(this, cbc));
        }
        else if (checkBtEnabledAction.equals(action)) // BT_ENABLE
        {
            // Inline copy of checkBtEnabled: no adapter gives an error, an enabled adapter gives
            // success, and otherwise enable() is requested with the callback stored in
            // btEnableCallback.
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null) {
                if (btAdapter.isEnabled()) {
                    logDebug(TAG, "[checkBTEnabledAction] Bluetooth is enabled.");
                    cbc.success();
                } else {
                    btEnableCallback = cbc; // <-- Save CallbackContext
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                    pluginResult.setKeepCallback(true);
                    cbc.sendPluginResult(pluginResult);
                    btAdapter.enable();
                }
            }
            else
                cbc.error(activity.getResources().getString(R.string.bt_lack));
        }
        else if (checkWifiEnabledAction.equals(action)) // WIFI_ENABLE
        {
            // Inline copy of checkWifiEnabled; it also stores the callback in wifiScanCallback,
            // which startWifiScan may replace.
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.isWifiEnabled()) {
                cbc.success();
                logDebug(TAG, "[checkWIFIEnabledAction] WIFI is enabled.");
            } else {
                wifiScanCallback = cbc; // <-- Save CallbackContext
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                cbc.sendPluginResult(pluginResult);
                wifiManager.setWifiEnabled(true);
                logDebug(TAG, "[checkWIFIEnabledAction] Enable WIFI ....");
            }
        }
        else if (connectWifiAction.equals(action)) // WIFI_CONNECT
        {
            cordovaInterface.getThreadPool().execute(new ConnectWifiTask(this, jsonArray, cbc));
        }
        else if (getNetworkInfoAction.equals(action))
        {
            // Same output as getNetworkInfo: state plus SSID without quotes and a 0 to 4 signal
            // level when connected.
            JSONObject networkInfo = new JSONObject();
            WifiInfo info;
            try
            {
                info = getConnectedWifiInfo();
                if (info != null)
                {
                    networkInfo.put("state", NetworkInfo.State.CONNECTED);
                    networkInfo.put("SSID", (info!=null) ? info.getSSID().replace("\"", "") : "");
                    networkInfo.put("level", (info!=null) ? WifiManager.calculateSignalLevel(info.getRssi(),5) : 0);
                }
                else
                    networkInfo.put("state", NetworkInfo.State.DISCONNECTED);

                cbc.success(networkInfo);
            }
            catch (Exception e)
            {
                cbc.error("[getNetworkInfo] " + e.toString());
            }
        }
        else if (startWifiScanAction.equals(action)) {
            // Same flow as startWifiScan: optional flag, callback kept open, old receiver swapped
            // for a new one, then the scan starts.
            try {
                wifiScanFlag = jsonArray.getBoolean(0);
            }
            catch (JSONException e) { }
            WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

            wifiScanCallback = cbc;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            cbc.sendPluginResult(pluginResult);

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            if (wifiScanReceiver != null)
                activity.unregisterReceiver(wifiScanReceiver);
            wifiScanReceiver = new WifiScanReceiver(this, wifiManager);
            activity.registerReceiver(wifiScanReceiver, filter);
            wifiManager.startScan();
        }
        else if (stopWifiScanAction.equals(action)) {
            if (wifiScanReceiver != null) {
                activity.unregisterReceiver(wifiScanReceiver);
                wifiScanReceiver = null;
            }

            cbc.success();
        }
        else if (pickWifiDialogAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new PickWifiDialogTask(this, cbc));
        }
        else if (launchAppAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new LaunchAppTask(this, jsonArray, cbc));
        }
        else if (intentAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new OpenSettingsTask(this, jsonArray, cbc));
        }
        else if (getPackagesAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new GetPackagesTask(this, cbc));
        }
        else if (getRunningAppsAction.equals(action)) {
            cordovaInterface.getThreadPool().execute(new GetRunningAppsTask(this, jsonArray, cbc));
        }
        else if (checkSshotDirAction.equals(action)) {
            try
            {
                // Same counting as checkSshotDir, using .png files in the screenshot directory.
                FilenameFilter filter = FileUtils.extensionFilter(new String[]{".png"});
                int count = getScreenshotDir().listFiles(filter).length;

                JSONObject rtn = new JSONObject();
                rtn.put("count", count);

                cbc.success(rtn);
            }
            catch (Exception e)
            {
                cbc.error("[checkSshotDir] Exception!\n" + e.getMessage());
            }
        }
        else if (clearSshotDirAction.equals(action))
        {
            try
            {
                FileUtils.deleteRecursively(getScreenshotDir());
                cbc.success();
            }
            catch (Exception e)
            {
                cbc.error("[clearSshotDir] Exception!\n" + e.getMessage());
            }
        }
        else if (takeSshotAction.equals(action))
        {
            // Posted to the UI thread because the screenshot reads the view hierarchy.
            activity.runOnUiThread(new TakeSshotTask(this, cbc));
        } else
            result = false;

        return result;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // Must run before any execute call, since almost every action reaches the system through
        // this activity.
        this.activity = (CordovaActivity) cordova.getActivity();
        this.cordovaInterface = cordova;
        try {
            // Engines whose view is not a WebView throw ClassCastException here, and webView then
            // stays null, so setViewStyle reports an error.
            this.webView = (WebView) webView.getEngine().getView();
        } catch (java.lang.ClassCastException e) {
            this.webView = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // destroy runs before the references are nulled, because releaseState needs the activity
        // to unregister receivers.
        destroy();
        activity = null;
        cordovaInterface = null;
        webView = null;
    }
}
