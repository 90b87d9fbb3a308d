/*
 * Turns a Cordova "doJob" request into an HTML report and then prints it, mails it, or stores the
 * request in the SQLite "printhistory" table. execute reads the job type from the first JSON
 * argument and rejects unknown jobs and print jobs below KitKat. It then keeps the JavaScript
 * callback open and fills an HtmlReportBuilder with optional company and customer data plus the
 * sections for that job type. It assembles one HTML page and either loads it into an off-screen
 * WebView on the UI thread for printing or posts it to the report server on the plugin thread
 * pool. The activity field set in initialize must exist before any job runs, and the
 * callbackContext field holds the pending job's callback until resetPrintJob or an error path
 * clears it. queryHistory reads the saved requests back as JSON.
 */
package com.lannotor.report;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lannotor.Common;
import com.lannotor.FileUtils;
import com.lannotor.dol.R;
import com.lannotor.erp.CompanyInfo;
import com.lannotor.erp.DatabaseHelper;
import com.lannotor.erp.Erp;
import com.lannotor.erp.PrintHistory;
import com.lannotor.erp.Vehicle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin whose activity and pending callback are instance state shared by execute, the
 * print path and the helper tasks it creates.
 */
public class Plugins extends CordovaPlugin
{
    /**
     * Log tag used for the debug output of queryHistory.
     */
    private static final String TAG = "Report";
    /**
     * Filled with a yyyyMMddHHmmss timestamp, giving attachment names of the form Report_ followed
     * by 14 digits and .html.
     */
    private final String FILE_NAME_FORMAT = "Report_%s.html";
    /**
     * The only action execute handles; any other action makes execute return false.
     */
    private final String ACTION_DO_JOB = "doJob";
    /**
     * Null until initialize runs; it is the Context for the report builder, resources, the print
     * service and runOnUiThread.
     */
    CordovaActivity activity = null;
    /**
     * Holds the callback of the job in progress so later steps can answer it; there is one slot,
     * so a new job replaces the previous one.
     */
    CallbackContext callbackContext;

