/*
 * Hosts the game. onCreate extracts the assets, builds a screen-sized GameView and then a
 * FireEnginePlayer that loads warrior.dll from the extracted folder and draws into the view's
 * bitmap. The player calls back through PlayerCallback to repaint the view and, by way of a
 * Handler, to show or hide an ad overlay that CreatAdsView adds as a separate window. Touch and
 * key input go to the player, and the lifecycle methods pause, resume or destroy the player and
 * show, hide or remove the overlay.
 */
package com.teldetia.antiDevil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.junction.fire.engine.FireEnginePlayer;
import com.mobclick.android.MobclickAgent;

public class antiDevil extends Activity 
{  
    GameView mGameView = null;
    FireEnginePlayer mPlayer = null;
	final static Bitmap.Config COLOR_FORMAT = Bitmap.Config.RGB_565;
	public static String _PATH;
	
    class KeyCallback implements VirtualKeyBoard.KeyCallback
    {
		@Override
		public void onKeyEvent(int keycode, int flag) 
		{
			if(mPlayer!=null) mPlayer.PushKeyEvent(keycode, flag);
		}
    }
    
    /**
     * The Handler is created on the thread that builds the Activity, so the ad view is changed
     * there whichever thread calls ShowScreenAds. A value of 0 hides the overlay, 1 shows it, and
     * other values do nothing.
     */
    Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {     
           switch (msg.what) {  
              case 0:  
                  HideAds();
                   break;  
              case 1:  
                   ShowAds();
                  break;  
              }  
           super.handleMessage(msg);     
        }     
  
   }; 
	
	class PlayerCallback implements FireEnginePlayer.FirePlayerCallback
	{
		@Override
		public void onError(int errorcode) 
		{

		}
		@Override
		public void onUpdateScreen(int x, int y, int w, int h) 
		{
			if(mGameView!=null) mGameView.Update(x, y, w, h);
		}

		@Override
		public void ShowScreenAds(int value) {
			Message m = new Message();   
			m.what = value;    
			myHandler.sendMessage(m); 
		}
	}
	
	PlayerCallback mPlayerCB = new PlayerCallback();
	KeyCallback mKeyCB = null;

	VirtualKeyBoard VKB;
	private SensorManager sensorMgr = null;
	private Sensor sensor = null;
	

 @Override
 public void onCreate(Bundle savedInstanceState) 
 {    
	 super.onCreate(savedInstanceState);    
	 MobclickAgent.onError(this);
	 // This must run before _PATH is built, because it sets GameView.ASSET_PATH. If that is null,
	 // _PATH becomes "null/warrior.dll".
	 GameView.init(this);
	 requestWindowFeature(Window.FEATURE_NO_TITLE);     
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
	 WindowManager.LayoutParams.FLAG_FULLSCREEN);     
	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //保持长亮           
	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  
	 _PATH = GameView.ASSET_PATH + "/warrior.dll";
	 FrameLayout Lay_Surface; 
	 Lay_Surface = new FrameLayout(this);     
	 DisplayMetrics dm = new DisplayMetrics();    
	 getWindowManager().getDefaultDisplay().getMetrics(dm);     
	 if(mGameView == null)
	 {
		 // The view is built before CreatePlayer, which reads its bitmap through the static
		 // GameView.GetSurfaceBitmap. In the other order the player would get null.
		 mGameView = new GameView(this, dm.widthPixels, dm.heightPixels, COLOR_FORMAT);
		 Lay_Surface.addView(mGameView);
	 }
	 CreatePlayer(_PATH);
	 if(mKeyCB == null) mKeyCB = new KeyCallback();

	 setContentView(Lay_Surface);
	 CreatAdsView();
}
 
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;   

private View adsView = null;

