/*
 * Stand-in for the Crashlytics crash-report SDK (a crash-report service, not rebuilt here, and not
 * served by Maven Central). slime only starts it; nothing is collected or sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	public static void start(Context context) {
	}
}
