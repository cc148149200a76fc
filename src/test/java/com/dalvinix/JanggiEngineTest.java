/*
 * Tests the engine's Java front on its own, with no views. Each test starts from NewGame with
 * setup 0 on both sides, level 2 and a 5000 time limit, and reaches positions only through
 * MovePiece and NextTurn. It checks boards, destination lists, stop codes in info, undo, and the
 * computer's search results. The board is 256 shorts indexed (row << 4) | column, with rows 0 to 9
 * and columns 0 to 8 on the board and red pieces carrying the 0x80 flag.
 */
package com.dalvinix;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** Drives the native engine through its Java front; positions come from NewGame and moves only. */
public class JanggiEngineTest {
	private final JanggiEngine e = new JanggiEngine();
	private final int[] info = new int[1];

	@Before
	public void setUp() {
		e.CreateEngine();
		e.NewGame(0, 0, false);
		e.SetLevel(2);
		e.SetTimeLimit(5000);
	}

	/** Plays hex square pairs ("6454" is 0x64 to 0x54) for the side to move; the turn stays. */
	private void play(String moves) {
		for (String m : moves.split(" "))
			assertTrue(m, e.MovePiece(Integer.parseInt(m.substring(0, 2), 16),
					Integer.parseInt(m.substring(2), 16), info));
	}

	private void dests(int sq, int... expected) {
		int[] a = new int[25];
		// GetMoveablePos fills the array and returns how many squares it wrote, so only that
		// prefix is compared, and sorting makes the order irrelevant.
		int[] got = Arrays.copyOf(a, e.GetMoveablePos(sq, a));
		Arrays.sort(got);
		assertArrayEquals(Integer.toHexString(sq), expected, got);
	}

	private short[] board() {
		short[] b = new short[256];
		e.GetBoard(b);
		return b;
	}

	@Test
	public void startPositionPerSetup() {
		// Deleting and then creating twice must leave one engine with an empty board: on-board
		// squares hold 0 and all others 255.
		e.DeleteEngine();
		e.CreateEngine();
		e.CreateEngine();
		short[] x = new short[256];
		Arrays.fill(x, (short) 255);
		for (int i = 0; i < 160; i++)
			if ((i & 15) < 9) x[i] = 0;
		assertArrayEquals(x, board());
		for (int t0 = 0; t0 < 5; t0++)
			for (int t1 = 0; t1 < 5; t1++) {
				// Every pair of setups, 0 to 4 per side, is laid out; red's back row reads its
				// table in reverse, so column i takes index 8 minus i.
				e.NewGame(t0, t1, t0 == 0);
				for (int i = 0; i < 9; i++)
					if (i != 4) {
						x[i] = (short) (e.gnIniPiece1[t1][8 - i] | 0x80);
						x[144 + i] = (short) e.gnIniPiece0[t0][i];
					}
				for (int i = 0; i < 5; i++) {
					x[48 + 2 * i] = 0x81;
					x[96 + 2 * i] = 1;
				}
				x[0x14] = 0x87;
				x[0x84] = 7;
				x[0x21] = x[0x27] = 0x85;
				x[0x71] = x[0x77] = 5;
				assertArrayEquals(x, board());
				assertEquals(0, e.GetTurn());
			}
	}

	@Test
	public void pieceMovesFollowLinesPalaceAndScreens() {
		dests(0x84, 0x73, 0x74, 0x75, 0x83, 0x85, 0x94);
		dests(0x93, 0x83, 0x94);
		dests(0x90, 0x70, 0x80);
		dests(0x91, 0x70, 0x72); // sideways legs blocked
		dests(0x92); // cannon on the elephant's path
		dests(0x71); // a cannon neither jumps nor takes a cannon
		dests(0x64, 0x54, 0x63, 0x65);
		dests(0x34, 0x33, 0x35, 0x44); // red soldier moves down, also on blue's turn
		// 0x44 is empty and 0x09 lies off the board, so both have no destinations.
		assertEquals(0, e.GetMoveablePos(0x44, new int[25]) + e.GetMoveablePos(0x09, new int[25]));
		play("6261");
		dests(0x71, 0x31, 0x41, 0x51);
		play("8474 9888 8884");
		dests(0x74, 0x73, 0x75); // no diagonal from an edge point
		dests(0x84, 0x73, 0x75, 0x80, 0x81, 0x82, 0x83, 0x85, 0x86, 0x87, 0x88, 0x94);
		play("7175 9383 6454");
		dests(0x75, 0x70, 0x71, 0x72, 0x73, 0x93); // over the centre to the far corner
		dests(0x92, 0x64);
		dests(0x96); // blocked on its second point
		play("6656 5646 4636 3635 3525");
		dests(0x25, 0x14, 0x15, 0x24, 0x26); // enemy palace diagonal
		assertTrue(e.IsJangHun(1));
	}

