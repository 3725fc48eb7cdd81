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

/** What several tests do to drive the app: wait for it, follow the screens it starts, point it at a stand-in DVR. */
final class AppDriver
{
	private AppDriver()
	{
	}

	/** Polls done every 20 ms for at most 60 s, idling the main looper each round; fails naming what was awaited. */
	static void waitFor(String what, BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 60_000L;
		while (!done.getAsBoolean())
		{
			assertTrue("waited 60 s for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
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
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
			if (intent.getComponent().getClassName().equals(type.getName()))
				return Robolectric.buildActivity(type, intent).setup().get();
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

	/** Ends the app's connections, as CMS.onStop does, so a stopped stand-in sees no reconnect. */
	static void disconnect()
	{
		if (CMS.pCMS != null && CMS.pCMS.connectedServer != null)
			for (ServerConnection sc : CMS.pCMS.connectedServer)
				sc.setRun(false);
	}
}
