package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.disconnect;
import static com.belnotro.cms.AppDriver.idle;
import static com.belnotro.cms.AppDriver.over;
import static com.belnotro.cms.AppDriver.standIn;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import standin.StandInDvr;

/**
 * The live view as a user goes: CMS launched, two stand-in DVRs in the book,
 * Connect on ServerList, then the video screen on a 480x800 portrait window. Touch points are
 * where CMSView draws its controls on that screen: the video strip spans y 200-488, the menu
 * rows lie at y 725 (Connect, Camera, In/Out, Settings) and 775 (Snapshot, Play, About, Preset).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp", shadows = {LiveViewTest.PlatformTabHost.class, LiveViewTest.PlatformTabSpec.class})
public class LiveViewTest
{
	/** Robolectric's own TabHost shadow keeps tab indicators out of the TabWidget that SettingList
	 *  reads; these let the platform's TabHost run. */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup
	{
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec
	{
	}

	final StandInDvr a = new StandInDvr("admin", "1234", new String[] {"A1", "A2"}, new boolean[] {false, true},
			new String[] {"In A"}, new String[] {"Out A"});
	final StandInDvr b = new StandInDvr("admin", "1234", new String[] {"B1", "B2", "B3"}, null, null,
			new String[] {"Out B"});
	ActivityController<CMS> controller;
	CMS cms;
	WindowSurface screen;
	long t = 1000;

	@After
	public void tearDown()
	{
		disconnect();
		if (cms != null && cms.getCMSView().getThread() != null)
			cms.getCMSView().surfaceDestroyed(screen);
		a.stop();
		b.stop();
	}

	/** Both DVRs in the book, then the app launched and connected. */
	void connect() throws Exception
	{
		AddressBookDBAdapter db = new AddressBookDBAdapter(RuntimeEnvironment.getApplication());
		StandInDvr[] dvrs = {a, b};
		for (int i = 0; i < dvrs.length; i++)
		{
			ServerAddress3 s = standIn("DVR " + (i + 1), dvrs[i].start(0));
			s.cameraAcc = 0;	// no camera known yet: the login brings the DVR's mask and saves it
			db.insert(s);
		}
		db.cleanup();
		launch();
		// taps on tiles wait until the view has taken the layout for all five cameras and drawn it
		waitFor("the 1+5 layout drawn", () -> cms.getCMSView().isMultiViewActive() && CMSView.MULTI_VIEW_CAM == 6
				&& showsCamera(px(240, 344), 0));
	}

	/** CMS launched as a device does, its window surface given, Connect pressed on ServerList. */
	void launch() throws Exception
	{
		controller = Robolectric.buildActivity(CMS.class).setup();
		cms = controller.get();
		screen = new WindowSurface(480, 800);
		screen.attach(cms.getCMSView());
		pressConnect();
	}

	void pressConnect() throws Exception
	{
		open(ServerList.class).findViewById(R.id.Button01).performClick();
		waitFor("cameras of both DVRs", () -> cms.getCameraCount() == 5);
	}

	/** Opens the activity of that class that CMS started, over the video as a device does. */
	<T extends Activity> T open(Class<T> type)
	{
		idle();
		return over(controller, type);
	}

	/** A touch from (x1, y1) to (x2, y2) lasting ms, starting gap ms after the last one ended. */
	void touch(long gap, float x1, float y1, float x2, float y2, long ms)
	{
		t += gap;
		CMSView v = cms.getCMSView();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms / 2, MotionEvent.ACTION_MOVE, x2, y2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2, y2, 0));
		t += ms;
		idle();
	}

	void tap(float x, float y)
	{
		touch(1000, x, y, x, y, 50);
	}

	void doubleTap(float x, float y)
	{
		tap(x, y);
		touch(100, x, y, x, y, 50);
	}

	/** Taps until the condition holds: controls answer once the render thread has drawn them. */
	void tapUntil(String what, float x, float y, BooleanSupplier done)
	{
		waitFor(what, () -> {
			if (done.getAsBoolean())
				return true;
			tap(x, y);
			return done.getAsBoolean();
		});
	}

	/** Long press on the video, then the items of the menus it opens. */
	void longPressMenu(String... path)
	{
		touch(1000, 240, 300, 240, 300, 1500);
		for (String title : path)
		{
			idle();
			ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			int pos = 0;
			while (!title.equals(((MenuItem) list.getAdapter().getItem(pos)).getTitle().toString()))
				pos++;
			list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		}
		idle();
	}

	void keys(int... codes)
	{
		for (int code : codes)
		{
			t += 100;
			cms.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
			cms.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, code, 0));
		}
		idle();
	}

	int px(int x, int y)
	{
		return screen.bitmap.getPixel(x, y);
	}

	/** A line of the picture away from the stand-in's text; it changes only when the view does. */
	int[] videoRow()
	{
		int[] row = new int[400];
		screen.bitmap.getPixels(row, 0, 400, 0, 440, 400, 1);
		return row;
	}

	/** The video row once a few more frames of the camera shown have come. */
	int[] steadyRow(StandInDvr dvr)
	{
		long frames = dvr.liveFramesSent();
		waitFor("more frames", () -> dvr.liveFramesSent() > frames + 3);
		return videoRow();
	}

	/** Whether a pixel has the colour the stand-in paints camera cam's picture (0-based on its DVR). */
	static boolean showsCamera(int pixel, int cam)
	{
		int c = java.awt.Color.getHSBColor(cam * 0.13f, 0.45f, 0.35f).getRGB();
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((pixel >> s & 255) - (c >> s & 255)) > 20)
				return false;
		return true;
	}

	/** Single view of a camera: its name is drawn and its picture fills the video strip. */
	void waitSingle(String name, int cam)
	{
		waitFor("single view of " + name, () -> !cms.getCMSView().isMultiViewActive()
				&& name.equals(cms.getCMSView().getThread().camera_name) && showsCamera(px(120, 440), cam));
	}

	/** A field that the view keeps to itself. */
	static Object hidden(Object owner, Class<?> type, String name)
	{
		try
		{
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The picture multiview draws at a 0-based position. */
	Bitmap tile(int position)
	{
		return ((Bitmap[]) hidden(cms.getCMSView().getThread(), CMSView.CMSThread.class, "mMultiBitmap"))[position];
	}

	File snapshots()
	{
		return new File(Environment.getExternalStorageDirectory(), "CMS_mobile");
	}

	@Test
	public void connectShowsBothDvrsCamerasWhichSwipesListTapsAndLayoutsChange() throws Exception
	{
		connect();
		// 5 cameras: the 1+5 start layout, every camera of both DVRs streaming into its tile
		int[][] tiles = {{240, 344, 0}, {440, 272, 1}, {440, 368, 0}, {120, 464, 1}, {280, 464, 2}};
		waitFor("tiles of A1, A2, B1, B2, B3", () -> cms.getCMSView().isMultiViewActive() && cms.getMultiViewCamCount() == 6
				&& a.lastCameraMask() == 3 && b.lastCameraMask() == 7
				&& Arrays.stream(tiles).allMatch(p -> showsCamera(px(p[0], p[1]), p[2])));

		doubleTap(400, 330);	// the B1 tile
		waitSingle("B1", 0);
		assertEquals(3, cms.getCurCamIndex());
		waitFor("only B1 streams", () -> b.lastCameraMask() == 1);
		waitFor("fps and kB/s counted", () -> cms.getCMSView().mCountFrame > 0 && cms.getTransferedBytes() > 0);

		touch(1000, 400, 300, 100, 300, 200);	// swipe left: the next camera
		waitSingle("B2", 1);

		tap(180, 725);	// Camera: the list with previews
		CameraList list = open(CameraList.class);
		ListView rows = list.getListView();
		assertEquals(5, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		assertTrue(list.isFinishing());
		waitSingle("A2", 1);
		waitFor("A2 streams", () -> a.lastCameraMask() == 2);

		longPressMenu("Layout", "4*4");
		assertEquals(16, cms.getMultiViewCamCount());
		waitFor("all cameras stream", () -> a.lastCameraMask() == 3 && b.lastCameraMask() == 7);
		touch(1000, 400, 300, 100, 300, 200);	// swipe left in multiview: the next layout
		assertEquals(12, cms.getMultiViewCamCount());
		touch(1000, 120, 250, 120, 450, 200);	// swipe down on the first page: back to the camera
		waitSingle("A2", 1);
		touch(1000, 120, 450, 120, 250, 200);	// swipe up: multiview again
		assertTrue(cms.getCMSView().isMultiViewActive());
		assertEquals(12, cms.getMultiViewCamCount());
	}

	@Test
	public void deltaFramesKeepChangingATileAtItsOwnSize() throws Exception
	{
		a.setDeltaFrames(true);
		b.setDeltaFrames(true);
		connect();
		waitFor("the 1+5 layout", () -> cms.getCMSView().isMultiViewActive() && cms.getMultiViewCamCount() == 6);
		// Only each camera's first frame is a key frame. B1's is a small tile, at position 2.
		Set<Bitmap> seen = new HashSet<>();
		waitFor("B1's tile redrawn by delta frames", () -> {
			Bitmap b1 = tile(2);
			if (b1 != null)
			{
				assertEquals(480 / 3, b1.getWidth());
				seen.add(b1);
			}
			return seen.size() > 10;
		});
	}

	@Test
	public void longPressMenuAspectAndInputAreKeptForTheNextRunBackGoesToTheListAndBackThereLeaves() throws Exception
	{
		connect();
		doubleTap(400, 250);	// the A2 tile
		waitSingle("A2", 1);

		longPressMenu("Aspect", "Native");
		assertEquals(2, cms.getAspectForCurrentCamera());
		// the video size asked of the DVR follows the camera's own aspect
		assertEquals(2, cms.connectedServer.get(0).getAspectForCamera(1));
		longPressMenu("Input for camera", "In A(1)");
		longPressMenu("Preset", "Preset 3");
		waitFor("preset 3 recalled", () -> a.lastPreset(1) == 2);

		cms.onBackPressed();	// to the server list, and Back there leaves the app
		waitFor("connections closed", () -> a.videoClients() + a.commandClients() + b.videoClients() + b.commandClients() == 0);
		ServerList list = open(ServerList.class);
		list.onBackPressed();
		assertTrue(list.isFinishing() && cms.isFinishing());
		cms.getCMSView().surfaceDestroyed(screen);

		launch();
		assertEquals(2, cms.getAspectForCamera(2));
		assertEquals(1, cms.getAspectForCamera(1));
		assertEquals(35 + 0, cms.getCameraWithInputString().charAt(1));
		assertEquals("A1 bound to no input", 35 - 1, cms.getCameraWithInputString().charAt(0));
	}

	@Test
	public void dvrInputsMotionAndRecordingReachTheScreenAndInOutListSwitchesOutputs() throws Exception
	{
		connect();
		doubleTap(240, 300);	// the A1 tile
		waitSingle("A1", 0);

		a.raiseInput(0, true);
		tap(300, 725);	// In/Out: outputs of both DVRs, then the inputs
		InOutList io = open(InOutList.class);
		ListView rows = io.getListView();
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("In A(1)", rows.getAdapter().getItem(2));
		waitFor("input A shown on", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			return rows.isItemChecked(2);
		});
		rows.performItemClick(null, 2, 2);	// inputs are read-only
		assertTrue(rows.isItemChecked(2));
		rows.performItemClick(null, 1, 1);	// Out B(2)
		waitFor("output B switched on", () -> b.outputState(0));
		assertFalse(a.outputState(0));
		waitFor("the list closing after the switch", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
			return io.isFinishing();
		});
		idle();	// the list goes, as on a device, and its poll with it
		assertFalse(((Handler) hidden(io, InOutList.class, "mHandler")).hasCallbacks((Runnable) hidden(io, InOutList.class, "mCheckCurState")));

		// motion on B3: the banner leads there; B3 records: the REC dot
		b.setRecordingMask(4);
		waitFor("B3 recording", () -> cms.getCameraRecState(2, 1));
		assertFalse(cms.getCameraRecState(1, 1));
		waitFor("banner tapped to B3", () -> {
			b.setMotionMask(0);
			b.setMotionMask(4);
			tap(20, 125);
			return cms.getCurrentServer() == 1 && cms.currentCamera == 2;
		});
		waitSingle("B3", 2);
		waitFor("REC dot", () -> px(15, 224) == 0xFFFF0000);

		b.setMotionMask(0);
		keys(KeyEvent.KEYCODE_DPAD_UP);
		waitSingle("B2", 1);
		waitFor("the banner gone", () -> (int) hidden(cms.getCMSView(), CMSView.class, "CameraWithMoveInfoTime") <= 0);
		tap(20, 125);	// where it was
		assertEquals(1, cms.currentCamera);
	}

	@Test
	public void ptzArrowsAndZoomMoveTheCameraAndPresetsListRecallsNamedPresets() throws Exception
	{
		connect();
		doubleTap(400, 250);	// the A2 tile, a PTZ camera
		waitSingle("A2", 1);
		int[] before = steadyRow(a);
		tapUntil("panned", 460, 344, () -> a.ptzState(1)[0] != 0);	// right arrow
		waitFor("the picture follows", () -> !Arrays.equals(before, videoRow()));
		tap(240, 250);	// up arrow
		waitFor("tilted", () -> a.ptzState(1)[1] != 0);
		tap(400, 250);	// zoom +
		waitFor("zoomed in one step", () -> a.ptzState(1)[2] == 1.5);
		tap(410, 450);	// zoom -
		waitFor("zoomed out", () -> a.ptzState(1)[2] == 1.0);

		// Settings: the last button becomes Preset, which opens PresetsList
		tap(420, 725);
		SettingList settings = open(SettingList.class);
		settings.findViewById(R.id.ToggleButtonTracking).performClick();
		assertTrue(cms.getPrefsState());
		settings.onBackPressed();
		tap(420, 775);
		PresetsList presets = open(PresetsList.class);
		ListView rows = presets.getListView();
		assertEquals(49, rows.getAdapter().getCount());
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 4, 4);
		TextView name = presets.findViewById(R.id.editText1);
		assertEquals("Preset 5", name.getText().toString());
		name.setText("Gate");
		rows.performItemClick(null, 4, 4);
		waitFor("preset 5 recalled", () -> a.lastPreset(1) == 4);
		tap(420, 775);
		ListView again = open(PresetsList.class).getListView();
		assertEquals("Gate", ((TextView) again.getAdapter().getView(4, null, again).findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void zoomStripAndDragRectangleZoomTheDvrPictureAndDoubleTapResets() throws Exception
	{
		connect();
		doubleTap(240, 300);	// the A1 tile, no PTZ
		waitSingle("A1", 0);
		int[] whole = steadyRow(a);

		tapUntil("zoom strip +", 460, 250, () -> cms.IsZoomActive());
		waitFor("the DVR sends the zoomed picture", () -> !Arrays.equals(whole, videoRow()));
		doubleTap(200, 300);
		assertFalse(cms.IsZoomActive());
		waitFor("the whole picture again", () -> Arrays.equals(whole, videoRow()));

		touch(1000, 60, 260, 260, 420, 300);	// drag a rectangle
		assertTrue(cms.IsZoomActive());
		waitFor("the DVR sends the rectangle", () -> !Arrays.equals(whole, videoRow()));
		int x = cms.GetZoomWindowInfo().x_zoom;
		int[] zoomed = videoRow();
		touch(1000, 300, 300, 200, 300, 300);	// pan
		assertTrue(cms.GetZoomWindowInfo().x_zoom > x);
		waitFor("the DVR sends the panned picture", () -> !Arrays.equals(zoomed, videoRow()) && !Arrays.equals(whole, videoRow()));
		doubleTap(200, 300);
		waitFor("the whole picture again", () -> Arrays.equals(whole, videoRow()));
	}

	@Test
	public void snapshotButtonWritesThePictureAndKeysAct() throws Exception
	{
		connect();
		doubleTap(400, 250);	// A2
		waitSingle("A2", 1);
		tap(60, 775);	// Snapshot
		File[] shots = snapshots().listFiles();
		assertEquals(1, shots.length);
		assertEquals(480, BitmapFactory.decodeFile(shots[0].getPath()).getWidth());
		shots[0].delete();

		keys(KeyEvent.KEYCODE_DPAD_DOWN);
		waitSingle("B1", 0);
		keys(KeyEvent.KEYCODE_DPAD_UP);
		waitSingle("A2", 1);
		int quality = cms.getDefQuality();
		keys(KeyEvent.KEYCODE_J);
		waitFor("quality up", () -> a.lastQuality() == quality + 10 && b.lastQuality() == quality + 10);
		keys(KeyEvent.KEYCODE_H);
		waitFor("quality down", () -> a.lastQuality() == quality);
		keys(KeyEvent.KEYCODE_P, KeyEvent.KEYCODE_3);
		waitFor("preset 3 recalled", () -> a.lastPreset(1) == 2);
		keys(KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_1);
		waitFor("output 1 switched", () -> a.outputState(0));
		keys(KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1);	// 200 + 1: the second DVR's
		waitFor("output 201 switched", () -> b.outputState(0));
		assertTrue(a.outputState(0));
		keys(KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_4);
		waitSingle("B2", 1);
		keys(KeyEvent.KEYCODE_G);
		assertTrue(cms.IsZoomActive());
		keys(KeyEvent.KEYCODE_V);
		assertTrue(cms.GetZoomWindowInfo().dx_zoom > 8000);
		keys(KeyEvent.KEYCODE_F);
		assertEquals(1, snapshots().listFiles().length);
	}

	@Test
	public void settingsReachTheDvrsAboutOpensAndComingBackReconnects() throws Exception
	{
		connect();
		tap(420, 725);	// Settings
		SettingList settings = open(SettingList.class);
		android.view.View fps = settings.findViewById(R.id.progress_horizontal_fps);
		press(fps, fps.getWidth() / 2f);
		waitFor("fps step 3 on both DVRs", () -> a.lastFps() == 0x8 && b.lastFps() == 0x8);	// its wire value
		android.view.View quality = settings.findViewById(R.id.progress_horizontal_quality);
		press(quality, quality.getWidth() - 0.5f);	// the bar's last pixel: progress 99
		waitFor("quality 79 on both DVRs", () -> a.lastQuality() == 79 && b.lastQuality() == 79);
		settings.findViewById(R.id.CheckBoxLight).performClick();
		assertTrue(CMS.wakeLock.isHeld());
		settings.findViewById(R.id.ToggleButtonSwipeAnimation).performClick();
		assertFalse(cms.getSwipeToDismissState());
		settings.onBackPressed();

		doubleTap(240, 300);
		waitSingle("A1", 0);
		tap(300, 775);	// About: a full screen, which stops CMS as leaving the app does
		About about = open(About.class);
		assertTrue(about.findViewById(R.id.launchmap).isShown());
		waitFor("connections closed", () -> a.videoClients() + a.commandClients() + b.videoClients() + b.commandClients() == 0);
		long frames = a.liveFramesSent();
		about.onBackPressed();	// and coming back
		waitFor("reconnected", () -> a.commandClients() == 1 && b.commandClients() == 1 && a.liveFramesSent() > frames);
		tap(420, 725);	// Settings again: backlight off lets the screen go dark
		open(SettingList.class).findViewById(R.id.CheckBoxLight).performClick();
		assertFalse(CMS.wakeLock.isHeld());
	}

	/** A touch x along a bar, 5 down, through the bar's window as a screen sends it: the bar
	 *  stands inside its dialog, not at the screen's edge. */
	void press(android.view.View bar, float x)
	{
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		assertTrue(at[0] > 0);
		bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + 5, 0));
	}
}
