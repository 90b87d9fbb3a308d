/*
 * Creates, seeds and upgrades the app's SQLite store through SQLiteOpenHelper. Before the helper
 * opens anything, the constructor moves a store file left on external storage into the app's own
 * database path, so the framework opens that copy instead of creating a new one. When no schema
 * exists yet, onCreate builds six tables from CREATE strings joined out of the column-name
 * constants, then inserts one company row from string resources and a bundled logo, and a fixed
 * list of vehicle makes. onUpgrade walks one version step at a time inside a single transaction.
 */
package com.lannotor.erp;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.lannotor.AppConfig;
import com.lannotor.Common;
import com.lannotor.dol.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {

	// 資料庫名稱
	public static final String DATABASE_NAME = "AutolandDb.db";

	// 資料庫版本，資料結構改變的時候要更改這個數字，通常是加一
	public static final int DATABASE_VERSION = 1;

	// 插入時間與修改時間的格式
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Each type suffix starts with a space, so joining a column name and a suffix gives text like
	 * "name TEXT" with no extra spacing code.
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String BLOB_TYPE = " BLOB";
	private static final String PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY AUTOINCREMENT NOT NULL";
	private static final String COMMA_SEP = ",";
	/**
	 * Joins the person columns and the customer-only columns into text such as "CREATE TABLE
	 * customer (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,identity TEXT,headshot
	 * BLOB,...,update_time TEXT )"; any column added to a Columns class must also be added here,
	 * or the table will not have it.
	 */
	private static final String SQL_CREATE_CUSTOMER = "CREATE TABLE "
			+ CustomerColumns.TABLE_NAME + " (" + CustomerColumns._ID
			+ INTEGER_TYPE + PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
			+ CustomerColumns.IDENTITY + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.HEADSHOT + BLOB_TYPE + COMMA_SEP
			+ CustomerColumns.HEADSHOT_NAME + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.NAME + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.SEX + INTEGER_TYPE + COMMA_SEP
			+ CustomerColumns.BIRTHDAY + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.MOBILE_PHONE + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.TELEPHONE + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.COUNTRY + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.ADDRESS + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.JOB + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.LEVEL + INTEGER_TYPE + COMMA_SEP
			+ CustomerColumns.AREA_CODE + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.ACTIVE + INTEGER_TYPE + COMMA_SEP
			+ CustomerColumns.INSERT_TIME + TEXT_TYPE + COMMA_SEP
			+ CustomerColumns.UPDATE_TIME
			+ TEXT_TYPE
			+ " )";
	/**
	 * Uses the same person columns as the customer table, plus employee number, level, title and
	 * department.
	 */
	private static final String SQL_CREATE_EMPLOYEE = "CREATE TABLE "
			+ EmployeeColumns.TABLE_NAME + " (" + EmployeeColumns._ID
			+ INTEGER_TYPE + PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
			+ EmployeeColumns.IDENTITY + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.HEADSHOT + BLOB_TYPE + COMMA_SEP
			+ EmployeeColumns.HEADSHOT_NAME + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.NAME + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.SEX + INTEGER_TYPE + COMMA_SEP
			+ EmployeeColumns.BIRTHDAY + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.MOBILE_PHONE + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.TELEPHONE + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.COUNTRY + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.ADDRESS + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.JOB + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.NO + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.LEVEL + INTEGER_TYPE + COMMA_SEP
			+ EmployeeColumns.TITLE + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.DEPARTMENT + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.ACTIVE + INTEGER_TYPE + COMMA_SEP
			+ EmployeeColumns.INSERT_TIME + TEXT_TYPE + COMMA_SEP
			+ EmployeeColumns.UPDATE_TIME
			+ TEXT_TYPE
			+ " )";
	/**
	 * The logo bytes go in a BLOB column, and the logo's file name goes in a separate TEXT column.
	 */
	private static final String SQL_CREATE_COMPANY = "CREATE TABLE "
			+ CompanyColumns.TABLE_NAME + " (" + CompanyColumns._ID
			+ INTEGER_TYPE + PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
			+ CompanyColumns.NAME + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.ADDRESS + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.TELEPHONE + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.FAX + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.WEBSITE + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.EMAIL + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.LOGO + BLOB_TYPE + COMMA_SEP
			+ CompanyColumns.LOGO_NAME + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.ACTIVE + INTEGER_TYPE + COMMA_SEP
			+ CompanyColumns.INSERT_TIME + TEXT_TYPE + COMMA_SEP
			+ CompanyColumns.UPDATE_TIME
			+ TEXT_TYPE
			+ " )";
	/**
	 * The customer link is a plain INTEGER column with no foreign-key clause, so the database does
	 * not check that the customer exists.
	 */
	private static final String SQL_CREATE_VEHICLE = "CREATE TABLE "
			+ VehicleColumns.TABLE_NAME + " (" + VehicleColumns._ID
			+ INTEGER_TYPE + PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
			+ VehicleColumns.PLATE_NO + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.VIN + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.MILEAGE + INTEGER_TYPE + COMMA_SEP
			+ VehicleColumns.YEAR + INTEGER_TYPE + COMMA_SEP
			+ VehicleColumns.MODEL + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.ENGINE + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.SHOT + BLOB_TYPE + COMMA_SEP
			+ VehicleColumns.SHOT_NAME + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.CUSTOMER_ID + INTEGER_TYPE + COMMA_SEP
			+ VehicleColumns.ACTIVE + INTEGER_TYPE + COMMA_SEP
			+ VehicleColumns.INSERT_TIME + TEXT_TYPE + COMMA_SEP
			+ VehicleColumns.UPDATE_TIME
			+ TEXT_TYPE
			+ " )";
	/**
	 * The id here is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, and onCreate supplies
	 * every id explicitly.
	 */
	private static final String SQL_CREATE_MADE = "CREATE TABLE "
			+ MadeColumns.TABLE_NAME + " (" + MadeColumns._ID
			+ INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP + MadeColumns.NAME
			+ TEXT_TYPE
			+ ")";
	/**
	 * No Columns class exists for this table, so its table and column names are literals here; the
	 * id, active and time columns come from CommonColumns.
	 */
	private static final String SQL_CREATE_PRINTHISTORY = "CREATE TABLE "
			+ "printhistory" + " (" + CommonColumns._ID
			+ INTEGER_TYPE + PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP
			+ "plateno" + TEXT_TYPE + COMMA_SEP
			+ "type" + INTEGER_TYPE + COMMA_SEP
			+ "args" + TEXT_TYPE + COMMA_SEP
			+ CommonColumns.ACTIVE + INTEGER_TYPE + COMMA_SEP
			+ CommonColumns.INSERT_TIME + TEXT_TYPE + COMMA_SEP
			+ CommonColumns.UPDATE_TIME
			+ TEXT_TYPE
			+ " )";

	/**
	 * Log tag passed to Common.logDebug in onUpgrade.
	 */
	private String tag = "AutolandDBHelper";
	/**
	 * Kept for onCreate, which runs later when the database is first opened rather than in the
	 * constructor, and needs resources and assets.
	 */
	private Context context = null;

	/**
	 * The null argument means no custom cursor factory; DATABASE_VERSION is the version compared
	 * against the stored one to decide between onCreate and onUpgrade.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// a store that an older version kept on external storage is moved in once
		File oldDb = new File(Environment.getExternalStorageDirectory(), AppConfig.erpDirName + DATABASE_NAME);
		// The internal path the helper will open under DATABASE_NAME.
		File db = context.getDatabasePath(DATABASE_NAME);
		// The copy runs only when the internal file is missing, so an existing internal store is
		// never overwritten.
		if (oldDb.exists() && !db.exists()) {
			// The databases directory may not exist before the first open, and FileOutputStream
			// would fail without it.
			db.getParentFile().mkdirs();
			try (InputStream in = new FileInputStream(oldDb); OutputStream out = new FileOutputStream(db)) {
				byte[] buffer = new byte[8192];
				int n;
				// Copies in 8192-byte chunks until read returns -1 at end of file.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// A failed copy leaves a partial file, and deleting it lets the helper create a
				// fresh schema rather than open a truncated store.
				db.delete();
			}
			// The old file is removed only when the copy left an internal file, so a failed copy
			// keeps the source for the next attempt.
			if (db.exists()) {
				oldDb.delete();
			}
		}
	}

	private static void doNothing() {
	}

	/**
	 * Runs only when the opened file has no schema. Lint is suppressed because the
	 * SimpleDateFormat below uses the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public final void onCreate(SQLiteDatabase db) {
		// All six tables are created before any row is inserted, since the seed data below targets
		// the company and made tables.
		db.execSQL(SQL_CREATE_CUSTOMER);
		db.execSQL(SQL_CREATE_EMPLOYEE);
		db.execSQL(SQL_CREATE_COMPANY);
		db.execSQL(SQL_CREATE_VEHICLE);
		db.execSQL(SQL_CREATE_MADE);
		db.execSQL(SQL_CREATE_PRINTHISTORY);

		// 在剛建立資料表的時候插入廠牌與公司基本資料
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				DATE_TIME_FORMAT);
		// One formatted time, such as year-month-day hour:minute:second, fills both the insert and
		// update columns, so the seeded row looks never modified.
		String dateStr = dateFormat.format(date);
		Resources resources = this.context.getResources();
		// 公司
		ContentValues values = new ContentValues();
		values.put(CompanyColumns.NAME,
				resources.getString(R.string.autoland_name));
		values.put(CompanyColumns.ADDRESS,
				resources.getString(R.string.autoland_address));
		values.put(CompanyColumns.TELEPHONE,
				resources.getString(R.string.autoland_telephone));
		values.put(CompanyColumns.WEBSITE,
				resources.getString(R.string.autoland_website));
		values.put(CompanyColumns.EMAIL,
				resources.getString(R.string.autoland_email));
		// Any read failure is swallowed: logo then stays null and logoName stays empty, and the
		// company row is still inserted with a NULL logo.
		AssetManager assetManager = this.context.getAssets();
		byte[] logo = null;
		String logoName = "";
		String logoPath = "www/ui/image/autoland/autoland.png";
		try (InputStream logoStream = assetManager.open(logoPath)) {
			// lastIndexOf finds the final slash, and +1 skips it, so the stored name is
			// "autoland.png".
			logoName = logoPath.substring(logoPath.lastIndexOf("/") + 1);
			// The buffer is sized by available(), and a single read fills it.
			logo = new byte[logoStream.available()];
			logoStream.read(logo);
		} catch (IOException e) {
		}
		values.put(CompanyColumns.LOGO, logo);
		values.put(CompanyColumns.LOGO_NAME, logoName);
		// Seeded as active, matching the default of 1 in BaseRecord.
		values.put(CompanyColumns.ACTIVE, 1);
		values.put(CompanyColumns.INSERT_TIME, dateStr);
		values.put(CompanyColumns.UPDATE_TIME, dateStr);
		// The row id returned by insert is not checked.
		db.insert(CompanyColumns.TABLE_NAME, null, values);
		// 廠牌
		ArrayList<Make> makes = new ArrayList<>();
		// Ids are fixed values rather than list positions and have gaps, such as 1063 between 1062
		// and 1064, so rows stored elsewhere under these ids depend on them staying unchanged.
		makes.add(new Make(1000, "ACURA"));
		makes.add(new Make(1001, "ALFA ROMEO"));
		makes.add(new Make(1002, "ASTON MARTIN"));
		makes.add(new Make(1003, "VASS"));
		makes.add(new Make(1004, "BENTLEY"));
		makes.add(new Make(1005, "BMW"));
		makes.add(new Make(1006, "BUICK"));
		makes.add(new Make(1007, "CADILLAC"));
		makes.add(new Make(1008, "CHEVROLET"));
		makes.add(new Make(1009, "CHRYSLER"));
		makes.add(new Make(1010, "CITROEN"));
		makes.add(new Make(1011, "DAEWOO"));
		makes.add(new Make(1012, "DAIHATSU"));
		makes.add(new Make(1013, "DODGE"));
		makes.add(new Make(1014, "FERRARI"));
		makes.add(new Make(1015, "FIAT"));
		makes.add(new Make(1016, "FORD"));
		makes.add(new Make(1017, "FORMOSA"));
		makes.add(new Make(1018, "GM"));
		makes.add(new Make(1019, "GMC"));
		makes.add(new Make(1020, "HOLDEN"));
		makes.add(new Make(1021, "HONDA"));
		makes.add(new Make(1022, "HYUNDAI"));
		makes.add(new Make(1023, "INFINITI"));
		makes.add(new Make(1024, "ISUZU"));
		makes.add(new Make(1025, "JAGUAR"));
		makes.add(new Make(1026, "JEEP"));
		makes.add(new Make(1027, "KIA"));
		makes.add(new Make(1028, "LAMBORGHINI"));
		makes.add(new Make(1029, "LANCIA"));
		makes.add(new Make(1030, "LAND ROVER"));
		makes.add(new Make(1031, "LEXUS"));
		makes.add(new Make(1032, "LINCOLN"));
		makes.add(new Make(1033, "MASERATI"));
		makes.add(new Make(1034, "MAYBACH"));
		makes.add(new Make(1035, "MAZDA"));
		makes.add(new Make(1036, "MERCEDES-BENZ"));
		makes.add(new Make(1037, "MERCURY"));
		makes.add(new Make(1038, "MINI"));
		makes.add(new Make(1039, "MITSUBISHI"));
		makes.add(new Make(1040, "NISSAN"));
		makes.add(new Make(1041, "OLDSMOBILE"));
		makes.add(new Make(1042, "OPEL"));
		makes.add(new Make(1043, "PERODUA"));
		makes.add(new Make(1044, "PEUGEOT"));
		makes.add(new Make(1045, "PONTIAC"));
		makes.add(new Make(1046, "PORSCHE"));
		makes.add(new Make(1047, "PROTON"));
		makes.add(new Make(1048, "RENAULT"));
		makes.add(new Make(1049, "SAAB"));
		makes.add(new Make(1050, "SATURN"));
		makes.add(new Make(1051, "SCION"));
		makes.add(new Make(1052, "SEAT"));
		makes.add(new Make(1053, "SKODA"));
		makes.add(new Make(1054, "SMART"));
		makes.add(new Make(1055, "SSANGYONG"));
		makes.add(new Make(1056, "SUBARU"));
		makes.add(new Make(1057, "SUZUKI"));
		makes.add(new Make(1058, "TOYOTA"));
		makes.add(new Make(1059, "VAUXHALL"));
		makes.add(new Make(1060, "VOLKSWAGEN"));
		makes.add(new Make(1061, "VOLVO"));
		makes.add(new Make(1062, "OBDII"));
		makes.add(new Make(1064, "CMC"));
		makes.add(new Make(1065, "FUSO"));
		makes.add(new Make(1070, "LUXGEN"));
		makes.add(new Make(1073, "DYNA"));
		makes.add(new Make(1074, "UD"));
		makes.add(new Make(1075, "HINO"));
		makes.add(new Make(1076, "NISSAN GT-R"));
		// Each make gets its own ContentValues with an explicit _id, so the table ids equal the
		// values listed above.
		for (Make make : makes) {
			ContentValues make_ = new ContentValues();
			make_.put(MadeColumns._ID, make.makeId);
			make_.put(MadeColumns.NAME, make.makeName);
			db.insert(MadeColumns.TABLE_NAME, null, make_);
		}
	}

	/**
	 * Called when the stored version is lower than DATABASE_VERSION. Each pass runs the statements
	 * collected in sqls for one version step and logs them under a header.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Common.logDebug(tag, "onUpgrade");
		// One transaction covers every step. Marking it successful before endTransaction is what
		// commits the changes; if that call is skipped, endTransaction rolls all steps back.
		db.beginTransaction();
		// For example, oldVersion 1 and newVersion 3 give two passes, logged as "[oldVersion: 1]"
		// and "[oldVersion: 2]", after which oldVersion equals 3 and the loop stops.
		while (newVersion > oldVersion) {
			List<String> sqls = new ArrayList<String>();
			StringBuilder logSb = new StringBuilder(String.format("[oldVersion: %d]",
					oldVersion));
			for (String sql : sqls) {
				logSb.append(String.format("\n%s", sql));
				db.execSQL(sql);
			}
			Common.logDebug(tag, logSb.toString());
			oldVersion++;
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
