/*
 * Stand-in for the Flurry Analytics SDK's FlurryAgent (an analytics service's client; Maven
 * Central serves it only at 12.x and 13.x, which have no onStartSession(Context, String)).
 * A small replacement: it keeps the session's API key and writes each event, with its
 * parameters, to the Android log under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static String sApiKey = null;

	/**
	 * The context is unused here; the real agent reports the session to Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		sApiKey = apiKey;
		Log.i(TAG, "session start " + apiKey);
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event " + eventId + " session " + sApiKey);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters + " session " + sApiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + sApiKey);
		sApiKey = null;
	}
}
