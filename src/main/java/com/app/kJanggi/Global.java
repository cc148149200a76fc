/*
 * Shared integer and string constants: the player kinds, level numbers and five setup types, plus
 * the SharedPreferences file name and keys that AppGlobals uses.
 */
package com.app.kJanggi;

public class Global {
	/**
	 * setData stores these in JanggiPlaySet.m_nPlayer slots 0 and 1.
	 */
	public static final int PLAYER_HUMAN 	= 0;
	public static final int PLAYER_COMPUTER = 1;	
	
	public static final int LEVEL_LOW 		= 0;
	public static final int LEVEL_MID 		= 1;
	public static final int LEVEL_HIGH		= 2;
	public static final int LEVEL_HIGHEST	= 3;
	
	public static final int TYPE_ANSANG 	= 0;
	public static final int TYPE_LEFTSANG	= 1;
	public static final int TYPE_RIGHTSANG 	= 2;
	public static final int TYPE_ANMA 		= 3;
	public static final int TYPE_ANCHA 		= 4;	

	/**
	 * The saved settings' file and keys, which AppGlobals reads and writes. Changing one stops
	 * earlier saved settings from loading.
	 */
	public static final String PS_SETTING = "Setting";	
	public static final String PS_WHO = "Who";
	public static final String PS_LEVEL = "Level";
	public static final String PS_GREEN = "GreenPlace";
	public static final String PS_RED = "RedPlace";
	public static final String PS_BOARD = "Board";
	public static final String PS_PIECE = "Piece";
	public static final String PS_SOUND = "Sound";
	/**
	 * AppGlobals neither reads nor writes this key.
	 */
	public static final String PS_VIBRATION = "Vivration";
}
