/*
 * Tests AppUpdater's parsing of the version XML and its store version check. parse feeds a string
 * to parseVersionXml, which puts the version code in the StatusEntry's status and the APK name in
 * its title, and reports success. A refused input must leave the entry unwritten. The store test
 * serves a page through StubServer, runs the web checker directly, then looks for the update
 * message on the UI handler.
 */
package com.lannotor.dol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.lannotor.stubs.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    private static boolean parse(String xml, StatusEntry info) {
        return AppUpdater.parseVersionXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), info);
    }

    @Test
    public void parseVersionXmlReadsTheVersionCodeAndTheApkName() {
        StatusEntry info = new StatusEntry();
        // The padded " 12 " must still read as 12.
        assertTrue(parse("<?xml version=\"1.0\"?><update><version value=\" 12 \"/><file value=\"dol_12.apk\"/></update>", info));
        assertEquals(12, info.status);
        assertEquals("dol_12.apk", info.title);
    }

    @Test
    public void parseVersionXmlRefusesBadXml() {
        // The refused cases are: text that is not XML, a wrong root element, a missing version, a
        // missing file, and a DOCTYPE that declares an external entity.
        String[] bad = {
            "not xml",
            "<other><version value=\"2\"/><file value=\"a.apk\"/></other>",
            "<update><file value=\"a.apk\"/></update>",
            "<update><version value=\"2\"/></update>",
            "<!DOCTYPE update [<!ENTITY e SYSTEM \"file:///etc/hostname\">]><update><version value=\"2\"/><file value=\"&e;\"/></update>",
        };
        for (String xml : bad) {
            StatusEntry info = new StatusEntry();
            assertFalse(xml, parse(xml, info));
            // Nothing partial may be kept: a refused parse leaves status at 0 and title null.
            assertEquals(0, info.status);
            assertNull(info.title);
        }
    }

    @Test
    public void storeCheckComparesVersionPartsAsNumbers() throws Exception {
        File served = tmp.newFolder();
        // The store page carries version 1.10 in an element marked softwareVersion.
        Files.write(new File(served, "store").toPath(), "<div itemprop=\"softwareVersion\">1.10</div>".getBytes(StandardCharsets.UTF_8));
        StubServer server = StubServer.start(served, tmp.newFolder());
        try {
            AppUpdater updater = new AppUpdater(RuntimeEnvironment.getApplication());
            updater.storeUrl = "https://updates-primary.example/store";
            updater.packageInfo = new PackageInfo();
            // Installed 1.9 against store 1.10: as text, "1.9" sorts after "1.10", but compared
            // part by part as numbers 10 is greater than 9, so an update must be reported.
            updater.packageInfo.versionName = "1.9";
            // run() is called on the test thread, so the message is posted before the assert.
            updater.webChecker.run();
            // The message is only checked as queued; hasMessages does not handle it.
            assertTrue(updater.uiHandler.hasMessages(AppUpdater.MSG_UPDATE_AVAILABLE));
        } finally {
            server.stop();
        }
    }
}
