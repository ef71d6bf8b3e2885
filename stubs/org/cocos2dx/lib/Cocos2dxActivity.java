/*
 * Stand-in for cocos2d-x's Cocos2dxActivity, the game engine's activity (the engine is not rebuilt
 * here). It keeps only what slime calls: the static context and runOnGLThread. With no GL thread,
 * a posted Runnable runs at once, so the game receives callbacks in the order they were posted.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only keeps the context; the real activity also builds the GL view.
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
