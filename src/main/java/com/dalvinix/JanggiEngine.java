/*
 * Java binding to a native Janggi engine whose library is loaded when the class initialises. It
 * holds integer codes for turns, pieces, game-end results, move status, check results and setup
 * types. It declares native methods for starting a game, moving and taking back pieces, check
 * detection, move search and reading the board. It also carries two tables of initial back-rank
 * layouts.
 */
package com.dalvinix;

public class JanggiEngine {
	static {
		// Runs once, when the class is first used. If the library cannot be loaded, it throws, and
		// no native method is usable.
		System.loadLibrary("rgjanggi03");
	}

	// Player State
	public static final int BLUE_TURN = 0;
	public static final int RED_TURN = 1;

	// Board definition
	public static final int BOARD_SIZE = 0x100;


	// Pieces
	public static final int BYENG = 1;
	public static final int SANG = 2;
	public static final int SA = 3;
	public static final int MA = 4;
	public static final int PO = 5;
	public static final int CHA = 6;
	public static final int GUNG = 7;
	
	public static final int MAX_DEADNUM		= 18;

	public static final int GAME_END_NONE = 0;  // no end
	public static final int GAME_END_WIN = 1;  // win
	public static final int GAME_END_FAIL = 2;  // fail
	public static final int GAME_END_DRAWN_PASS = 3; // drawn - pass
	public static final int GAME_END_DRAWN_REPEAT = 4; // drawn - repeat
	public static final int GAME_END_DRAWN_GUNGJANG_HUMAN = 5;  // drawn - gungjang
	public static final int GAME_END_DRAWN_GUNGJANG_COM = 6;

	// Move Status
	public static final int MOVE_PASS = -1;
	public static final int MOVE_SURRENDER = -3;
	public static final int MOVE_MOVE = 0;

	// Max Move
	public static final int MAX_MOVEABLE = 25;
	
	/**
	 * Distinct single bits (1, 2, 4), so several results can be combined in one int and tested
	 * with a bitwise AND.
	 */
	public static final int RESULT_TONGJANG = 0x4;
	public static final int RESULT_GUNGJANG = 0x1;
	public static final int RESULT_JANGHUN = 0x2;
	
	/**
	 * Five setup values, 0 to 4, the same count as the rows in each layout table below.
	 */
	public static final int TYPE_ANSANG = 0x0;
	public static final int TYPE_LEFTSANG = 0x1;
	public static final int TYPE_RIGHTSANG = 0x2;
	public static final int TYPE_ANMA = 0x3;
	public static final int TYPE_ANCHA = 0x4;
	

	
	public native void NewGame(int turn, int me, boolean waiting);
	public native int BackPiece();
	public native int SetLevel(int level);
	public native int getLevel();
	// Move
	public native boolean MovePiece(int from, int to, int[] moves);
	
	public native int GetMoveablePos(int from, int[] moves);
	public native void NextTurn();
	public native boolean CheckMoveable(int from, int too);

	public native boolean IsGungJang();
	public native boolean IsJangHun(int turn);
	public native boolean IsTongJang(int turn);
	public native int CheckJanghunStatus(int type,int turn);
	public native int FindMove(int[] out_moves, int[] in_time );
	public native void GetBoard(short[] pos16) ;
	public native int GetTurn();
	
	public native void CreateEngine();
	public native void DeleteEngine();
	public native int	GetDeadCount(int turn);
	public native void	GetDeadPieces(int side, int deadpos[]);
	public native void SetTimeLimit(int limit);
	
	
	// Initial back-rank layouts, one row per setup type
	public int[][] gnIniPiece0 = {		
			{ CHA, MA,SANG,SA, 0, SA,SANG, MA,CHA },
			{ CHA, MA,SANG,SA, 0, SA,MA, SANG,CHA },
			{ CHA, SANG,MA,SA, 0, SA,SANG, MA,CHA },
			{ CHA, SANG,MA,SA, 0, SA,MA, SANG,CHA },
			{ SANG,MA,CHA, SA, 0, SA,CHA, MA,SANG }, };
	
	/**
	 * Each row holds nine entries with 0 in the centre column. This table matches gnIniPiece0
	 * except that rows 1 and 2 are swapped: its row 1 starts CHA, SANG, MA and its row 2 starts
	 * CHA, MA, SANG.
	 */
	public int[][] gnIniPiece1 =  {		
		{ CHA, MA,SANG,SA, 0, SA,SANG, MA,CHA },
		{ CHA, SANG,MA,SA, 0, SA,SANG, MA,CHA },
		{ CHA, MA,SANG,SA, 0, SA,MA, SANG,CHA },
		{ CHA, SANG,MA,SA, 0, SA,MA, SANG,CHA },
		{ SANG,MA,CHA, SA, 0, SA,CHA, MA,SANG }, };
}
