/*
 * Stand-in for the FireEnginePlayer game engine, which is not rebuilt here. It lets the game run:
 * it keeps the frame bitmap and the callback, fills the frame with one colour on start, marks
 * touches on it while running, and logs every call under the tag "FireEnginePlayer".
 */
package com.junction.fire.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.File;

public class FireEnginePlayer
{
	public interface FirePlayerCallback
	{
		public void onError(int errorcode);
		public void onUpdateScreen(int x, int y, int w, int h);
		public void ShowScreenAds(int value);
	}

	static final String TAG = "FireEnginePlayer";
	static final int ERROR_GAME_FILE = 1;
	static final int FRAME_COLOR = Color.rgb(32, 64, 160);
	static final int MARK_COLOR = Color.YELLOW;

	private String mPath;
	private Bitmap mFrame;
	private FirePlayerCallback mCallback;
	private String mState = "created";

	public FireEnginePlayer(Context ctx, String path, Bitmap frame, FirePlayerCallback callback)
	{
		mPath = path;
		mFrame = frame;
		mCallback = callback;
		Log.i(TAG, "FireEnginePlayer(" + path + ")");
	}

	public void StartPlayer()
	{
		Log.i(TAG, "StartPlayer(" + mPath + ")");
		File game = new File(mPath);
		if(!game.canRead())
		{
			Log.e(TAG, "onError(" + ERROR_GAME_FILE + "): cannot read " + mPath);
			mState = "error";
			mCallback.onError(ERROR_GAME_FILE);
			return;
		}
		Log.i(TAG, "running " + mPath + " (" + game.length() + " bytes)");
		mState = "running";
		mFrame.eraseColor(FRAME_COLOR);
		UpdateAll();
	}

	public void PausePlayer() { SetState("PausePlayer", "paused"); }

	public void ResumePlayer() { SetState("ResumePlayer", "running"); }

	public void DestroyPlayer() { SetState("DestroyPlayer", "destroyed"); }

	public void ChangeFrameBmp(Bitmap frame)
	{
		Log.i(TAG, "ChangeFrameBmp(" + frame.getWidth() + "x" + frame.getHeight() + ")");
		mFrame = frame;
	}

	public void PushKeyEvent(int keycode, int flag)
	{
		Log.i(TAG, "PushKeyEvent(" + keycode + ", " + flag + ")");
	}

	public void PushMouseEvent(int x, int y, int type)
	{
		Log.i(TAG, "PushMouseEvent(" + x + ", " + y + ", " + type + ")");
		if(mState.equals("running") && x >= 0 && y >= 0 && x < mFrame.getWidth() && y < mFrame.getHeight())
		{
			mFrame.setPixel(x, y, MARK_COLOR);
			UpdateAll();
		}
	}

	private void SetState(String call, String state)
	{
		Log.i(TAG, call + "() " + mState + " -> " + state);
		mState = state;
	}

	private void UpdateAll()
	{
		mCallback.onUpdateScreen(0, 0, mFrame.getWidth(), mFrame.getHeight());
	}
}
