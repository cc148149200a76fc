/*
 * Drawing helpers over an Android Canvas: text with an offset shadow, filled rectangles, whole or
 * partial bitmaps placed by an anchor code, and Drawables rendered into ARGB_8888 bitmaps,
 * optionally scaled. No state is kept between calls.
 */
package com.app.kJanggi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MyImage {
	
	public void drawString(Canvas g, String str, int x, int y, int nSize, String strColor)
	{
		Paint mPaint =new Paint();
		mPaint.setTextSize(nSize);
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
		mPaint.setColor(Color.parseColor(strColor));
		g.drawText(str, x, y, mPaint);
	}
	
	public void drawShadowText(Canvas g, String str, int x, int y, int forcolor, int shcolor, Paint mPaint)
	{
		mPaint = new Paint();
		// The shadow is drawn first, 2 px right and down, so the foreground text covers it.
		mPaint.setColor(shcolor);
		g.drawText(str, x+2, y+2, mPaint);
		mPaint.setColor(forcolor);
		g.drawText(str, x, y, mPaint);
	}
	
	public void drawCustomText(Canvas g, String str, int x, int y, int forcolor, int shcolor, int nSize)
	{
		Paint paint = new Paint();
		paint.setTextSize(nSize);
		paint.setColor(shcolor);
		g.drawText(str, x+1, y+1, paint);
		paint.setColor(forcolor);
		g.drawText(str, x, y, paint);
	}
	
	public void drawRect(Canvas g, int left,int top, int right,int bottom, int color )
    {
		Paint paint=new Paint();
        paint.setColor(color);        
        g.drawRect(left, top, right, bottom, paint);
    }
	
	public void drawImage(Canvas g, Bitmap img, final int  x, final int y, final int anchor, Paint mPaint )
	{		
		// The anchor's high nibble counts half-widths to shift left and its low nibble
		// half-heights to shift up: a 40 by 20 image at (100, 50) with anchor 0x11 starts at (80,
		// 40), with 0x22 at (60, 30).
		if (img != null)			
			g.drawBitmap(img, x-(img.getWidth()>>1)*(anchor>>4), y-(img.getHeight()>>1)*(anchor&0xf), mPaint);
	}
	
	public void drawImage(Canvas g, Bitmap img, final int  x, final int y, Paint mPaint )
	{		
		// Centres on (x, y); for width 41, x + 20 - 41 puts the left edge 21 px left of x.
		if (img != null)
			g.drawBitmap(img, x+(img.getWidth()/2)-img.getWidth(), y-(img.getHeight()/2), mPaint);	
	}
	
	void drawImage(Canvas g, Bitmap img,final int x, final int y,final int srcx,final int srcy,final int srcw,final int srch,final int anchor,Paint mPaint)
	{
		if (img!= null)
		{
			// Same anchor rule, sized by the source region, which is copied unscaled.
			int nLeft = x - ((srcw >> 1) * (anchor >> 4));
			int nTop = y - ((srch >> 1) * (anchor & 0xf));
						
			Rect srcRt = new Rect(srcx,srcy,srcx + srcw, srcy+srch);
			Rect dstRt = new Rect(nLeft,nTop,nLeft+srcw, nTop+srch);
			g.drawBitmap(img, srcRt, dstRt, mPaint);
		}
	}
	
	void drawImage(Canvas g, Bitmap img,final int x, final int y,final int srcx,final int srcy,final int srcw,final int srch,Paint mPaint)
	{
		if (img!= null)
		{			
			int nLeft = x - (srcw >> 1);
			int nTop = y - (srch >> 1);
			
			
			Rect srcRt = new Rect(srcx,srcy,srcx + srcw, srcy+srch);
			Rect dstRt = new Rect(nLeft,nTop,nLeft+srcw, nTop+srch);
			g.drawBitmap(img, srcRt, dstRt, mPaint);
		}
	}
	
	public Bitmap loadBitmap(Drawable bmp, int nWidth, int nHeight)
	{
		// The Drawable is stretched to fill the bitmap; createBitmap throws if either size is 0 or
		// less.
		Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0, nWidth, nHeight);
		bmp.draw(canvas);
		return bitmap;
	}	
	
	public Bitmap loadBitmap(Drawable bmp)
	{
		// A minimum width or height of 0 makes createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(bmp.getMinimumWidth(), bmp.getMinimumHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0, bmp.getMinimumWidth(), bmp.getMinimumHeight());
		bmp.draw(canvas);
		return bitmap;
	}	
	
	public Bitmap loadScaledBitmap(Drawable bmp, int nsrcWidth, int nsrcHeight, int ndstWidth, int ndstHeight)
	{
		// Rendered at the source size, then resampled with filtering.
		Bitmap bitmap = Bitmap.createBitmap(nsrcWidth, nsrcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bmp.setBounds(0, 0,  nsrcWidth, nsrcHeight);		
		bmp.draw(canvas);
		return Bitmap.createScaledBitmap(bitmap,ndstWidth,ndstHeight,true);
	}
	
	public void drawRegion(Canvas g, Bitmap bmp, int x_src, int y_src, int width, int height, int x_dest, int y_dest, Paint mPaint)
	{		
		Rect srcRt = new Rect(x_src,y_src,x_src + width, y_src+height);
		Rect dstRt = new Rect(x_dest,y_dest,x_dest+width, y_dest+height);
		g.drawBitmap(bmp, srcRt, dstRt, mPaint);
	}
	
	public Bitmap getRegionImage(Bitmap bmp, int x_src, int y_src, int width, int height)
	{
		// createBitmap throws IllegalArgumentException if the region runs past the bitmap's edges.
		return Bitmap.createBitmap( bmp, x_src, y_src, width, height );
	}	
	void setColor(Canvas g, int rr, int gg, int bb)
	{
		// Fills the whole clip area with the opaque colour; it sets no colour for later calls.
		g.drawRGB(rr, gg, bb);
	}
}
