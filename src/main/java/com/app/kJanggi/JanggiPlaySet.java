/*
 * Keeps one shared game setup: each side's player kind, opening arrangement type and level, plus a
 * JanggiEngine that supplies piece tables. setBoard only stores types in m_nType; UpdateBoard
 * stores them in m_nChangeType, rebuilds byTempBoard from those, then sets GameView.instance.nInit
 * to 1.
 */
package com.app.kJanggi;

import android.content.SharedPreferences;

import com.dalvinix.JanggiEngine;

public class JanggiPlaySet 
{	
	public static final int LEVEL_LOW		= 0;	//low
	public static final int LEVEL_MID		= 1;	//middle
	public static final int LEVEL_HIGH		= 2;	//high
	public static final int LEVEL_HIGHEST	= 3;	//highest
	
	public static final int PLAYER_HUMAN	= 0;
	public static final int PLAYER_COMPUTER	= 1;
	
	public static final int TYPE_ANSANG		= 0;
	public static final int TYPE_LEFTSANG	= 1;
	public static final int TYPE_RIGHTSANG	= 2;
	public static final int TYPE_ANMA		= 3;
	public static final int TYPE_ANCHA		= 4;
	
	private static JanggiPlaySet _instance = null;
	
	/**
	 * Indexed by side, 0 or 1; any other index makes isHumanPlayer and isComPlayer throw
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] m_nPlayer;
	int[] m_nType;
	int[] m_nChangeType;
	int m_nLevel;
	JanggiEngine pEngine;
	short byTempBoard [];
	SharedPreferences mySharedPreferences;
	
	private JanggiPlaySet()
	{
		m_nPlayer = new int[2];
		m_nType= new int[2];
		m_nChangeType = new int[2];
		pEngine = new JanggiEngine();
	}
	public void UpdateBoard(int nType1, int nType2)
	{
		m_nChangeType[0] = nType1;
		m_nChangeType[1] = nType2;
		initBoard();
		GameView.instance.nInit = 1;
	}
	public void setBoard(int nType1, int nType2)
	{
		m_nType[0] = nType1;
		m_nType[1] = nType2;
	}
	private void initBoard()
	{
		byTempBoard = new short [JanggiEngine.BOARD_SIZE];
		pEngine.GetBoard(byTempBoard);
		int i =0;
    	for(i = 0; i<JanggiEngine.BOARD_SIZE; i++){
    		// Cells outside the playable grid keep 255.
    		byTempBoard[i] = 255;
		}
		// 10 rows x 9 columns of playable squares, row stride 16
		for(i = 0; i<10; i++){
			for(int j=0; j<9; j++)
				byTempBoard[(i<<4) | j] = 0;
		}
		// Row 0 takes side 1's arrangement in reverse column order, flagged 0x80; row 9 takes side
		// 0's, so column 2 of row 9 is (9<<4)|2 = 146. Column 4 stays 0.
		for(i = 0; i<9; i++){
			if(i != 4){
				byTempBoard[i] = (short) (pEngine.gnIniPiece1[m_nChangeType[1]][8-i] | 0x80);
				byTempBoard[i+144] = (short) pEngine.gnIniPiece0[m_nChangeType[0]][i];
			}
		}
		// Soldiers on columns 0, 2, 4, 6 and 8 of row 3 (48) and row 6 (96).
		for(i = 0; i<5; i++){
			byTempBoard[48+i*2] = 0x80 | JanggiEngine.BYENG;
			byTempBoard[96+i*2] = JanggiEngine.BYENG;
		}
		// Generals at column 4 of rows 1 and 8; cannons at columns 1 and 7 of rows 2 and 7.
		byTempBoard[20] = 0x80 | JanggiEngine.GUNG;	byTempBoard[132] = JanggiEngine.GUNG;
		byTempBoard[39] = 0x80 | JanggiEngine.PO;	byTempBoard[33] = 0x80 | JanggiEngine.PO;
		byTempBoard[119] = JanggiEngine.PO;			byTempBoard[113] = JanggiEngine.PO;
	}
	public static JanggiPlaySet getInstance()
	{
		if(_instance == null)
		{
			_instance = new JanggiPlaySet();
		}
		return _instance;
	}
	public boolean isHumanPlayer(int nWho)
	{
		return m_nPlayer[nWho] == PLAYER_HUMAN;
	}
	public boolean isComPlayer(int nWho)
	{
		return m_nPlayer[nWho] == PLAYER_COMPUTER;
	}
}
