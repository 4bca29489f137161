/*
 * Robolectric tests that run the antiDevil activity through its lifecycle with an
 * ActivityController and judge it from outside. They read the log lines that the stubbed engine
 * and analytics classes write, the views added to the window manager, and the shared frame bitmap.
 * Each test calls start() first, then drives the activity's callbacks, keys, touches or lifecycle
 * and reads the result back through the small helpers. JUnit makes a new instance for each test,
 * so controller, screen and holder never carry over from one test to the next.
 */
package com.teldetia.antiDevil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.adwhirl.AdWhirlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class antiDevilTest
{
	/**
	 * Building the activity creates it without running any lifecycle step, so a test can still
	 * change the application info before start(), as unreadablePackageGivesNullPath does.
	 */
	ActivityController<antiDevil> controller = Robolectric.buildActivity(antiDevil.class);

	antiDevil start()
	{
		// setup() runs create, start, resume and makes the activity visible, so every test begins
		// with the game running.
		return controller.setup().get();
	}

	static String lastLog(String tag)
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// Gives null when the tag was never logged; otherwise gives the message of the newest
		// entry.
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	static String lastEngineLog()
	{
		return lastLog("FireEnginePlayer");
	}

	static List<View> adsViews(antiDevil a)
	{
		// The ad bar is added as its own window rather than into the content view, so it is found
		// through the shadow window manager's list of added views.
		ShadowWindowManagerImpl wm = Shadow.extract(a.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		// Only windows holding R.id.AdView are kept, which drops others such as dialog windows.
		return wm.getViews().stream().filter(v -> v.findViewById(R.id.AdView) != null).collect(Collectors.toList());
	}

	static View adsView(antiDevil a)
	{
		List<View> views = adsViews(a);
		// Null once the ad window has been removed, which the quit test relies on.
		return views.isEmpty() ? null : views.get(0);
	}

	@Test
	public void startsTheGame()
	{
		antiDevil a = start();
		assertEquals(GameView.ASSET_PATH + "/warrior.dll", antiDevil._PATH);
		assertTrue(new File(antiDevil._PATH).isFile());
		// Index 1 because the engine stub logs its constructor first and StartPlayer second.
		assertEquals("StartPlayer(" + antiDevil._PATH + ")", ShadowLog.getLogsForTag("FireEnginePlayer").get(1).msg);
		ViewGroup content = a.findViewById(android.R.id.content);
		// The game view sits inside a wrapper layout, one level below the content root.
		assertSame(a.mGameView, ((ViewGroup) content.getChildAt(0)).getChildAt(0));
		Bitmap frame = GameView.GetSurfaceBitmap();
		assertEquals(Bitmap.Config.RGB_565, frame.getConfig());
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, frame.getWidth());
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View ads = adsView(a);
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) ads.getLayoutParams()).gravity);
		View ad = ((ViewGroup) ads.findViewById(R.id.AdView)).getChildAt(0);
		assertTrue(ad instanceof AdWhirlLayout);
		// The width is fixed at 480 and the height is capped at 1000, so the stub's min(1000, max
		// height) yields the max height the activity set.
		ads.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		// The expected height is 50 dp in pixels: 50 at density 1, and 75 at density 1.5.
		assertEquals((int) (50 * a.getResources().getDisplayMetrics().density), ad.getMeasuredHeight());
	}

	@Test
	public void unpacksTheAssetsFromThePackage() throws Exception
	{
		start();
		// The unpacked file must match the packaged asset byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/warrior.dll").toPath()),
			Files.readAllBytes(new File(antiDevil._PATH).toPath()));
	}

	/**
	 * Each entry is a file holding the single low byte of data; no folder entries are written.
	 */
	static String zip(antiDevil a, String name, int data, String... entries) throws Exception
	{
		File zip = new File(a.getCacheDir(), name);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for(String e : entries)
		{
			out.putNextEntry(new ZipEntry(e));
			out.write(data);
		}
		out.close();
		return zip.getPath();
	}

	@Test
	public void extractKeepsSubFoldersAndAnExistingFolder() throws Exception
	{
		antiDevil a = start();
		// The second entry can't be written over the folder of the first, so this run fails partway.
		assertNull(new AssetExtract(a).Extract(zip(a, "bad.zip", 5, "assets/a/b/level.dat", "assets/a"), "other"));
		// A second run into the same target works even though folder "a" is left over from the
		// failed run, and the "assets/" prefix is stripped from the entry paths.
		String dir = new AssetExtract(a).Extract(zip(a, "pkg.zip", 7, "assets/a/b/level.dat"), "other");
		assertEquals(7, Files.readAllBytes(new File(dir, "a/b/level.dat").toPath())[0]);

		// warrior.dll is cut to one byte so the next check can tell whether extraction rewrote it.
		Files.write(new File(antiDevil._PATH).toPath(), new byte[] {1});
		assertEquals(GameView.ASSET_PATH, new AssetExtract(a).Extract(a.getApplicationInfo().sourceDir, a.getPackageName()));
		// The length stays 1 rather than the packaged size, so extracting for the package again
		// leaves the existing file as it is.
		assertEquals(1, new File(antiDevil._PATH).length());
	}

	@Test
	public void unreadablePackageGivesNullPath()
	{
		// This has to be set before start(), because setup is what reads the package path.
		RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/nonexistent.apk";
		start();
		assertNull(GameView.ASSET_PATH);
		// Concatenating a null ASSET_PATH gives the text "null" in the path.
		assertEquals("null/warrior.dll", antiDevil._PATH);
	}

	/**
	 * Shared by attachSurface and the surface tests: screen receives what the game view draws, and
	 * holder hands it out.
	 */
	Bitmap screen;
	SurfaceHolder holder;

	void attachSurface(GameView view)
	{
		Bitmap frame = GameView.GetSurfaceBitmap();
		// A new ARGB_8888 bitmap starts with every pixel at 0, so any nonzero pixel proves
		// something was drawn.
		screen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		// lockCanvas returns a canvas over screen, and every other method returns null, so
		// unlockCanvasAndPost does nothing.
		holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
			(p, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		// The game view is pointed at the proxy so it draws into screen instead of a real surface.
		ReflectionHelpers.setField(view, "m_holder", holder);
	}

	@Test
	public void drawsTheEngineFramesOnTheSurface()
	{
		antiDevil a = start();
		Bitmap frame = GameView.GetSurfaceBitmap();
		attachSurface(a.mGameView);
		a.mGameView.surfaceCreated(holder);
		a.mGameView.surfaceChanged(holder, 0, 0, 0);
		// Pixel (0,0) is nonzero because the engine stub filled the frame on start, and the frame
		// is copied once the surface exists.
		assertNotEquals(0, screen.getPixel(0, 0));
		assertEquals(frame.getPixel(0, 0), screen.getPixel(0, 0));
		// The engine stub marks pixel (2,3) and requests an update, so the mark must reach the
		// screen while the surface is alive.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 3, 0));
		assertNotEquals(frame.getPixel(0, 0), frame.getPixel(2, 3));
		assertEquals(frame.getPixel(2, 3), screen.getPixel(2, 3));
	}

	@Test
	public void drawsNothingOutsideTheSurfaceLife()
	{
		antiDevil a = start();
		attachSurface(a.mGameView);
		// The updates come before creation and after destruction, and the screen stays at 0, so
		// neither they nor surfaceCreated alone draw anything.
		a.mPlayerCB.onUpdateScreen(0, 0, screen.getWidth(), screen.getHeight());
		a.mGameView.surfaceCreated(holder);
		a.mGameView.surfaceDestroyed(holder);
		a.mPlayerCB.onUpdateScreen(0, 0, screen.getWidth(), screen.getHeight());
		assertEquals(0, screen.getPixel(0, 0));
	}

	@Test
	public void touchesReachThePlayer()
	{
		antiDevil a = start();
		// Each pair is a motion action and the event type the player must receive for it.
		int[][] actions = {{MotionEvent.ACTION_DOWN, 32}, {MotionEvent.ACTION_MOVE, 34}, {MotionEvent.ACTION_UP, 33}};
		for(int[] action : actions)
		{
			assertTrue(a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action[0], 5, 7, 0)));
			assertEquals("PushMouseEvent(5, 7, " + action[1] + ")", lastEngineLog());
		}
		int count = ShadowLog.getLogsForTag("FireEnginePlayer").size();
		// A cancel must not reach the engine, so the number of engine log lines stays the same.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 9, 9, 0));
		assertEquals(count, ShadowLog.getLogsForTag("FireEnginePlayer").size());
	}

	AlertDialog pressBack(antiDevil a)
	{
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Null if no dialog has been shown in this test.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksThenConfirmQuits()
	{
		antiDevil a = start();
		AlertDialog d = pressBack(a);
		assertEquals("Message", shadowOf(d).getTitle());
		assertEquals("Are you sure Quit Program?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(a.isFinishing());
		// Pausing while finishing destroys the player and removes the ad window; compare the
		// cancel test, where the same pause only pauses it.
		controller.pause();
		assertTrue(lastEngineLog().startsWith("DestroyPlayer()"));
		assertNull(adsView(a));
	}

	@Test
	public void cancelKeepsPlayingAndOtherKeysAskNothing()
	{
		antiDevil a = start();
		// A key other than back must not open the quit dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pressBack(a).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(a.isFinishing());
		controller.pause();
		assertTrue(lastEngineLog().startsWith("PausePlayer()"));
		assertNotNull(adsView(a));
	}

	void showScreenAds(antiDevil a, int value, int visibility)
	{
		a.mPlayerCB.ShowScreenAds(value);
		// Visibility is read only after idling, since the engine callback may post the change to
		// the main thread.
		ShadowLooper.idleMainLooper();
		assertEquals(visibility, adsView(a).getVisibility());
	}

	@Test
	public void adsFollowTheEngineAndFocus()
	{
		antiDevil a = start();
		showScreenAds(a, 0, View.INVISIBLE);
		showScreenAds(a, 1, View.VISIBLE);
		a.onWindowFocusChanged(false);
		assertEquals(View.INVISIBLE, adsView(a).getVisibility());
		a.onWindowFocusChanged(true);
		assertEquals(View.VISIBLE, adsView(a).getVisibility());
	}

	@Test
	public void otherAdValuesChangeNothing()
	{
		antiDevil a = start();
		// Value 2 leaves visibility as it was: it stays visible here and stays invisible after the
		// 0.
		showScreenAds(a, 2, View.VISIBLE);
		showScreenAds(a, 0, View.INVISIBLE);
		showScreenAds(a, 2, View.INVISIBLE);
	}

	@Test
	public void followsTheActivityLife()
	{
		antiDevil a = start();
		// onError is the first analytics call made during setup, before onResume.
		assertEquals("onError", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
		controller.pause();
		assertEquals("onPause", lastLog("MobclickAgent"));
		assertEquals(View.INVISIBLE, adsView(a).getVisibility());
		assertTrue(lastEngineLog().startsWith("PausePlayer()"));
		controller.resume();
		assertEquals("onResume", lastLog("MobclickAgent"));
		assertEquals(View.VISIBLE, adsView(a).getVisibility());
		assertTrue(lastEngineLog().startsWith("ResumePlayer()"));
		controller.pause();
		// Clearing the logs makes the last engine line come from stop() itself.
		ShadowLog.clear();
		controller.stop();
		assertTrue(lastEngineLog().startsWith("PausePlayer()"));
		controller.recreate();
		assertTrue(ShadowLog.getLogsForTag("FireEnginePlayer").stream().anyMatch(l -> l.msg.startsWith("DestroyPlayer()")));
		// After recreate there is still exactly one ad window, so the old activity's window is not
		// left beside the new one.
		assertEquals(1, adsViews(a).size());
	}

	@Test
	public void turningShowsOrHidesTheWindow()
	{
		antiDevil a = start();
		for(String q : new String[] {"land", "port", "land"})
		{
			// Changing only the orientation qualifier; assertSame shows the activity handles the
			// change itself and is not recreated.
			RuntimeEnvironment.setQualifiers("+" + q);
			controller.configurationChange();
			assertSame(a, controller.get());
			// The window is visible in landscape and hidden in portrait.
			assertEquals(q.equals("land"), ReflectionHelpers.getField(a, "mVisibleFromClient"));
		}
	}

	@Test
	public void keysReachThePlayer()
	{
		antiDevil a = start();
		// The key callback passes the keycode and flag to the player unchanged.
		a.mKeyCB.onKeyEvent(19, 1);
		assertEquals("PushKeyEvent(19, 1)", lastEngineLog());
	}
}
