/*
 * Passes a debug message straight to Android's Log.d under the given tag.
 */
package ralriro.slime;

import android.util.Log;

/**
 * デバッグログ.
 */
public class LogUtility {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
