/*
 * Drives the app in Robolectric the way a user on a device would. start clears the statics a fresh
 * process would lose, launches the launcher activity, taps the logo and follows each started
 * activity through to GameActivity, then waits for the computer. The touch helpers turn board
 * squares into screen points and idle the main looper after each event, so the view's posted work
 * has run before a test reads the board through the engine. controller always holds the newest
 * activity, so a test can take it through the rest of its life.
 */
package com.app.kJanggi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the host's and the player's part: starts the app from the launcher as Android does,
 * follows the activities it starts, and touches its views. Board points are those of the 800x480
 * screen (GameView.init: lines from (46, 33), 75 px and 46 px apart).
 */
class GameDriver {
	Logo logo;
	GameActivity act;
	GameView view;
	/** The last activity started, to take it through the rest of its life. */
	ActivityController<? extends Activity> controller;

	/** The saved settings a previous run left ("Setting" preferences), read at the next start. */
	static void savedSetting(String key, int value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0).edit().putInt(key, value).commit();
	}

	/** A new process: the statics that a killed process loses start over. */
	GameDriver start() throws Exception {
		// Robolectric keeps statics across tests in one JVM, so they are cleared by hand; without
		// this a test would inherit the previous test's app object and open boxes.
		AppGlobals.g_app = null;
		GameView.m_bBigim = GameView.m_bComWin = GameView.m_bManWin = GameView.m_bDrawn = false;
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Asks the package manager for the activity the launcher would open, so the chain starts
		// where the manifest says rather than at a named class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		logo = (Logo) follow(launch);
		logo.findViewById(R.id.ID_IV_LOGO).performClick();
		// Logo starts RGChessActivity, which in turn starts GameActivity; each must be built and
		// set up before its own started intent exists to be read.
		act = (GameActivity) follow(shadowOf(follow(shadowOf(logo).getNextStartedActivity())).getNextStartedActivity());
		view = (GameView) act.findViewById(R.id.ID_VW_GAME);
		waitForHuman();
		return this;
	}

	private Activity follow(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, post-create and resume and makes it
		// visible, so the views are measured before any touch.
		controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Idling runs whatever handler work the event posted, such as redraws, before the next
		// touch or check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(View v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** The board point of a square, (row << 4) | column. */
	static int x(int pos) {
		// Example: 0x64 is row 6, column 4, which lands at x 46 + 4*75 = 346 and y 33 + 6*46 =
		// 309.
		return 46 + (pos & 0xf) * 75;
	}

	static int y(int pos) {
		return 33 + (pos >> 4) * 46;
	}

	void tapSquare(int pos) {
		tap(view, x(pos), y(pos));
	}

	/** Tap the piece, then tap its target. */
	void move(int from, int to) {
		tapSquare(from);
		tapSquare(to);
	}

	void press(int id) {
		// The point (5, 5) lies inside any button, so the tap hits it whatever the button's size.
		tap(act.findViewById(id), 5, 5);
	}

	/** Draws the screen, as the device does; the boxes set their hit areas while drawn. */
	Bitmap draw() {
		shadowOf(Looper.getMainLooper()).idle();
		View root = act.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		return bmp;
	}

	void tapBox(Rect area) {
		draw();
		tap(view, area.centerX(), area.centerY());
	}

	/** Waits, bounded, until the computer has answered and a human is to move or a box is open. */
	void waitForHuman() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean human = JanggiPlaySet.getInstance().isHumanPlayer(view.m_engine.GetTurn());
			// Either condition ends the wait, because while the bigim box is open play waits on a
			// tap rather than on the side to move. The further 50 ms and idle let the last posted
			// work land.
			if (GameView.m_nGameStatus != 2 && (human || GameView.m_bBigim)) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(20);
		}
		// The thirty-second bound turns an engine that never answers into a failed test instead of
		// a hung one.
		throw new AssertionError("the computer did not answer in time");
	}

	short[] board() {
		// The engine fills a 16 by 16 grid indexed (row << 4) | column, of which only rows 0 to 9
		// and columns 0 to 8 are on the board.
		short[] b = new short[256];
		view.m_engine.GetBoard(b);
		return b;
	}
}
