package com.baidu.cloudsdk.social.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu social SDK's SessionManager: the signed-in sessions, one a network (by its
 * MediaType name). The stand-in's session is the user's info that the sign-in gave; it lives as long as the
 * process. save and get are the stand-in's own, for its sign-in and REST calls.
 */
public class SessionManager {

	private static SessionManager instance;

	private Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	private SessionManager() {
	}

	public static synchronized SessionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public synchronized void save(String mediaType, JSONObject userInfo) {
		sessions.put(mediaType, userInfo);
	}

	public synchronized JSONObject get(String mediaType) {
		return sessions.get(mediaType);
	}

	public synchronized void removeAll() {
		sessions.clear();
	}
}
