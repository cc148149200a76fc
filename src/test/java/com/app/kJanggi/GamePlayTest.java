/*
 * Plays whole games through the driver at the 800x480 design size. Each test saves the Who
 * setting, starts the app fresh, then taps squares, buttons and boxes. It checks the engine's
 * board and turn, GameView's static flags, and which sounds the SoundPool shadows report.
 * Positions are reached either by touches through play or directly in the engine through setUp,
 * which skips the view, sounds and computer replies. Two helpers read GameView's private fields by
 * reflection to see the check banner and pending redraws.
 */
package com.app.kJanggi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** What a player does on the game screen, each played from the start as a player plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class GamePlayTest {
	private GameDriver game;

	private GameDriver start(int who) throws Exception {
		// Who is read from the saved settings at start, so it must be written first. In these
		// tests 0 leaves both sides to touches, 1 has the computer answer each move, and 2 has it
		// move as soon as the game opens.
		GameDriver.savedSetting("Who", who);
		return game = new GameDriver().start();
	}

	/** Moves given as hex square pairs, "6463" is 0x64 to 0x63, each by touches. */
	private void play(String moves) throws Exception {
		// Example: "6463 3433" moves 0x64 to 0x63 and then 0x34 to 0x33, each by two taps, with
		// the view passing the turn.
		for (String m : moves.split(" "))
			game.move(Integer.parseInt(m.substring(0, 2), 16), Integer.parseInt(m.substring(2), 16));
	}

	/** Sets a position up through the engine, as moves already played. */
	private void setUp(String moves) {
		int[] info = new int[1];
		for (String m : moves.split(" ")) {
			assertTrue(game.view.m_engine.MovePiece(Integer.parseInt(m.substring(0, 2), 16),
					Integer.parseInt(m.substring(2), 16), info));
			// MovePiece leaves the turn as it was, so NextTurn follows each move to alternate the
			// sides as real play does.
			game.view.m_engine.NextTurn();
		}
	}

	private static boolean played(SoundPool pool, int res) {
		return shadowOf(pool).wasResourcePlayed(res);
	}

	private int turn() {
		return game.view.m_engine.GetTurn();
	}

	private int banner() throws Exception {
		// m_byAni is private and is read by reflection; after a check the test expects it to hold
		// 2.
		java.lang.reflect.Field f = GameView.class.getDeclaredField("m_byAni");
		f.setAccessible(true);
		return f.getByte(game.view);
	}

	private boolean redrawPending() throws Exception {
		java.lang.reflect.Field f = GameView.class.getDeclaredField("mRedrawHandler");
		f.setAccessible(true);
		// Only messages with what 0 on the view's redraw handler are looked for; after the
		// activity is destroyed none may remain queued.
		return ((android.os.Handler) f.get(game.view)).hasMessages(0);
	}

	private boolean redMoved(short[] before) {
		short[] now = game.board();
		// Only compares whether each on-board square holds a red piece (a value of 0x80 or more).
		// It returns true when any red piece left or reached a square, so the exact codes in
		// before do not matter.
		for (int i = 0; i < 160; i++)
			if ((i & 15) < 9 && (before[i] >= 0x80) != (now[i] >= 0x80))
				return true;
		return false;
	}

	private boolean visible(int id) {
		return game.act.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tapOrDragMovesAPieceAndOtherTouchesAreRefused() throws Exception {
		start(0);
		short[] initial = game.board();
		// 0x55 is empty and 0x30 holds a red soldier on blue's turn, so neither tap selects
		// anything.
		game.tapSquare(0x55);
		assertEquals(0, game.view.m_nSelPiece);
		game.tapSquare(0x30);
		assertEquals(0, game.view.m_nSelPiece);
		// The blue soldier on 0x60 is selected; its only targets are forward to 0x50 and sideways
		// to 0x61, since column 0 has nothing to its left.
		game.tapSquare(0x60);
		assertEquals(1, game.view.m_nSelPiece);
		int[] targets = Arrays.copyOf(game.view.m_nMoveablePos, game.view.m_byMoveableCount);
		Arrays.sort(targets);
		assertArrayEquals(new int[] { 0x50, 0x61 }, targets);
		// A tap on a square that is not a target leaves the board and the turn unchanged.
		game.tapSquare(0x40);
		assertArrayEquals(initial, game.board());
		assertEquals(0, turn());
		game.move(0x60, 0x50);
		assertEquals(1, game.board()[0x50]);
		assertEquals(0, game.board()[0x60]);
		assertEquals(1, turn());
		assertTrue(played(AppGlobals.g_app.m_playPiece, R.raw.ps));
		// In a drag, the piece is the one under the down point and the target is the square under
		// the up point; the move point, in another column, has no effect.
		game.touch(game.view, MotionEvent.ACTION_DOWN, GameDriver.x(0x30), GameDriver.y(0x30));
		game.touch(game.view, MotionEvent.ACTION_MOVE, GameDriver.x(0x30), GameDriver.y(0x38));
		game.touch(game.view, MotionEvent.ACTION_UP, GameDriver.x(0x40), GameDriver.y(0x40));
		assertEquals(0x81, game.board()[0x40]);
		assertEquals(0, turn());
	}

	@Test
	public void theComputerAnswersAndRetractTakesBothMovesBack() throws Exception {
		start(1);
		short[] initial = game.board();
		game.move(0x60, 0x50);
		game.waitForHuman();
		assertEquals(0, turn());
		assertEquals(1, game.board()[0x50]);
		assertTrue(redMoved(initial));
		// One retract undoes both the computer's reply and the player's move, restoring the start
		// with blue to move.
		game.press(R.id.ID_IB_RETRACT);
		assertArrayEquals(initial, game.board());
		assertEquals(0, turn());
	}

	@Test
	public void checkShowsTheBannerAndMateEndsWithTheWinBox() throws Exception {
		start(0);
		short[] initial = game.board();
		// An accepted draw first: its stale Yes area must not open a draw on a later box.
		play("6463 3433");
		assertTrue(GameView.m_bBigim);
		game.tapBox(game.view.rtYes);
		assertTrue(GameView.m_bDrawn);
		assertTrue(played(AppGlobals.g_app.m_playBigimResult, R.raw.bigim_result));
		// Tapping rtDraw dismisses the draw result and starts over from the initial board.
		game.tapBox(game.view.rtDraw);
		assertFalse(GameView.m_bDrawn);
		assertArrayEquals(initial, game.board());

		play("9172 1404 6463 0020 9264 3433 7174");
		// The move 7174 leaves red in check, which raises banner 2 and plays the janghun sound.
		assertTrue(game.view.m_engine.IsJangHun(1));
		assertEquals(2, banner());
		assertTrue(played(AppGlobals.g_app.m_playJanghun, R.raw.j1));
		short[] inCheck = game.board();
		// Pass is refused while red is in check: the turn stays with red and the board is
		// unchanged.
		game.press(R.id.ID_IB_PASS);
		assertEquals(1, turn());
		assertArrayEquals(inCheck, game.board());

		play("0234 6436");
		assertTrue(GameView.m_bManWin);
		assertTrue(played(AppGlobals.g_app.m_playTong, R.raw.tong));
		assertTrue(played(AppGlobals.g_app.m_playMan, R.raw.manwin));
		// rtYes now holds the area left from the earlier draw box, and tapping it on the win box
		// must not set m_bDrawn.
		game.tapBox(game.view.rtYes);
		assertFalse(GameView.m_bDrawn);
		game.tapBox(game.view.rtWinDst);
		assertFalse(GameView.m_bManWin);
		assertArrayEquals(initial, game.board());
		assertEquals(0, turn());
	}

	@Test
	public void theComputerMatesAndTheLossBoxStartsANewGame() throws Exception {
		start(1);
		short[] initial = game.board();
		// These twenty-two engine moves, an even count, leave blue to move in a position where
		// 0x77 to 0x75 lets the computer mate blue.
		setUp("6665 0120 9383 0726 8485 3040 9888 3242 8898 3444 6261 0234 7131 3646 6858 3848 5848 0848 9776 4898 8393 9896");
		game.move(0x77, 0x75);
		game.waitForHuman();
		assertTrue(GameView.m_bComWin);
		assertEquals(3, GameView.m_nGameStatus); // GAME_STOP
		assertTrue(game.view.m_engine.IsTongJang(0));
		assertTrue(played(AppGlobals.g_app.m_playCom, R.raw.comwin));
		// rtLossDst on the loss box starts a new game from the initial board.
		game.tapBox(game.view.rtLossDst);
		assertFalse(GameView.m_bComWin);
		assertArrayEquals(initial, game.board());
	}

	@Test
	public void passOpensTheDrawBoxWhenGeneralsFaceElseTheComputerAnswers() throws Exception {
		start(1);
		// After setUp blue is to move with the generals facing, so pass opens the draw box with
		// stop code 5 and the bigim sound.
		setUp("6463 3433");
		game.press(R.id.ID_IB_PASS);
		assertTrue(GameView.m_bBigim);
		assertEquals(5, GameView.m_nGameStopInfo);
		assertTrue(played(AppGlobals.g_app.m_playBigimAsk, R.raw.bigim));
		// Declining leaves both the position and the turn as they were.
		game.tapBox(game.view.rtNo);
		assertFalse(GameView.m_bBigim);
		assertEquals(0x81, game.board()[0x33]);
		assertEquals(0, turn());

		// This retract undoes only red's 3433, putting its soldier back on 0x34. The generals no
		// longer face, so the next pass goes to the computer, which moves red.
		game.press(R.id.ID_IB_RETRACT);
		short[] before = game.board();
		assertEquals(0x81, before[0x34]);
		game.press(R.id.ID_IB_PASS);
		game.waitForHuman();
		assertEquals(0, turn());
		assertTrue(redMoved(before));
	}

	@Test
	public void newGameAsksFirst() throws Exception {
		start(0);
		short[] initial = game.board();
		game.move(0x60, 0x50);
		// ID_FL_TREE is the confirm panel: No hides it and keeps the game, while YES hides it and
		// resets the board and the turn.
		game.press(R.id.ID_IB_NEW);
		assertTrue(visible(R.id.ID_FL_TREE));
		game.press(R.id.btnNo);
		assertFalse(visible(R.id.ID_FL_TREE));
		assertEquals(1, game.board()[0x50]);
		game.press(R.id.ID_IB_NEW);
		game.press(R.id.btnYES);
		assertFalse(visible(R.id.ID_FL_TREE));
		assertArrayEquals(initial, game.board());
		assertEquals(0, turn());
	}

	@Test
	public void endAsksThenLeavesThroughBackPressed() throws Exception {
		start(0);
		// ID_FL_BACK is the leave panel; No keeps the activity running and playable.
		game.press(R.id.ID_IB_END);
		assertTrue(visible(R.id.ID_FL_BACK));
		game.press(R.id.btnNo1);
		assertFalse(visible(R.id.ID_FL_BACK));
		assertFalse(game.act.isFinishing());
		game.move(0x60, 0x50);
		assertEquals(1, game.board()[0x50]);
		game.press(R.id.ID_IB_END);
		game.press(R.id.btnYES1);
		assertTrue(game.act.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Destroying the activity must leave no redraw message queued on the view's handler.
		game.controller.pause().stop().destroy();
		assertFalse(redrawPending());
	}

	@Test
	public void settingsCycleAndPreviewConfirmStartsANewGameCancelRestores() throws Exception {
		start(1);
		AppGlobals app = AppGlobals.g_app;
		game.press(R.id.ID_IB_OPTION);
		assertTrue(visible(R.id.ID_IA_SETTING));
		// Pressing each setting once moves Who from 1 to 2 and every other setting from 0 to 1.
		int[] ids = { R.id.ID_IV_WHO, R.id.ID_IV_LEVEL, R.id.ID_IV_GREEN, R.id.ID_IV_RED, R.id.ID_IV_BOARD,
				R.id.ID_IV_COUNTRY, R.id.ID_IV_SOUND };
		for (int id : ids)
			game.press(id);
		assertArrayEquals(new byte[] { 2, 1, 1, 1, 1, 1, 1 }, new byte[] { app.m_byWho, app.m_byLevel,
				app.m_byGreen, app.m_byRed, app.m_byBoardNum, app.m_byCountry, app.m_bySound });
		ImageView who = (ImageView) game.act.findViewById(R.id.ID_IV_WHO);
		assertSame(app.m_bmpWho[2], ((BitmapDrawable) who.getDrawable()).getBitmap());
		// While the panel is open the view shows a preview from byTempBoard. With both setups at
		// 1, green's second back-row piece sits on 0x91, and red's, mirrored, sits on 0x07 with
		// the 0x80 flag.
		assertEquals(GameView.MAIN_BOARD, game.view.nInit);
		short[] preview = JanggiPlaySet.getInstance().byTempBoard;
		assertEquals(game.view.m_engine.gnIniPiece0[1][1], preview[0x91]);
		assertEquals(game.view.m_engine.gnIniPiece1[1][1] | 0x80, preview[0x07]);

		// Confirming starts a new game with the new setups and level, and with red played by the
		// computer.
		game.press(R.id.ID_IB_SETTING);
		game.waitForHuman();
		assertFalse(visible(R.id.ID_IA_SETTING));
		short[] board = game.board();
		for (int i = 0; i < 9; i++)
			assertEquals(game.view.m_engine.gnIniPiece0[1][i], board[0x90 + i]);
		assertEquals(2, game.view.m_engine.getLevel());
		assertTrue(JanggiPlaySet.getInstance().isComPlayer(1));

		// Cancelling restores the previous settings and board and switches the view back to
		// ALL_BOARD; the panel still reopens afterwards.
		game.press(R.id.ID_IB_OPTION);
		game.press(R.id.ID_IV_BOARD);
		game.press(R.id.ID_IV_GREEN);
		game.press(R.id.ID_IB_SETNO);
		assertFalse(visible(R.id.ID_IA_SETTING));
		assertEquals(1, app.m_byBoardNum);
		assertEquals(1, app.m_byGreen);
		assertArrayEquals(board, game.board());
		assertEquals(GameView.ALL_BOARD, game.view.nInit);
		game.press(R.id.ID_IB_OPTION);
		assertTrue(visible(R.id.ID_IA_SETTING));
	}

	@Test
	public void settingsSavedOnLeavingAreReadAtTheNextStart() throws Exception {
		start(0);
		game.press(R.id.ID_IB_OPTION);
		game.press(R.id.ID_IV_RED);
		game.press(R.id.ID_IV_SOUND);
		game.press(R.id.ID_IB_SETTING);
		game.press(R.id.ID_IB_END);
		game.press(R.id.btnYES1);
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
		// Leaving through End writes the settings under these keys, and the next start reads them
		// back.
		assertEquals(1, saved.getInt("RedPlace", 0));
		assertEquals(1, saved.getInt("Sound", 0));

		start(0);
		assertEquals(1, AppGlobals.g_app.m_byRed);
		assertEquals(1, AppGlobals.g_app.m_bySound);
		// Red setup 1 puts gnIniPiece1[1][7] on 0x01, because red's back row is mirrored, with
		// index 8 minus the column.
		assertEquals(game.view.m_engine.gnIniPiece1[1][8 - 1] | 0x80, game.board()[0x01]);
	}

	@Test
	public void comFirstPassesAndTheComputerOpens() throws Exception {
		start(2);
		short[] redAtStart = new short[256];
		// Only the red flag of these squares matters to redMoved, so any red piece leaving its
		// start square counts as a move.
		for (int pos : new int[] { 0, 1, 2, 3, 5, 6, 7, 8, 0x14, 0x21, 0x27, 0x30, 0x32, 0x34, 0x36, 0x38 })
			redAtStart[pos] = 0x81;
		assertTrue(redMoved(redAtStart));
		assertEquals(0, turn());
		assertEquals(1, GameView.m_nGameStatus);
	}

	@Test
	public void soundOffSilencesTheMove() throws Exception {
		start(0);
		game.press(R.id.ID_IB_OPTION);
		game.press(R.id.ID_IV_SOUND);
		game.press(R.id.ID_IB_SETTING);
		game.move(0x60, 0x50);
		assertEquals(1, game.board()[0x50]);
		// With the sound off the move still happens, but no piece sound is played.
		assertFalse(played(AppGlobals.g_app.m_playPiece, R.raw.ps));
	}
}
