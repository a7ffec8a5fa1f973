/*
 * Converts org.json trees into plain Java collections recursively. toMap walks an object's keys,
 * toList walks an array's indices, and toValue dispatches between them, so nested objects and
 * arrays become HashMap and ArrayList at every depth.
 */
package jalsavel.medical.comm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转换
 */
public class KSJson {

	/**
	 * JSONObject转成HashMap：对象转HashMap，数组转ArrayList，null转null，都可序列化
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<?> keys = json.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			map.put(key, toValue(json.get(key)));
		}
		return map;
	}

	/**
	 * JSONArray转成ArrayList
	 */
	private static ArrayList<Object> toList(JSONArray array) throws JSONException {
		// Element order is kept, and JSON nulls inside arrays become null list entries.
		ArrayList<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(toValue(array.get(i)));
		}
		return list;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return toList((JSONArray) value);
		}
		// JSON null becomes Java null, so map.get cannot tell a null value from a missing key.
		// Other values such as String, Integer, Boolean and Double pass through unchanged.
		if (JSONObject.NULL.equals(value)) {
			return null;
		}
		return value;
	}
}
