/*
 * Stand-in for the Adfurikun ad SDK's banner view (an ad service, not rebuilt here). A plain
 * placeholder banner with no network: one solid colour while ads rotate, another while stopped.
 * onPause stops the rotation, and onResume goes on if it rotated before.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.view.View;

public class AdfurikunLayout extends View {
	public static final int COLOR_ROTATING = 0xff2e7dd7;	// blue
	public static final int COLOR_STOPPED = 0xff9e9e9e;		// grey

	private boolean mRotating = false;
	private boolean mPaused = false;

	public AdfurikunLayout(Context context) {
		super(context);
		update();
	}

	/**
	 * Ignored here; the real SDK uses the key to fetch ads.
	 */
	public void setAdfurikunAppKey(String appKey) {
	}

	public void setTransitionType(int type) {
	}

	public void startRotateAd() {
		mRotating = true;
		update();
	}

	public void restartRotateAd() {
		startRotateAd();
	}

	public void stopRotateAd() {
		mRotating = false;
		update();
	}

	public void onPause() {
		mPaused = true;
		update();
	}

	public void onResume() {
		mPaused = false;
		update();
	}

	public void destroy() {
		stopRotateAd();
	}

	private void update() {
		setBackgroundColor(mRotating && !mPaused ? COLOR_ROTATING : COLOR_STOPPED);
	}
}