    /**
     * Query print history records
     * @param ids IDs of the print history records
     * @param plateNo Plate Number
     * @param limit SQL Limit statement
     * @param context Android Context
     * @return JSONArray instance
     */
    @SuppressLint("DefaultLocale")
    private static JSONArray queryHistory(long[] ids, String plateNo, String limit, Context context)
    {
        // Opens the helper's database read-only for the query below.
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getReadableDatabase();
        String[] projection = {"_id", "plateno", "type", "args", "insert_time"};
        // The WHERE clause is built as a list of "column = ?" fragments joined by " and ", with
        // arguments added in the same order as their placeholders; "active = 1" is always the
        // first condition, so inactive records are never returned.
        List<String> selectionStrings = new ArrayList<String>();
        List<String> selectionArgs = new ArrayList<String>();
        selectionStrings.add(String.format("%s = ?", "active"));
        selectionArgs.add("1");

        // A null or empty id array adds no id filter. For ids {3, 7} this adds "(_id = ? or _id =
        // ?)" with arguments "3" and "7".
        if (ids != null && ids.length > 0)
        {
            List<String> idStrings = new ArrayList<String>();

            for (long id : ids)
            {
                idStrings.add(String.format("%s = ?", "_id"));
                selectionArgs.add(String.valueOf(id));
            }

            selectionStrings.add(String.format("(%s)", TextUtils.join(" or ", idStrings)));
        }

        // Both a null reference and the literal text "null" mean no plate filter; the plate is
        // trimmed and uppercased, so " ab12 " only matches rows stored as "AB12".
        if (plateNo != null && !plateNo.equals("null"))
        {
            selectionStrings.add(String.format("%s = ?", "plateno"));
            selectionArgs.add(plateNo.trim().toUpperCase());
        }

        // The limit is passed to SQLite as "offset, count", so the default "0, 10" returns the ten
        // newest rows.
        if (limit == null || limit.equals("null"))
        {
            limit = "0, 10";
        }

        Common.logDebug(TAG, "limit: " + limit);

        // Example clause with both filters: "active = ? and (_id = ? or _id = ?) and plateno = ?";
        // rows come newest first by insert_time.
        Cursor cursor = db.query("printhistory", projection, TextUtils.join(" and ", selectionStrings),
                                 selectionArgs.toArray(new String[0]), null, null, "insert_time DESC", limit);
        JSONArray result = new JSONArray();

        // When nothing matches, moveToFirst is false and an empty array is returned.
        if (cursor.moveToFirst())
        {
            do
            {
                JSONObject json = new JSONObject();

                // A row whose column lookup or JSON put throws is left out and the loop continues
                // with the next row.
                try
                {
                    json.put("_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                    json.put("plateno", cursor.getString(cursor.getColumnIndexOrThrow("plateno")));
                    json.put("type", cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                    json.put("args", cursor.getString(cursor.getColumnIndexOrThrow("args")));
                    json.put("insert_time", cursor.getString(cursor.getColumnIndexOrThrow("insert_time")));
                    result.put(json);
                }
                catch (IllegalArgumentException | JSONException ex)
                {
                }
            }
            while (cursor.moveToNext());
        }

        return result;
    }

    /**
     * Add screenshot images to the report
     * @param report HTML Report Builder
     */
    private static void addImages(HtmlReportBuilder report)
    {
        // The section list is created lazily because every section filler appends to the same
        // list.
        if (report.sections == null) { report.sections = new ArrayList<>(); }

        List<ReportItem> items = new ArrayList<>();
        // Only files ending in .png are taken from the screenshot directory, each as one image
        // item, all in one untitled NORMAL section.
        FilenameFilter filter = FileUtils.extensionFilter(new String[] { ".png" });
        // listFiles returns null when the directory cannot be listed; the loop below then throws,
        // and the caller's catch reports the message to JavaScript.
        File[] files = Common.getScreenshotDir().listFiles(filter);

        for (File file : files) { items.add(new ReportItem(ReportItemType.IMAGE, file)); }

        report.sections.add(new ReportSection(SectionType.NORMAL, null, items));
    }

    /**
     * Load HTML content to WebView
     * @param content HTML content
     */
    void loadHtml(final String content)
    {
        // Create a new WebView for printing
        final WebView webView = new WebView(this.activity);

        // The client gets this plugin, so page-load handling can reach the plugin's print and
        // reset methods.
        webView.setWebViewClient(new PrintWebViewClient(this));
        // The base URL points into the app's bundled www/ui assets, so relative paths in the
        // report resolve there.
        webView.loadDataWithBaseURL("file:///android_asset/www/ui/", content, "text/HTML", "UTF-8", null);
    }

    /**
     * Add DTC, Data Stream and other sections to the report
     * @param args Report request arguments
     * @param report HTML Report Builder
     * @throws JSONException
     */
    private static void fillSections(JSONArray args, HtmlReportBuilder report) throws JSONException
    {
        // Only the first argument object is read. Each entry of its "content" array becomes one
        // item, and all items form a single section.
        List<ReportItem> items = new ArrayList<>();
        JSONObject section = args.getJSONObject(0);
        JSONArray content = section.has("content") ? section.getJSONArray("content") : new JSONArray();

        for (int j = 0; j < content.length(); j++)
        {
            JSONObject item = content.getJSONObject(j);
            // A missing "type" becomes -1, which matches no case below, so the entry is dropped.
            int type = item.has("type") ? item.getInt("type") : -1;

            // Type codes map to layouts as follows: 1, 2, 4, 8, 10, 11, 12 and 255 become ITEM
            // (caption). Code 3 becomes FC (value, caption), codes 0, 5, 6 and 7 become DS
            // (caption, value, unit), and 9 becomes KV or ITEM. Any other code is ignored. Missing
            // strings become "".
            switch (type)
            {
                case 1:
                case 2:
                case 4:
                case 8:
                case 10:
                case 11:
                case 12:
                case 255:
                    items.add(new ReportItem(ReportItemType.ITEM, new String(item.has("no") ? item.getString("no") : ""),
                                             new String(item.has("rTable") ? item.getString("rTable") : ""),
                                             new String(item.has("style") ? item.getString("style") : ""),
                                             new String[] { item.has("caption") ? item.getString("caption") : "" }));
                    break;
                case 3:
                    // FC items put the value before the caption, the reverse of the KV and DS
                    // order.
                    items.add(new ReportItem(ReportItemType.FC, new String(item.has("no") ? item.getString("no") : ""),
                                             new String(item.has("rTable") ? item.getString("rTable") : ""),
                                             new String(item.has("style") ? item.getString("style") : ""),
                                             new String[] { item.has("value") ? item.getString("value") : "", item.has("caption")
                                                            ? item.getString("caption") : "" }));
                    break;
                case 0:
                case 5:
                case 6:
                case 7:
                    items.add(new ReportItem(ReportItemType.DS, new String(item.has("no") ? item.getString("no") : ""),
                                             new String(item.has("rTable") ? item.getString("rTable") : ""),
                                             new String(item.has("style") ? item.getString("style") : ""),
                                             new String[] { item.has("caption") ? item.getString("caption") : "", item.has(
                                             "value") ? item.getString("value") : "", item.has("unit") ? item.getString("unit")
                                                            : "" }));
                    break;
                case 9:

                    // A type 9 entry with a "value" key becomes a key/value row; without one it
                    // falls back to a caption-only ITEM.
                    if (item.has("value"))
                    {
                        items.add(new ReportItem(ReportItemType.KV, new String(item.has("no") ? item.getString("no") : ""),
                                                 new String(item.has("rTable") ? item.getString("rTable") : ""),
                                                 new String(item.has("style") ? item.getString("style") : ""),
                                                 new String[] { item.has("caption") ? item.getString("caption") : "", item.has(
                                                 "value") ? item.getString("value") : "" }));
                    }
                    else
                    {
                        items.add(new ReportItem(ReportItemType.ITEM, new String(item.has("no") ? item.getString("no") : ""),
                                                 new String(item.has("rTable") ? item.getString("rTable") : ""),
                                                 new String(item.has("style") ? item.getString("style") : ""),
                                                 new String[] { item.has("caption") ? item.getString("caption") : "" }));
                    }

                    break;
            }
        }

        // If content was empty, the section is still added with no items.
        if (report.sections == null) { report.sections = new ArrayList<>(); }

        // The section's heading comes from the request's "title" key, or "" when absent.
        String title = section.has("title") ? section.getString("title") : "";

        report.sections.add(new ReportSection(SectionType.NORMAL, title, items));
    }

    /**
     * Build the company header of the report
     * @param report HTML Report Builder
     * @return HTML of the company header
     */
    private static String buildCompany(HtmlReportBuilder report)
    {
        // Column labels come from string resources, so they follow the device language.
        Resources resources = report.context.getResources();

        // An empty CompanyInfo stands in when none was loaded, so the field reads below have an
        // object to read from.
        if (report.companyInfo == null) { report.companyInfo = new CompanyInfo(); }

        // Every company value is HTML-escaped before insertion; telephone and fax go through
        // escapeText, so a null there prints as the text "null" via String.format. The logo cell
        // holds an img tag with no source.
        return String.format(
                "<table class=\"uTable\" id=\"pHeader\"><tbody><tr><td class=\"logo\"><img></td><td class=\"info\">" +
                "<div class=\"title\">%s</div><div>%s</div><div>%s: %s , %s: %s</div><div>%s: %s</div>" +
                "<div>E-mail: %s</div></td></tr></tbody></table>",
                Html.escapeHtml(report.companyInfo.name), Html.escapeHtml(report.companyInfo.address),
                resources.getString(R.string.print_col_com_tel), escapeText(report.companyInfo.telephone),
                resources.getString(R.string.print_col_com_fax), escapeText(report.companyInfo.fax),
                resources.getString(R.string.print_col_com_website), Html.escapeHtml(report.companyInfo.website),
                Html.escapeHtml(report.companyInfo.email));
    }

    /**
     * Build the customer, vehicle and test section of the report
     * @param report HTML Report Builder
     * @return HTML of the vMeta section
     */
    private static String buildVmeta(HtmlReportBuilder report)
    {
        // Labels are localized through resources, as in the company header.
        Resources resources = report.context.getResources();

        // Empty customer and vehicle records stand in when the request carried no customer info,
        // so the reads below still have objects.
        if (report.customerInfo == null) { report.customerInfo = new PrintHistory(); }

        if (report.vehicleInfo == null) { report.vehicleInfo = new Vehicle(); }

        // The block has three columns: customer, vehicle and test. A mileage or year of 0 prints
        // as an empty cell instead of "0", and the print date uses yyyy-MM-dd HH:mm:ss in the
        // default time zone.
        return String.format(
                "<div id=\"vMeta\"><div class=\"sHeader\"><table class=\"uTable\"><tbody><tr><td>%s</td><td>%s</td>" +
                "<td>%s</td></tr></tbody></table></div><div class=\"sContent\"><table class=\"uTable\"><tbody><tr><td>" +
                "<div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div></td><td><div>%s: %s</div>" +
                "<div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div><div>%s: %s</div></td><td>" +
                "<div>%s: %s</div><br><div>%s: %s</div></td></tr></tbody></table></div></div>",
                resources.getString(R.string.print_col_vmeta_cus),
                resources.getString(R.string.print_col_vmeta_veh),
                resources.getString(R.string.print_col_vmeta_test),
                resources.getString(R.string.print_col_cus_name), Html.escapeHtml(report.customerInfo.name),
                resources.getString(R.string.print_col_cus_tel), escapeText(report.customerInfo.telephone),
                resources.getString(R.string.print_col_cus_areacode), escapeText(report.customerInfo.plateNo),
                resources.getString(R.string.print_col_cus_addr), Html.escapeHtml(report.customerInfo.address),
                resources.getString(R.string.print_col_veh_plate), escapeText(report.vehicleInfo.plateNo),
                resources.getString(R.string.print_col_veh_vin), escapeText(report.vehicleInfo.vin),
                resources.getString(R.string.print_col_veh_mileage),
                report.vehicleInfo.mileage != 0 ? Integer.valueOf(report.vehicleInfo.mileage) : "",
                resources.getString(R.string.print_col_veh_year),
                report.vehicleInfo.year != 0 ? Integer.valueOf(report.vehicleInfo.year) : "",
                resources.getString(R.string.print_col_veh_model), Html.escapeHtml(report.vehicleInfo.model),
                resources.getString(R.string.print_col_veh_engine), Html.escapeHtml(report.vehicleInfo.engine),
                resources.getString(R.string.print_col_test_inspector), Html.escapeHtml(report.inspector),
                resources.getString(R.string.print_col_test_date),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(report.printDate));
    }

    /**
     * Escape a plain text value for the report HTML
     * @param value Plain text value
     * @return Escaped text, or null if the value is null
     */
    private static String escapeText(Object value)
    {
        // String.valueOf lets numbers and other objects be escaped too; null is returned
        // unchanged, which String.format then renders as "null".
        return value == null ? null : Html.escapeHtml(String.valueOf(value));
    }

    /**
     * Run a report job
     * @param args Report request arguments
     * @param callbackContext The callback context
     */
    private void runJob(JSONArray args, CallbackContext callbackContext)
    {
        // The outer try covers argument parsing before the callback is kept open; the inner try
        // covers report building after it.
        try
        {
            JSONObject arg0 = args.getJSONObject(0);
            // A missing "jobType" is treated as code 0.
            ReportJobType job = ReportJobType.fromCode(arg0.has("jobType") ? arg0.getInt("jobType") : 0);

            if (job == ReportJobType.UNKNOWN)
            {
                callbackContext.error("Unkown repoty job!");
                return;
            }

            // Printing needs API 19, where PrintManager and WebView.createPrintDocumentAdapter
            // first exist; mail jobs pass on any level.
            if ((job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.PRINT_OBDII || job == ReportJobType.PRINT_SCREEN
                    || job == ReportJobType.PRINT_SHORTTEST) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                callbackContext.error("not supported.");
                return;
            }

            // Stored before any asynchronous step starts, so the print path can still reach the
            // callback after this method returns.
            this.callbackContext = callbackContext;
            // Keep the callback alive for the result sent later
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            // NO_RESULT with keepCallback leaves the JavaScript callback open for the success or
            // error sent later by the print or mail step.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            try
            {
                // Company info is loaded only when requested; customer info is built from the
                // plate, VIN, model and customer name in the request, each defaulting to "".
                HtmlReportBuilder report = new HtmlReportBuilder(this.activity);

                report.hasCompanyInfo = arg0.has("hasCompanyInfo") ? arg0.getBoolean("hasCompanyInfo") : false;

                if (report.hasCompanyInfo) { report.companyInfo = Erp.loadCompany(this.activity); }

                report.hasCustomerInfo = arg0.has("hasCustomerInfo") ? arg0.getBoolean("hasCustomerInfo") : false;

                if (report.hasCustomerInfo)
                {
                    report.vehicleInfo = Erp.newVehicleRecord(arg0.has("plateNo") ? arg0.getString("plateNo") : "");
                    report.vehicleInfo.vin = arg0.has("vin") ? arg0.getString("vin") : "";
                    report.vehicleInfo.model = arg0.has("model") ? arg0.getString("model") : "";
                    report.customerInfo = Erp.newCustomerInfo(arg0.has("custName") ? arg0.getString("custName") : "");
                }

                // The job type picks the section source: custom page items, OBD-II blocks, saved
                // screenshots or short-test results.
                if (job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.MAIL_DOLPAGE) { fillSections(args, report); }
                else if (job == ReportJobType.PRINT_OBDII || job == ReportJobType.MAIL_OBDII) { addObdIiSections(args, report); }
                else if (job == ReportJobType.PRINT_SCREEN || job == ReportJobType.MAIL_SCREEN) { addImages(report); }
                else if (job == ReportJobType.PRINT_SHORTTEST || job == ReportJobType.MAIL_SHORTTEST)
                {
                    addShortTestSections(args, report);
                }

                // The timestamp is taken when the report is built, not when it is sent.
                String fileName = String.format(FILE_NAME_FORMAT, FileUtils.formatCurrentTime("yyyyMMddHHmmss"));

                // Header parts left out by their flags become empty strings, so the body holds
                // only the requested blocks followed by the sections.
                String content = String.format(
                        "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"utf-8\">" +
                        "<style type=\"text/css\">%s</style></head><body>%s%s%s</body></html>",
                        report.readPrintCss(),                         // printStylesheet
                        report.hasCompanyInfo ? buildCompany(report) : "", // pHeader
                        report.hasCustomerInfo ? buildVmeta(report) : "",  // vMeta
                        report.buildSections());                       // Content section

                // Print jobs hand the page to the UI thread because a WebView can only be created
                // there.
                if (job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.PRINT_OBDII || job == ReportJobType.PRINT_SCREEN
                        || job == ReportJobType.PRINT_SHORTTEST)
                {
                    this.activity.runOnUiThread(new LoadHtmlTask(this, content));
                }
                else if (job == ReportJobType.MAIL_DOLPAGE || job == ReportJobType.MAIL_OBDII || job == ReportJobType.MAIL_SCREEN
                        || job == ReportJobType.MAIL_SHORTTEST)
                {
                    // Send the report on the plugin's thread pool
                    String appname = this.activity.getResources().getString(R.string.app_name);
                    // Sender and recipient default to "" when the request omits them.
                    String sender = arg0.has("sender") ? arg0.getString("sender") : "";
                    String recipient = arg0.has("recipient") ? arg0.getString("recipient") : "";

                    // Network I/O runs off the UI and WebView threads; the task gets the callback
                    // to answer when sending ends.
                    cordova.getThreadPool().execute(new MailReportTask(this, appname, sender, recipient, fileName, content,
                                                                         callbackContext));
                }
            }
            catch (Exception ex)
            {
                // The kept-open callback is answered with the error and the pending slot is
                // cleared.
                callbackContext.error(ex.getMessage());
                this.callbackContext = null;
            }
        }
        catch (Exception ex)
        {
            // Errors before the keep-callback step, such as a missing first argument, end the call
            // here.
            callbackContext.error(ex.getMessage());
        }
    }

    /**
     * Print the HTML report
     * @param webView WebView holding the report
     * @return true if success
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    boolean printWebView(WebView webView)
    {
        // Any exception, such as a missing print service, makes the method return false instead of
        // propagating.
        try
        {
            PrintManager printManager = (PrintManager) this.activity.getSystemService(Context.PRINT_SERVICE);
            String jobName = "Report Document";

            // Get a print adapter instance.
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

            // Create a print job with name and adapter instance.
            PrintAttributes.Builder builder = new PrintAttributes.Builder();

            // A4 is preset; the system print dialog still lets the user change the remaining
            // attributes.
            builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

            // print() only queues the job and opens the print UI, so true means the job was
            // submitted, not that it was printed.
            printManager.print(jobName, printAdapter, builder.build());

            return true;
        }
        catch (Exception ex) { return false; }
    }

    /**
     * Stores one report request as a row of "printhistory" and returns whether the insert produced
     * a row id.
     */
    @SuppressLint("SimpleDateFormat")
    private static boolean saveHistory(ReportJobType job, JSONArray args, Context context) throws JSONException
    {
        ReportRequest reportRequest = new ReportRequest();
        JSONObject arg0 = args.getJSONObject(0);

        // The plate number doubles as the record title, so queryHistory can filter saved requests
        // by plate.
        reportRequest.title = arg0.has("plateNo") ? arg0.getString("plateNo") : "";
        reportRequest.type = job;
        // The whole first argument object is stored as JSON text, keeping every field of the
        // request in the row.
        reportRequest.content = arg0.toString();

        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("plateno", reportRequest.title);
        // The job type is stored as its enum ordinal, so reordering ReportJobType constants
        // changes how existing rows read back.
        values.put("type", reportRequest.type.ordinal());
        values.put("args", reportRequest.content);
        values.put("active", reportRequest.active);
        // Both timestamps use the helper's shared date format, matching what queryHistory returns
        // as insert_time.
        values.put("insert_time", new SimpleDateFormat(DatabaseHelper.DATE_TIME_FORMAT).format(reportRequest.insertTime));
        values.put("update_time", new SimpleDateFormat(DatabaseHelper.DATE_TIME_FORMAT).format(reportRequest.updateTime));

        // SQLiteDatabase.insert returns -1 on failure rather than throwing.
        long id = db.insert("printhistory", null, values);

        // Closed before returning; the result depends only on the id already read.
        db.close();

        return id != -1;
    }

    /**
     * Send the report by e-mail through the report server
     * @param sn Device serial number
     * @param sender E-mail sender name
     * @param recipient E-mail recipient
     * @param filename Attachment filename
     * @param content The HTML content
     * @return Empty string if no error
     */
    static String sendMail(String sn, String sender, String recipient, String filename, String content)
    {
        // Declared outside the try so the finally block can disconnect on every path.
        HttpURLConnection conn = null;

        try
        {
            URL url = new URL("https://reports.example/api/send_report.php");
            // LinkedHashMap keeps insertion order, so the body always lists sn, sender, recipient,
            // filename, content in that order.
            Map<String, String> arguments = new LinkedHashMap<>();

            // Serial number and sender are sent only when non-empty; recipient, filename and
            // content are always sent.
            if (sn != null && sn.length() > 0) { arguments.put("sn", sn); }
            if (sender != null && sender.length() > 0) { arguments.put("sender", sender); }

            // A null recipient makes URLEncoder.encode throw; the catch turns that into an
            // "[Exception]" result string.
            arguments.put("recipient", recipient);
            arguments.put("filename", filename);
            arguments.put("content", content);

            StringBuilder postDataBuilder = new StringBuilder();

            // Builds a form body. For example, recipient "a b" and filename "r.html" give
            // "recipient=a+b&filename=r.html", with '&' only between pairs.
            for (Map.Entry<String, String> entry : arguments.entrySet())
            {
                if (postDataBuilder.length() != 0)
                { postDataBuilder.append('&'); }

                postDataBuilder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                postDataBuilder.append('=');
                postDataBuilder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            String postDataString = postDataBuilder.toString();

            // The full encoded body, including the report HTML, goes to the debug log.
            Common.logDebug("sendWebToMail", String.format("[postDataString] %s", postDataString));

            byte[] postData = postDataString.getBytes("UTF-8");
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the byte count of the UTF-8 encoding, which is larger than the
            // character count for non-ASCII text.
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();

            out.write(postData);
            out.close();

            int responseCode = conn.getResponseCode();
            // Non-200 responses are read from the error stream so the server's message is included
            // in the result; a null error stream makes the reader throw into the catch.
            InputStream in = (responseCode == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream();
            BufferedReader rawResponse = new BufferedReader(new InputStreamReader(in));
            StringBuilder response = new StringBuilder();
            String line;

            while ((line = rawResponse.readLine()) != null) { response.append(line); }

            rawResponse.close();

            String echo = response.toString();
            String result = String.format("[responseCode] %d [echo] %s", responseCode, echo);

            Common.logDebug("sendWebToMail", result);

            // Success means HTTP 200 and a body containing "ok" in any case, and then "" is
            // returned; otherwise the caller gets a diagnostic such as "[responseCode] 500 [echo]
            // ..." describing the failure.
            return responseCode != HttpURLConnection.HTTP_OK || echo.toLowerCase().indexOf("ok") == -1 ? result : "";
        }
        catch (Exception ex) { return String.format("[Exception] %s", ex.toString()); }
        finally
        {
            // Releases the connection whether the request succeeded, failed or threw.
            if (conn != null) { conn.disconnect(); }
        }
    }

    /**
     * Add On-Board Diagnostics II sections to the report
     * @param args Report request arguments
     * @param report HTML Report Builder
     * @throws JSONException
     */
    private static void addObdIiSections(JSONArray args, HtmlReportBuilder report) throws JSONException
    {
        // Each entry of "content" becomes its own section. Its "Name" picks the item layout, field
        // count and heading, and entries with any other name are skipped.
        JSONObject section = args.getJSONObject(0);
        JSONArray content = section.has("content") ? section.getJSONArray("content") : new JSONArray();

        for (int j = 0; j < content.length(); j++)
        {
            ReportItemType type = ReportItemType.UNKNOWN;
            int fieldCount = 0;
            String title = null;
            JSONObject item = content.getJSONObject(j);
            String name = item.has("Name") ? item.getString("Name") : "";

            // Parameters and monitor status use three-column DS rows, DTCs use two-column FC rows,
            // and "others" uses one-column ITEM rows.
            if (name.equals("__autoland_obdii_parameter")) // Data Parameters
            {
                type = ReportItemType.DS;
                fieldCount = 3;
                title = "Data Parameters";
            }
            else if (name.equals("__autoland_obdii_monitor")) // Monitor Status
            {
                type = ReportItemType.DS;
                fieldCount = 3;
                title = "On-Boarder Vehicle Monitors";
            }
            else if (name.equals("__autoland_obdii_dtc")) // DTCs
            {
                type = ReportItemType.FC;
                fieldCount = 2;
                title = "Diagnostic Trouble Codes";
            }
            else if (name.equals("__autoland_obdii_others")) // Other data parameters
            {
                type = ReportItemType.ITEM;
                fieldCount = 1;
                title = "Data Parameters";
            }

            if (title != null)
            {
                List<ReportItem> items = new ArrayList<>();
                // "Content" holds one record per line, and each line is a run of double-quoted
                // fields separated by a single space.
                String[] lines = item.has("Content") ? item.getString("Content").split("\\n") : new String[0];

                for (int i = 0; i < lines.length; i++)
                {
                    String line = lines[i];
                    // Stripping the first and last character then splitting on quote-space-quote
                    // turns "RPM" "800" "rpm" (each quoted) into [RPM, 800, rpm]. An empty line
                    // gives no fields, so all of its values are blank.
                    String[] fields = line.length() > 0 ? line.substring(1, line.length() - 1).split("\" \"") : new String[0];
                    String[] values = new String[fieldCount];

                    // Extra fields are dropped and missing ones become "", so every row has
                    // exactly fieldCount values.
                    for (int k = 0; k < values.length; k++) { values[k] = k < fields.length ? fields[k] : ""; }

                    // Rows are numbered from 1 by line position, blank lines included.
                    items.add(new ReportItem(type, Integer.toString(i + 1), values));
                }

                if (report.sections == null) { report.sections = new ArrayList<>(); }

                report.sections.add(new ReportSection(SectionType.NORMAL, title, items));
            }
        }
    }

    /**
     * Add Short Test sections to the report
     * @param args Report request arguments
     * @param report HTML Report Builder
     * @throws JSONException
     */
    @SuppressLint("DefaultLocale")
    private void addShortTestSections(JSONArray args, HtmlReportBuilder report) throws JSONException
    {
        // Uses the activity's resources for the localized heading, which is why this method is not
        // static.
        Resources resources = this.activity.getResources();
        JSONObject section = args.getJSONObject(0);
        JSONArray content = section.has("content") ? section.getJSONArray("content") : new JSONArray();

        for (int j = 0; j < content.length(); j++)
        {
            JSONObject item = content.getJSONObject(j);
            String name = item.has("Name") ? item.getString("Name") : "";
            // Only the short-test name gets the localized heading; every other entry still becomes
            // a section, with an empty title.
            String title = name.equals("__autoland_obdii_shorttest") ? resources.getString(R.string.print_tab_shorttest) : "";
            int systemCount = 0;
            List<ReportItem> items = new ArrayList<>();
            String[] lines = item.has("Content") ? item.getString("Content").split("\\n") : new String[0];

            for (int i = 0; i < lines.length; i++)
            {
                String line = lines[i];
                // Fields are split as in the OBD-II parser, with the first field being a record
                // flag instead of data.
                String[] fields = line.length() > 0 ? line.substring(1, line.length() - 1).split("\" \"") : new String[0];

                // Empty lines give no fields and are skipped entirely, unlike in the OBD-II
                // parser.
                if (fields.length > 0)
                {
                    String num = "";
                    String flag = fields[0].toLowerCase();
                    ReportItemType type = ReportItemType.UNKNOWN;
                    int fieldCount = 0;

                    // "system" rows are numbered 1, 2, ... per entry, and "dtc" rows get no
                    // number. Rows with any other flag are still added, as UNKNOWN items with no
                    // values.
                    if (flag.equals("system")) // System
                    {
                        type = ReportItemType.KV;
                        systemCount++;
                        num = Integer.toString(systemCount);
                        fieldCount = 2;
                    }
                    else if (flag.equals("dtc")) // DTC
                    {
                        type = ReportItemType.FC;
                        fieldCount = 2;
                    }

                    String[] values = new String[fieldCount];

                    // Values are shifted past the flag, so a line with fields system, Engine, OK
                    // gives values [Engine, OK].
                    for (int k = 0; k < values.length; k++) { values[k] = (k + 1) < fields.length ? fields[k + 1] : ""; }

                    items.add(new ReportItem(type, num, values));
                }
            }

            if (report.sections == null) { report.sections = new ArrayList<>(); }

            report.sections.add(new ReportSection(SectionType.SHORTTEST, title, items));
        }
    }

    /**
     * Returns true for "doJob" whatever the outcome, since its result goes through the callback;
     * any other action returns false so Cordova reports it as unknown.
     */
    @Override public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
    {
        boolean result = false;

        if (ACTION_DO_JOB.equals(action))
        {
            result = true;

            try
            {
                JSONObject arg0 = args.getJSONObject(0);
                // Job validation matches the print and mail flow; a missing "jobType" is read as
                // code 0.
                ReportJobType job = ReportJobType.fromCode(arg0.has("jobType") ? arg0.getInt("jobType") : 0);

                if (job == ReportJobType.UNKNOWN)
                {
                    callbackContext.error("Unkown repoty job!");
                    return result;
                }

                // Print jobs need KitKat print APIs, so on older devices they fail at once instead
                // of after building the report.
                if ((job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.PRINT_OBDII || job == ReportJobType.PRINT_SCREEN
                        || job == ReportJobType.PRINT_SHORTTEST) && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                {
                    callbackContext.error("not supported.");
                    return result;
                }

                // The callback is stored before the keep-callback result is sent, so later print
                // steps can answer it after execute returns.
                this.callbackContext = callbackContext;
                // Keep the callback alive for the result sent later
                PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
                pluginResult.setKeepCallback(true);
                callbackContext.sendPluginResult(pluginResult);

                try
                {
                    // The report is assembled before the job type is checked for print, mail or
                    // save, so a save job also builds its header blocks.
                    HtmlReportBuilder report = new HtmlReportBuilder(this.activity);

                    report.hasCompanyInfo = arg0.has("hasCompanyInfo") ? arg0.getBoolean("hasCompanyInfo") : false;

                    if (report.hasCompanyInfo) { report.companyInfo = Erp.loadCompany(this.activity); }

                    report.hasCustomerInfo = arg0.has("hasCustomerInfo") ? arg0.getBoolean("hasCustomerInfo") : false;

                    if (report.hasCustomerInfo)
                    {
                        report.vehicleInfo = Erp.newVehicleRecord(arg0.has("plateNo") ? arg0.getString("plateNo") : "");
                        report.vehicleInfo.vin = arg0.has("vin") ? arg0.getString("vin") : "";
                        report.vehicleInfo.model = arg0.has("model") ? arg0.getString("model") : "";
                        report.customerInfo = Erp.newCustomerInfo(arg0.has("custName") ? arg0.getString("custName") : "");
                    }

                    // SAVE_DOLPAGE matches none of these branches, so its report has no sections.
                    if (job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.MAIL_DOLPAGE) { fillSections(args, report); }
                    else if (job == ReportJobType.PRINT_OBDII || job == ReportJobType.MAIL_OBDII) { addObdIiSections(args, report); }
                    else if (job == ReportJobType.PRINT_SCREEN || job == ReportJobType.MAIL_SCREEN) { addImages(report); }
                    else if (job == ReportJobType.PRINT_SHORTTEST || job == ReportJobType.MAIL_SHORTTEST)
                    {
                        addShortTestSections(args, report);
                    }

                    // The file name is only used as the mail attachment name.
                    String fileName = String.format(FILE_NAME_FORMAT, FileUtils.formatCurrentTime("yyyyMMddHHmmss"));
                    String content = String.format(
                            "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html\" charset=\"utf-8\">" +
                            "<style type=\"text/css\">%s</style></head><body>%s%s%s</body></html>",
                            report.readPrintCss(),                         // printStylesheet
                            report.hasCompanyInfo ? buildCompany(report) : "", // pHeader
                            report.hasCustomerInfo ? buildVmeta(report) : "",  // vMeta
                            report.buildSections());                       // Content section

                    if (job == ReportJobType.PRINT_DOLPAGE || job == ReportJobType.PRINT_OBDII || job == ReportJobType.PRINT_SCREEN
                            || job == ReportJobType.PRINT_SHORTTEST)
                    {
                        // LoadHtmlTask runs loadHtml on the UI thread, where the WebView is
                        // created.
                        this.activity.runOnUiThread(new LoadHtmlTask(this, content));
                    }
                    else if (job == ReportJobType.MAIL_DOLPAGE || job == ReportJobType.MAIL_OBDII || job == ReportJobType.MAIL_SCREEN
                            || job == ReportJobType.MAIL_SHORTTEST)
                    {
                        // Send the report on the plugin's thread pool
                        String appname = this.activity.getResources().getString(R.string.app_name);
                        String sender = arg0.has("sender") ? arg0.getString("sender") : "";
                        String recipient = arg0.has("recipient") ? arg0.getString("recipient") : "";

                        // The mail task runs on Cordova's shared thread pool and answers the same
                        // callback when sending ends.
                        cordova.getThreadPool().execute(new MailReportTask(this, appname, sender, recipient, fileName,
                                                                             content, callbackContext));
                    }
                    else if (job == ReportJobType.SAVE_DOLPAGE)
                    {
                        // Saving runs synchronously on this thread and answers the kept-open
                        // callback directly with success or an error.
                        if (saveHistory(job, args, this.activity)) { callbackContext.success(); }
                        else { callbackContext.error("[saveHistory] Insert failed."); }
                    }
                }
                catch (Exception ex)
                {
                    // A failure while building answers the pending callback with the message and
                    // clears the stored slot.
                    callbackContext.error(ex.getMessage());
                    this.callbackContext = null;
                }
            }
            catch (Exception ex) { callbackContext.error(ex.getMessage()); }
        }

        return result;
    }

    @Override public void initialize(CordovaInterface cordova, CordovaWebView webView)
    {
        super.initialize(cordova, webView);

        // The cast relies on the host activity being a CordovaActivity; the field must be set
        // before any job runs.
        this.activity = (CordovaActivity) cordova.getActivity();
    }

    /**
     * Forget the callback of the finished print job
     */
    void resetPrintJob() { this.callbackContext = null; }

    /**
     * Only the base cleanup runs; a pending callback or print job is left as it is.
     */
    @Override public void onDestroy()
    {
        super.onDestroy();
    }
}
