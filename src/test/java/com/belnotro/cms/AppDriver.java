package com.belnotro.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What several tests do to drive the app: wait for it, follow the screens it starts, point it at a stand-in DVR. */
final class AppDriver
{
	/** The screen that over opened and the one under it. */
	private static ActivityController<? extends Activity> top, under;

	private AppDriver()
	{
	}

	/** Polls done every 20 ms for at most 60 s, idling as idle does each round; fails naming what was awaited. */
	static void waitFor(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 60_000L;
		while (!done.getAsBoolean())
		{
			assertTrue("waited 60 s for " + what, System.currentTimeMillis() < end);
			idle();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new AssertionError("interrupted waiting for " + what, e);
			}
		}
	}

	/** The started activity of that type, skipping others, created as the system would. */
	static <T extends Activity> T started(Activity from, Class<T> type)
	{
		return Robolectric.buildActivity(type, startedIntent(from, type)).setup().get();
	}

	private static Intent startedIntent(Activity from, Class<?> type)
	{
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
			if (intent.getComponent().getClassName().equals(type.getName()))
				return intent;
		throw new AssertionError(type.getSimpleName() + " not started");
	}

	/** The next activity started, which must be of that type, created as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The started activity of that type, skipping others, opened over from as a device
	 * does: from pauses, the screen is created, and from stops too unless the screen's window floats
	 * (a dialog). Once the screen finishes, idle brings from back.
	 */
	static <T extends Activity> T over(ActivityController<? extends Activity> from, Class<T> type)
	{
		Intent intent = startedIntent(from.get(), type);
		from.pause();
		top = Robolectric.buildActivity(type, intent).setup();
		under = from;
		if (!top.get().getWindow().isFloating())
			from.stop();
		return type.cast(top.get());
	}

	/**
	 * Runs the main looper. Once the screen that over opened finishes, it goes as on a device: it
	 * pauses, the screen under it comes back (restarted if it had stopped) unless that finishes
	 * too, and the finished screen stops and is destroyed.
	 */
	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
		if (top == null || !top.get().isFinishing())
			return;
		ActivityController<? extends Activity> screen = top;
		top = null;
		screen.pause();
		if (!under.get().isFinishing())
		{
			if (!screen.get().getWindow().isFloating())
				under.restart();
			under.resume();
		}
		screen.stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An active server on 127.0.0.1 at port, logging in as admin/1234, every camera allowed; not yet in the book. */
	static ServerAddress3 standIn(String name, int port)
	{
		ServerAddress3 server = new ServerAddress3();
		server.name = name;
		server.address = "127.0.0.1";
		server.port = port;
		server.login = "admin";
		server.password = "1234";
		server.active = 1;
		server.recType = 2;
		server.cameraAcc = 0xFFFFFFFFL;
		return server;
	}

	/** Ends the app's connections, as CMS.onStop does, so a stopped stand-in sees no reconnect; forgets over's screen. */
	static void disconnect()
	{
		top = null;
		if (CMS.pCMS != null && CMS.pCMS.connectedServer != null)
			for (ServerConnection sc : CMS.pCMS.connectedServer)
				sc.setRun(false);
	}
}
