/*
 * Robolectric tests for the "Plugins" Cordova plugin's doJob action, which turns a JSON job into
 * an HTML report and prints, mails or saves it according to jobType. Two shadows take the place of
 * Android parts: TrackingWebView records the WebView that receives a client, so a test can read
 * the loaded HTML and fire page events on it, and RecordingPrintManager records print jobs or
 * throws on demand. Both keep static state, which startApp resets before each test. doJob runs the
 * action and drains the main looper, and results reach the page callback, which queues them for
 * answer().
 */
package com.lannotor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannotor.AppConfig;
import com.lannotor.AppStart;
import com.lannotor.Common;
import com.lannotor.dol.AUTOLANDActivity;
import com.lannotor.erp.DatabaseHelper;
import com.lannotor.stubs.StubServer;

import org.apache.cordova.CallbackContext;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PluginsTest.TrackingWebView.class, PluginsTest.RecordingPrintManager.class})
public class PluginsTest {
    /** Keeps the WebView that was last given a client, i.e. the one the report is loaded into. */
    @Implements(WebView.class)
    public static class TrackingWebView extends ShadowWebView {
        /**
         * Static, so tests can reach it without holding the shadow; null means no WebView has been
         * given a client since startApp cleared it.
         */
        static WebView last;
        @RealObject WebView real;

        @Implementation
        @Override
        protected void setWebViewClient(WebViewClient client) {
            // Recorded before delegating, so the parent shadow still stores the client that
            // getWebViewClient returns later.
            last = real;
            super.setWebViewClient(client);
        }
    }

