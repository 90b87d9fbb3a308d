package com.lannotor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.lannotor.dol.AUTOLANDActivity;
import com.lannotor.stubs.StubServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app as Android would (the launcher activity of the manifest, under Robolectric) and plays the
 * page's JavaScript: each line of the calls file (-Dcalls=FILE) is `Service action [json args]`, handed to
 * the plugin that Cordova's plugin manager made from res/xml/config.xml. Every answer and every message
 * pushed to the page is printed. The update and report servers are the stand-in of stubs/server, serving
 * -Dserved=DIR (default start/served) and keeping mails in -Doutbox=DIR (default target/outbox).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private volatile long lastOutput;

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(new File(System.getProperty("served", "start/served")),
                new File(System.getProperty("outbox", "target/outbox")));
        try {
            // a device's shared storage, mounted and with its standard folders
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
            AUTOLANDActivity activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
            PluginManager plugins = pluginManager(activity);
            System.out.println("started " + activity.getComponentName().flattenToShortString());
            int n = 0;
            for (String line : Files.readAllLines(new File(System.getProperty("calls")).toPath(), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] parts = line.split("\\s+", 3);
                String label = "[" + (++n) + "] " + parts[0] + "." + parts[1];
                CordovaPlugin plugin = plugins.getPlugin(parts[0]);
                System.out.println(label + " " + (parts.length > 2 ? parts[2] : "[]"));
                if (plugin == null) {
                    System.out.println(label + " -> no such plugin");
                    continue;
                }
                boolean handled = plugin.execute(parts[1], new JSONArray(parts.length > 2 ? parts[2] : "[]"), printer(label));
                if (!handled) System.out.println(label + " -> INVALID_ACTION");
                waitQuiet(1500);
            }
            waitQuiet(2000);
        } finally {
            server.stop();
        }
    }

    /** The plugin manager of the activity's Cordova web view, its content view. */
    public static PluginManager pluginManager(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((SystemWebView) content.getChildAt(0)).getCordovaWebView().getPluginManager();
    }

    private CallbackContext printer(final String label) {
        return new CallbackContext(label, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                String status = PluginResult.Status.values()[result.getStatus()].name();
                System.out.println(label + (result.getKeepCallback() ? " => " : " -> ") + status + " " + result.getMessage());
                lastOutput = System.currentTimeMillis();
            }
        };
    }

    /** Runs the main looper and the services the plugins start or stop, until nothing is printed for quietMs. */
    private void waitQuiet(long quietMs) throws InterruptedException {
        lastOutput = System.currentTimeMillis();
        long end = lastOutput + 60000;
        while (System.currentTimeMillis() - lastOutput < quietMs && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runServices();
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    services.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("no service " + name);
            }
        }
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) controller.destroy();
        }
    }
}
