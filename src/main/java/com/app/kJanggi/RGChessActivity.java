/*
 * Passes straight through: it fills the shared AppGlobals values from this activity, which
 * switchView then needs in order to open the game screen.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by Logo: sets up the shared values, then switches to the game screen.
 */
public class RGChessActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobals.g_app.init(this);
		AppGlobals.g_app.switchView(this, AppGlobals.SCR_GAME);
	}
}
