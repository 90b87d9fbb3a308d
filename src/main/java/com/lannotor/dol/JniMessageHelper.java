/*
 * Static helpers that load message strings from an XML resource and send JSON messages to the
 * JavaScript side through Common. The message map and the handler live in static fields shared by
 * all callers.
 */
package com.lannotor.dol;

import android.content.res.XmlResourceParser;
import android.os.Handler;

import com.lannotor.Common;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class JniMessageHelper {
	private static HashMap<String, String> resourceMessages = null;
	private static Handler messageHandler = null;
	/**
	 * Maps each string element's id attribute to its text, after the first next() moves past the
	 * document start. A failed entry is skipped, a later duplicate id overwrites the earlier one,
	 * and a parse error keeps what was read so far. A null parser leaves any earlier map in place.
	 */
	public static void loadResourceMessages(Handler handler, XmlResourceParser parser) {
		messageHandler = handler;
		try {
			if (parser != null) {
				parser.next();
				int eventType = parser.getEventType();
				resourceMessages = new HashMap<>();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
					    if (parser.getName().equals("string")) {
					        String key = parser.getAttributeValue(null, "id");
					        try {
					            String text = parser.nextText();
					            resourceMessages.put(key, text);
					        } catch (XmlPullParserException e) {
					        } catch (IOException e) {
					        }
					    }
					}
					eventType = parser.next();
				}
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * Returns an empty string for an unknown id, or when no map has been loaded yet.
	 */
	public static String getResourceMessage(String id) {
		String msg = "";
		if (resourceMessages != null) {
			if (resourceMessages.containsKey(id)) {
				msg = resourceMessages.get(id);
			}
		}
		return msg;
	}

	public static void postNetMessage(int cmd, int code, int size, String mess) {
		JSONObject jobj;
		try {
			jobj = new JSONObject();
			jobj.put("cmd", cmd);
			// Field names depend on cmd. For example, cmd 6904 with code 200 and size 1024 gives
			// {"cmd":6904,"para1":200,"para2":1024}, while a cmd not listed here gets Code, Data
			// and Message.
			switch (cmd) {
			case 6905:
				jobj.put("para1", mess);
				break;
			case 6903:
				jobj.put("para1", code);
				jobj.put("para2", mess);
				break;
			case 6904:
				jobj.put("para1", code);
				jobj.put("para2", size);
				break;
			default:
				jobj.put("Code", code);
				jobj.put("Data", size);
				jobj.put("Message", mess);
				break;
			}
			Common.sendToJs(jobj);
		} catch (JSONException e) {
		}
	}

	public static void postVMJSONMessage(int f1, String json) {
		if (json != null)
			Common.sendJsonStringToJs(json);
	}

	/**
	 * The int argument is ignored and the result is always 0.
	 */
	public static int sendVMJSONMessage(int f1, String json) {
		if (json != null)
			Common.sendJsonStringToJs(json);
		return 0;
	}

	public static void showMessageDialog(String f1, String f2, int f3) {
		
	}
}