	@Test
	public void pinCheckAndEscape() {
		e.NextTurn();
		play("0010 1013 1353 5354"); // red chariot onto the general's file
		e.NextTurn();
		dests(0x64, 0x54); // the pinned soldier may only take
		short[] b = board();
		assertFalse(e.MovePiece(0x64, 0x63, info));
		assertArrayEquals(b, board());
		assertFalse(e.CheckMoveable(0x64, 0x63));
		assertTrue(e.CheckMoveable(0x64, 0x54));
		assertFalse(e.CheckMoveable(0x54, 0x64)); // not red's turn
		e.NextTurn();
		play("5464");
		assertTrue(e.IsJangHun(0));
		assertFalse(e.IsJangHun(1) || e.IsTongJang(0));
		assertEquals(2, e.CheckJanghunStatus(7, 0));
		e.NextTurn();
		assertFalse(e.MovePiece(0x90, 0x80, info));
		dests(0x84, 0x73, 0x75, 0x83, 0x85); // not along the file, nor behind itself
	}

	@Test
	public void stopCodes() {
		// A source of -1 is a pass: a first pass gives code 0, and a pass answered by a pass gives
		// 3.
		assertTrue(e.MovePiece(-1, 0, info));
		assertEquals(0, info[0]);
		e.NextTurn();
		assertTrue(e.MovePiece(-1, 0, info));
		assertEquals(3, info[0]);
		e.NewGame(0, 0, false);
		String[] loop = { "9080", "0010", "8090", "1000" };
		// The chariots shuttle out and back, and only after the eighth move does the start
		// position stand for the third time, giving code 4.
		for (int i = 0; i < 8; i++) {
			play(loop[i % 4]);
			assertEquals(i == 7 ? 4 : 0, info[0]); // the start stands a third time
			e.NextTurn();
		}
		e.NewGame(0, 0, false);
		play("6463");
		assertEquals(0, info[0]);
		e.NextTurn();
		play("3433");
		assertEquals(5, info[0]); // generals face; no computer side yet
		assertTrue(e.IsGungJang());
		assertEquals(1, e.CheckJanghunStatus(7, 1));
		assertEquals(0, e.CheckJanghunStatus(6, 1));
		// BackPiece returns 1 when it undoes a move and 0 once nothing is left to undo.
		assertEquals(1, e.BackPiece());
		e.SetLevel(0);
		// Asking for a move on red's turn makes red the computer's side. After that, generals
		// facing caused by red gives 6, while facing caused by blue still gives 5.
		e.FindMove(new int[1], new int[1]); // red becomes the computer's side
		play("3433");
		assertEquals(6, info[0]);
		e.NextTurn();
		play("9080");
		assertEquals(5, info[0]);
	}

	@Test
	public void backPieceRestoresBoardAndCaptures() {
		short[] start = board();
		play("6454 5444 4434");
		short[] mid = board();
		e.NextTurn();
		play("0234"); // the elephant takes the soldier back
		int[] dead = new int[18];
		// Blue's soldier took red's soldier and red's elephant took it back, so each side's list
		// holds the other's piece code.
		e.GetDeadPieces(1, dead);
		assertEquals(0x81, dead[0]);
		e.GetDeadPieces(0, dead);
		assertEquals(1, dead[0]);
		assertEquals(1, e.BackPiece());
		assertArrayEquals(mid, board());
		assertEquals(0, e.GetDeadCount(0));
		assertEquals(1, e.GetDeadCount(1));
		for (int i = 0; i < 3; i++)
			assertEquals(1, e.BackPiece());
		assertArrayEquals(start, board());
		assertEquals(0, e.GetDeadCount(1));
		assertEquals(0, e.BackPiece());
		// Undo leaves the turn alone, so the single NextTurn above still holds and red remains to
		// move.
		assertEquals(1, e.GetTurn());
	}

	@Test
	public void findMoveTakesMatesPassesAndSurrenders() {
		int[] src = new int[1], dst = new int[1];
		e.NextTurn();
		play("0010 1013 1363"); // red chariot left hanging
		e.NextTurn();
		// FindMove returns 0 and puts its move in src and dst; here the move takes the chariot on
		// 0x63.
		assertEquals(0, e.FindMove(src, dst));
		assertEquals(0x63, dst[0]);
		e.NewGame(0, 0, false);
		e.NextTurn();
		play("0313 1403 0504 0122 2214"); // red general boxed in by its own pieces
		e.NextTurn();
		play("6261 9172 7253 5341");
		e.SetLevel(0);
		// Even at level 0 the search finds the mating move, which CheckJanghunStatus then reports
		// as 6.
		assertEquals(0, e.FindMove(src, dst));
		assertTrue(e.MovePiece(src[0], dst[0], info));
		assertEquals(6, e.CheckJanghunStatus(7, 1)); // check and mate
		e.NextTurn();
		// With the side to move already mated, FindMove returns -3.
		assertEquals(-3, e.FindMove(src, dst));
		e.NewGame(0, 0, false);
		play("6061 9030 3032 3234 3436 3638 3808 0807 0706 0605 0503 0302 0201 0100 0020 2021 2127"
				+ " 2724 6867 9818");
		e.NextTurn();
		// With only the red general left and every one of its steps covered, FindMove returns -1.
		play("1403"); // red general alone, every step covered
		assertEquals(-1, e.FindMove(src, dst));
	}
}
