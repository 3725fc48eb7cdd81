/*
 * Checks NewAddress's Get button against a StandInDvr. Each test opens NewAddress from
 * ServerList's add button, and get fills the form, taps Get and returns the toast that ends the
 * check. A correct login enables Save, while a wrong or overlong password, a host that does not
 * resolve and a stopped DVR each yield their own message.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

	/** Fills the form, taps Get and waits for the toast that ends the check. */
	private String get(String address, String password)
	{
		((EditText) edit.findViewById(R.id.newaddress)).setText("Shop");
		((EditText) edit.findViewById(R.id.serveraddress)).setText(address);
		((EditText) edit.findViewById(R.id.server_port)).setText(String.valueOf(port));
		((EditText) edit.findViewById(R.id.login)).setText("admin");
		((EditText) edit.findViewById(R.id.password)).setText(password);
		// Counted before the tap, so the wait ends on the new toast even when its text repeats an
		// earlier one.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.ButtonGet).performClick();
		waitFor("the toast ending the check", () -> ShadowToast.shownToastCount() != toasts);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void getOnAWorkingDvrSaysCorrectAndEnablesSave()
	{
		// Save starts disabled and is enabled only after a successful check.
		assertFalse(edit.findViewById(R.id.savebut).isEnabled());
		assertEquals(edit.getString(R.string.address_correct), get("127.0.0.1", "1234"));
		assertTrue(edit.findViewById(R.id.savebut).isEnabled());
	}

	@Test
	public void getReportsLoginErrorDnsFailureAndAClosedPort()
	{
		assertTrue(get("127.0.0.1", "wrong").startsWith("Login failed"));
		// An overlong password still ends in a login-failure toast.
		assertTrue(get("127.0.0.1", "a password longer than the login field's 30 bytes").startsWith("Login failed"));
		// Names under .invalid never resolve, so the DNS message is expected.
		assertEquals(edit.getString(R.string.Check_dns), get("no-such-host.invalid", "1234"));
		// With the DVR stopped, the port refuses connections, which gives address_incorrect.
		dvr.stop();
		assertEquals(edit.getString(R.string.address_incorrect), get("127.0.0.1", "1234"));
	}
}
