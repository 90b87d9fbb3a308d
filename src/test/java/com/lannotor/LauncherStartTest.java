/*
 * Starts the launcher activity under Robolectric and checks two things that happen at start.
 * First, the Cordova plugin manager reached through AppStart must hold plugins of the expected
 * classes. Second, a permission dialog must appear whose positive button leads to a runtime
 * permission request.
 */
package com.lannotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lannotor.dol.AUTOLANDActivity;
import com.lannotor.dol.R;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherStartsAndMakesThePluginsOfConfigXml() {
        // setup() runs the whole create, start and resume sequence, so the plugins and the dialog
        // exist before any assert runs.
        AUTOLANDActivity activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        PluginManager plugins = AppStart.pluginManager(activity);
        // Each name must resolve to a plugin of exactly this class; for Plugins only its presence
        // is checked.
        assertEquals("com.lannotor.Common", plugins.getPlugin("Common").getClass().getName());
        assertEquals("com.lannotor.dol.DolVMBridge", plugins.getPlugin("DolVMBridge").getClass().getName());
        assertEquals("com.lannotor.erp.Erp", plugins.getPlugin("Erp").getClass().getName());
        assertNotNull(plugins.getPlugin("Plugins"));
    }

    @Test
    public void missingPermissionsAreAskedForThroughTheDialog() {
        AUTOLANDActivity activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        // The most recent dialog is the permission prompt, and its message must contain the
        // permission_sd string.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.permission_sd)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the click posted, and that work is what makes
        // the permission request.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must carry code 3301 and include fine location among the permissions it asks
        // for.
        assertEquals(3301, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
