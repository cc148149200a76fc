/*
 * Draws and runs a Janggi board on Android. It lays out the board for a few fixed screen sizes,
 * turns touches into piece picks and moves for the human, and runs the JanggiEngine search for the
 * computer on a background EngineThread. Board touches flow through setAction into procPiecePick
 * and procPiecePlace, which apply the move to the engine, switch turns and decide whether play
 * goes on, ends or asks about a draw; procCurrentTurn then starts the engine thread whenever the
 * side to move is not human. RefreshHandler repaints about every 100 ms, and onDraw paints the
 * overlay selected by m_byAni. Public static flags such as m_bTouch, m_bShow and m_nGameStatus are
 * shared by the UI thread, the engine thread and the toolbar handler in onTouch, so init must run
 * before input arrives and initialize must run before any toolbar button is touched.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalvinix.JanggiEngine;

import java.util.ArrayList;

public class GameView extends View implements View.OnTouchListener
{	
	/**
	 * Set by init to the view that last started a game, so static readers always see the most
	 * recent one.
	 */
	public static GameView instance			= null;
	/**
	 * Gates board input in onTouchEvent. It is false while a draw, win or loss overlay or a New,
	 * Option or End panel is showing, and the win, loss and draw-question branches of onTouchEvent
	 * only react while it is false.
	 */
	public static boolean m_bTouch			= false;
	/**
	 * True while the draw question overlay is up; bigimProc clears it on either answer.
	 */
	public static boolean m_bBigim			= false;
	public static boolean m_bOption			= false;
	public static boolean m_bComWin			= false;
	public static boolean m_bManWin			= false;
	/**
	 * Gates the New, Pass, Option and End buttons in onTouch; it is false while a result or draw
	 * overlay is showing. Retract does not check it.
	 */
	public static boolean m_bShow			= false;
	/**
	 * Each of these lets its toolbar button act on ACTION_UP. Opening the New, Option or End panel
	 * clears the others, so nothing else responds until the panel's Yes or No restores them.
	 */
	public static boolean m_bRetract		= false;
	public static boolean m_bDrawn			= false;
	public static boolean m_bPass			= false;
	public static boolean m_bNew			= false;
	public static boolean m_bEnd			= false;
	
	/**
	 * Written by both the UI thread and EngineThread. onTouch ignores every button while it is
	 * GAME_COM_THINKING, and setAction accepts board touches only in GAME_WAITING_HUMAN.
	 */
	public static int m_nGameStatus;
	/**
	 * Holds the last stop code from MovePiece, or one set directly by onPass. procPiecePlace
	 * resets it to GAME_END_NONE whenever play goes on, and bigimProc reads it to decide what a No
	 * answer undoes.
	 */
	public static int m_nGameStopInfo;
    
	/**
	 * Modes for UpdateBoard. ALL_BOARD draws the live engine board with move marks, and MAIN_BOARD
	 * draws JanggiPlaySet.byTempBoard; any other value, ANI_BOARD included, draws nothing.
	 */
	public static final int MAIN_BOARD		= 1;
	public static final int ALL_BOARD		= 0;
	public static final int ANI_BOARD		= 2;
	private static final int GAME_READY		= 0;
	private static final int GAME_WAITING_HUMAN= 1;
	private static final int GAME_COM_THINKING= 2;
	private static final int GAME_STOP		= 3;

	
	
	GameActivity m_act 					= null;
    GameView pView 						= null;
    Paint p 							= new Paint();
	private AppGlobals m_app 			= null;
	MyImage m_myImage 					= new MyImage();
	
	Rect rtYes 							= new Rect(0,0,0,0);
	Rect rtNo 							= new Rect(0,0,0,0);
	Rect rtWinDst 						= new Rect(0,0,0,0);
	Rect rtLossDst 						= new Rect(0,0,0,0);
	Rect rtDraw 						= new Rect(0,0,0,0);

	/**
	 * Press states of the overlay buttons; each overlay draw method picks the pressed or normal
	 * bitmap from them.
	 */
	private final int PRESS_UP			= 0;
	private final int PRESS_DOWN 		= 1;
	/**
	 * The Yes state is shared by the draw question's Yes button and the single confirm button of
	 * the win, loss and drawn overlays; winProc, lossProc and drawnProc reset it when their
	 * overlay closes.
	 */
	private int m_nPressStateYes		= PRESS_UP;
	private int m_nPressStateNo			= PRESS_UP;
	Rect m_rtPiece 						= new Rect(0,0,0,0);
	/**
	 * Choices passed to the *Proc handlers; YES and NO also index m_bmpYesNo in drawBigim.
	 */
	private final int YES				= 0;
	private final int NO				= 1;
	private final int CONFIRM			= 2;
	/**
	 * Pause in milliseconds between frames of a computer move. With the 3 px step in
	 * calcDrawingForAnimating, the piece moves about 150 px per second, not counting drawing time.
	 */
	private final int DELAYTIME 		= 20;

	/**
	 * Picks one of four thinking bitmaps; drawThinking cycles it 0, 1, 2, 3, 0 on each draw.
	 */
	private byte m_byClockIndex			= 0;
	/**
	 * These codes are stored in m_byAni and select the one overlay onDraw paints. Codes without a
	 * branch in onDraw, such as RESULT_NONE and RESULT_TONGJANG, paint no overlay.
	 */
	private final byte RESULT_JANGHUN	= 2;
	private final byte RESULT_TONGJANG	= 4;
	private final byte RESULT_NONE		= 0;
	private final byte RESULT_PASS		= 1;
	private final byte RESULT_COMWIN	= 3;
	private final byte RESULT_MANWIN	= 5;
	private final byte RESULT_BIGIM		= 6;
	private final byte RESULT_DRAWN		= 7;
	private final byte RESULT_COMTHINKING= 8;
	private final byte RESULT_MANTHINKING= 9;
	/**
	 * The board has 9 columns and 10 rows. Square indices pack the row into the high nibble and
	 * the column into the low nibble, so row 2, column 3 is 0x23 = 35.
	 */
	private final byte BOARDSIZEX 		= 9;
	private final byte BOARDSIZEY 		= 10;
	/**
	 * Pixel origin and end of the board bitmap, and the pixel position of the top-left line
	 * intersection that all square positions are measured from.
	 */
	int m_nBoard_X; 
	int m_nBoard_Y; 
	int m_nBoard_EndX;
	int m_nBoard_EndY;
	int m_nLineStartX;
	int m_nLineStartY;
	/**
	 * Number of valid entries in m_nMoveablePos after GetMoveablePos has filled it.
	 */
	int m_byMoveableCount;
	/**
	 * bySaveBoard gets a fresh engine snapshot each time Option opens. byBoard is a scratch copy
	 * refreshed from the engine by procPiecePick and drawPiece.
	 */
	short[] bySaveBoard 				= new short[JanggiEngine.BOARD_SIZE];	
	short[] byBoard 					= new short[JanggiEngine.BOARD_SIZE];
	short[] byUpdateBoard				= new short[JanggiEngine.BOARD_SIZE];
	/**
	 * Replaced by calcAnimatingPos with a board copy that has the moving piece removed.
	 */
	short[] byAniBoard 					= new short[JanggiEngine.BOARD_SIZE];

	/**
	 * Raw board value of the picked piece, side bit included; 0 means nothing is picked.
	 */
	short m_nSelPiece;
	/**
	 * Square of the picked piece. calcAnimatingPos also stores the computer move's source square
	 * here, so drawPiece can hide that square during the animation.
	 */
	int m_nSelPieceLastPos;
	/**
	 * Pixel points of the computer move path, filled by calcDrawingForAnimating and walked frame
	 * by frame in getComMove.
	 */
	private ArrayList<Point> m_ptArray = new ArrayList<Point>();
	private Point m_ptAnimating 		= new Point();
	/**
	 * Square of the last move, which drawPiece highlights; -1 means no highlight.
	 */
	int m_nCurrentPos;
	/**
	 * Current frame point of the computer move animation, drawn by drawPiece.
	 */
	Point m_ptPos						= new Point();
	Point m_ptPrevPos 					= new Point();
	SettingView pSetting = null;
	
	/**
	 * Set nonzero by calcDrawingForAnimating. Together with m_bComThink it tells drawPiece to draw
	 * the moving piece at m_ptPos instead of on its square; procPiecePlace sets it back to 0.
	 */
	private int m_nTempPiece = 0;
	/**
	 * Frame counter of the pass and check overlays; setAni resets it.
	 */
	int anicnt = 0;
	Rect rtBack							= new Rect();
	/**
	 * Passed to UpdateBoard on every draw; the constructor sets 0, which selects ALL_BOARD.
	 */
	public int nInit					= 0;
	int INTERVALX						= 0;
	int INTERVALY						= 0;
	/**
	 * Finger position where the dragged piece is drawn; -1 when no drag is active.
	 */
	private int m_nAnimationX			= -1;
	private int m_nAnimationY			= -1;
	/**
	 * m_bPick is true from a DOWN on a piece until its release. m_bFirstPick arms tap-tap
	 * placement. m_bComThink is true while a computer move is being animated.
	 */
	private boolean m_bPick			 	= false;
	private boolean m_bComThink		 	= false;
	private boolean m_bFirstPick		 	= false;
	
	private ViewGroup m_alSetting			= null;
	private ViewGroup m_flGame			= null;
	private ViewGroup m_alGame			= null;
	private ViewGroup m_flTree			= null;
	private ViewGroup m_flBack			= null;
	ViewGroup m_flDraw					= null;
	ImageButton m_btnNew				= null;
	ImageButton m_btnRetract			= null;
	ImageButton m_btnPass				= null;
	ImageButton m_btnOption				= null;
	ImageButton m_btnFinish				= null;
	ImageButton m_btnYes				= null;
	ImageButton m_btnNo					= null;
	ImageButton m_btnYes1				= null;
	ImageButton m_btnNo1				= null;
	ImageButton m_btnYes2				= null;
	ImageButton m_btnNo2				= null;
	ImageButton m_btnYes3				= null;
	ImageButton m_btnNo3				= null;
	ImageButton m_btnYes4				= null;
	ImageButton m_btnNo4				= null;
	private byte m_byAni				= 0;
	
	JanggiEngine m_engine        		= new JanggiEngine();
	/**
	 * Both arrays are indexed by the JanggiPlaySet level, which must lie in 0..3; level 2 gives
	 * search depth 4 and a 4000 ms limit.
	 */
	int m_nDepth[] 						= { 0,2,4,6 };
	int m_nTimeLimit[] 					= { 1000, 2000, 4000, 8000 };
	int m_nMoveablePos[]				= new int[JanggiEngine.MAX_MOVEABLE];
	/**
	 * Defaults used until init picks a layout; each phone-type case in init overwrites some or all
	 * of them.
	 */
	private int BOARDWIDTH				= 373;
	private int BOARDHEIGHT				= 266;
	private int PIECE_WIDTH				= 27;
	private int PIECE_HEIGHT			= 28;
	private short INTERLINEX			= 44;
	private short INTERLINEY			= 27;
	
	/**
	 * A Handler built with no Looper argument binds to the thread that builds the view, so
	 * update() calls from the engine thread still repaint on that thread.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();

	
	
	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			update();
			invalidate();
		}
		/**
		 * Removing the pending message first keeps at most one redraw queued. Because
		 * handleMessage calls update() again, a single update() keeps the view repainting about
		 * every 100 ms until the view is detached.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	/**
	 * init starts the game before the images are loaded; nInit 0 makes every draw use the full
	 * live board.
	 */
	public GameView(Context context, AttributeSet attrs){
    	super(context, attrs);
		try{
			Thread.sleep(2000);
			init();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

    	pView = this;
		nInit = 0;
		
		AppGlobals.g_app.loadGameImage();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the queued redraw. Because each handled message schedules the next one, the view
		// would otherwise keep being invalidated after it leaves the window.
		mRedrawHandler.removeMessages(0);
	}
	
    /**
     * Resets the toolbar and touch flags, applies the phone-type layout, and starts a new engine
     * game. The constructor, the New panel's Yes, and the win, loss and drawn confirm handlers all
     * call it.
     */
    public void init(){
    	m_bTouch = true;
		m_bRetract = true;
		m_bPass = true;
		instance = this;
		m_bShow = true;
    	m_bOption = true;
    	m_bNew = true;
    	m_bEnd = true;
    	
    	// Phone types without a case keep the current size fields and line start, and
    	// m_nCurrentPos is reset to -1 only inside the matched cases.
    	switch(AppGlobals.m_nPhoneType){
		case AppGlobals.PT_ISO3_272_480:
			PIECE_WIDTH				= 30;
			PIECE_HEIGHT			= 30;
			INTERLINEX				= 45;
			INTERLINEY				= 26;
		   	BOARDWIDTH    			= 415;
			BOARDHEIGHT   			= 272;
			
			m_nBoard_Y = 0;
			m_nBoard_X = 0;
			m_nBoard_EndX = m_nBoard_X+BOARDWIDTH;
			m_nBoard_EndY = m_nBoard_Y+BOARDHEIGHT;
			// Centers the 8 column gaps and 9 row gaps on the board. For this layout, x start =
			// (415 - 45*8)/2 = 27 and y start = (272 - 26*9)/2 = 19.
			m_nLineStartX = m_nBoard_X+(BOARDWIDTH-(INTERLINEX*8))/2;
			m_nLineStartY = m_nBoard_Y+(BOARDHEIGHT-(INTERLINEY*9))/2;
			m_nCurrentPos = -1;
			break;
		case AppGlobals.PT_GAL_X_480_800:
			PIECE_WIDTH				= 50;
			PIECE_HEIGHT               = 50;
			// The board size and spacing depend on the exact screen size in either orientation.
			// Any other size keeps whatever values the fields already hold.
			if((AppGlobals.SCREEN_W == 800 && AppGlobals.SCREEN_H == 444)||
					AppGlobals.SCREEN_W == 444 && AppGlobals.SCREEN_H == 800){
				BOARDWIDTH				= 693;
				BOARDHEIGHT			= 444;
				INTERLINEX				= 76;
				INTERLINEY				= 42;
			}else if((AppGlobals.SCREEN_W == 800 && AppGlobals.SCREEN_H == 480)||
					AppGlobals.SCREEN_W == 480 && AppGlobals.SCREEN_H == 800){
				BOARDWIDTH				= 693;
				BOARDHEIGHT			= 480;
				INTERLINEX				= 75;
				INTERLINEY				= 46;
			}

			m_nBoard_Y = 0;
			m_nBoard_X = 0;
			m_nBoard_EndX = m_nBoard_X+BOARDWIDTH;
			m_nBoard_EndY = m_nBoard_Y+BOARDHEIGHT;
			m_nLineStartX = m_nBoard_X+(BOARDWIDTH-(INTERLINEX*8))/2;
			m_nLineStartY = m_nBoard_Y+(BOARDHEIGHT-(INTERLINEY*9))/2;
			m_nCurrentPos = -1;
			break;
		case AppGlobals.PT_GAL_1024_768:
			// At 1024x768 in either orientation the board is moved 25 px down. The line start then
			// becomes x = (915 - 792)/2 = 61 and y = 25 + (552 - 450)/2 = 76.
			if((AppGlobals.SCREEN_W == 1024 && AppGlobals.SCREEN_H == 768)||(
					AppGlobals.SCREEN_W == 768 && AppGlobals.SCREEN_H == 1024)){				
				m_nBoard_Y = 25;
				m_nBoard_X = 0;					
			}else{
				m_nBoard_Y = 0;
				m_nBoard_X = 0;
			}
				
			INTERLINEX				= 99;
			INTERLINEY				= 50;
			PIECE_WIDTH				= 60;
			PIECE_HEIGHT			= 60;
		   	BOARDWIDTH    			= 915;
			BOARDHEIGHT   			= 552;
			
			m_nBoard_EndX = m_nBoard_X+BOARDWIDTH;
			m_nBoard_EndY = m_nBoard_Y+BOARDHEIGHT;
			m_nLineStartX = m_nBoard_X+(BOARDWIDTH-(INTERLINEX*8))/2;
			m_nLineStartY = m_nBoard_Y+(BOARDHEIGHT-(INTERLINEY*9))/2;
			m_nCurrentPos = -1;
			break;
		}
    	
		// Only m_byWho values 0, 1 and 2 start a new engine game, all with the same arguments;
		// value 2 also makes the first move a pass below.
		m_engine.CreateEngine();
		if(AppGlobals.g_app.m_byWho == 0){
			m_engine.NewGame(
					JanggiPlaySet.getInstance().m_nType[0],
					JanggiPlaySet.getInstance().m_nType[1],
					JanggiPlaySet.getInstance().isComPlayer(0) 
					);
		}else if(AppGlobals.g_app.m_byWho == 1){
			m_engine.NewGame(
					JanggiPlaySet.getInstance().m_nType[0],
					JanggiPlaySet.getInstance().m_nType[1],
					JanggiPlaySet.getInstance().isComPlayer(0) 
					);
		}else if(AppGlobals.g_app.m_byWho == 2){
				m_engine.NewGame(
						JanggiPlaySet.getInstance().m_nType[0],
						JanggiPlaySet.getInstance().m_nType[1],
						JanggiPlaySet.getInstance().isComPlayer(0)
						);
		}
      	// Engine depth and time limit come from the level. Example: level 1 gives depth 2 and 2000
      	// ms.
      	m_engine.SetLevel(m_nDepth[JanggiPlaySet.getInstance().m_nLevel]);
    	m_engine.SetTimeLimit(m_nTimeLimit[JanggiPlaySet.getInstance().m_nLevel]);
		
    	// The status follows whoever moves first. GAME_COM_THINKING here also blocks the toolbar
    	// until the engine thread finishes.
    	m_nGameStatus = GAME_READY;
    	if(JanggiPlaySet.getInstance().isHumanPlayer(m_engine.GetTurn())){
        	m_nGameStatus = GAME_WAITING_HUMAN;
        }
        else if(JanggiPlaySet.getInstance().isComPlayer(m_engine.GetTurn())){
        	m_nGameStatus = GAME_COM_THINKING;
        }
        m_nSelPiece = 0;    	
		m_nGameStopInfo = JanggiEngine.GAME_END_NONE;
        
    	// Starts the engine thread if the computer moves first.
    	procCurrentTurn();
    	if(AppGlobals.g_app.m_byWho == 2){
    		onPass();
    	}
    }
    
    //Touch event handle
	public boolean onTouchEvent(MotionEvent event) 
    {
		// Coordinates are truncated to whole pixels before hit testing.
		int x = (int)event.getX();
		int y = (int) event.getY();
		
		// Board picks and moves are handled only while board input is enabled; the overlay
		// branches below handle the rest.
		if(m_bTouch){			
			setAction(event.getAction(), x, y);
		}

		// Draw question buttons: DOWN inside a button shows it pressed, MOVE outside releases it,
		// and UP inside answers. rtYes and rtNo are filled by drawBigim, so the hit areas only
		// match after the overlay has been drawn once.
		if(m_bBigim == true && m_bTouch==false){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(x >= rtYes.left && y >= rtYes.top 
						&& x <= rtYes.right && y <= rtYes.bottom) {
					m_nPressStateYes = PRESS_DOWN;
					m_bTouch = false;
				}
				if(x >= rtNo.left && y >= rtNo.top 
						&& x <= rtNo.right && y <= rtNo.bottom) {
					m_nPressStateNo = PRESS_DOWN;
					m_bTouch = false;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				if(x < rtYes.left || y < rtYes.top 
						|| x > rtYes.right || y > rtYes.bottom) {
					m_nPressStateYes = PRESS_UP;
				}	
				if(x < rtNo.left || y < rtNo.top 
						|| x > rtNo.right || y > rtNo.bottom) {
					m_nPressStateNo = PRESS_UP;
				}					
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(x >= rtYes.left && y >= rtYes.top 
						&& x <= rtYes.right && y <= rtYes.bottom) {
					bigimProc(YES);
				}
				else if(x >= rtNo.left && y >= rtNo.top 
						&& x <= rtNo.right && y <= rtNo.bottom) {
					bigimProc(NO);
				}
			}
		}
		// Win overlay confirm button, using the same press pattern with the rectangle laid out by
		// drawVictory.
		if(m_bManWin == true && m_bTouch==false){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(x >= rtWinDst.left && y >= rtWinDst.top 
						&& x <= rtWinDst.right && y <= rtWinDst.bottom) {
					m_nPressStateYes = PRESS_DOWN;
					m_bTouch = false;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				if(x < rtWinDst.left || y < rtWinDst.top 
						|| x > rtWinDst.right || y > rtWinDst.bottom) {
					m_nPressStateYes = PRESS_UP;
				}	
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(x >= rtWinDst.left && y >= rtWinDst.top 
						&& x <= rtWinDst.right && y <= rtWinDst.bottom) {
					winProc(YES);
				}
			}
		}
		// Loss overlay confirm button, with the rectangle laid out by drawLoss.
		if(m_bComWin == true && m_bTouch==false){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(x >= rtLossDst.left && y >= rtLossDst.top 
						&& x <= rtLossDst.right && y <= rtLossDst.bottom) {
					m_nPressStateYes = PRESS_DOWN;
					m_bTouch = false;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				if(x < rtLossDst.left || y < rtLossDst.top 
						|| x > rtLossDst.right || y > rtLossDst.bottom) {
					m_nPressStateYes = PRESS_UP;
				}	
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(x >= rtLossDst.left && y >= rtLossDst.top 
						&& x <= rtLossDst.right && y <= rtLossDst.bottom) {
					lossProc(YES);
				}
			}
		}
		// Unlike the branches above, the drawn-result overlay is hit tested whatever m_bTouch
		// holds.
		if(m_bDrawn == true){
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				if(x >= rtDraw.left && y >= rtDraw.top 
						&& x <= rtDraw.right && y <= rtDraw.bottom) {
					m_nPressStateYes = PRESS_DOWN;
					m_bTouch = false;
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				if(x < rtDraw.left || y < rtDraw.top 
						|| x > rtDraw.right || y > rtDraw.bottom) {
					m_nPressStateYes = PRESS_UP;
				}	
			}
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				if(x >= rtDraw.left && y >= rtDraw.top 
						&& x <= rtDraw.right && y <= rtDraw.bottom) {
					drawnProc(CONFIRM);
				}
			}
		}


		// Schedules a repaint so press states and moves show within about 100 ms.
		update();
        return true;
    }

    /**
     * The engine search and the move animation run here, off the UI thread. getComMove() sleeps
     * between frames, so it must never run on the UI thread.
     */
    class EngineThread extends Thread {
		@Override
		public void run() {
			// The thinking overlay stays until getComMove stores another code in m_byAni.
			m_byAni = RESULT_COMTHINKING;
			m_nGameStatus = GAME_COM_THINKING;
			getComMove();
			// A stopGame call during the search leaves GAME_STOP in place, so board input stays
			// off after a finished game.
			if(m_nGameStatus != GAME_STOP)
				m_nGameStatus = GAME_WAITING_HUMAN;
			update();								
        }
	}

	/**
	 * 보드 터치 동작 처리.
     */
	private void setAction(int nID, int x, int y) {
		// Adding half a spacing rounds to the nearest intersection. Example with line start (27,
		// 19) and spacing (45, 26): a touch at (100, 60) gives nX = (100 - 27 + 22)/45 = 2 and nY
		// = (60 - 19 + 13)/26 = 2.
		int nX = (x-m_nLineStartX+INTERLINEX/2)/INTERLINEX;
		int nY = (y-m_nLineStartY+INTERLINEY/2)/INTERLINEY;

		// Only negative indices are rejected at this point.
		if (nX < 0 || nY < 0)	
			return;

		// Packs the row into the high nibble; the example above gives (2<<4)|2 = 34.
		int nPos = (nY<<4) | nX;
		if (m_nGameStatus != GAME_WAITING_HUMAN) 
			return;

		// Two ways to move: drag (DOWN picks, UP on another legal square places) or tap-tap (UP on
		// the same square arms m_bFirstPick, and the next DOWN places).
		switch (nID) {
		case MotionEvent.ACTION_DOWN:
			// A DOWN picks only when nothing is selected; procPiecePick leaves m_nSelPiece at 0
			// for empty or opponent squares.
			if (m_nSelPiece == 0) {
				m_bPick = true;
				m_nAnimationX = x;
				m_nAnimationY = y;
				procPiecePick(nPos);
			}
			// Right after a fresh pick m_bFirstPick is still false, so the pick and the placement
			// never happen on the same DOWN.
			if (m_nSelPiece != 0 && m_bFirstPick) {
				// The second DOWN of a tap-tap places the piece if the engine allows the move.
				if (m_engine.CheckMoveable(m_nSelPieceLastPos, nPos)) {
					procPiecePlace(m_nSelPieceLastPos, nPos);
					// Sound plays only when m_bySound is 0; otherwise the piece sound is stopped.
					if(m_app.m_bySound == 0){						
						AppGlobals.g_app.m_playPiece.play(AppGlobals.g_app.m_nPieceSoundID, 0.5f, 1f, 1, 0, 1f);
					}else{
						AppGlobals.g_app.m_playPiece.stop(AppGlobals.g_app.m_nPieceSoundID);
					}

					// Hands the turn to the engine thread if the computer is now to move.
					procCurrentTurn();
				} 
				else
					m_nCurrentPos = -1;
				// The selection is cleared whether or not the move was legal, so a tap on an
				// illegal square cancels the pick.
				m_nSelPiece = 0;
				m_nSelPieceLastPos = 0;
				m_bFirstPick = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// End of a drag: a legal target places the piece.
			if (m_bPick == true && m_nSelPiece != 0) {
				if (m_engine.CheckMoveable(m_nSelPieceLastPos, nPos)) {
					procPiecePlace(m_nSelPieceLastPos, nPos);
					if(m_app.m_bySound == 0){						
						AppGlobals.g_app.m_playPiece.play(AppGlobals.g_app.m_nPieceSoundID, 0.5f, 1f, 1, 0, 1f);
					}else{
						AppGlobals.g_app.m_playPiece.stop(AppGlobals.g_app.m_nPieceSoundID);
					}
					
					procCurrentTurn();
				} 
				else {
					// Releasing on the picked square keeps the selection and arms tap-tap; the
					// break skips the reset below.
					if (isSamePick(m_nSelPieceLastPos, nPos)) {
						m_bPick = false;
						m_bFirstPick = true;
						break;
					} 
					else
						m_nCurrentPos = -1;
				}

				// Any other release ends the drag and drops the selection.
				m_bPick = false;
				m_nAnimationX = -1;
				m_nAnimationY = -1;
				m_nSelPiece = 0;
				m_nSelPieceLastPos = 0;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// While dragging, the piece follows the finger and the view is invalidated at once
			// instead of waiting for the handler.
			if (m_bPick == true && m_nSelPiece != 0) {
				m_nAnimationX = x;
				m_nAnimationY = y;
				invalidate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Compares both squares in pixels with a 3 px tolerance. Intersections lie at least INTERLINEY
	 * apart (26 px or more in the set layouts), so this is true only for the same square; for
	 * example, 0x22 and 0x23 differ by 45 px at spacing 45.
	 */
	private boolean isSamePick(int nSrcPos, int nDstPos) {
		int sLineY = nSrcPos >> 4;
		int sLineX = (nSrcPos & 0xF);
		int dLineY = nDstPos >> 4;
		int dLineX = (nDstPos & 0xF);

		int sx = m_nLineStartX+sLineX*INTERLINEX;
		int sy = m_nLineStartY+sLineY*INTERLINEY;
		int dx = m_nLineStartX+dLineX*INTERLINEX;
		int dy = m_nLineStartY+dLineY*INTERLINEY;

		return Math.abs(sx-dx) <= 3 && Math.abs(sy-dy) <= 3;
	}
    
    /**
     * Reschedules the single pending redraw; calling it often does not stack messages.
     */
    public void update() {
        mRedrawHandler.sleep(100);
    }

    
    private void procCurrentTurn()
    {	//엔진 Thread 생성 함수
		// The engine thread starts only while the game is not stopped and the side to move is not
		// human.
		if(m_nGameStatus != GAME_STOP && !JanggiPlaySet.getInstance().isHumanPlayer(m_engine.GetTurn())){
			new EngineThread().start();
		}
    }

	private boolean procPiecePick(int nSrcPos)
	{
		// Refreshes the scratch board so the pick sees the engine's current position.
		m_engine.GetBoard(byBoard);	//전체 board 정보 얻음
		boolean rc = false;
		// The low 7 bits are the piece type and 0 means an empty square. Values of 128 and up
		// belong to the side that moves on RED_TURN, lower ones to BLUE_TURN.
		int nSrcPiece = byBoard[nSrcPos] & 0x7F;
		if (nSrcPiece == 0)	//위치 nSrcPos가 빈 좌표인 경우
			rc = false;	
		else if (m_engine.GetTurn() == JanggiEngine.BLUE_TURN && byBoard[nSrcPos] >= 128) //차례 0에서 상대 말 선택
			rc = false;
		else if (m_engine.GetTurn() == JanggiEngine.RED_TURN && byBoard[nSrcPos] < 128)	//차례 1에서 상대 말 선택
			rc = false;            
		else
		{
			// Keeps the raw value, side bit included, so drawPiece can find the piece and its
			// side.
			m_nSelPiece = byBoard[nSrcPos];
			m_nSelPieceLastPos = nSrcPos;
			m_byMoveableCount = 0;

			// Clears stale targets before the engine fills in the legal ones for this piece.
			for (int i = 0; i < JanggiEngine.MAX_MOVEABLE; i++)
				m_nMoveablePos[i] = 0;

			m_byMoveableCount = m_engine.GetMoveablePos(nSrcPos,m_nMoveablePos);
			rc = true;
			
			return rc;
		}

		return rc; 
	}

	/**
	 * A pass is allowed only when the side to move is not in check. When IsGungJang reports true,
	 * the pass is recorded and the bigim prompt opens with stop code 5, so No takes back just it.
	 */
	private void onPass(){
		if(!m_engine.IsJangHun(m_engine.GetTurn()))
		{
			if(m_engine.IsGungJang()){
				// The stop code from this MovePiece is discarded; the code set two lines below
				// drives the draw question instead.
				m_engine.MovePiece(JanggiEngine.MOVE_PASS, 0, new int[1]);
				m_bBigim 				= true;
				m_bShow					= false;
				m_bTouch 				= false;
				m_nGameStopInfo 		= JanggiEngine.GAME_END_DRAWN_GUNGJANG_HUMAN;
				m_byAni 				= RESULT_BIGIM;
				AppGlobals.g_app.m_playBigimAsk.play(AppGlobals.g_app.m_nBigimAsk, 0.5f, 1f, 1, 0, 1f);
			}
			else{
				// An ordinary pass goes through procPiecePlace, which switches the turn, and the
				// engine then moves if it is the computer's turn.
				procPiecePlace(JanggiEngine.MOVE_PASS,0);
				procCurrentTurn();
			}		
		}
	}

	private void onRetract(){
		// Undoes one move and switches the turn. Against the computer, undoing the human's move
		// leaves the computer to move, so a second undo brings the turn back to the human.
		m_engine.BackPiece();
		m_engine.NextTurn();
		if (JanggiPlaySet.getInstance().isComPlayer(m_engine.GetTurn())) {
			m_engine.BackPiece();
			m_engine.NextTurn();
		}
	}

	/**
	 * Applies a move or a special MOVE_PASS or MOVE_SURRENDER source to the engine, then either
	 * hands the turn on, checking for a finished game or a check, or opens the draw question.
	 * Returns false only when source and destination are equal.
	 */
	private boolean procPiecePlace(int nSrcPos, int nDstPos)
	{
		boolean rc = false;
		// Equal squares mean no move; the engine is not called.
		if (nSrcPos == nDstPos)
		{
			AppGlobals.g_app.m_playPiece.stop(AppGlobals.g_app.m_nPieceSoundID);
			rc = false;
		} 
		else
		{
			// One-element array used as an out parameter for the stop code from MovePiece.
			int[] pnGameStopInfo = new int[1];
			m_engine.MovePiece(nSrcPos,nDstPos,pnGameStopInfo);
			m_nGameStopInfo = pnGameStopInfo[0];

			// Only a nonnegative source records the destination as the last-move highlight; any
			// negative source clears it.
			if(nSrcPos >= 0) m_nCurrentPos = nDstPos;
	        else m_nCurrentPos = -1;
	        m_nSelPiece = 0;   
			m_nTempPiece = 0;
            m_nSelPieceLastPos = 0;
			
			// Play goes on when a pass was made while a human is to move, or when the stop code is
			// none of the three draw codes. Otherwise the draw question opens.
			if((nSrcPos == JanggiEngine.MOVE_PASS && JanggiPlaySet.getInstance().isHumanPlayer(m_engine.GetTurn()))
							|| (m_nGameStopInfo != JanggiEngine.GAME_END_DRAWN_PASS && m_nGameStopInfo != JanggiEngine.GAME_END_DRAWN_REPEAT
					&& m_nGameStopInfo != JanggiEngine.GAME_END_DRAWN_GUNGJANG_HUMAN))
			{				
				m_nGameStopInfo = JanggiEngine.GAME_END_NONE;
				m_engine.NextTurn();
				// After the turn switch, the side now to move is tested for a finished game; if it
				// is over, stopGame names the side that just moved as winner.
				if (m_engine.IsTongJang(m_engine.GetTurn())){
					m_byAni = RESULT_TONGJANG;
					if(AppGlobals.g_app.m_bySound == 0) {
						AppGlobals.g_app.m_playTong.play(AppGlobals.g_app.m_nTong, 0.5f, 1f, 1, 0, 1f);
					}else{
						AppGlobals.g_app.m_playJanghun.stop(AppGlobals.g_app.m_nTong);
					}
					// Turns are treated as 0 and 1, so 1 - GetTurn() is the other side.
					stopGame(1 - m_engine.GetTurn());
				}
				else if (m_engine.IsJangHun(m_engine.GetTurn())) {
					if(AppGlobals.g_app.m_bySound == 0)		{
						AppGlobals.g_app.m_playJanghun.play(AppGlobals.g_app.m_nJanghunID, 0.5f, 1f, 1, 0, 1f);
					}else{
						AppGlobals.g_app.m_playJanghun.stop(AppGlobals.g_app.m_nJanghunID);
					}

					m_byAni = RESULT_JANGHUN;
				}
				rc = true;
			}
			
			else
			{
				// The game pauses: board and toolbar stay off until bigimProc gets an answer.
				m_bBigim 				= true;
				m_bShow					= false;
				m_bTouch 				= false;
				m_byAni = RESULT_BIGIM;
				AppGlobals.g_app.m_playBigimAsk.play(AppGlobals.g_app.m_nBigimAsk, 0.5f, 1f, 1, 0, 1f);

				rc = true;
			}
		}

		return rc;
	}
	
	//컴퓨터의 수 찾기 함수
	private boolean getComMove()
	{
		// Asks the engine for a move; the source and destination come back through one-element
		// arrays.
		int[] nSrcPos = new int[1];
		int[] nDstPos = new int[1];
		int nRet = m_engine.FindMove(nSrcPos,nDstPos);
		if (nRet == JanggiEngine.MOVE_SURRENDER)
		{
			procPiecePlace(JanggiEngine.MOVE_SURRENDER,0);
			// stopGame receives the side to move after procPiecePlace has run.
			stopGame(m_engine.GetTurn());
		} 
		else if (nRet == JanggiEngine.MOVE_PASS)  //한수 쉼
		{
			procPiecePlace(JanggiEngine.MOVE_PASS,0);
          	// The pass overlay shows only if the pass did not end in a draw question.
          	if(m_nGameStopInfo  == JanggiEngine.GAME_END_NONE){
          		m_byAni = RESULT_PASS;
          	}
		} 
		else if (nRet == JanggiEngine.MOVE_MOVE)	//일반적인 경우
		{
			// When m_bTouch is false, a found move is neither animated nor placed here.
			if (m_bTouch)
			{
				calcAnimatingPos(nSrcPos[0], nDstPos[0]);
				m_byAni = RESULT_NONE;
				m_bComThink = true;
				// Each frame moves m_ptPos to the next path point and asks the UI thread to redraw
				// with postInvalidate, since this runs on the engine thread.
				for (int i = 0; i < m_ptArray.size(); i++)
				{
					try
					{
						m_ptPos = m_ptArray.get(i);
						Thread.sleep(DELAYTIME);
						postInvalidate();
					} 
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				m_bComThink = false;

				// The move is applied after the animation. procPiecePlace zeros m_nTempPiece, so
				// drawPiece goes back to drawing the piece on its square.
				procPiecePlace(nSrcPos[0],nDstPos[0]);
				if(AppGlobals.g_app.m_bySound == 0){
					AppGlobals.g_app.m_playPiece.play(AppGlobals.g_app.m_nPieceSoundID, 0.5f, 1f, 1, 0, 1f);
				}else{
					AppGlobals.g_app.m_playPiece.stop(AppGlobals.g_app.m_nPieceSoundID);
				}
			}
		}
		return true;
	}

	/**
	 * Ends the game: board input and Retract are disabled and the win or loss overlay is chosen by
	 * whether the winner is a computer player.
	 */
	private void stopGame(int nWin)
	{
		m_nGameStatus = GAME_STOP;
		if (JanggiPlaySet.getInstance().isComPlayer(nWin))
		{	//컴퓨터가 이겼음
			m_bComWin = true;
			m_bShow	= false;
			m_bTouch = false;
			m_bRetract = false;
			m_byAni = RESULT_COMWIN;
			AppGlobals.g_app.m_playCom.play(AppGlobals.g_app.m_nCom, 0.5f, 1f, 1, 0, 1f);
		} 
		else
		{
			m_bManWin = true;
			m_bShow	= false;
			m_bTouch = false;
			m_bRetract = false;
			m_byAni = RESULT_MANWIN;
			AppGlobals.g_app.m_playMan.play(AppGlobals.g_app.m_nMan, 0.5f, 1f, 1, 0, 1f);
		}
	}    

    
    private Canvas m_canvas;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		m_canvas = canvas;
		
		UpdateBoard(nInit);

		// The board is drawn first, then the overlay for the current m_byAni code on top.
		if(m_byAni == RESULT_JANGHUN)
			drawJanghun(canvas);
		if(m_byAni == RESULT_PASS)
			drawPass(canvas);
		if(m_byAni == RESULT_COMWIN)
			drawLoss(canvas);
		if(m_byAni == RESULT_MANWIN)
			drawVictory(canvas);
		if(m_byAni == RESULT_BIGIM)
			drawBigim(canvas);
		if(m_byAni == RESULT_DRAWN)
			drawBigimResult(canvas);
		if(m_byAni == RESULT_COMTHINKING)
			drawThinking(canvas);
	}
	  
	private void drawThinking(Canvas canvas){
		// With the handler's 100 ms cadence, the four clock frames repeat about every 400 ms.
		m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpThink[(m_byClockIndex) % 4], getWidth()/2-60, getHeight()/2-15, p);
		if(m_byClockIndex < 3)
			m_byClockIndex++;
		else m_byClockIndex = 0;
	}
	
	private void drawBigimResult(Canvas canvas){
		// rtClient is the nW by nH box centered on the same point passed to drawImage, shifted 25
		// px left and 15 px up.
		m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpDrawn, getWidth()/2-25, getHeight()/2-15, p);

		Rect rtClient = new Rect(0, 0, 0, 0);
   		int nW = AppGlobals.g_app.m_bmpDrawn.getWidth(); 
   		int nH = AppGlobals.g_app.m_bmpDrawn.getHeight();
		int nX = (getWidth()/2 - nW/2)-25;
		int nY = (getHeight()/2 - nH/2)-15;
   		int nW1 = 140;
   		int nH1 = 38;
   		
		rtClient.set(nX, nY, nX+nW, nY+nH);
		
		// Centers a fixed 140 by 38 confirm button 10 px above the box bottom; for a 300 px wide
		// box it starts 80 px from the left edge.
		rtDraw.left = rtClient.left + (rtClient.width()-nW1)/2;
		rtDraw.top = rtClient.bottom - nH1 - 10;
		rtDraw.right = rtDraw.left + nW1;
		rtDraw.bottom = rtClient.bottom - 10;

		if(m_nPressStateYes == PRESS_DOWN)
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[1], null, rtDraw, p);
		else
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[0], null, rtDraw, p);
	}
	
    /**
     * Draws the board layer for the given mode onto the canvas saved by onDraw, so it must only
     * run from onDraw.
     */
    public void UpdateBoard(int nBoardType)    		
    {   
        switch(nBoardType)
        {
            case ALL_BOARD:
                //DrawBoard
                drawBoard(m_canvas);
                //DrawAllPiece
                drawMoveable(m_canvas);
                drawPiece(m_canvas);
                break;
            case MAIN_BOARD:
            	drawBoard(m_canvas);
				drawTempPiece(m_canvas);
                break;
            default:
                break;
        }
    }
	
	private void drawPass(Canvas canvas){
		// Shows the pass image while anicnt runs 0 to 8; the draw at 8 calls setAni, so the
		// overlay lasts nine draws, about 0.9 s at the handler's cadence.
		if(anicnt <= 1){
			m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpPass, getWidth()/2-50, getHeight()/2-15, p);
		}else if(anicnt == 2){
			m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpPass, getWidth()/2-50, getHeight()/2-15, p);
		}else if(anicnt > 2){
			m_myImage.drawImage( canvas, AppGlobals.g_app.m_bmpPass, getWidth()/2-50, getHeight()/2-15, p);
		}
		if(anicnt < 8)
			anicnt++;
		else{
			setAni(RESULT_NONE);
		}
	}

	private void drawBigim(Canvas canvas){
		// Lays out Yes and No under the question image, with the hit rectangles recomputed on
		// every draw.
		m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpBigim, getWidth()/2-25, getHeight()/2-15, p);

		Rect rtClient = new Rect(0, 0, 0, 0);		
   		int nW = AppGlobals.g_app.m_bmpBigim.getWidth(); 
   		int nH = AppGlobals.g_app.m_bmpBigim.getHeight();
		int nX = (getWidth()/2 - nW/2)-25;
		int nY = (getHeight()/2 - nH/2)-15;
   		int nW1 = AppGlobals.g_app.m_bmpYesNo[YES].getWidth();
   		int nH1 = AppGlobals.g_app.m_bmpYesNo[NO].getHeight();

		rtClient.set(nX, nY, nX + nW, nY + nH);

		// Three equal gaps: left, between and right. Example: a 300 px box with 80 px buttons
		// gives dx = 140/3 = 46, so Yes starts at 46 and No at 172.
		int dx = (rtClient.width() - nW1*2)/3;
		rtYes.left = rtClient.left + dx;
		rtYes.top = rtClient.bottom - nH1 - 10;
		rtYes.right = rtYes.left + nW1;
		rtYes.bottom = rtClient.bottom - 10;

		// m_bmpYesNo holds Yes normal and pressed at 0 and 1, and No normal and pressed at 2 and
		// 3.
		if(m_nPressStateYes == PRESS_DOWN)
			canvas.drawBitmap(AppGlobals.g_app.m_bmpYesNo[YES+1], null, rtYes, p);
		else
			canvas.drawBitmap(AppGlobals.g_app.m_bmpYesNo[YES], null, rtYes, p);

		rtNo.left = rtYes.right + dx;
		rtNo.top = rtYes.top;
		rtNo.right = rtNo.left + nW1;
		rtNo.bottom = rtYes.bottom;

		if(m_nPressStateNo == PRESS_DOWN)
			canvas.drawBitmap(AppGlobals.g_app.m_bmpYesNo[NO+2], null, rtNo, p);
		else
			canvas.drawBitmap(AppGlobals.g_app.m_bmpYesNo[NO+1], null, rtNo, p);
	}
	
	private void drawLoss(Canvas canvas){
		m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpLoss, getWidth()/2-25, getHeight()/2-15, p);

		Rect rtClient = new Rect(0, 0, 0, 0);    		
   		int nW = AppGlobals.g_app.m_bmpLoss.getWidth(); 
   		int nH = AppGlobals.g_app.m_bmpLoss.getHeight();
		int nX = (getWidth()/2 - nW/2)-25;
		int nY = (getHeight()/2 - nH/2)-15;
   		int nW1 = AppGlobals.g_app.m_bmpConfirm[0].getWidth();
   		int nH1 = AppGlobals.g_app.m_bmpConfirm[0].getHeight();
   		
		rtClient.set(nX, nY, nX+nW, nY+nH);
		
		rtLossDst.left = rtClient.left + (rtClient.width()-nW1)/2;
		rtLossDst.top = rtClient.bottom - nH1 - 10;
		rtLossDst.right = rtLossDst.left + nW1;
		rtLossDst.bottom = rtClient.bottom - 10;

		if(m_nPressStateYes == PRESS_DOWN)
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[1], null, rtLossDst, p);
		else
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[0], null, rtLossDst, p);
	}
	
	private void drawVictory(Canvas canvas){
		m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpWin, getWidth()/2-25, getHeight()/2-15, p);
		
		Rect rtClient = new Rect(0, 0, 0, 0);
		
   		int nW = AppGlobals.g_app.m_bmpWin.getWidth(); 
   		int nH = AppGlobals.g_app.m_bmpWin.getHeight();
		int nX = (getWidth()/2 - nW/2)-25;
		int nY = (getHeight()/2 - nH/2)-15;
   		int nW1 = AppGlobals.g_app.m_bmpConfirm[0].getWidth();
   		int nH1 = AppGlobals.g_app.m_bmpConfirm[1].getHeight();
   		
		rtClient.set(nX, nY, nX+nW, nY+nH);
		
		rtWinDst.left = rtClient.left + (rtClient.width()-nW1)/2;
		rtWinDst.top = rtClient.bottom - nH1 - 10;
		rtWinDst.right = rtWinDst.left + nW1;
		rtWinDst.bottom = rtClient.bottom - 10;

		if(m_nPressStateYes == PRESS_DOWN)
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[1], null, rtWinDst, p);
		else
			canvas.drawBitmap(AppGlobals.g_app.m_bmpConfirm[0], null, rtWinDst, p);
	}
	
	/**
	 * Resets the frame counter with the code, so the next timed overlay starts at frame 0.
	 */
	private void setAni(byte byAni){
		anicnt = 0;
		m_byAni = byAni;
	}
	
	private void drawJanghun(Canvas canvas){		
		if(anicnt <= 1){
			m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpJang, getWidth()/2-25, getHeight()/2-15, p);
		}else if(anicnt == 2){
			m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpJang, getWidth()/2-25, getHeight()/2-15, p);
		}else if(anicnt > 2){
			m_myImage.drawImage(canvas, AppGlobals.g_app.m_bmpJang, getWidth()/2-25, getHeight()/2-15, p);
		}
		if(anicnt < 8)
			anicnt++;
		else{
			setAni(RESULT_NONE);
		}
	}
	
    private void drawBoard(Canvas canvas)
    {    
    	// The board bitmap is chosen by m_byBoardNum and drawn at the layout origin.
    	m_myImage.drawImage(canvas, 
    			AppGlobals.g_app.m_bmpBoard[AppGlobals.g_app.m_byBoardNum+0], 
    			m_nBoard_X, m_nBoard_Y, 0, p);
    }
	
    private void drawTempPiece(Canvas canvas)
    {
        // The local array hides the byBoard field; this mode never reads the engine.
        short[] byBoard = JanggiPlaySet.getInstance().byTempBoard;        
        for(int j=0; j<BOARDSIZEY; j++)
        {
            for(int i=0; i<BOARDSIZEX; i++)
            {                
                int nPiece = byBoard[(j<<4)|i];
                if (nPiece != 0)
                {
                    int nPieceX = m_nLineStartX + i*INTERLINEX;
                    int nPieceY = m_nLineStartY + j*INTERLINEY;
                    // Bit 0x80 selects the second side's sprite sheet at m_byCountry + 2, and the
                    // low 7 bits give the piece type.
                    if ((nPiece & 0x80) != 0)
                    {
                        nPiece &= 0x7F;
                        // Sprites sit side by side in one strip; type 3 with 30 px pieces starts
                        // at x = 60.
                        m_myImage.drawImage(canvas, 
                        		AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+2], 
                        		nPieceX, nPieceY, PIECE_WIDTH*(nPiece-1), 0, PIECE_WIDTH, PIECE_HEIGHT, p);
                    } 
                    else
                    {
                    	m_myImage.drawImage(canvas, 
                    			AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+0], 
                    			nPieceX, nPieceY, PIECE_WIDTH*(nPiece-1), 0, PIECE_WIDTH, PIECE_HEIGHT, p);
                    }
                }
            }
        }

    }

	private void drawPiece(Canvas canvas)
	{
		int nPieceX;
		int nPieceY;

		m_engine.GetBoard(byBoard);
		// The last-move highlight is skipped during a drag and is drawn before the pieces, so it
		// sits under them.
		if (!m_bPick && m_nCurrentPos >= 0)	//위치 m_nCurrentPos에 말이 무엇인지 구함
		{
        
			nPieceX = (m_nCurrentPos & 0xf) * INTERLINEX + m_nLineStartX + 1;
			nPieceY = (m_nCurrentPos >> 4) * INTERLINEY + m_nLineStartY;
			int nTemp = byBoard[m_nCurrentPos] & 0x7F;
			if (nTemp != 0)
			{
				// Picks the last-move highlight bitmap by piece type. BYENG and SA also shift it
				// 1 px down.
				if (nTemp == JanggiEngine.BYENG || nTemp == JanggiEngine.SA)
				{
					nTemp = 0;
					nPieceY++;
				}
				else if (nTemp == JanggiEngine.GUNG)
					nTemp = 2;
				else
					nTemp = 1;
				m_myImage.drawImage(canvas, 
						AppGlobals.g_app.m_bmpMoved[nTemp], 
						nPieceX, nPieceY, p);
			}
		}

		// First pass draws every piece in place, except the square whose piece is being dragged or
		// animated.
		for(int j=0; j<BOARDSIZEY; j++)
		{
			for(int i=0; i<BOARDSIZEX; i++)
			{                
				int nPiece = byBoard[(j<<4)|i];
				if (nPiece != 0)
				{
					nPieceX = m_nLineStartX + i*INTERLINEX;
					nPieceY = m_nLineStartY + j*INTERLINEY;
					// A square is skipped only when a drag is active (m_bPick with a selection) or
					// a computer animation is active (m_bComThink with m_nTempPiece set) and it is
					// the selected or source square.
					if ((!m_bPick || m_nSelPiece == 0 || m_nSelPieceLastPos != ((j<<4)|i)) && (!m_bComThink || m_nTempPiece==0 || m_nSelPieceLastPos != ((j<<4)|i)))
					{
						if ((nPiece & 0x80) != 0)
						{
							nPiece &= 0x7F;
							m_myImage.drawImage(canvas, 
									AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+2], 
									nPieceX, nPieceY, PIECE_WIDTH*(nPiece-1), 0, PIECE_WIDTH, PIECE_HEIGHT, p);
						} 
						else
						{
							m_myImage.drawImage(canvas, 
									AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+0], 
									nPieceX, nPieceY, PIECE_WIDTH*(nPiece-1), 0, PIECE_WIDTH, PIECE_HEIGHT, p);
						}
					}
				}
			}
		}
        
		// Second pass draws the dragged piece at the finger, after the others, so it stays on top.
		for(int j=0; j<BOARDSIZEY; j++)
		{
			for(int i=0; i<BOARDSIZEX; i++)
			{                
				int nPiece = byBoard[(j<<4)|i];
				if (nPiece != 0 && m_bPick && m_nSelPiece != 0 && m_nSelPieceLastPos == ((j<<4)|i))
				{
					if ((nPiece & 0x80) != 0)
					{
						nPiece &= 0x7F;
						m_myImage.drawImage(canvas, 
								AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+2], 
								m_nAnimationX, m_nAnimationY, (nPiece-1)*PIECE_WIDTH, 0, PIECE_WIDTH, PIECE_HEIGHT, p);
					} 
					else
					{
						m_myImage.drawImage(canvas, 
								AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+0], 
								m_nAnimationX, m_nAnimationY, (nPiece-1)*PIECE_WIDTH, 0, PIECE_WIDTH, PIECE_HEIGHT, p);
					}
				}
			}
		}
        
		// Third pass draws the computer's moving piece at the current frame point.
		for(int j=0; j<BOARDSIZEY; j++)
		{
			for(int i=0; i<BOARDSIZEX; i++)
			{                
				int nPiece = byBoard[(j<<4)|i];
				if (nPiece != 0 && m_bComThink && m_nTempPiece != 0 && m_nSelPieceLastPos == ((j<<4)|i))
				{
					if ((nPiece & 0x80) != 0)
					{
						nPiece &= 0x7F;
						m_myImage.drawImage(canvas, 
								AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+2], 
								m_ptPos.x, m_ptPos.y, (nPiece-1)*PIECE_WIDTH, 0, PIECE_WIDTH, PIECE_HEIGHT, p);
					} 
					else
					{
						m_myImage.drawImage(canvas, 
								AppGlobals.g_app.m_bmpPiece[AppGlobals.g_app.m_byCountry+0], 
								m_ptPos.x, m_ptPos.y, (nPiece-1)*PIECE_WIDTH, 0, PIECE_WIDTH, PIECE_HEIGHT, p);
					}
				}
			}
		}
	}

	//pieces work-able
	private void drawMoveable(Canvas canvas)
	{
		// Move marks are shown only while a piece is selected.
		if (m_nSelPiece == 0)
			return;

		int nXPos, nYPos;
		for (int i = 0; i < m_byMoveableCount; i++)
		{
			// Unpacks column from the low nibble and row from the high nibble; 0x34 gives column
			// 4, row 3.
			nXPos = m_nMoveablePos[i] & 0x0f;
			nYPos = (m_nMoveablePos[i] >> 4) & 0x0f;
			
	   		m_myImage.drawImage(canvas, 
	   				AppGlobals.g_app.m_bmpMoveable, 
	   				m_nLineStartX + nXPos * INTERLINEX, 
	   				m_nLineStartY + nYPos * INTERLINEY, p);
		}
	}

	private void calcAnimatingPos(int nSrcPos, int nDstPos) 
	{
		// A fresh copy from the engine is taken because byAniBoard is replaced by it below.
		short[] byTempBoard = new short[JanggiEngine.BOARD_SIZE];
		m_engine.GetBoard(byTempBoard);

		m_nSelPieceLastPos = nSrcPos;
		m_ptArray.clear();

		int nPiece = byTempBoard[nSrcPos];

		int sLineY = nSrcPos >> 4;
		int sLineX = (nSrcPos & 0x0f);
		int dLineY = nDstPos >> 4;
		int dLineX = (nDstPos & 0x0f);

		int sx = m_nLineStartX+sLineX*INTERLINEX;
		int sy = m_nLineStartY+sLineY*INTERLINEY;
		int dx = m_nLineStartX+dLineX*INTERLINEX;
		int dy = m_nLineStartY+dLineY*INTERLINEY;

		// m_rtPiece is the pixel box spanning source and destination.
		m_rtPiece.set(Math.min(sx, dx), Math.min(sy, dy), Math.max(sx, dx), Math.max(sy, dy));

		// The moving piece is removed from the copy before it becomes byAniBoard.
		byTempBoard[nSrcPos] = 0;
		byAniBoard = byTempBoard;

		// two-segment path through the intermediate point
		if ((nPiece & 0x0f) == JanggiEngine.SANG)
		{
			int tLineX = sLineX;
			int tLineY = sLineY;

			// SANG goes one straight step first. From column 1, row 0 to column 3, row 3 the row
			// distance is 3, so the bend is at column 1, row 1.
			if (Math.abs(sLineY - dLineY) == 3)	
				tLineY += sLineY < dLineY ? 1 : -1;
			else
				tLineX += sLineX < dLineX ? 1 : -1;
			calcDrawingForAnimating(nPiece&0x0f, new Point(sLineX, sLineY),	new Point(tLineX, tLineY));
			calcDrawingForAnimating(nPiece&0x0f, new Point(tLineX, tLineY), new Point(dLineX, dLineY));
		}
		else if ((nPiece & 0x0f) == JanggiEngine.MA)
		{
			int tLineX = sLineX;
			int tLineY = sLineY;

			// MA uses the same pattern with a distance of 2. From column 1, row 0 to column 2, row
			// 2 the bend is at column 1, row 1.
			if (Math.abs(sLineY - dLineY) == 2)	
				tLineY += sLineY < dLineY ? 1 : -1;
			else
				tLineX += sLineX < dLineX ? 1 : -1;
			calcDrawingForAnimating(nPiece&0x0f, new Point(sLineX, sLineY),	new Point(tLineX, tLineY));
			calcDrawingForAnimating(nPiece&0x0f, new Point(tLineX, tLineY), new Point(dLineX, dLineY));
		}
		else
		{
			calcDrawingForAnimating(nPiece&0x0f, new Point(sLineX, sLineY), new Point(dLineX, dLineY));
		}        
	}

	private void calcDrawingForAnimating(int nPiece, Point ptStart, Point ptEnd) 
	{
		// Step length in pixels per frame.
		float fSpeed =  3;

		m_nTempPiece = nPiece;

		int sx = m_nLineStartX+ptStart.x*INTERLINEX;
		int sy = m_nLineStartY+ptStart.y*INTERLINEY;
		int dx = m_nLineStartX+ptEnd.x*INTERLINEX;
		int dy = m_nLineStartY+ptEnd.y*INTERLINEY;

		// Segment length in pixels, used to scale the step to a 3 px unit vector.
		float r = (float)Math.sqrt((dx-sx)*(dx-sx) + (dy-sy)*(dy-sy));

		if(r<=0) {
			System.out.println("r = 0"); // divided by zero
			m_bBigim = true;
		}
		else
		{
			// Example: a horizontal segment from x = 27 to x = 117 has r = 90, so fdx = 3 and fdy
			// = 0, producing points 30, 33 and so on up to 117, 30 frames in all.
			float fdx = (dx-sx)/r*fSpeed;
			float fdy = (dy-sy)/r*fSpeed;

			float fPosX = sx;
			float fPosY = sy;
			do
			{ 
				fPosX+=fdx;
				fPosY+=fdy;
				Point point = new Point((int)fPosX, (int)fPosY);
				// The first point outside the segment's box ends the segment, so no point
				// overshoots the destination; points from both segments of SANG or MA build up in
				// the same list.
				if(Math.min(sx, dx)<=point.x && point.x<=Math.max(sx, dx) &&
						Math.min(sy, dy)<=point.y && point.y<=Math.max(sy, dy))
					m_ptArray.add(point);
				else break;
			} while(true);
		}
	}
    
    /**
     * Binds the view to its activity and layout: the setting, New-confirm and End-confirm panels
     * start hidden, and every toolbar and panel button is routed to onTouch. The layout IDs used
     * here must exist in the activity's layout.
     */
    public void initialize(Activity act, AppGlobals app)
    {
    	m_app = app;
    	m_act = (GameActivity)act;
    	
    	m_flGame = m_act.findViewById(R.id.ID_FL_GAMEVIEW);
    	m_app.setContainer(m_flGame);
    	
    	m_alGame = m_flGame.findViewById(R.id.ID_FL_VIEW);
    	pSetting = m_act.findViewById(R.id.ID_VW_SETTING);		
    	m_alSetting = m_act.findViewById(R.id.ID_IA_SETTING);
    	m_alSetting.setVisibility(View.GONE);
    	m_flTree = m_act.findViewById(R.id.ID_FL_TREE);
    	m_flTree.setVisibility(View.GONE);
    	m_flBack = m_act.findViewById(R.id.ID_FL_BACK);
    	m_flBack.setVisibility(View.GONE);

        m_btnYes = m_flTree.findViewById(R.id.btnYES);
        m_btnYes.setOnTouchListener(this);        
        m_btnNo = m_flTree.findViewById(R.id.btnNo);
        m_btnNo.setOnTouchListener(this);

        m_btnYes1 = m_flBack.findViewById(R.id.btnYES1);
        m_btnYes1.setOnTouchListener(this);        
        m_btnNo1 = m_flBack.findViewById(R.id.btnNo1);
        m_btnNo1.setOnTouchListener(this);
        
        m_btnNew = m_alGame.findViewById(R.id.ID_IB_NEW);
        m_btnNew.setOnTouchListener(this);        
        m_btnRetract = m_alGame.findViewById(R.id.ID_IB_RETRACT);
        m_btnRetract.setOnTouchListener(this);      
        // Retract starts disabled if a finished game is still on the board.
        if(m_nGameStatus == GAME_STOP)
        	m_btnRetract.setEnabled(false);
        else m_btnRetract.setEnabled(true);
        m_btnPass = m_alGame.findViewById(R.id.ID_IB_PASS);
        m_btnPass.setOnTouchListener(this);        
        m_btnOption = m_alGame.findViewById(R.id.ID_IB_OPTION);
        m_btnOption.setOnTouchListener(this);
        m_btnFinish = m_alGame.findViewById(R.id.ID_IB_END);
        m_btnFinish.setOnTouchListener(this);
    }

    /**
     * Confirming a win closes the overlay and starts a new game through init.
     */
    private void winProc(int nState){
		if(nState == YES){
			update();
			m_byAni = RESULT_NONE;
			m_nPressStateYes = PRESS_UP;
			m_bManWin = false;
			m_bShow	= true;
			init();
		}
	}

    /**
     * Confirming the drawn result closes it and starts a new game.
     */
    private void drawnProc(int nState){
		if(nState == CONFIRM){
			m_byAni = RESULT_NONE;
			m_nPressStateYes = PRESS_UP;
			m_bDrawn = false;
			init();
		}
    }

    /**
     * Confirming a loss closes the overlay and starts a new game.
     */
    private void lossProc(int nState){
		if(nState == YES){
			m_byAni = RESULT_NONE;
			m_nPressStateYes = PRESS_UP;
			m_bComWin = false;
			init();
		}
	}

	/**
	 * Yes accepts the draw and shows the drawn-result overlay. No takes back the moves that led to
	 * the draw code and resumes play.
	 */
	private void bigimProc(int nState){
		if(nState == YES){
			m_bDrawn = true;
			m_bBigim = false;
			m_byAni = RESULT_DRAWN;    						
			if(AppGlobals.g_app.m_bySound == 0)
				AppGlobals.g_app.m_playBigimResult.play(AppGlobals.g_app.m_nBigimResult, 0.5f, 1f, 1, 0, 1f);
		}else if(nState== NO){
			if(m_nGameStopInfo == JanggiEngine.GAME_END_DRAWN_PASS
					|| m_nGameStopInfo == JanggiEngine.GAME_END_DRAWN_REPEAT
					|| m_nGameStopInfo == JanggiEngine.GAME_END_DRAWN_GUNGJANG_HUMAN){

				// When the computer is to move, one extra move is taken back with a turn switch,
				// so play returns to the same side as before the draw code.
				if (JanggiPlaySet.getInstance().isComPlayer(m_engine.GetTurn()))
				{
					m_engine.BackPiece();
					m_engine.NextTurn();
				}
				m_engine.BackPiece();

				m_nGameStopInfo = JanggiEngine.GAME_END_NONE;
				// Restarts the engine thread if the computer is to move after the take-back.
				procCurrentTurn();

				m_byAni = RESULT_NONE;
				m_nPressStateNo = PRESS_UP;
				m_bBigim = false;
				m_bShow	= true;
				m_bTouch = true;
			}
		}
		invalidate();
	}

	/**
	 * Toolbar and panel handler; every action takes effect on ACTION_UP.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// While the computer is thinking, every button is ignored.
		if (m_nGameStatus == GAME_COM_THINKING) {
			return false;
		}
		
		switch(v.getId()){
		case R.id.ID_IB_NEW:
    		if(m_bShow==false) return false;
    		if(event.getAction() == MotionEvent.ACTION_DOWN){

    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				// New opens the confirm panel and disables the board and the other buttons until
				// Yes or No.
				if(m_bNew){
					m_bTouch = false;
					m_bRetract = false;
					m_bPass = false;
					m_bOption = false;
					m_bEnd = false;
					m_flTree.setVisibility(View.VISIBLE);
				}
    		}
    		break;
		case R.id.ID_IB_RETRACT:
    		if(event.getAction() == MotionEvent.ACTION_DOWN){

    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Retract works even while an overlay is showing, as long as m_bRetract is set.
				if(m_bRetract){		
					onRetract();
				}
    		}
    		break;
		case R.id.ID_IB_PASS:
    		if(m_bShow==false) return false;
    		if(event.getAction() == MotionEvent.ACTION_DOWN){

    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				if(m_bPass){		
					onPass();
				}
    		}
    		break;
		case R.id.ID_IB_OPTION:
    		if(m_bShow==false) return false;
    		if(event.getAction() == MotionEvent.ACTION_DOWN){

    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Option saves a copy of the engine board into a new array before the setting view
				// opens.
				if(m_bOption){
					m_bTouch = false;
					m_bRetract = false;
					m_bPass = false;
					m_bNew = false;
					m_bEnd = false;
					bySaveBoard = new short[JanggiEngine.BOARD_SIZE];
					m_engine.GetBoard(bySaveBoard);				
					pSetting.initialize(m_act, m_alSetting);
				}
    		}
			break;
		case R.id.ID_IB_END:
    		if(m_bShow==false) return false;
    		if(event.getAction() == MotionEvent.ACTION_DOWN){    		    
    			
    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				// End opens its confirm panel and disables the board and the other buttons the
				// same way.
				if(m_bEnd){
					m_bTouch = false;
					m_bRetract = false;
					m_bOption = false;
					m_bNew = false;
					m_bPass = false;
					m_flBack.setVisibility(View.VISIBLE);
				}
    		}
			break;
		case R.id.ID_IB_SETTING:
    		if(event.getAction() == MotionEvent.ACTION_DOWN){

    		}else if(event.getAction() == MotionEvent.ACTION_UP){
				m_flBack.setVisibility(View.GONE);
    		}
			break;
			
		case R.id.btnYES:
    		if(event.getAction() == MotionEvent.ACTION_UP){
				// Yes on the New panel starts a fresh game, and init restores all flags.
				m_flTree.setVisibility(View.GONE);
				init();
    		}
			break;
		case R.id.btnNo:
    		// No closes the panel and re-enables the board and every toolbar button.
    		if(event.getAction() == MotionEvent.ACTION_UP){
				m_flTree.setVisibility(View.GONE);
				m_bTouch = true;
				
				m_bNew = true;
				m_bEnd = true;
				m_bOption = true;
				m_bRetract = true;
				m_bPass = true;
    		}
			break;
		case R.id.btnYES1:
    		// Yes on the End panel leaves through the activity's back handling.
    		if(event.getAction() == MotionEvent.ACTION_UP){
				m_flBack.setVisibility(View.GONE);
				m_act.onBackPressed();
    		}
			break;
		case R.id.btnNo1:
    		if(event.getAction() == MotionEvent.ACTION_UP){
				m_bTouch = true;
				
				m_bNew = true;
				m_bEnd = true;
				m_bOption = true;
				m_bRetract = true;
				m_bPass = true;

				m_flBack.setVisibility(View.GONE);
    		}
			break;
		default:
			break;
		}
		// Returning false lets each button run its own default touch handling as well.
		return false;
	}
}
