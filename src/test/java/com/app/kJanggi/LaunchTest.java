/*
 * Opens the app at three screen sizes and checks each one. Logo must finish, AppGlobals must pick
 * the phone type for that size, and every listed view must exist. The settings panel must start
 * hidden, the board bitmap must be loaded, the red piece 0x87 must stand on 0x14, and the whole
 * window must draw without error.
 */
package com.app.kJanggi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * Lists the views the buttons and panels rely on; a missing id at any size fails that size's
	 * test.
	 */
	private static final int[] VIEWS = { R.id.ID_FL_GAMEVIEW, R.id.ID_FL_VIEW, R.id.ID_LL_BTN, R.id.ID_IB_NEW,
			R.id.ID_IB_RETRACT, R.id.ID_IB_PASS, R.id.ID_IB_OPTION, R.id.ID_IB_END, R.id.ID_IA_SETTING,
			R.id.ID_IV_WHO, R.id.ID_IV_LEVEL, R.id.ID_IV_GREEN, R.id.ID_IV_RED, R.id.ID_IV_BOARD,
			R.id.ID_IV_COUNTRY, R.id.ID_IV_SOUND, R.id.ID_IB_SETTING, R.id.ID_IB_SETNO, R.id.ID_FL_TREE,
			R.id.ID_IV_TREEVIEW, R.id.btnYES, R.id.btnNo, R.id.ID_FL_BACK, R.id.btnYES1, R.id.btnNo1 };

	private void opens(int phoneType) throws Exception {
		GameDriver game = new GameDriver().start();
		assertTrue(game.logo.isFinishing());
		assertEquals(phoneType, AppGlobals.m_nPhoneType);
		assertNotNull(game.view);
		assertTrue(game.act.findViewById(R.id.ID_VW_SETTING) instanceof SettingView);
		for (int id : VIEWS)
			assertNotNull(game.act.findViewById(id));
		assertEquals(View.GONE, game.act.findViewById(R.id.ID_IA_SETTING).getVisibility());
		assertTrue(game.view.isShown());
		assertNotNull(AppGlobals.g_app.m_bmpBoard[0]);
		assertEquals(0x87, game.board()[0x14]);
		// draw() lays out and paints the full window, so any exception in drawing at this size
		// fails the test.
		game.draw();
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi")
	public void logoOpensTheGameAt800x480() throws Exception {
		opens(AppGlobals.PT_GAL_X_480_800);
	}

	@Test
	@Config(qualifiers = "w480dp-h272dp-land-mdpi")
	public void gameOpensAt480x272() throws Exception {
		opens(AppGlobals.PT_ISO3_272_480);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
	public void gameOpensAt1024x768() throws Exception {
		opens(AppGlobals.PT_GAL_1024_768);
	}
}
