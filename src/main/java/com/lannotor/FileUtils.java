/*
 * Static helpers for file and string work: reading a text file into one string, writing or
 * appending bytes under external storage, timestamped log appends, merging JSON values, quoting
 * and HTML-escaping. writeLog chains formatCurrentTime and writeFile. It turns an IOException into
 * a false result plus a debug log, while readTextFile and writeFile pass IOException to the
 * caller. readTextFile takes its path as given, but writeFile resolves its path under the external
 * storage root.
 */
package com.lannotor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileUtils {

	public static FilenameFilter extensionFilter(String[] exts) {
		return new ExtensionFilter(exts);
	}

	@SuppressWarnings("unused")
	private static String bitmapToBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// NO_WRAP yields a single line of Base64 with no newlines.
		bitmap.compress(format, 100, outStream);
		return Base64.encodeToString(outStream.toByteArray(), Base64.NO_WRAP);
	}

	@SuppressWarnings("unused")
	private static void doNothing() {
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatCurrentTime(String pattern) {
		// A null pattern gives date and time down to milliseconds; a fresh SimpleDateFormat per
		// call avoids sharing that non-thread-safe class.
		if (pattern == null) {
			pattern = "yyyy-MM-dd HH:mm:ss.SSS";
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		return dateFormat.format(new Date());
	}

	/**
	 * 读文本文件
	 */
	public static String readTextFile(String path, String name) throws IOException {
		String readline;
		File dir = new File(path);
		// Null comes back when the directory or file is missing or the file is empty, so an empty
		// file reads the same as a missing one.
		if (dir.exists()) {
			File fileName = new File(dir, name);
			if (fileName.exists() && fileName.length() > 0) {
				InputStream instream = null;

				instream = new FileInputStream(fileName);
				BufferedReader buffreader = new BufferedReader(new InputStreamReader(instream));
				StringBuilder strBuilder = new StringBuilder();
				try {
					// readLine drops line terminators and lines are appended back to back, so
					// "a\nb" reads as "ab"; bytes decode with the platform default charset.
					while ((readline = buffreader.readLine()) != null) {
						strBuilder.append(readline);
					}
				} finally {
					instream.close();
				}
				return strBuilder.toString();
			}
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static void openUri(Uri uri, CordovaActivity contextActivity) {
		contextActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * delete a file, or every file below a directory (the directories themselves are kept)
	 */
	public static void deleteRecursively(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] child = fileOrDirectory.listFiles();
			// An empty directory, or one whose listing comes back null, is left as is; only plain
			// files reach delete, whose result is ignored.
			if (child != null && child.length > 0) {
				for (File aChild : child) {
					deleteRecursively(aChild);
				}
				return;
			}
		} else {
			fileOrDirectory.delete();
		}
	}

	@SuppressWarnings("unused")
	private static void openPdf(File pdfPath, CordovaActivity contextActivity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(pdfPath), "application/pdf");
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		contextActivity.startActivity(intent);
	}

	/**
	 * 写外部文件(addition,append)
	 */
	public static void writeFile(String path, String name, byte[] data, boolean append) throws IOException {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File dir = new File(sdCardDir, path);

		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Read, write and execute go to all users on the directory and file each call. The
		// booleans from these calls, mkdirs and createNewFile are not checked, so a failure shows
		// up only as an IOException from the stream.
		dir.setReadable(true, false);
		dir.setWritable(true, false);
		dir.setExecutable(true, false);

		File file = new File(dir, name);
		if (!file.exists()) {
			file.createNewFile();
		}
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(true, false);

		FileOutputStream outStream = new FileOutputStream(file, append);
		try {
			outStream.write(data);
		} finally {
			outStream.close();
		}
	}

	/**
	 * 写日志文件
	 */
	public static boolean writeLog(String path, String fileName, String data, boolean timeNeed) {
		try {
			String logTime = "";

			if (timeNeed) {
				// The line becomes "[<time>] " + data + "\n" with timeNeed, or data + "\n"
				// without, encoded with the default charset.
				logTime = "[" + formatCurrentTime(null) + "] ";
			}
			writeFile(path, fileName, new StringBuilder(logTime).append(data).append("\n").toString().getBytes(), true);
		} catch (IOException e) {
			Common.logDebug("BaseTools", "[writeLog] IOException: " + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * replaceJsonVar
	 */
	public static boolean updateJsonFields(JSONObject dest, JSONObject from) throws JSONException {
		// Only keys already in dest are overwritten, and keys found only in from are dropped.
		// Values compare by toString, so 1 and "1" count as equal. Example: dest {a:1,b:2} with
		// from {a:1,b:3,c:4} leaves dest {a:1,b:3} and returns true.
		Iterator<String> it = from.keys();
		boolean isJsonChanged = false;
		while (it.hasNext()) {
			String key = it.next();
			if (dest.has(key)) {
				if (!isJsonChanged && !dest.get(key).toString().equals(from.get(key).toString())) {
					isJsonChanged = true;
				}
				dest.put(key, from.get(key));
			}
		}
		return isJsonChanged;
	}

	public static String quote(String string) {
		// null becomes a pair of empty quotes, and inner quotes are not escaped.
		return (new StringBuilder("\"")).append((string != null) ? string : "").append("\"").toString();
	}

	/**
	 * 读外部文本文件
	 */
	@SuppressWarnings("unused")
	private static String readExternalTextFile(String path, String name) throws IOException {
		File sdCardDir = Environment.getExternalStorageDirectory();
		return readTextFile(new File(sdCardDir, path).getPath(), name);
	}

	/**
	 * Ampersands are replaced first so the entities added later are not escaped again. Double
	 * spaces become " &nbsp;", newlines become "<br>" and tabs become "&emsp;". A comma between
	 * two non-space characters gets a space, so "1,2,3" becomes "1, 2, 3".
	 */
	public static String escapeHtml(String content) {
		//<	&lt;
		//>	&gt;
		//" (double quotation marks) &quot;
		return content
				.replaceAll("&", "&amp;")
				.replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;")
				.replaceAll("  ", " &nbsp;")
				.replaceAll("\"", "&quot;")
				.replaceAll("\\n|\n", "<br>") //&#92;n
				.replaceAll("\t", "&emsp;") 
				.replaceAll("([^ ]),(?=[^ ])", "$1, ");
	}

	/**
	 * Returns true if key is a hex string of 10, 26 or 58 digits (40, 104 or 232 bit).
	 */
	@SuppressWarnings("unused")
	private static boolean isHexKey(String key) {
		if (key != null) {
			int length = key.length();
			if (length == 10 || length == 26 || length == 58) {
				for (int i = 0; i < length; i++) {
					char c = key.charAt(i);
					if ((c < '0' || c > '9') && (c < 'a' || c > 'f') &&
							(c < 'A' || c > 'F')) {
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}
}