    /** Android's print manager with no print service: keeps the jobs it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Each entry is the job name and the media size id joined by a space, for example "Report
         * Document ISO_A4".
         */
        static final List<String> jobs = new ArrayList<>();
        /**
         * When true, print throws, so a test can drive the plugin's print-error path.
         */
        static boolean fail;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            if (fail) throw new IllegalStateException("no print service");
            jobs.add(name + " " + attributes.getMediaSize().getId());
            return null;
        }
    }

    // Gives each test fresh folders for the stub server.
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private AUTOLANDActivity activity;
    private Plugins plugins;
    // A blocking queue, so answer() can wait for results sent from a thread other than the test's.
    private final LinkedBlockingQueue<PluginResult> answers = new LinkedBlockingQueue<>();
    private final CallbackContext page = new CallbackContext("doJob", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            // NO_RESULT is not an outcome, so it is dropped and the queue holds only real answers.
            if (result.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) answers.add(result);
        }
    };

    @Before
    public void startApp() {
        // Static shadow state carries over between tests, so it is reset here.
        RecordingPrintManager.jobs.clear();
        RecordingPrintManager.fail = false;
        activity = Robolectric.buildActivity(AUTOLANDActivity.class).setup().get();
        // Cast to the concrete class so tests can reach its webView field.
        plugins = (Plugins) AppStart.pluginManager(activity).getPlugin("Plugins");
        // Cleared after the activity is built, so a WebView given a client during startup is not
        // taken for the report view.
        TrackingWebView.last = null;
    }

    private void doJob(String job) throws Exception {
        assertTrue(plugins.execute("doJob", new JSONArray("[" + job + "]"), page));
        // Runs pending main-thread work, such as loading the report into the WebView, before the
        // test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PluginResult answer() throws InterruptedException {
        // Waits up to 20 seconds; a null result after the timeout fails with "no answer".
        PluginResult result = answers.poll(20, TimeUnit.SECONDS);
        assertNotNull("no answer", result);
        return result;
    }

    private static void assertAnswer(PluginResult.Status status, String message, PluginResult result) {
        assertEquals(result.getMessage(), status.ordinal(), result.getStatus());
        assertEquals(message, result.getMessage());
    }

    /** Runs a print job; gives the body of the report loaded into the print WebView. */
    private String printedBody(String job) throws Exception {
        doJob(job);
        String html = shadowOf(TrackingWebView.last).getLastLoadDataWithBaseURL().data;
        // Adding 6 skips the "<body>" tag itself. If either tag is missing, indexOf gives -1 and
        // substring throws.
        return html.substring(html.indexOf("<body>") + 6, html.indexOf("</body>"));
    }

    @Test
    public void printJobThroughCordova() throws Exception {
        // Sets the company first so the report header shows these values; its answer goes to the
        // same callback.
        plugins.webView.getPluginManager().getPlugin("Erp").execute("updateCompany", new JSONArray("[{\"name\":\"Garage "
                + "Two\",\"address\":\"2 Side Road\",\"telephone\":\"111\",\"fax\":\"222\",\"website\":\"two.example\","
                + "\"e_mail\":\"two@example.com\"}]"), page);
        // Drops the update's answer so only the print job's answer is checked below.
        answers.clear();
        doJob("{\"jobType\":1,\"hasCompanyInfo\":true,\"hasCustomerInfo\":true,\"custName\":\"Jo Doe\",\"plateNo\":\"AB-1\","
                + "\"vin\":\"VIN9\",\"model\":\"Coupe\",\"content\":[{\"type\":3,\"no\":\"1\",\"value\":\"P0100\",\"caption\":\"MAF\"}]}");
        WebView webView = TrackingWebView.last;
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        String html = load.data;
        // The page's stylesheet is expected inlined with its newlines removed.
        String css = new String(Files.readAllBytes(new File("src/main/assets/www/ui/css/dol.print.css").toPath()),
                StandardCharsets.UTF_8).replace("\n", "");
        assertTrue(html, html.contains("<style type=\"text/css\">" + css + "</style>"));
        assertTrue(html, html.contains("<div class=\"title\">Garage Two</div><div>2 Side Road</div><div>Telephone: 111 , "
                + "Fax: 222</div><div>Website: two.example</div><div>E-mail: two@example.com</div>"));
        assertTrue(html, html.contains("<div>Customer name: Jo Doe</div>"));
        assertTrue(html, html.contains("<div>Plate number: AB-1</div><div>VIN: VIN9</div>"));
        assertTrue(html, html.contains("<div>Model: Coupe</div>"));
        assertTrue(html, html.contains("<td class=\"cell_no\">1</td><td>P0100</td><td>MAF</td>"));
        // No answer yet: the OK arrives only after the page-finished event below.
        assertTrue(answers.isEmpty());

        // Fires page-finished with the load's own base URL, which triggers the print and then the
        // answer.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, load.baseUrl);
        assertAnswer(PluginResult.Status.OK, "\"OK\"", answer());
        // Exactly one job was printed, named "Report Document" on A4.
        assertEquals("[Report Document ISO_A4]", RecordingPrintManager.jobs.toString());
    }

    @Test
    public void printAnswersErrorOnFailureAndPrintFailOnNavigationAway() throws Exception {
        // Makes print throw, so the page-finished path must answer with an error.
        RecordingPrintManager.fail = true;
        doJob("{\"jobType\":4}");
        WebView webView = TrackingWebView.last;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/www/ui/");
        // The error names the failing method in brackets.
        assertAnswer(PluginResult.Status.ERROR, "\"[createWebPrintJob] Exception!\"", answer());

        doJob("{\"jobType\":2}");
        webView = TrackingWebView.last;
        // Navigating away from the report answers "print fail" at once.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/");
        assertAnswer(PluginResult.Status.ERROR, "\"print fail\"", answer());
        // A later page-finished for the foreign URL must not send a second answer.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://elsewhere.example/");
        assertTrue(answers.isEmpty());
    }

    @Test
    public void mailJobsGoToTheReportServer() throws Exception {
        File outbox = tmp.newFolder("outbox");
        // The stub server writes each mail it receives as one file in outbox.
        StubServer server = StubServer.start(tmp.newFolder("served"), outbox);
        try {
            doJob("{\"jobType\":41,\"sender\":\"Shop\",\"recipient\":\"owner@example.com\",\"content\":[{\"type\":1,"
                    + "\"caption\":\"Engine\"}]}");
            assertAnswer(PluginResult.Status.OK, "\"OK\"", answer());
            File[] mails = outbox.listFiles();
            assertEquals(1, mails.length);
            // A limit of 4 keeps the HTML body, newlines and all, in mail[3]; the first three
            // lines are header fields.
            String[] mail = new String(Files.readAllBytes(mails[0].toPath()), StandardCharsets.UTF_8).split("\n", 4);
            assertEquals("recipient: owner@example.com", mail[0]);
            assertEquals("sender: Shop", mail[1]);
            // The file name carries fourteen digits after "Report_".
            assertTrue(mail[2], mail[2].matches("filename: Report_\\d{14}\\.html"));
            assertTrue(mail[3], mail[3].startsWith("<html>") && mail[3].contains("<td>Engine</td>"));

            doJob("{\"jobType\":43,\"sender\":\"Shop\"}");
            // With no recipient, the server answers 400, and the plugin reports the code and the
            // server's text; no second mail file appears.
            assertAnswer(PluginResult.Status.ERROR, "\"[responseCode] 400 [echo] error: no recipient\"", answer());
            assertEquals(1, outbox.listFiles().length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void saveJobStoresThePrintHistory() throws Exception {
        String job = "{\"jobType\":21,\"plateNo\":\"AB-1\",\"content\":[]}";
        doJob(job);
        assertAnswer(PluginResult.Status.OK, "\"OK\"", answer());
        // A new helper opens the same database the plugin wrote to.
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("select plateno, args, active from printhistory", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("AB-1", cursor.getString(0));
        // The args column holds the whole job JSON; both sides are compared after serialising
        // through JSONObject.
        assertEquals(new JSONObject(job).toString(), cursor.getString(1));
        assertEquals(1, cursor.getInt(2));
        cursor.close();
    }

    @Test
    public void saveJobKeepsTheStorePrivateAndMovesAnOlderExternalStoreIn() throws Exception {
        // Builds an older store outside the app: external storage dir, then erpDirName, then the
        // database name.
        File external = new File(Environment.getExternalStorageDirectory(), AppConfig.erpDirName + DatabaseHelper.DATABASE_NAME);
        external.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(external, null);
        old.execSQL("create table printhistory (_id integer primary key autoincrement, plateno text, type integer, args text,"
                + " active integer, insert_time text, update_time text)");
        old.execSQL("insert into printhistory (plateno) values ('OLD-1')");
        // Set to the current version, so opening it needs no upgrade step.
        old.setVersion(DatabaseHelper.DATABASE_VERSION);
        old.close();
        doJob("{\"jobType\":21,\"plateNo\":\"AB-1\",\"content\":[]}");
        assertAnswer(PluginResult.Status.OK, "\"OK\"", answer());
        // After the save, the private database exists and the external file is gone, so the old
        // store was moved, not copied.
        assertTrue(activity.getDatabasePath(DatabaseHelper.DATABASE_NAME).exists());
        assertFalse(external.exists());
        Cursor cursor = new DatabaseHelper(activity).getReadableDatabase()
                .rawQuery("select plateno from printhistory order by _id", null);
        // Two rows: the moved OLD-1 row plus the new one; ordering by _id puts OLD-1 first.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("OLD-1", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void unknownJobTypeGivesError() throws Exception {
        doJob("{\"jobType\":5}");
        assertAnswer(PluginResult.Status.ERROR, "\"Unkown repoty job!\"", answer());
        // An unknown type answers an error before any report WebView is created.
        assertEquals(null, TrackingWebView.last);
    }

    @Test
    public void dolPageContentTypesBecomeRowsAndRowTables() throws Exception {
        // The job mixes item types to show how each is rendered, including two items flagged with
        // rTable and a style.
        String body = printedBody("{\"jobType\":1,\"content\":["
                + "{\"type\":0,\"no\":\"1\",\"caption\":\"RPM\",\"value\":\"800\",\"unit\":\"rpm\"},"
                + "{\"type\":3,\"no\":\"2\",\"value\":\"P0100\",\"caption\":\"MAF\"},"
                + "{\"type\":9,\"no\":\"3\",\"caption\":\"Battery\",\"value\":\"12V\"},"
                + "{\"type\":9,\"no\":\"4\",\"caption\":\"Note\"},"
                + "{\"type\":12,\"no\":\"5\",\"caption\":\"Done\"},"
                + "{\"type\":13,\"no\":\"6\",\"caption\":\"Skipped\"},"
                + "{\"type\":1,\"no\":\"L\",\"rTable\":\"0\",\"style\":\"width=50%\",\"caption\":\"Left\"},"
                + "{\"type\":1,\"no\":\"R\",\"rTable\":\"1\",\"style\":\"width=50%\",\"caption\":\"Right\"},"
                + "{\"type\":1,\"no\":\"7\",\"caption\":\"After\"}],\"title\":\"Live data\"}");
        // Traced from the job: type 0 gives a four-cell type_ds row, type 3 gives type_fc, type 9
        // gives type_kv with a value and type_item without one, type 12 gives type_item, and type
        // 13 does not appear. The rTable items share one rTable row, each style becoming a td
        // attribute, and the next plain item returns to a uTable. The title becomes the sHeader.
        assertEquals("<div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>Live data</td></tr></tbody></table></div>"
                + "<div class=\"sContent\">"
                + "<table class=\"uTable type_ds\"><tbody><tr><td class=\"cell_no\">1</td><td>RPM</td><td>800</td><td>rpm</td></tr></tbody></table>"
                + "<table class=\"uTable type_fc\"><tbody><tr><td class=\"cell_no\">2</td><td>P0100</td><td>MAF</td></tr></tbody></table>"
                + "<table class=\"uTable type_kv\"><tbody><tr><td class=\"cell_no\">3</td><td>Battery</td><td>12V</td></tr></tbody></table>"
                + "<table class=\"uTable type_item\"><tbody><tr><td class=\"cell_no\">4</td><td>Note</td></tr></tbody></table>"
                + "<table class=\"uTable type_item\"><tbody><tr><td class=\"cell_no\">5</td><td>Done</td></tr></tbody></table>"
                + "<table class=\"rTable\"><tbody><tr>"
                + "<td width=50%><table class=\"cTable type_item\"><tbody><tr><td class=\"cell_no\">L</td><td>Left</td></tr></tbody></table></td>"
                + "<td width=50%><table class=\"cTable type_item\"><tbody><tr><td class=\"cell_no\">R</td><td>Right</td></tr></tbody></table></td>"
                + "</tr></tbody></table>"
                + "<table class=\"uTable type_item\"><tbody><tr><td class=\"cell_no\">7</td><td>After</td></tr></tbody></table>"
                + "</div>", body);
    }

    @Test
    public void wrongNumberOfValuesGivesFormatErrorAndNoSectionsNoData() {
        HtmlReportBuilder report = new HtmlReportBuilder(activity);
        // A builder with no sections yields the NO DATA placeholder.
        assertEquals("<div>NO DATA</div>", report.buildSections());
        List<ReportItem> items = new ArrayList<>();
        // DS gets two values and KV three, so both rows are wrong-format rows. The error cell
        // spans 3 columns for DS and 2 for KV.
        items.add(new ReportItem(ReportItemType.DS, "1", new String[] {"RPM", "800"}));
        items.add(new ReportItem(ReportItemType.KV, "2", new String[] {"Battery", "12V", "extra"}));
        // A null title gives a section with no sHeader.
        report.sections.add(new ReportSection(SectionType.NORMAL, null, items));
        assertEquals("<div class=\"sContent\">"
                + "<table class=\"uTable type_ds\"><tbody><tr><td colspan=\"3\">The data format is wrong.</td></tr></tbody></table>"
                + "<table class=\"uTable type_kv\"><tbody><tr><td colspan=\"2\">The data format is wrong.</td></tr></tbody></table>"
                + "</div>", report.buildSections());
    }

    @Test
    public void obdIiBlocksBecomeNumberedSections() throws Exception {
        // Each block's Name picks a section and its Content holds lines of quoted fields.
        String body = printedBody("{\"jobType\":2,\"content\":["
                + "{\"Name\":\"__autoland_obdii_dtc\",\"Content\":\"\\\"P0100\\\" \\\"MAF\\\"\\n\\\"P0200\\\"\"},"
                + "{\"Name\":\"__autoland_obdii_parameter\",\"Content\":\"\\\"RPM\\\" \\\"800\\\" \\\"rpm\\\"\"},"
                + "{\"Name\":\"__autoland_obdii_other\",\"Content\":\"\\\"Ignored\\\"\"}]}");
        // The dtc block becomes "Diagnostic Trouble Codes" with fc rows; a line with one field
        // leaves the last cell empty. The parameter block becomes "Data Parameters" with ds rows,
        // numbering starts again at 1 in each section, and the block with an unrecognised name
        // adds nothing.
        assertEquals("<div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>Diagnostic Trouble Codes</td></tr></tbody></table></div>"
                + "<div class=\"sContent\">"
                + "<table class=\"uTable type_fc\"><tbody><tr><td class=\"cell_no\">1</td><td>P0100</td><td>MAF</td></tr></tbody></table>"
                + "<table class=\"uTable type_fc\"><tbody><tr><td class=\"cell_no\">2</td><td>P0200</td><td></td></tr></tbody></table></div>"
                + "<div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>Data Parameters</td></tr></tbody></table></div>"
                + "<div class=\"sContent\">"
                + "<table class=\"uTable type_ds\"><tbody><tr><td class=\"cell_no\">1</td><td>RPM</td><td>800</td><td>rpm</td></tr></tbody></table></div>",
                body);
    }

    @Test
    public void screenshotsBecomeImages() throws Exception {
        File dir = Common.getScreenshotDir();
        for (String name : new String[] {"a.png", "b.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // A non-PNG file in the folder, which the pattern below shows is left out.
        new File(dir, "notes.txt").createNewFile();
        String body = printedBody("{\"jobType\":3}");
        // Exactly two images, each embedded as a base64 PNG data URI.
        assertTrue(body, body.matches("<div class=\"sContent\">(<div class=\"type_img\"><img src=\"data:image/png;base64,"
                + "[A-Za-z0-9+/=]+\"></div>){2}</div>"));
    }

    @Test
    public void screenshotThatCannotBeDecodedIsSkipped() throws Exception {
        // By default, Robolectric decodes any bytes; turning that off makes the bad file fail to
        // decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does
        File dir = Common.getScreenshotDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, "b.png").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        String body = printedBody("{\"jobType\":3}");
        assertTrue(body, body.matches("<div class=\"sContent\"><div class=\"type_img\"><img src=\"data:image/png;base64,"
                + "[A-Za-z0-9+/=]+\"></div></div>"));
        // The undecodable file is left out without any error answer.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void shortTestListsSystemsAndCodes() throws Exception {
        // Content lines begin with "System" or "system" for a system row, or "DTC" for a code
        // under it.
        String body = printedBody("{\"jobType\":4,\"content\":[{\"Name\":\"__autoland_obdii_shorttest\",\"Content\":"
                + "\"\\\"System\\\" \\\"Engine\\\" \\\"2 DTC\\\"\\n\\\"DTC\\\" \\\"P0100\\\" \\\"MAF\\\"\\n\\\"system\\\" \\\"ABS\\\" \\\"OK\\\"\"}]}");
        // System rows are numbered kv rows and DTC rows are fc rows with an empty number cell, all
        // with the stTable class.
        assertEquals("<div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>Short test</td></tr></tbody></table></div>"
                + "<div class=\"sContent\">"
                + "<table class=\"stTable type_kv\"><tbody><tr><td class=\"cell_no\">1</td><td>Engine</td><td>2 DTC</td></tr></tbody></table>"
                + "<table class=\"stTable type_fc\"><tbody><tr><td class=\"cell_no\"></td><td>P0100</td><td>MAF</td></tr></tbody></table>"
                + "<table class=\"stTable type_kv\"><tbody><tr><td class=\"cell_no\">2</td><td>ABS</td><td>OK</td></tr></tbody></table>"
                + "</div>", body);
    }

    @Test
    public void jobTypeFromCode() {
        // The codes line up by index with the expected job types.
        int[] codes = {1, 2, 3, 4, 21, 41, 42, 43, 44};
        ReportJobType[] jobs = {ReportJobType.PRINT_DOLPAGE, ReportJobType.PRINT_OBDII, ReportJobType.PRINT_SCREEN,
                ReportJobType.PRINT_SHORTTEST, ReportJobType.SAVE_DOLPAGE, ReportJobType.MAIL_DOLPAGE,
                ReportJobType.MAIL_OBDII, ReportJobType.MAIL_SCREEN, ReportJobType.MAIL_SHORTTEST};
        for (int i = 0; i < codes.length; i++) assertEquals(jobs[i], ReportJobType.fromCode(codes[i]));
        // Codes next to valid ones, as well as 0 and -1, all map to UNKNOWN.
        for (int code : new int[] {0, 5, 22, 45, -1}) assertEquals(ReportJobType.UNKNOWN, ReportJobType.fromCode(code));
    }
}
