/*
 * Drives the DolVMBridge plugin the way the page does. Each test starts the launcher, registers a
 * Page as the VM callback through Common's setVMCallback, and calls actions through execute. call
 * waits for the first direct answer. Later messages from the engine, the updater, discovery and
 * the Bluetooth link arrive as kept-callback JSON pushes on the shared page, and pushes and
 * awaitPush find them by cmd. The waiting loops idle the main looper and sleep briefly, because
 * answers come from other threads as well as from posted main-thread work. Bluetooth scanners are
 * simulated with shadows: the scanner's bytes are written into the socket's input feeder.
 */
package com.lannotor.dol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lannotor.AppStart;
import com.lannotor.bluetooth.DolLinkBase;
import com.lannotor.bluetooth.SocketWrapper;
import com.lannotor.stubs.StubServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each action of the DolVMBridge plugin, called as the page calls it through Cordova. */
@RunWith(RobolectricTestRunner.class)
public class DolVMBridgeTest {
    /**
     * One device address used for pairing, connecting and the discovery checks.
     */
    static final String MAC = "00:11:22:AA:BB:CC";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private AUTOLANDActivity activity;
    private DolVMBridge bridge;
    private final Page page = new Page();
    private BluetoothAdapter adapter;

    /** Records what the plugin answers, and the thread it answers on. */
    static final class Page extends CallbackContext {
        /**
         * A copy-on-write list because results arrive from plugin threads while the test thread
         * iterates over them.
         */
        final List<PluginResult> results = new CopyOnWriteArrayList<>();
        /**
         * Volatile so that a thread recorded by another thread is visible to the test thread's
         * polling.
         */
        volatile Thread thread;

        Page() {
            // Because sendPluginResult is overridden, the null web view is never used.
            super("page", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            thread = Thread.currentThread();
            results.add(result);
        }
    }

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        PluginManager plugins = AppStart.pluginManager(activity);
        // Every push goes to this page; call uses a fresh Page each time, so direct answers and
        // pushes stay apart.
        plugins.getPlugin("Common").execute("setVMCallback", new JSONArray(), page);
        bridge = (DolVMBridge) plugins.getPlugin("DolVMBridge");
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private PluginResult call(CordovaPlugin plugin, String action, String args) throws Exception {
        Page answer = new Page();
        // execute must accept the action; the answer may come later, so the loop polls for up to
        // 10 s and fails after that.
        assertTrue(plugin.execute(action, new JSONArray(args), answer));
        for (long end = System.currentTimeMillis() + 10000; answer.results.isEmpty(); ) {
            if (System.currentTimeMillis() > end) fail("no answer to " + action);
            idle();
        }
        // Only the first result counts; any later ones on the same Page are ignored.
        return answer.results.get(0);
    }

    private static String ok(PluginResult result) {
        // getStatus returns an int, so it is compared with the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return result.getMessage();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep lets background threads make progress between idles.
        Thread.sleep(10);
    }

    private List<JSONObject> pushes(int cmd) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (PluginResult r : page.results) {
            // Only kept callbacks with a JSON message count as pushes, so direct answers and
            // string messages are skipped. optInt gives 0 when cmd is missing, and 0 matches no
            // cmd the tests look for.
            if (r.getKeepCallback() && r.getMessageType() == PluginResult.MESSAGE_TYPE_JSON) {
                JSONObject push = new JSONObject(r.getMessage());
                if (push.optInt("cmd") == cmd) found.add(push);
            }
        }
        return found;
    }

