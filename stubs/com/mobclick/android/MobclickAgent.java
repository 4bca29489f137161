/*
 * Stand-in for the Mobclick analytics SDK, which is not rebuilt here: each call only logs under
 * the tag "MobclickAgent".
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
	static final String TAG = "MobclickAgent";

	public static void onError(Context ctx) { Log.i(TAG, "onError"); }

	public static void onPause(Context ctx) { Log.i(TAG, "onPause"); }

	public static void onResume(Context ctx) { Log.i(TAG, "onResume"); }
}
