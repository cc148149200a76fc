/*
 * A settings panel: initialize() is called with the panel's container view. It snapshots the
 * current settings held in AppGlobals.g_app, shows each one as a bitmap, and registers this object
 * as the touch listener for seven image views and two buttons. Each press on an image cycles its
 * setting directly inside g_app and redraws it. The confirm button calls setData and re-runs
 * GameView.init. The cancel button hides the panel and, if anything was cycled, writes the
 * snapshot back. initialize must run before any touch arrives, because the view fields are null
 * until then.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class SettingView extends View implements View.OnTouchListener{
	private ImageView		m_imgWho		= null;
	private ImageView		m_imgLevel		= null;
	private ImageView		m_imgGreen		= null;
	private ImageView		m_imgRed		= null;
	private ImageView		m_imgBoard		= null;
	private ImageView		m_imgCountry	= null;
	private ImageView		m_imgSound		= null;
	private ImageButton		m_btnSetYes		= null;
	private ImageButton		m_btnSetNo		= null;
	ViewGroup 				m_container		= null;
	GameActivity			m_act			= null;
	/**
	 * Set by every cycling press. The cancel branch uses it to decide whether the snapshot must be
	 * written back.
	 */
	private boolean			m_bChange		= false;
	/**
	 * Stream id returned by the last sample play(), kept so that switching sound off can stop that
	 * same stream.
	 */
	private int				m_nSampleStream	= 0;
	
	/**
	 * Snapshot filled by readData when the panel opens; the cancel button copies it back into
	 * g_app.
	 */
	private byte m_byBoardNum;
	private byte m_byCountry;
	private byte m_bySound;
	/**
	 * Static, so one value is shared by every instance; readData overwrites it each time the panel
	 * opens.
	 */
	public static byte m_byWho;
	private byte m_byLevel;
	private byte m_byGreen;
	private byte m_byRed;
	
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;


	public SettingView(Context context, AttributeSet attrs){
		super(context, attrs);
		// The bitmap arrays that initialize and onTouch index into belong to g_app and are
		// prepared here.
		AppGlobals.g_app.loadSettingImage();
	}
	    
    @Override	
	public boolean onTouchEvent(MotionEvent event){
		return super.onTouchEvent(event);
	}
    
    
	/**
	 * Level is disabled when who is 0. A disabled view does not pass its touches to its
	 * OnTouchListener, so level presses are ignored in that mode.
	 */
	private void enableWindow(byte nWho){
		if(nWho == 0)
			m_imgLevel.setEnabled(false);
		else
			m_imgLevel.setEnabled(true);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(v.getId()){
		case R.id.ID_IV_WHO:
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Cycles 0, 1, 2, then back to 0. Each value indexes m_bmpWho.
				AppGlobals.g_app.m_byWho++;
				if(AppGlobals.g_app.m_byWho > 2)
					AppGlobals.g_app.m_byWho = 0;
				m_bChange = true;
				enableWindow(AppGlobals.g_app.m_byWho);
				m_imgWho.setImageBitmap(AppGlobals.g_app.m_bmpWho[AppGlobals.g_app.m_byWho]);
			}
			break;
			
		case R.id.ID_IV_LEVEL:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				AppGlobals.g_app.m_byLevel++;
				// Wraps from past LEVEL_HIGH back to LEVEL_LOW, so the level index always stays
				// inside the range m_bmpLevel is indexed with.
				if(AppGlobals.g_app.m_byLevel > Global.LEVEL_HIGH)
					AppGlobals.g_app.m_byLevel = Global.LEVEL_LOW;
				m_bChange = true;
				m_imgLevel.setImageBitmap(AppGlobals.g_app.m_bmpLevel[AppGlobals.g_app.m_byLevel]);
			}
			break;
			
		case R.id.ID_IV_GREEN:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				AppGlobals.g_app.m_byGreen++;
				// Wraps past TYPE_ANCHA back to TYPE_ANSANG, stepping through the piece-setup
				// types one press at a time.
				if(AppGlobals.g_app.m_byGreen > Global.TYPE_ANCHA)
					AppGlobals.g_app.m_byGreen = Global.TYPE_ANSANG;
				m_imgGreen.setImageBitmap(AppGlobals.g_app.m_bmpGreen[AppGlobals.g_app.m_byGreen]);

				m_bChange = true;
				
				// Both sides are passed, so the board is rebuilt with the new green setup and the
				// unchanged red one.
				JanggiPlaySet.getInstance().UpdateBoard(AppGlobals.g_app.m_byGreen, AppGlobals.g_app.m_byRed);	
			}
			break;
			
		case R.id.ID_IV_RED:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				AppGlobals.g_app.m_byRed++;
				if(AppGlobals.g_app.m_byRed > Global.TYPE_ANCHA)
					AppGlobals.g_app.m_byRed = Global.TYPE_ANSANG;
				m_imgRed.setImageBitmap(AppGlobals.g_app.m_bmpRed[AppGlobals.g_app.m_byRed]);
				m_bChange = true;		
				
				JanggiPlaySet.getInstance().UpdateBoard(AppGlobals.g_app.m_byGreen, AppGlobals.g_app.m_byRed);
			}
			break;
			
		case R.id.ID_IV_BOARD:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				AppGlobals.g_app.m_byBoardNum++;
				if(AppGlobals.g_app.m_byBoardNum > 2)
					AppGlobals.g_app.m_byBoardNum = 0;
				m_bChange = true;
				m_imgBoard.setImageBitmap(AppGlobals.g_app.m_bmpTempBoard[AppGlobals.g_app.m_byBoardNum]);
			}
			break;
			
		case R.id.ID_IV_COUNTRY:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// 1 - x flips between 0 and 1: from 0 it gives 1, and from 1 it gives 0.
				AppGlobals.g_app.m_byCountry = (byte)(1-AppGlobals.g_app.m_byCountry);
				m_bChange = true;
				m_imgCountry.setImageBitmap(AppGlobals.g_app.m_bmpCountry[AppGlobals.g_app.m_byCountry]);
			}
			break;
			
		case R.id.ID_IV_SOUND:
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				m_bChange = true;
				// The value is flipped before the test below, so the sample plays only when this
				// press has just turned sound on.
				AppGlobals.g_app.m_bySound = (byte)(1-AppGlobals.g_app.m_bySound);
				m_imgSound.setImageBitmap(AppGlobals.g_app.m_bmpSound[AppGlobals.g_app.m_bySound]);
				// 0 means sound on: play a sample, otherwise stop it
				if(AppGlobals.g_app.m_bySound == 0)
					m_nSampleStream = AppGlobals.g_app.m_playPiece.play(AppGlobals.g_app.m_nPieceSoundID, 0.5f, 1, 1, 0, 1f);
				else
					AppGlobals.g_app.m_playPiece.stop(m_nSampleStream);					
			}
			break;
			
		case R.id.ID_IB_SETTING:
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				GameView.m_bTouch = true;
				// The cycled values are already in g_app, so confirming only needs setData. nInit
				// is reset to 0 before init() rebuilds the game view.
				AppGlobals.g_app.setData();
				m_container.setVisibility(View.GONE);
				GameView.instance.nInit = 0;
				GameView.instance.init();
			}
			break;
			
		case R.id.ID_IB_SETNO:
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// Both branches hide the panel, restore byBoard from bySaveBoard, zero nInit and
				// raise the five GameView flags. Only a changed panel also copies the seven
				// snapshot values back into g_app.
				if(m_bChange){
					// restore the values saved when the dialog was opened
					m_container.setVisibility(View.GONE);
					GameView.m_bTouch = true;
					GameView.m_bNew = true;
					GameView.m_bEnd = true;
					GameView.m_bRetract = true;
					GameView.m_bPass = true;
					AppGlobals.g_app.m_byBoardNum = m_byBoardNum;
					AppGlobals.g_app.m_byCountry = m_byCountry;
					AppGlobals.g_app.m_bySound = m_bySound;
					AppGlobals.g_app.m_byWho = m_byWho;
					AppGlobals.g_app.m_byLevel = m_byLevel;
					AppGlobals.g_app.m_byGreen = m_byGreen;
					AppGlobals.g_app.m_byRed = m_byRed;
					
					GameView.instance.byBoard = GameView.instance.bySaveBoard;
					GameView.instance.nInit = 0;
					
				}
				else{
					m_container.setVisibility(View.GONE);
					GameView.instance.byBoard = GameView.instance.bySaveBoard;
					GameView.instance.nInit = 0;
					GameView.m_bTouch = true;
					GameView.m_bNew = true;
					GameView.m_bEnd = true;
					GameView.m_bRetract = true;
					GameView.m_bPass = true;
				}
				
			}
			break;
			
		}
		
		return false;
	}
	
	public void initialize(Activity act, View v){ 
		// The snapshot must be taken before any view is wired, so that cancel restores the values
		// from when the panel opened. Each value below indexes a bitmap array, so a stored value
		// out of that array's range throws here.
		readData();
		m_container = (ViewGroup)v;
		m_container.setVisibility(View.VISIBLE);
		m_act = (GameActivity) act;

		m_imgWho = m_container.findViewById(R.id.ID_IV_WHO);
		m_imgWho.setImageBitmap(AppGlobals.g_app.m_bmpWho[AppGlobals.g_app.m_byWho]);
		m_imgWho.setOnTouchListener(this);
		
		m_imgLevel = m_container.findViewById(R.id.ID_IV_LEVEL);
		m_imgLevel.setImageBitmap(AppGlobals.g_app.m_bmpLevel[AppGlobals.g_app.m_byLevel]);
		m_imgLevel.setOnTouchListener(this);

		m_imgGreen = m_container.findViewById(R.id.ID_IV_GREEN);
		m_imgGreen.setImageBitmap(AppGlobals.g_app.m_bmpGreen[AppGlobals.g_app.m_byGreen]);
		m_imgGreen.setOnTouchListener(this);

		m_imgRed = m_container.findViewById(R.id.ID_IV_RED);
		m_imgRed.setImageBitmap(AppGlobals.g_app.m_bmpRed[AppGlobals.g_app.m_byRed]);
		m_imgRed.setOnTouchListener(this);

		m_imgBoard = m_container.findViewById(R.id.ID_IV_BOARD);
		m_imgBoard.setImageBitmap(AppGlobals.g_app.m_bmpTempBoard[AppGlobals.g_app.m_byBoardNum]);
		m_imgBoard.setOnTouchListener(this);
		
		m_imgCountry = m_container.findViewById(R.id.ID_IV_COUNTRY);
		m_imgCountry.setImageBitmap(AppGlobals.g_app.m_bmpCountry[AppGlobals.g_app.m_byCountry]);
		m_imgCountry.setOnTouchListener(this);		
		
		m_imgSound = m_container.findViewById(R.id.ID_IV_SOUND);
		m_imgSound.setImageBitmap(AppGlobals.g_app.m_bmpSound[AppGlobals.g_app.m_bySound]);
		m_imgSound.setOnTouchListener(this);

		m_btnSetYes = m_container.findViewById(R.id.ID_IB_SETTING);
		m_btnSetYes.setOnTouchListener(this);
		
		m_btnSetNo = m_container.findViewById(R.id.ID_IB_SETNO);
		m_btnSetNo.setOnTouchListener(this);
		
	}
	
	private void readData(){
		m_byBoardNum = AppGlobals.g_app.m_byBoardNum;
		m_byCountry = AppGlobals.g_app.m_byCountry;
		m_bySound = AppGlobals.g_app.m_bySound;
		m_byWho = AppGlobals.g_app.m_byWho;
		m_byLevel = AppGlobals.g_app.m_byLevel;
		m_byGreen = AppGlobals.g_app.m_byGreen;
		m_byRed = AppGlobals.g_app.m_byRed;
	}
}
