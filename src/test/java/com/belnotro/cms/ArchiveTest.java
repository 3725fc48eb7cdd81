/*
 * Drives CMS against two StandInDvr servers to check archive playback. connect() puts both servers
 * in the address book and connects them through ServerList. playFromYesterday opens DateTimeView
 * from the menu and confirms yesterday at a chosen time. The tests check play, stop, reverse and
 * the return to live through onScreenMenu. They also check that only the current DVR's recent
 * bookmarks are listed and that a tap plays from one, that a DVR with sub-protocol 0x33 still
 * plays from the asked time, and that without a connection the archive and bookmarks do nothing.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.disconnect;
import static com.belnotro.cms.AppDriver.over;
import static com.belnotro.cms.AppDriver.standIn;
import static com.belnotro.cms.AppDriver.started;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInDvr;

/** The archive against two stand-in DVRs: DateTimeView, the archive bar, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest
{
	private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
	/**
	 * Read when the test object is built, before any test changes the default, so stop() can
	 * restore it for later tests in the same JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private StandInDvr dvr, second;
	private ActivityController<CMS> controller;

	@Before
	public void startDvr() throws Exception
	{
		dvr = new StandInDvr("admin", "1234", new String[] {"Gate", "Yard"}, null, null, null);
		second = new StandInDvr("admin", "1234", new String[] {"Dock"}, null, null, null);
	}

	@After
	public void stop()
	{
		// Connections end before the DVRs stop, so the app sees no stopped DVR to reconnect to.
		disconnect();
		dvr.stop();
		second.stop();
		TimeZone.setDefault(zone);
	}

	@Test
	public void archivePlaysFromTheChosenTimeAndTheBarActs() throws Exception
	{
		// The DVR keeps its local wall-clock time: 10:30 picked in UTC+2 is asked as 10:30 UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		CMS cms = connect();
		long asked = playFromYesterday(cms, 10, 30);
		// near accepts up to a minute past the asked time, since playback keeps moving the play
		// time forward.
		waitFor("archive frames from the time asked", () -> dvr.archiveFramesSent() > 0 && near(cms.getArchPlayTime(), asked));

		cms.onScreenMenu(CMS.STOP_ID);

		long stopped = cms.getArchPlayTime();
		// Read before PLAY, so the wait needs a newer command and not the one that started
		// playback.
		int cmd = dvr.lastArchiveCmd();
		cms.onScreenMenu(CMS.PLAY_ID);
		waitFor("play after stop", () -> dvr.lastArchiveCmd() > cmd && cms.getArchPlayTime() > stopped);

		long played = cms.getArchPlayTime();
		cms.onScreenMenu(CMS.REV_ID);
		// Reverse play shows as the play time falling below the last reading.
		waitFor("reverse play", () -> cms.getArchPlayTime() < played);

		// Read before leaving the archive, so only frames sent afterwards satisfy the wait.
		long live = dvr.liveFramesSent();
		cms.onScreenMenu(CMS.EXIT_ARCH_ID);
		assertFalse(cms.isArchivActiv());
		waitFor("live frames again", () -> dvr.liveFramesSent() > live);
	}

	@Test
	public void bookmarkOfTheCurrentDvrChosenInTheListPlaysFromItsTime() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		long asked = yesterday(10, 30);
		dvr.addBookmark(asked - 2 * HOUR, "Gate opened");
		second.addBookmark(asked - 3 * HOUR, "Dock alarm");
		second.addBookmark(asked - 8 * DAY, "Too old");   // the archive asks for the week before
		CMS cms = connect();
		cms.onScreenMenu(CMS.CAMERA_ID);
		ListView cameras = over(controller, CameraList.class).getListView();
		// Adapter position 2 comes after the first DVR's two cameras, Gate and Yard.
		cameras.performItemClick(cameras.getAdapter().getView(2, null, cameras), 2, 2);	// Dock, on the second DVR
		waitFor("the second DVR's camera", () -> cms.getCurrentServer() == 1);
		// The button is hidden before the archive starts; the wait below shows it appears once
		// playback on this DVR begins.
		assertFalse(cms.getCMSView().showBookmarkButton);
		playFromYesterday(cms, 10, 30);
		waitFor("the bookmark button", () -> cms.getCMSView().showBookmarkButton);
		// DVR 1's bookmark is not listed because DVR 2 is current, and Too old lies eight days
		// back.
		assertArrayEquals(new String[] {"Dock alarm"}, cms.getBookmarkNames());

		cms.onScreenMenu(CMS.BOOKMARK_ID);
		BookmarkList list = over(controller, BookmarkList.class);
		assertEquals(1, list.getListAdapter().getCount());
		shadowOf(list.getListView()).performItemClick(0);
		// BookmarkList finishes on the tap itself, before the jump in play time is seen.
		assertTrue(list.isFinishing());
		waitFor("play from the bookmark", () -> near(cms.getArchPlayTime(), asked - 3 * HOUR));
		// A single mTimerForArchive thread after the jump shows the first playback's timer was
		// replaced and not left running beside it.
		waitFor("the jump's archive timer in place of the first", () -> archiveTimers() == 1);
	}

	/** Live threads of the timers that ask the DVRs for archive frames. */
	private static long archiveTimers()
	{
		// Counts live threads named mTimerForArchive across the whole JVM, using the key set of
		// the stack-trace map.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("mTimerForArchive")).count();
	}

	@Test
	public void newerDvrSeeksWithArchSeekEx() throws Exception
	{
		// Set before connect, so the DVR reports 0x33 from the first login.
		dvr.setSubProtocol(0x33);
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		CMS cms = connect();
		long asked = playFromYesterday(cms, 8, 15);
		waitFor("archive frames from the time asked", () -> dvr.archiveFramesSent() > 0 && near(cms.getArchPlayTime(), asked));
	}

	@Test
	public void archiveAndBookmarksNeedAConnection()
	{
		// No server is added to the book, so the app has no connection.
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		cms.onScreenMenu(CMS.RECORDED_ID);
		DateTimeView picker = started(cms, DateTimeView.class);
		picker.findViewById(R.id.dateButtonOk).performClick();
		assertTrue(picker.isFinishing());
		assertFalse(cms.isArchivActiv());
		while (shadowOf(cms).getNextStartedActivity() != null);
		cms.onScreenMenu(CMS.BOOKMARK_ID);
		assertNull(shadowOf(cms).getNextStartedActivity());
	}

	/** Adds both stand-ins to the book as a user does and connects them with ServerList's Connect. */
	private CMS connect() throws Exception
	{
		controller = Robolectric.buildActivity(CMS.class).setup();
		CMS cms = controller.get();
		new WindowSurface(480, 800).attach(cms.getCMSView());
		AddressBookDBAdapter db = new AddressBookDBAdapter(cms);
		// start(0) returns the port the DVR listens on, and the book entry uses that port.
		db.insert(standIn("DVR 1", dvr.start(0)));
		db.insert(standIn("DVR 2", second.start(0)));
		db.cleanup();
		over(controller, ServerList.class).findViewById(R.id.Button01).performClick();
		// Three cameras: Gate and Yard from the first DVR plus Dock from the second.
		waitFor("the cameras of both DVRs streaming", () -> cms.getCameraCount() == 3 && dvr.liveFramesSent() > 0);
		assertEquals("Gate", cms.getCameraName(0, 0));
		return cms;
	}

	/** Archive on the menu, then OK in DateTimeView with yesterday at hour:minute; returns the asked time. */
	private long playFromYesterday(CMS cms, int hour, int minute)
	{
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -1);
		cms.onScreenMenu(CMS.RECORDED_ID);
		// Opened over CMS, so once DateTimeView finishes, AppDriver.idle brings CMS back.
		DateTimeView picker = over(controller, DateTimeView.class);
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(
				day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker1);
		// setHour takes a 24-hour value, so 10 means 10 in the morning.
		time.setHour(hour);
		time.setMinute(minute);
		picker.findViewById(R.id.dateButtonOk).performClick();
		// Archive mode is on as soon as OK is tapped, before any frame arrives.
		assertTrue(cms.isArchivActiv());
		return yesterday(hour, minute);
	}

	/** Yesterday (local date) at hour:minute, as the DVR's wall clock: UTC digits. */
	private static long yesterday(int hour, int minute)
	{
		// Takes yesterday's local date but builds the instant in UTC, because the DVR treats
		// wall-clock digits as UTC. In GMT+02:00, yesterday at 10:30 gives 10:30Z, two hours after
		// the local 10:30.
		Calendar local = Calendar.getInstance();
		local.add(Calendar.DATE, -1);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear zeroes the seconds and milliseconds, which set(year, month, day, hour, minute)
		// would otherwise keep from the current time.
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), hour, minute);
		return utc.getTimeInMillis();
	}

	/** Within the minute after the time asked. */
	private static boolean near(long shown, long asked)
	{
		// For example, an asked time of 10:30:00.000 accepts shown times up to 10:30:59.999, and
		// any time before 10:30:00.000 fails.
		return shown >= asked && shown < asked + 60_000L;
	}
}
