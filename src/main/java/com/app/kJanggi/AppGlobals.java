/*
 * Holds process-wide state for the game: screen size and scale, saved settings, bitmaps, sound
 * pools and the current GameView, all reached through the static g_app that createGlobalValues
 * creates once. init must run first. It loads settings from SharedPreferences and pushes them into
 * the shared JanggiPlaySet, measures the display to pick a phone type and scale factors, and loads
 * sounds. Only then does it store the Resources that loadSettingImage and loadGameImage read.
 * setContentEnv and switchView move between screens, and exitProgram writes the settings back
 * under the same keys.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;

public class AppGlobals 
{
	/**
	 * Phone types chosen by initGraphicEnv from the display size. They pick the game layout in
	 * getResViewID and the fixed-size image branch in loadGameImage.
	 */
	static final int PT_ISO3_272_480	= 0;
	static final int PT_GAL_X_480_800	= 1;
	static final int PT_GAL_1024_768	= 2;
	
	/**
	 * Single shared instance, null until createGlobalValues runs.
	 */
	public static AppGlobals g_app = null;
	public static int m_nPhoneType = PT_ISO3_272_480;
	/**
	 * These start at 800x480, the reference size that the scale factors divide by. initGraphicEnv
	 * then overwrites them with the real display size.
	 */
	public static int SCREEN_W = 800; /*화면의 폭 */
	public static int SCREEN_H = 480; /* 화면의 높이 */	
	/**
	 * Static and set at the very end of init. The image loaders call it without a check, so init
	 * must have finished before any of them runs.
	 */
	static Resources m_res = null;
	
	JanggiPlaySet set = JanggiPlaySet.getInstance();
	
	MyImage	m_myImg				= new MyImage();
	/**
	 * Display size divided by SCREEN_W/SCREEN_H. loadGameImage multiplies these into the
	 * 800x480-sized artwork dimensions.
	 */
	float	m_nScaleX			= 1.0f;
	float	m_nScaleY			= 1.0f;
	
	public float	m_fDensity			= 1.0f;
	public ViewGroup mContainer		= null;
	static final int SCR_GAME		= 0;
	public GameView			m_GameView	 	= null;
	
	/**
	 * The order matters. Settings come first, then the display measurement that sets m_nPhoneType
	 * and the scales, then the sounds. m_res is stored last, so nothing called here may load
	 * bitmaps.
	 */
	public void init(Activity context)
	{
		loadValue(context);
				
		initGraphicEnv(context);
		loadMusic(context);
		
		m_res = context.getResources();		
	}	
	
	public void setContainer(ViewGroup con)
	{
		mContainer = con;
	}
	
	/**
	 * Filled by loadSettingImage and loadGameImage; each entry stays null until its loader has
	 * run.
	 */
	Bitmap[]	m_bmpWho			= new Bitmap[3];
	Bitmap[]	m_bmpGreen			= new Bitmap[5];
	Bitmap[]	m_bmpRed			= new Bitmap[5];
	Bitmap[]	m_bmpLevel			= new Bitmap[3];
	Bitmap[]  	m_bmpSound			= new Bitmap[2];
	Bitmap[]  	m_bmpCountry		= new Bitmap[2];
	Bitmap[]	m_bmpBoard			= new Bitmap[3];
	Bitmap[]	m_bmpVictory		= new Bitmap[2];
	Bitmap[]	m_bmpPiece			= new Bitmap[4];
	Bitmap[]	m_bmpTempBoard		= new Bitmap[3];
	Bitmap[]  	m_bmpDeadPiece 		= new Bitmap[2];
	Bitmap	  	m_bmpJang			= null;
	Bitmap[]	m_bmpMoved			= new Bitmap[3];
	Bitmap	  	m_bmpMoveable		= null;
	Bitmap[]  	m_bmpCharBack 		= new Bitmap[2];
	Bitmap[]  	m_bmpChar 			= new Bitmap[2];
	Bitmap[]  	m_bmpYesNo 			= new Bitmap[4];
	Bitmap[]  	m_bmpConfirm 		= new Bitmap[2];
	
	Bitmap		m_bmpOption			= null;
	
	Bitmap		m_bmpWin			= null;
	Bitmap		m_bmpLoss			= null;
	Bitmap		m_bmpBigim			= null;
	Bitmap		m_bmpNewGame		= null;
	Bitmap		m_bmpEndGame		= null;
	Bitmap		m_bmpPass			= null;

	Bitmap		m_bmpDrawn			= null;

	
	Bitmap[]	m_bmpThink			= new Bitmap[4];
	
	
	/**
	 * Saved settings, read by loadValue and written by saveSetting. m_byVibration is handled by
	 * neither, so it stays 0 unless other code sets it, and vibration does nothing while it is 0.
	 */
	public byte m_byWho;
	public byte m_byLevel;
	public byte m_byGreen;
	public byte m_byRed;
	public byte m_byBoardNum;
	public byte m_byCountry;
	public byte m_bySound;
	public byte m_byVibration;
	
	/**
	 * Loads the settings-screen images at fixed pixel sizes with no display scaling. The green and
	 * red arrays load the same five drawables in the same order.
	 */
	public void loadSettingImage()
	{
		m_bmpWho[0]  = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.man_man),   133, 44);
		m_bmpWho[1]  = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.man_com),   133, 44);
		m_bmpWho[2]  = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.com_man),   133, 44);
		m_bmpLevel[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.low),		133, 44);
		m_bmpLevel[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mid), 		133, 44);
		m_bmpLevel[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.high),		133, 44);

		m_bmpGreen[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_sang),	133, 44);
		m_bmpGreen[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.left_sang),	133, 44);
		m_bmpGreen[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.right_sang),133, 44);
		m_bmpGreen[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_ma), 	133, 44);
		m_bmpGreen[4] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_cha),	133, 44);

		m_bmpRed[0]   = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_sang),	133, 44);
		m_bmpRed[1]   = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.left_sang),	133, 44);
		m_bmpRed[2]   = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.right_sang),133, 44);
		m_bmpRed[3]   = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_ma),		133, 44);
		m_bmpRed[4]   = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.an_cha),	133, 44);
	    
	    m_bmpTempBoard[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.board1),	72, 58);
	    m_bmpTempBoard[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.board2),	72, 58);
	    m_bmpTempBoard[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.board3),	72, 58);
	    
	    m_bmpCountry[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.han), 58, 58);
	    m_bmpCountry[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.cho), 58, 58);
	    m_bmpSound[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.ox0), 58, 58);
	    m_bmpSound[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.ox1), 58, 58);
	}
	
	/**
	 * Loads the in-game images. The 1024x768 phone type uses fixed sizes. Every other type
	 * multiplies 800x480-sized artwork by m_nScaleX/m_nScaleY: at 480x272, pieces become 210x28
	 * from 350*0.6 and 50*0.5667, truncated by the int cast. Only the second branch loads
	 * m_bmpJang and m_bmpVictory, so they stay null on the 1024x768 type.
	 */
	public void loadGameImage()
	{		
		if( m_nPhoneType==PT_GAL_1024_768)		//1024X768
		{
			m_bmpBoard[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_101), 915, 552);			
	
			m_bmpBoard[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_102), 915, 552);			
			
			m_bmpBoard[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_103), 915, 552);			

			m_bmpPiece[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.blue_kor_10), 420,60);
			m_bmpPiece[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.blue_piece1_10), 420, 60);
			m_bmpPiece[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.red_kor_10), 420,60);
			m_bmpPiece[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.red_piece_10), 420,60);
	
			// Unlike the images around it, this one is not passed through loadBitmap and gets no
			// target size.
			m_bmpMoveable = BitmapFactory.decodeResource(m_res, R.drawable.moveable);
	
			m_bmpMoved[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_0), 30, 32);
			m_bmpMoved[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_1), 36, 38);
			m_bmpMoved[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_2), 44, 46);
			
			// Same fixed size in both branches, as are m_bmpThink and m_bmpPass.
			m_bmpOption = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.retract_nml), 108,81);
			m_bmpBigim = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.bigim), 314,143);
			m_bmpWin = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.win_tree), 314,143);
			m_bmpLoss = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.loss_tree), 314,143);
			m_bmpDrawn = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.bigim_result), 314,143);
			m_bmpNewGame = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tree_1), 314,143);
			m_bmpEndGame = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tree), 314,143);
			
			m_bmpThink[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_0), 60,42);
			m_bmpThink[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_1), 60,42);

			m_bmpThink[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_2), 60,42);
			m_bmpThink[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_3), 60,42);
			

			m_bmpYesNo[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.yes), 142,41);
			m_bmpYesNo[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.yes1), 142,41);
			m_bmpYesNo[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.no), 142,41);
			m_bmpYesNo[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.no1), 142,41);
			
			m_bmpConfirm[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.con_nml), 142,41);
			m_bmpConfirm[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.con_act), 142,41);


			m_bmpPass = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tongga), 189,97);
		}
		else
		{
			// 800x444 and 800x480 have their own boards, in either orientation. Any other size scales
			// the 800x480 boards, e.g. to 415x272 at 480x272.
			if( (SCREEN_W==800 && SCREEN_H==444) ||
				(SCREEN_W==444 && SCREEN_H==800) )		//800X480(갤럭시탭) 이하의 크기
			{			
				m_bmpBoard[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.m_81), 693, 444);			
				m_bmpBoard[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.m_82), 693, 444);			
				m_bmpBoard[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.m_83), 693, 444);	
			}
			else if( (SCREEN_W==800 && SCREEN_H==480) ||
					 (SCREEN_W==480 && SCREEN_H==800) )		//800X480(갤럭시탭) 이하의 크기
			{	
				m_bmpBoard[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_81), 693, 480);			
				m_bmpBoard[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_82), 693, 480);			
				m_bmpBoard[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_83), 693, 480);
			}
			else
			{
				m_bmpBoard[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_81), (int)(693*m_nScaleX), (int)(480*m_nScaleY));
				m_bmpBoard[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_82), (int)(693*m_nScaleX), (int)(480*m_nScaleY));
				m_bmpBoard[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.mainboard_83), (int)(693*m_nScaleX), (int)(480*m_nScaleY));
			}
		
			
			m_bmpPiece[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.blue_kor_800), (int)(350.0f*m_nScaleX),(int)(50.0f*m_nScaleY));
			m_bmpPiece[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.blue_piece1), (int)(350.0f*m_nScaleX), (int)(50.0f*m_nScaleY));
			m_bmpPiece[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.red_kor_800), (int)(350.0f*m_nScaleX),(int)(50.0f*m_nScaleY));
			m_bmpPiece[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.red_piece), (int)(350.0f*m_nScaleX),(int)(50.0f*m_nScaleY));
	
			m_bmpMoveable = BitmapFactory.decodeResource(m_res, R.drawable.moveable);
	
			m_bmpMoved[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_0), (int)(30.0f*m_nScaleX), (int)(32.0f*m_nScaleY));
			m_bmpMoved[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_1), (int)(36.0f*m_nScaleX), (int)(38.0f*m_nScaleY));
			m_bmpMoved[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.moved_8_2), (int)(44.0f*m_nScaleX), (int)(46.0f*m_nScaleY));
			
			// Fixed pixel size whatever the display.
			m_bmpJang = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.janghun), 194,159);
			
			// No target size is given here, unlike the other loadBitmap calls in this method.
			m_bmpVictory[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.result0));
			m_bmpVictory[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.result2));
			
			m_bmpOption = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.retract_nml), 108,81);
			m_bmpBigim = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.bigim), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			m_bmpWin = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.win_tree), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			m_bmpLoss = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.loss_tree), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			m_bmpDrawn = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.bigim_result), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			m_bmpNewGame = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tree_1), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			m_bmpEndGame = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tree), (int)(314*m_nScaleX),(int)(143*m_nScaleY));
			
			m_bmpThink[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_0), 60,42);
			m_bmpThink[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_1), 60,42);

			m_bmpThink[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_2), 60,42);
			m_bmpThink[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.comthink_3), 60,42);
			
			// 146x41 before scaling here, against 142x41 unscaled in the 1024x768 branch.
			m_bmpYesNo[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.yes), (int)(146*m_nScaleX),(int)(41*m_nScaleY));
			m_bmpYesNo[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.yes1), (int)(146*m_nScaleX),(int)(41*m_nScaleY));
			m_bmpYesNo[2] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.no), (int)(146*m_nScaleX),(int)(41*m_nScaleY));
			m_bmpYesNo[3] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.no1), (int)(146*m_nScaleX),(int)(41*m_nScaleY));
			
			
			m_bmpConfirm[0] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.con_nml), (int)(146*m_nScaleX),(int)(41*m_nScaleY));
			m_bmpConfirm[1] = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.con_act), (int)(146*m_nScaleX),(int)(41*m_nScaleY));

			m_bmpPass = m_myImg.loadBitmap(m_res.getDrawable(R.drawable.tongga), 189,97);
		}
	}	
	
	/**
	 * Maps a screen id to a layout. SCR_GAME picks by m_nPhoneType and falls back to the 480x272
	 * layout if the type matches no case; any other id gets the 800x480 layout.
	 */
	private int getResViewID(int nSrcID)
	{	
		int nResID = R.layout.gameview_480_272;
		switch(nSrcID){
		case SCR_GAME				: switch(m_nPhoneType){
			case PT_ISO3_272_480 	: nResID = R.layout.gameview_480_272; 	break;
			case PT_GAL_X_480_800	: nResID = R.layout.gameview_800_480;	break;
			case PT_GAL_1024_768	: nResID = R.layout.gameview_1024_768;	break;
			}																break;
		default						: nResID = R.layout.gameview_800_480;
		}													 				return nResID;
	}
	
	public int getPhoneType()			{return m_nPhoneType;}
	
	
	
	/**
	 * The scales are computed before SCREEN_W/SCREEN_H are overwritten, so they are relative to
	 * whatever those statics hold at the call. On the first call in a process that is 800x480,
	 * which gives 1.0 on an 800x480 display. A repeat call in the same process divides by the size
	 * stored last time.
	 */
	private void initGraphicEnv(Activity context)
	{
		// Width and height follow the current orientation, which is why each size is tested both
		// ways round below.
		Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		int width = d.getWidth();
		int height = d.getHeight();	
		m_nScaleX = ((float)width/SCREEN_W);
		m_nScaleY = ((float)height/SCREEN_H);
		
		// A width of exactly 480 with a height up to 320 (or the portrait mirror) is the small
		// type. A width of exactly 800 with a height up to 480 is the middle type. 1024x768 and
		// any unmatched size, for example 1280x720, fall to the 1024x768 type.
		if(width == 480 && height <= 320 )
		{
			m_nPhoneType = PT_ISO3_272_480;
		}
		else if(width <= 320 && height == 480)
		{
			m_nPhoneType = PT_ISO3_272_480;
		}
		else if(width == 800 && height <= 480)
		{	
			m_nPhoneType = PT_GAL_X_480_800;
		}
		else if(width <= 480 && height == 800)
		{
			m_nPhoneType = PT_GAL_X_480_800;
		}
		else if(width == 1024 && height == 768)
		{
			m_nPhoneType = PT_GAL_1024_768;
		}
		else if(width <= 768 && height == 1024)
		{
			m_nPhoneType = PT_GAL_1024_768;
		}
		else
		{
			m_nPhoneType = PT_GAL_1024_768;
		}		
		
		// Stored after the scales so that later code sees the real display size.
		SCREEN_W = width;
		SCREEN_H = height;
	}
	
	/**
	 * Requests a collection before the next layout inflates its views and bitmaps.
	 */
	private void prepareSwitchViews()
	{
		System.gc();
	}
	
	/**
	 * Inflates the layout for the screen id. For SCR_GAME it then finds the GameView and
	 * initializes it with this instance; the layout must contain ID_VW_GAME as a GameView for that
	 * lookup and call to work. Other ids only set the layout.
	 */
	public void setContentEnv(Activity context, int nScreenID)
	{
		prepareSwitchViews();
		
		context.setContentView (getResViewID(nScreenID));		

		switch(nScreenID){
		case SCR_GAME				: m_GameView  = context.findViewById(R.id.ID_VW_GAME);
									  m_GameView.initialize(context, this); break;
									  
		}
	}
	
	/**
	 * Starts the activity for the screen id and closes the current one. overridePendingTransition
	 * must follow startActivity for the fade to apply. Only SCR_GAME sets an intent.
	 */
	public void switchView(Activity context, int nScreenID)
	{
		Intent intent 	= null;
		
		int nEnterAni = R.anim.push_left;
		int nExitAni  = R.anim.left_hold;
		
		switch(nScreenID){
		case SCR_GAME	:	intent = new Intent(context, GameActivity.class); 
							nEnterAni = R.anim.fade;
							nExitAni  = R.anim.left_hold;
							break;
		}
		
		context.startActivity(intent);
		context.overridePendingTransition(nEnterAni, nExitAni);
		context.finish();
	}
    
	/**
	 * Deletes every file under dir, recursing into subdirectories but leaving the directories
	 * themselves; a null dir means the app's cache directory. Any exception, including a null
	 * listing from listFiles, silently ends the loop for that directory, so deletion can be
	 * partial.
	 */
	static void clearApplicationCache(Activity context, File dir){
        if(dir==null)
            dir = context.getCacheDir();
        if(dir==null)
            return;

        File[] children = dir.listFiles();
        try{
            for(int i=0;i<children.length;i++)
                if(children[i].isDirectory()){
                	clearApplicationCache(context, children[i]);
                }
                else children[i].delete();
        }
        catch(Exception e){}
    }
    
    /**
     * Ends this app's own process, so settings must be saved first, for example through
     * exitProgram, if they are to persist.
     */
    static void killProcess(Activity context)
    {
    	System.gc();
	    android.os.Process.killProcess(android.os.Process.myPid());
	    Runtime.getRuntime().gc();
    }
    
	/**
	 * Lazily creates g_app; later calls keep the existing instance.
	 */
	public static void createGlobalValues()
	{
		if (g_app == null)
			g_app = new AppGlobals();
	}	
	
	/**
	 * Writes the settings back; a null context skips both the pause and the save.
	 */
	public void exitProgram(Activity context)
	{
		if(context!=null)
		{
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {			
				e.printStackTrace();
			}
			saveSetting(context);
			
			System.gc();
		}
	}

	/**
	 * Reads the keys saveSetting writes, named in Global.PS_*. Who defaults to 1,
	 * human against computer. Stored ints are cast to byte, so values outside -128..127 wrap.
	 */
	private void loadValue(Context context){
		 SharedPreferences shared = context.getSharedPreferences(Global.PS_SETTING, Context.MODE_PRIVATE); 
		 m_byWho = (byte)shared.getInt(Global.PS_WHO, 1);
		 m_byLevel = (byte)shared.getInt(Global.PS_LEVEL, 0);
		 m_byGreen = (byte)shared.getInt(Global.PS_GREEN, 0);
		 m_byRed = (byte)shared.getInt(Global.PS_RED, 0);
		 m_byBoardNum = (byte)shared.getInt(Global.PS_BOARD, 0);
		 m_byCountry = (byte)shared.getInt(Global.PS_PIECE, 0);
		 m_bySound = (byte)shared.getInt(Global.PS_SOUND, 0);
		 setData();
	}
	
	/**
	 * Writes the same seven keys that loadValue reads. commit blocks until the write finishes, and
	 * its result is ignored.
	 */
	private void saveSetting(Context context){
		
		 SharedPreferences shared = context.getSharedPreferences(Global.PS_SETTING, Context.MODE_PRIVATE); 
		 SharedPreferences.Editor editor = shared.edit();
		 editor.putInt(Global.PS_WHO, m_byWho);
		 editor.putInt(Global.PS_LEVEL, m_byLevel);
		 editor.putInt(Global.PS_GREEN, m_byGreen);
		 editor.putInt(Global.PS_RED, m_byRed);
		 editor.putInt(Global.PS_BOARD, m_byBoardNum);
		 editor.putInt(Global.PS_PIECE, m_byCountry);
		 editor.putInt(Global.PS_SOUND, m_bySound);
		 
		 editor.commit();
	}
	
	/**
	 * Copies the settings into the shared JanggiPlaySet. Who 0 makes both players human. Who 1 and
	 * 2 both put a human in slot 0 and the computer in slot 1. Any other value leaves m_nPlayer as
	 * it was. Level and the two setup types are copied unchanged.
	 */
	public void setData(){
		switch(m_byWho){
		case 0:
			set.m_nPlayer[0] = Global.PLAYER_HUMAN;
			set.m_nPlayer[1] = Global.PLAYER_HUMAN;
			break;
		case 1:
			set.m_nPlayer[0] = Global.PLAYER_HUMAN;
			set.m_nPlayer[1] = Global.PLAYER_COMPUTER;
			break;
		case 2:
			set.m_nPlayer[0] = Global.PLAYER_HUMAN;
			set.m_nPlayer[1] = Global.PLAYER_COMPUTER;
			break;
		}
		
		set.m_nLevel = m_byLevel;
		set.m_nType[0] = m_byGreen;
		set.m_nType[1] = m_byRed;		
	}
	
	/**
	 * time is in milliseconds and is passed straight to Vibrator.vibrate.
	 */
	public void vibration(Activity context, int time){
		if(m_byVibration!=0){ 
			Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibe.vibrate(time);
		}
	}
	
	/**
	 * One SoundPool per sound, each limited to a single stream and paired with the sound id that
	 * its load call returned.
	 */
	SoundPool m_playMan;
	SoundPool m_playCom;
	SoundPool m_playTong;
	SoundPool m_playBigimAsk;
	SoundPool m_playBigimResult;
	SoundPool m_playPiece;
	SoundPool m_playJanghun;
	
	int m_nMan;
	int m_nCom;
	int m_nTong;
	int m_nBigimAsk;
	int m_nBigimResult;
	int m_nPieceSoundID; // SoundPool 에 등록된 기물 소리
	int m_nJanghunID; //  SoundPool 에 등록된 장군 소리
	
	/**
	 * SoundPool.load returns at once and decodes in the background, so a sound played right after
	 * init may not be ready yet.
	 */
	private void loadMusic(Context context){
		m_playPiece  = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);		//기물 놓기(?)
		m_nPieceSoundID = m_playPiece.load(context, R.raw.ps, 1);
		
		m_playJanghun = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);		//장군 and 멍군
		m_nJanghunID = m_playJanghun.load(context, R.raw.j1, 1);
		
		m_playBigimAsk =new SoundPool(1, AudioManager.STREAM_MUSIC, 0);  //비김신청
		m_nBigimAsk = m_playBigimAsk.load(context, R.raw.bigim, 1);		
		
		m_playBigimResult = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); // 비김결과
		m_nBigimResult = m_playBigimResult.load(context, R.raw.bigim_result, 1);
		
		m_playTong = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); // 통가
		m_nTong = m_playTong.load(context, R.raw.tong, 1);
		
		m_playCom = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);	 // 졌슴다.
		m_nCom = m_playCom.load(context, R.raw.comwin, 1);
		
		m_playMan = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);	// 이겼슴다.	
		m_nMan = m_playMan.load(context, R.raw.manwin, 1);		
	}
}
