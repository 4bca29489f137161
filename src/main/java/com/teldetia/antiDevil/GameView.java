/*
 * Shows a screen-sized off-screen bitmap on a SurfaceView. Other code draws into the bitmap from
 * GetSurfaceBitmap and then calls Update, which copies it to the surface only between the
 * surface's create and destroy callbacks. init must run first so that ASSET_PATH holds the
 * extracted asset folder.
 */
package com.teldetia.antiDevil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback
{
	public GameView(Context context, int width, int height, Bitmap.Config config) 
	{
		super(context);
		sInstance = this;		
		m_drawable = false;
		m_width = width;
		m_height = height;
		m_format = PixelFormat.RGBA_8888;
		m_holder = getHolder();
        m_holder.addCallback(this);

		m_canvasBmp = Bitmap.createBitmap(width,height,config);
	}
	
    /**
     * Returns the bitmap of the most recently constructed view, or null if no view has been built
     * yet.
     */
    static Bitmap GetSurfaceBitmap() {return sInstance!=null?sInstance.m_canvasBmp:null;}
    
    public boolean Update(int x, int y, int w, int h)
    {
    	if(m_drawable)
    	{
    		// Rect takes left, top, right and bottom, so w and h act as the right and bottom
    		// edges. The whole bitmap is drawn at 0,0, and the lock limits the redraw to that
    		// region.
    		Rect rcdest = new Rect(x,y,w,h);
    		Canvas c = m_holder.lockCanvas(rcdest);
    		if(c != null)
    		{
    			c.drawBitmap(m_canvasBmp, 0, 0, null);
    			m_holder.unlockCanvasAndPost(c);
    		}
    	}
    	return false;
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		Update(0,0,m_width,m_height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {        
        holder.setFixedSize(m_width, m_height);
        holder.setFormat(m_format);
        m_drawable = true;
    }
	
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {        
        m_drawable = false;
    }


	static GameView sInstance;
	private SurfaceHolder m_holder;
	private int m_width;
	private int m_height;
	private int m_format;
	private boolean m_drawable;
	private Bitmap  m_canvasBmp;
	static String ASSET_PATH;
	static public void init(Context ctx)
	{
		AssetExtract ae = new AssetExtract(ctx);
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		// ASSET_PATH is null if the extraction fails.
		ASSET_PATH = ae.Extract(appInfo.sourceDir, ctx.getPackageName());
	}
}
