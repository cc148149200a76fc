/*
 * Full-screen splash activity: it sets up app globals, shows the logo and moves on to
 * RGChessActivity after two seconds or when the logo is tapped, then finishes.
 */
package com.app.kJanggi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class Logo extends Activity implements View.OnClickListener {
	private Thread t ;
	public static boolean bFlag = true;
	public static Logo parent = null;
	
	// Swallow all key events while the logo is shown
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppGlobals.createGlobalValues();
		
		setContentView(R.layout.logo);
		
		findViewById(R.id.ID_IV_LOGO).setOnClickListener(this);
        
		// After 2000 ms the Timer thread opens RGChessActivity. A click interrupts that sleep and
		// opens it at once. Whichever comes second finds the logo finishing and opens nothing.
		t = new Thread(new Timer());
		t.start();
	}
	
	private void initTest()
	{
		DisplayMetrics disMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disMetrics);

		int nWidth = disMetrics.widthPixels;
		int nHeight = disMetrics.heightPixels;		
		// A 480 by 800 display shows the text W480H800.
		Toast.makeText(this, "W" + nWidth + "H" + nHeight,Toast.LENGTH_SHORT).show();
	}
	
	private class Timer implements Runnable
	{
		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				// Locks the activity, the same monitor onClick takes, so the isFinishing check and
				// the start cannot interleave with a tap.
				synchronized(Logo.this){
					if(Logo.this.isFinishing()) return;
					Logo.this.startActivity(new Intent(Logo.this,RGChessActivity.class));
					Logo.this.finish();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Interrupt first so a sleeping timer quits; if it has already woken, the isFinishing
		// check here or in run stops a second start.
		t.interrupt();
		synchronized(this){
			if(isFinishing()) return;
			startActivity(new Intent(Logo.this,RGChessActivity.class));
			finish();
		}
	}
}