public void CreatAdsView(){
	// The overlay is built only while adsView is null. After RemoveAds clears it, a later call
	// would build it again.
	if (adsView == null) {
		AdWhirlLayout adsLayout = new AdWhirlLayout(this,"YOUR_ADWHIRL_KEY");
		RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
			    RelativeLayout.LayoutParams.FILL_PARENT,
			    RelativeLayout.LayoutParams.FILL_PARENT);

			float density = getResources().getDisplayMetrics().density;
			// The limit is 50 density-independent pixels, so at density 1.5 it is 75 pixels.
			int height = (int) (50 * density);
			
			adsLayout.setMaxHeight(height);
			adsView = View.inflate(this, R.layout.adview, null);
			RelativeLayout adsLayoutmain = (RelativeLayout) adsView
			.findViewById(R.id.AdView);

		adsLayoutmain.setGravity(Gravity.CENTER_HORIZONTAL);
		adsLayoutmain.addView(adsLayout, adWhirlLayoutParams);

		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);        

		wmParams = new WindowManager.LayoutParams();         
		// The ads go into their own window above the game, anchored at the bottom and 80% opaque.
		// The window never takes focus, and touches outside it pass to the windows below.
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;           
		wmParams.format = PixelFormat.RGBA_8888;        
		
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;         
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;          
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;        
		wmParams.alpha=0.8f;        
		wmParams.gravity=(Gravity.BOTTOM);
		wm.addView(adsView, wmParams);  
     }
}
	void HideAds() {
		if (adsView != null)
			adsView.setVisibility(View.INVISIBLE);

	}

	public void RemoveAds() {
		if (adsView != null) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(adsView);
			// Once adsView is null, ShowAds and HideAds do nothing and no second removeView is
			// attempted.
			adsView = null;
		}
	}

	public void ShowAds() {
		if (adsView != null)
			adsView.setVisibility(View.VISIBLE);
	}
 
 @Override
 public void onPause() {   
		super.onPause();
		MobclickAgent.onPause(this);
		HideAds();
		if(mPlayer!=null) mPlayer.PausePlayer();
		// The player and the overlay are released here only when the Activity is finishing.
		// onDestroy covers destruction without finishing.
		if(isFinishing() && mPlayer!=null){
			mPlayer.DestroyPlayer();
			RemoveAds();
		}
		
	}
 
 @Override
 public void onConfigurationChanged(Configuration newConfig) {
     super.onConfigurationChanged(newConfig);
     // Landscape shows the Activity's window and portrait hides it. Other orientations leave it
     // unchanged.
     if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
         setVisible(true);
     }
     else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
         setVisible(false);
     }
 }
 @Override
protected void onDestroy() {
	super.onDestroy();
	// Destroyed without finishing (for instance to be recreated), onPause released nothing, so the
	// player and the ad window are released here.
	if(!isFinishing() && mPlayer!=null){
		mPlayer.DestroyPlayer();
		RemoveAds();
	}
}

  @Override
  public void onStop() {
		super.onStop();
		if(mPlayer!=null) mPlayer.PausePlayer();
	}
 
  @Override
  public void onStart() {
		super.onStart();
	}
 
 @Override
 protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
	ShowAds();
	// This resumes the player that was paused in onPause or onStop.
	if(mPlayer!=null) mPlayer.ResumePlayer();
}
 
 void CreatePlayer(String path)
 {
	 // An existing player only receives the current bitmap. Otherwise a player is created for path
	 // with that bitmap and callback, and then started.
	 Bitmap bmp = GameView.GetSurfaceBitmap();
	 if(mPlayer != null) 
		 {mPlayer.ChangeFrameBmp(bmp);}
	 else 
	 {mPlayer = new FireEnginePlayer(this, path,bmp,mPlayerCB); mPlayer.StartPlayer();}	 
 }
 
 @Override
public boolean onTouchEvent(MotionEvent event)
 {
	boolean ok = true;
	int x = (int) event.getX();
    int y = (int) event.getY();
    int actionType = event.getAction();
    
    // Move, down and up are passed to the player as codes 34, 32 and 33 with the pixel position
    // truncated to int. Any other action goes to the superclass.
    if(actionType==MotionEvent.ACTION_MOVE)
    {
    	if(mPlayer!=null) mPlayer.PushMouseEvent(x, y, 34);    	
    }
    else
    if(actionType==MotionEvent.ACTION_DOWN)
    {
    	if(mPlayer!=null) mPlayer.PushMouseEvent(x, y, 32);
    }
    else
    if(actionType==MotionEvent.ACTION_UP)
    {
    	if(mPlayer!=null) mPlayer.PushMouseEvent(x, y, 33);
    }
    else 
		ok = super.onTouchEvent(event);
    
	return ok;
 }

 @Override
public boolean onKeyDown(int keyCode, KeyEvent event)
 {
	boolean ok = true;
	// Back shows a confirmation dialog in which Confirm calls finish and Cancel only closes the
	// dialog. The superclass never receives Back, and the method returns false for it.
	if (keyCode == KeyEvent.KEYCODE_BACK)
	{
		AlertDialog exitDialog = new AlertDialog.Builder(this).create();
		exitDialog.setTitle("Message");
		exitDialog.setMessage("Are you sure Quit Program?");
		exitDialog.setButton("Confirm", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				finish();
			}
		});
		exitDialog.setButton2("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
			}
		});
		exitDialog.show();
		ok = false;
	}else 
		ok = super.onKeyDown(keyCode, event);

	return ok;
 }

@Override
public void onWindowFocusChanged(boolean hasFocus) {
	// The ads follow window focus, so they are hidden while the quit dialog holds focus.
	if(hasFocus)
		ShowAds();
	else HideAds();
	super.onWindowFocusChanged(hasFocus);
}

}
