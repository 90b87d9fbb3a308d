/*
 * Cordova plugin that answers four JavaScript actions: the database version, reading company
 * details, updating company details, and a vehicle request that only reports success. Company
 * details are kept as JSON in a ConfigFile named company_info in the ERP directory. Each access
 * passes that file a default record built from string resources. loadCompany reads the record into
 * a CompanyInfo and is also public for other callers. initialize must run before the company
 * actions, because they use the activity stored there as their context.
 */
package com.lannotor.erp;

import android.content.Context;
import android.content.res.Resources;

import com.lannotor.AppConfig;
import com.lannotor.Common;
import com.lannotor.ConfigFile;
import com.lannotor.dol.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Erp extends CordovaPlugin {
	/**
	 * Log tag used for debug output from this plugin.
	 */
	private static final String TAG = "ERP";

	/**
	 * 获取数据库信息
	 */
	private final String ACTION_DB_INFO = "getDbInfo";

	/**
	 * 获取公司信息
	 */
	private final String ACTION_GET_COMPANY = "getCompany";

	/**
	 * 更新公司信息
	 */
	private final String ACTION_UPDATE_COMPANY = "updateCompany";

	/**
	 * 获取车辆信息
	 */
	private final String ACTION_GET_VEHICLE = "getVehicle";

	/**
	 * Holds the Cordova activity once initialize has run; it stays null before that.
	 */
	private Context context = null;

	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		boolean result = false;

		// Every call is written to both the debug log and the file log, with its action name and
		// raw args.
		String logInfo = String.format("[Plugin] [action]%s [args]%s", action, args.toString());
		Common.logDebug(TAG, logInfo);
		Common.writeFileLog(logInfo);

		if (ACTION_DB_INFO.equals(action)) {
			sendDbInfo(callbackContext);
			result = true;
		}
		else if (ACTION_GET_COMPANY.equals(action)) {
			sendCompany(callbackContext);
			result = true;
		}
		else if (ACTION_UPDATE_COMPANY.equals(action)) {
			updateCompany(args, callbackContext);
			result = true;
		}
		else if (ACTION_GET_VEHICLE.equals(action)) {
			sendSuccess(callbackContext);
			result = true;
		}


		// Unknown actions return false, which Cordova reports back to JavaScript as an invalid
		// action.
		return result;
	}

	@Override
	public void initialize (CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		context = cordova.getActivity();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Template containing all six company keys with empty values; fax has no resource, so it stays
	 * empty in the default.
	 */
	private static final String DEFAULT_COMPANY_JSON = "{\"name\":\"\",\"address\":\"\",\"telephone\":\"\",\"fax\":\"\",\"website\":\"\",\"e_mail\":\"\"}";

	private static final String COMPANY_TABLE = "company_info";

	/**
	 * Fills five fields of the template from string resources; if any lookup or JSON step throws,
	 * the all-empty template is returned instead.
	 */
	private static String defaultCompanyInfo(Context ctx) {
		String jsonStr = DEFAULT_COMPANY_JSON;

		try {
			Resources resource = ctx.getResources();

			JSONObject jsonDefault = new JSONObject(DEFAULT_COMPANY_JSON);
			jsonDefault.put("name", resource.getString(R.string.autoland_name));
			jsonDefault.put("address", resource.getString(R.string.autoland_address));
			jsonDefault.put("telephone", resource.getString(R.string.autoland_telephone));
			jsonDefault.put("website", resource.getString(R.string.autoland_website));
			jsonDefault.put("e_mail", resource.getString(R.string.autoland_email));

			jsonStr = jsonDefault.toString();
		}
		catch (Exception e) {
			Common.logDebug(TAG, "[getDefaultCompanyInfo] Exception: " + e.getMessage());
		}

		return jsonStr;
	}

	/**
	 * 发送数据库信息
	 */
	private static void sendDbInfo(CallbackContext callbackContext) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Replies with {"version": DatabaseHelper.DATABASE_VERSION}.
			jsonObject.put("version", DatabaseHelper.DATABASE_VERSION);
			
			callbackContext.success(jsonObject);
		}
		catch (JSONException e) {
			callbackContext.error("[getDbInfo] JSONException.");
		}
	}

	/**
	 * 发送公司记录
	 */
	private void sendCompany(CallbackContext callbackContext) {
		// loadCompany never throws; any field it could not read keeps the CompanyInfo default.
		CompanyInfo companyInfo = loadCompany(context);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", companyInfo.name);
			jsonObject.put("address", companyInfo.address);
			jsonObject.put("telephone", companyInfo.telephone);
			jsonObject.put("fax", companyInfo.fax);
			jsonObject.put("website", companyInfo.website);
			// The JSON key is e_mail, while the Java field is email.
			jsonObject.put("e_mail", companyInfo.email);

			callbackContext.success(jsonObject);
		}
		catch (JSONException e) {
			callbackContext.error("[getCompany] JSONException.");
		}
	}

	/**
	 * 更新公司记录
	 * @param cordovaArgs Cordova/WebView传入的参数
	 */
	private void updateCompany(JSONArray cordovaArgs, CallbackContext callbackContext) {
		try {
			// Expects args[0] to be a JSON object; if it is missing or not an object, the catch
			// sends an error that includes the message.
			JSONObject jsonObject = cordovaArgs.getJSONObject(0);

			// Uses the same directory, name and defaults as loadCompany, so both work on the same
			// record.
			ConfigFile configFile = new ConfigFile(AppConfig.erpDirName, COMPANY_TABLE, defaultCompanyInfo(context));
			configFile.updateConfig(jsonObject);

			callbackContext.success();
		}
		catch (Exception e) {
			callbackContext.error("[updateCompany] Exception! \n" + e.getMessage());
		}
	}

	static public CompanyInfo loadCompany(Context ctx) {
		CompanyInfo companyInfo = new CompanyInfo();

		// getString throws on a missing key, which stops the reads at that point; for example, if
		// "fax" is missing, name, address and telephone are set, while fax, website and email keep
		// their defaults.
		try {
			ConfigFile companyFile = new ConfigFile(AppConfig.erpDirName, COMPANY_TABLE, defaultCompanyInfo(ctx));
			JSONObject jsonObject = companyFile.loadConfig();

			companyInfo.name = jsonObject.getString("name");
			companyInfo.address = jsonObject.getString("address");
			companyInfo.telephone = jsonObject.getString("telephone");
			companyInfo.fax = jsonObject.getString("fax");
			companyInfo.website = jsonObject.getString("website");
			companyInfo.email = jsonObject.getString("e_mail");
		}
		catch (Exception ignored) {

		}

		return companyInfo;
	}

	private static PrintHistory nullPrintHistory() {
		return null;
	}
	
	/**
	 * 新建车辆记录
	 * @param plateNo 车牌号
	 */
	static public Vehicle newVehicleRecord(String plateNo) {
		// Only the plate number is set; every other field keeps its default.
		Vehicle vehicle = new Vehicle();
		vehicle.plateNo = plateNo;
		
		return vehicle;
	}
	
	/**
	 * 新建客户信息记录
	 * @param custName 客户姓名
	 */
	static public PrintHistory newCustomerInfo(String custName) {
		// The customer name goes into the name field of a new PrintHistory.
		PrintHistory printHistory = new PrintHistory();
		printHistory.name = custName;

		return printHistory;
	}

	private static void sendSuccess(CallbackContext callbackContext) {
		// Success is sent with no payload.
		callbackContext.success();
	}
}
