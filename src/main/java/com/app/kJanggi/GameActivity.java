/*
 * Sets up a full-screen game screen with no title bar through the shared AppGlobals instance. On
 * Back it saves and leaves: it writes the settings, clears the cache, finishes the activity and
 * kills the process, with the kill coming last.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * Holds the game screen. Leaving it saves the settings and ends the program.
 */
public class GameActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android accepts window features only before content is added, so this comes before
		// setContentEnv fills the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppGlobals.g_app.setContentEnv(this, AppGlobals.SCR_GAME);
	}

	@Override
	public void onBackPressed() {
		AppGlobals.g_app.exitProgram(this);
		AppGlobals.clearApplicationCache(this, null);
		finish();
		AppGlobals.killProcess(this);
	}
}
