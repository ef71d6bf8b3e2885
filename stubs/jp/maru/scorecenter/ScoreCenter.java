/*
 * Stand-in for the ScoreCenter ranking client (a ranking server's client that no registry
 * serves). A small replacement on this machine: postScore keeps each score under its key, and
 * show() shows the ranking, each key with its scores highest first, in a Toast.
 */
package jp.maru.scorecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ScoreCenter {
	private static final String TAG = "ScoreCenter";
	private static ScoreCenter sInstance = null;

	private Context mContext = null;
	private boolean mLogEnable = true;
	private final Map<String, List<Long>> mScores = new TreeMap<String, List<Long>>();

	public static synchronized ScoreCenter getInstance() {
		if (sInstance == null) {
			sInstance = new ScoreCenter();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		mContext = context;
	}

	public void setLogEnable(boolean enable) {
		mLogEnable = enable;
	}

	/** Greets the ranking server; the scores are kept on this machine, so it only logs. */
	public void hello() {
		log("hello");
	}

	public synchronized void postScore(String key, String value) {
		List<Long> scores = mScores.get(key);
		if (scores == null) {
			scores = new ArrayList<Long>();
			mScores.put(key, scores);
		}
		scores.add(Long.parseLong(value));
		log("postScore " + key + " " + value);
	}

	/** Shows the ranking on the main thread, as the game calls from its own thread. */
	public synchronized void show() {
		final StringBuilder text = new StringBuilder();
		for (Map.Entry<String, List<Long>> entry : mScores.entrySet()) {
			List<Long> scores = new ArrayList<Long>(entry.getValue());
			Collections.sort(scores, Collections.reverseOrder());
			text.append(entry.getKey());
			for (int i = 0; i < scores.size(); i++) {
				text.append('\n').append(i + 1).append(". ").append(scores.get(i));
			}
			text.append('\n');
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text.toString().trim(), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void log(String msg) {
		if (mLogEnable) {
			Log.d(TAG, msg);
		}
	}
}