    /** Waits for a push to the page with this cmd (and para1, unless null). */
    private JSONObject awaitPush(int cmd, Object para1) throws Exception {
        // Polls for up to 20 s. para1 is matched with equals on the raw opt value, so an Integer 3
        // matches only a numeric para1 and not the string "3".
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; idle()) {
            for (JSONObject push : pushes(cmd)) {
                if (para1 == null || para1.equals(push.opt("para1"))) return push;
            }
        }
        throw new AssertionError("no push " + cmd + "/" + para1 + " in " + page.results.size() + " results");
    }

    @Test
    public void initializeEngineGivesTheEngineTheStorageFolderAndLoadsTheMessageTable() throws Exception {
        ok(call(bridge, "initializeEngine", "[]"));
        String config = bridge.GetVMConfig();
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                new JSONObject(config).getString("externalDir"));
        // Once initialized, the message table gives text for connect_fail and an empty string for
        // an unknown id.
        assertEquals("Connection failed", JniMessageHelper.getResourceMessage("connect_fail"));
        assertEquals("", JniMessageHelper.getResourceMessage("no_such_id"));
    }

    @Test
    public void sendToVMPassesTheEventToTheEngineWhoseReplyReachesThePage() throws Exception {
        // The direct answer echoes the object; the engine's reply then arrives as a push with the
        // same cmd and the object in para1.
        assertEquals("{\"speed\":3}", ok(call(bridge, "sendToVM", "[6818, {\"speed\":3}]")));
        JSONObject reply = awaitPush(6818, null);
        assertEquals(3, reply.getJSONObject("para1").getInt("speed"));

        ok(call(bridge, "sendToVM", "[6800, {\"a\":1}]"));
        assertEquals(1, awaitPush(6800, null).getJSONObject("para1").getInt("a"));
    }

    @Test
    public void sendToVMWithBadArgumentsGivesSendError() throws Exception {
        // A non-numeric cmd, a payload that is not an object, and missing arguments all give ERROR
        // with send_error_in_plugin. The quotes are there because the message is JSON-encoded.
        for (String args : new String[] {"[\"x\", {}]", "[6800, \"no object\"]", "[]"}) {
            PluginResult result = call(bridge, "sendToVM", args);
            assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
            assertEquals("\"send_error_in_plugin\"", result.getMessage());
        }
    }

    @Test
    public void suspendEngineAnswersFromTheThreadPool() throws Exception {
        Page answer = new Page();
        assertTrue(bridge.execute("suspendEngine", new JSONArray(), answer));
        // Polls until a thread has been recorded; the answer must come from a thread other than
        // the test thread.
        for (long end = System.currentTimeMillis() + 10000; answer.thread == null && System.currentTimeMillis() < end; ) idle();
        assertEquals(PluginResult.Status.OK.ordinal(), answer.results.get(0).getStatus());
        assertNotEquals(Thread.currentThread(), answer.thread);
    }

    private StubServer serveUpdate(int versionCode, byte[] apk) throws Exception {
        File served = tmp.newFolder("served");
        File update = new File(served, "update");
        new File(update, "apk").mkdirs();
        // The XML names apk/dol_<code>.apk relative to the update folder, where the APK is written
        // next.
        Files.write(new File(update, "dol_update.xml").toPath(), ("<?xml version=\"1.0\"?><update><version value=\""
                + versionCode + "\"/><file value=\"apk/dol_" + versionCode + ".apk\"/></update>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(update, "apk/dol_" + versionCode + ".apk").toPath(), apk);
        return StubServer.start(served, tmp.newFolder("outbox"));
    }

    @Test
    public void checkAppUpdateDownloadsANewerApkAndTheInstallerRefusesItsSignature() throws Exception {
        // Storage is marked mounted so the download has a Downloads folder to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        byte[] apk = new byte[100000];
        // The last byte is nonzero, so a truncated download fails the byte comparison at the end.
        apk[99999] = 7;
        StubServer server = serveUpdate(2, apk);
        try {
            ok(call(bridge, "checkAppUpdate", "[]"));
            awaitPush(AppUpdater.CMD_OFFSET, 3);
            awaitPush(AppUpdater.CMD_OFFSET, 4);
            int percent = 0;
            // percent is overwritten on each progress push whose para1 is 2, so only the last of
            // them must carry 100.
            for (JSONObject push : pushes(AppUpdater.CMD_OFFSET)) {
                if (push.getInt("para1") == 2) percent = push.getInt("para2");
            }
            assertEquals(100, percent);
            assertEquals("Package verification failed.", awaitPush(AppUpdater.CMD_OFFSET, 6).getString("para2"));
        } finally {
            server.stop();
        }
        // The file is saved in Downloads under the served APK's name, dol_2.apk, and must match
        // the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(downloads, "dol_2.apk").toPath()));
        assertTrue(bridge.updateChecked);
        // No activity is started after the refusal, so no install screen opens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void checkAppUpdateReportsUpToDateForNoNewerVersionOrNoServer() throws Exception {
        // Served version 1 is not newer, so exactly one push arrives, with para1 1.
        StubServer server = serveUpdate(1, new byte[10]);
        try {
            ok(call(bridge, "checkAppUpdate", "[]"));
            awaitPush(AppUpdater.CMD_OFFSET, 1);
        } finally {
            server.stop();
        }
        assertEquals(1, pushes(AppUpdater.CMD_OFFSET).size());

        page.results.clear();
        // With the server stopped, a direct DolUpdateChecker check also ends with para1 1, so an
        // unreachable server is reported the same way as no newer version.
        new DolUpdateChecker(activity).checkForUpdate();
        awaitPush(AppUpdater.CMD_OFFSET, 1);
    }

    @Test
    public void discoveryReportsAutolandDevicesAndItsEndAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ok(call(bridge, "startDiscovery", "[]"));
        Intent started = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service by itself, so it is built from the recorded
        // intent and started by hand.
        ServiceController<serviceDiscovery> service = Robolectric.buildService(serviceDiscovery.class, started).create().startCommand(0, 1);

        BluetoothDevice scanner = adapter.getRemoteDevice(MAC);
        shadowOf(scanner).setName("AUTOLAND-7");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("HEADSET");
        // The broadcasts are a device named HEADSET, a device named AUTOLAND-7 with RSSI -40, and
        // then the end of discovery.
        Intent[] broadcasts = {
            new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other),
            new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40),
            new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)};
        for (Intent broadcast : broadcasts) app.sendBroadcast(broadcast);
        // The finished broadcast must lead to a 6951 push and to the service stopping itself.
        awaitPush(6951, null);
        assertTrue(service.get().stopped);
        List<JSONObject> found = pushes(6950);
        // Only the AUTOLAND device is reported, and its RSSI and BOND come as strings.
        assertEquals(1, found.size());
        assertEquals("AUTOLAND-7", found.get(0).getString("NAME"));
        assertEquals(MAC, found.get(0).getString("MAC"));
        assertEquals("-40", found.get(0).getString("RSSI"));
        assertEquals("false", found.get(0).getString("BOND"));
        assertTrue(found.get(0).has("COD"));

        ok(call(bridge, "stopDiscovery", "[]"));
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        adapter.startDiscovery(); // a scan in progress: under Robolectric's clock the service's own 10 s scan ends at once
        // Destroying the service must cancel the running scan and stop handling broadcasts, so
        // replaying them adds no pushes.
        service.destroy();
        assertFalse(adapter.isDiscovering());
        for (Intent broadcast : broadcasts) app.sendBroadcast(broadcast);
        idle();
        assertEquals(1, pushes(6950).size());
        assertEquals(1, pushes(6951).size());
    }

    /** The far end of the scanner's SPP socket: what is written here the scanner sends. */
    private OutputStream scannerSide() throws Exception {
        Field field = DolLinkBase.class.getDeclaredField("socketWrapper");
        field.setAccessible(true);
        // Reads the link's private socketWrapper by reflection to reach the socket that
        // Robolectric created.
        BluetoothSocket socket = ((SocketWrapper) field.get(bridge.vmHandle)).getSocket();
        return shadowOf(socket).getInputStreamFeeder();
    }

    private OutputStream connectBondedScanner() throws Exception {
        // The device is already bonded, so setBTConnect connects without pairing; the 6952 push
        // with para1 1 marks the connection.
        shadowOf(adapter.getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_BONDED);
        ok(call(bridge, "setBTConnect", "[\"" + MAC + "\", false]"));
        awaitPush(6952, 1);
        return scannerSide();
    }

    private static void send(OutputStream scanner, String text) throws Exception {
        scanner.write(text.getBytes(StandardCharsets.UTF_8));
        scanner.flush();
    }

    @Test
    public void setBTConnectPairsWithPinConnectsTheScannerAndPassesItsScreens() throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        // The lower-case MAC must still reach the same device.
        ok(call(bridge, "setBTConnect", "[\"" + MAC.toLowerCase() + "\", false]"));

        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 10000; !hasPairingReceiver(app); idle()) {
            if (System.currentTimeMillis() > end) fail("no pairing receiver");
        }
        // A PairingRequestReceiver is registered only while a bond is pending; this broadcast
        // makes it set the PIN that is checked next.
        app.sendBroadcast(new Intent("android.bluetooth.device.action.PAIRING_REQUEST").putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals("5191", new String(shadowOf(device).getPin(), StandardCharsets.UTF_8));
        // Marking the device bonded lets the connect go ahead, and afterwards the pairing receiver
        // must be unregistered.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        awaitPush(6952, 1);
        assertFalse(hasPairingReceiver(app));
        assertTrue(bridge.vmHandle.connected);

        OutputStream scanner = scannerSide();
        // A screen is the text after ESC[50;0H up to the next ESC, here READY.
        send(scanner, "\u001b[50;0HREADY\u001b[1;1H");
        awaitPush(23301, "READY");

        // Closing the feeder ends the stream, so the link pushes 6953 with the MAC and marks
        // itself disconnected.
        scanner.close();
        assertEquals(MAC, awaitPush(6953, null).getString("para1"));
        assertFalse(bridge.vmHandle.connected);
    }

    private static boolean hasPairingReceiver(Application app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PairingRequestReceiver) return true;
        }
        return false;
    }

    @Test
    public void scannerScreensNeedThePrefixAndAreSplitOnEscAcrossReads() throws Exception {
        OutputStream scanner = connectBondedScanner();
        // "noise" and "menu" lack the prefix and are dropped. "PAR" is held until "T" arrives in
        // the next write and the ESC there closes it as PART. DONE then ends at a trailing ESC, so
        // exactly two screens are pushed.
        send(scanner, "noise\u001b[1;1Hmenu\u001b[50;0HPAR");
        send(scanner, "T\u001bx");
        awaitPush(23301, "PART");
        send(scanner, "\u001b[50;0HDONE\u001b");
        awaitPush(23301, "DONE");
        assertEquals(2, pushes(23301).size());
    }

    @Test
    public void setBTConnectWithVehicleModemHandsTheMacToTheEngine() throws Exception {
        shadowOf(adapter.getRemoteDevice(MAC)).setBondState(BluetoothDevice.BOND_BONDED);
        // With true, the MAC goes into the VM config as vehicleModemBTMac and no scanner link is
        // made.
        ok(call(bridge, "setBTConnect", "[\"" + MAC + "\", true]"));
        awaitPush(6952, 1);
        assertEquals(MAC, new JSONObject(bridge.GetVMConfig()).getString("vehicleModemBTMac"));
        assertNull(bridge.vmHandle);
    }

    @Test
    public void disconnectBTClosesTheScannerLink() throws Exception {
        connectBondedScanner();
        ScannerConnection link = bridge.vmHandle;
        // disconnectBT clears vmHandle, and the old link ends disconnected with its input stream
        // dropped.
        ok(call(bridge, "disconnectBT", "[]"));
        assertNull(bridge.vmHandle);
        assertFalse(link.connected);
        assertNull(link.inputStream);
    }
}
