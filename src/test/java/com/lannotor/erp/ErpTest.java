/*
 * Robolectric tests that drive the "Erp" Cordova plugin through its execute entry point, the way a
 * page would. Before each test, startApp builds the activity and takes the plugin from that
 * activity's plugin manager. call() sends one action with JSON-array arguments and keeps the
 * result handed to the callback. The tests check the database version, the default company record,
 * that an update reads back unchanged, and that a non-object argument is rejected while the stored
 * company stays as it was.
 */
package com.lannotor.erp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.lannotor.AppStart;
import com.lannotor.dol.AUTOLANDActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErpTest {
    private CordovaPlugin erp;
    /**
     * Set by the callback in call() and cleared before each call, so an action that sends nothing
     * returns null rather than a stale result.
     */
    private PluginResult answer;

    @Before
    public void startApp() {
        AUTOLANDActivity activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        erp = AppStart.pluginManager(activity).getPlugin("Erp");
    }

    private PluginResult call(String action, String args) throws Exception {
        answer = null;
        // execute must return true, meaning the action was accepted; call() returns straight after
        // it, so only a result sent during execute is seen.
        assertTrue(erp.execute(action, new JSONArray(args), new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                answer = result;
            }
        }));
        return answer;
    }

    private static void assertOk(PluginResult result) {
        // getStatus gives an int, so the ordinal is compared; the message is the failure text, so
        // an error's reason shows when the status is wrong.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
    }

    @Test
    public void erpJobsThroughCordova() throws Exception {
        PluginResult result = call("getDbInfo", "[]");
        assertOk(result);
        assertEquals(1, new JSONObject(result.getMessage()).getInt("version"));

        result = call("getCompany", "[]");
        assertOk(result);
        // Compares serialised text, so the plugin's key order must match this literal's.
        assertEquals(new JSONObject("{\"name\":\"Service Workshop\",\"address\":\"1 Main Street\","
                + "\"telephone\":\"000-0000-0000\",\"fax\":\"\",\"website\":\"www.example.com\","
                + "\"e_mail\":\"info@example.com\"}").toString(), result.getMessage());

        JSONObject saved = new JSONObject("{\"name\":\"Garage Two\",\"address\":\"2 Side Road\",\"telephone\":\"111\","
                + "\"fax\":\"222\",\"website\":\"two.example\",\"e_mail\":\"two@example.com\"}");
        assertOk(call("updateCompany", "[" + saved + "]"));
        result = call("getCompany", "[]");
        assertOk(result);
        assertEquals(saved.toString(), result.getMessage());

        result = call("getVehicle", "[]");
        assertOk(result);
    }

    @Test
    public void updateCompanyWithNonObjectGivesErrorAndKeepsCompany() throws Exception {
        PluginResult result = call("updateCompany", "[\"Garage Two\"]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        // The error message is a JSON-quoted string, hence the leading quote character.
        assertTrue(result.getMessage(), result.getMessage().startsWith("\"[updateCompany] Exception!"));
        // The default name proves the rejected update left the stored row untouched.
        assertEquals("Service Workshop", new JSONObject(call("getCompany", "[]").getMessage()).getString("name"));
    }
}
