package com.belnotro.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class CheckServerTest
{
	private StandInDvr dvr;
	private int port;
	private NewAddress edit;

	@Before
	public void start() throws Exception
	{
		dvr = new StandInDvr("admin", "1234", new String[] {"Gate", "Yard"}, null, null, null);
		port = dvr.start(0);
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		ServerList list = next(cms, ServerList.class);
		list.findViewById(R.id.ButtonAddToServerList).performClick();
		edit = next(list, NewAddress.class);
	}

	@After
	public void stop()
	{
		dvr.stop();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Fills the form, taps Get and waits (at most 20 s) for the toast that ends the check. */
	private String get(String address, String password)
	{
		((EditText) edit.findViewById(R.id.newaddress)).setText("Shop");
		((EditText) edit.findViewById(R.id.serveraddress)).setText(address);
		((EditText) edit.findViewById(R.id.server_port)).setText(String.valueOf(port));
		((EditText) edit.findViewById(R.id.login)).setText("admin");
		((EditText) edit.findViewById(R.id.password)).setText(password);
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.ButtonGet).performClick();
		long end = SystemClock.uptimeMillis() + 20000;
		while (ShadowToast.shownToastCount() == toasts && SystemClock.uptimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void getOnAWorkingDvrSaysCorrectAndEnablesSave()
	{
		assertFalse(edit.findViewById(R.id.savebut).isEnabled());
		assertEquals(edit.getString(R.string.address_correct), get("127.0.0.1", "1234"));
		assertTrue(edit.findViewById(R.id.savebut).isEnabled());
	}

	@Test
	public void getReportsLoginErrorDnsFailureAndAClosedPort()
	{
		assertTrue(get("127.0.0.1", "wrong").startsWith("Login failed"));
		assertEquals(edit.getString(R.string.Check_dns), get("no-such-host.invalid", "1234"));
		dvr.stop();
		assertEquals(edit.getString(R.string.address_incorrect), get("127.0.0.1", "1234"));
	}
}
