package com.lannotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lannotor.dol.AUTOLANDActivity;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void launcherStartsAndMakesThePluginsOfConfigXml() {
        AUTOLANDActivity activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        PluginManager plugins = AppStart.pluginManager(activity);
        assertEquals("com.lannotor.Common", plugins.getPlugin("Common").getClass().getName());
        assertEquals("com.lannotor.dol.DolVMBridge", plugins.getPlugin("DolVMBridge").getClass().getName());
        assertEquals("com.lannotor.erp.Erp", plugins.getPlugin("Erp").getClass().getName());
        assertNotNull(plugins.getPlugin("Plugins"));
    }
}
