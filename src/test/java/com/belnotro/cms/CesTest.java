/*
 * Walks the CES path through the real screens. CMS opens ServerList, whose CES button opens
 * SelectCESAddress, and submit fills that form and taps Get against a StandInCes. One test lists
 * two StandInDvr servers, marks both in ServerListCes and connects, then checks that both stream
 * and carry their camera names. The other test checks that a wrong password and a stopped CES each
 * toast their own message and open no list. @After ends connections before stopping the servers.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.disconnect;
import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInCes;
import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class CesTest
{
	private final StandInCes ces = new StandInCes("ces", "secret");
	private final StandInDvr dvr1 = new StandInDvr("admin", "1234", new String[] {"Gate"}, null, null, null);
	// Listed by the CES without a login, so the app falls back on the CES login.
	private final StandInDvr dvr2 = new StandInDvr("ces", "secret", new String[] {"Yard", "Hall"}, null, null, null);

	@After
	public void stopStandIns()
	{
		disconnect();
		ces.stop();
		dvr1.stop();
		dvr2.stop();
	}

	/** Launch CMS, follow to ServerList, click CES: the SelectCESAddress the user sees. */
	private SelectCESAddress openSelectCes()
	{
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		ServerList list = next(cms, ServerList.class);
		list.findViewById(R.id.button1).performClick();
		return next(list, SelectCESAddress.class);
	}

	private static void submit(SelectCESAddress select, int port, String login, String password)
	{
		((EditText) select.findViewById(R.id.serveraddress)).setText("127.0.0.1");
		((EditText) select.findViewById(R.id.server_port)).setText(String.valueOf(port));
		((EditText) select.findViewById(R.id.login)).setText(login);
		((EditText) select.findViewById(R.id.password)).setText(password);
		select.findViewById(R.id.ButtonGet).performClick();
	}

	@Test
	public void cesListMarkedAndConnectedShowsBothDvrs() throws Exception
	{
		ces.addServer("DVR one", "127.0.0.1", dvr1.start(0), "admin", "1234");
		// An empty login and password: dvr2 accepts the app only because the app falls back on the
		// CES credentials, ces/secret, which match dvr2's.
		ces.addServer("DVR two", "127.0.0.1", dvr2.start(0), "", "");
		int cesPort = ces.start(0);

		SelectCESAddress select = openSelectCes();
		submit(select, cesPort, "ces", "secret");
		// The request answers asynchronously; peek leaves the intent in place for next() to
		// consume.
		waitFor("the CES list to open", () -> shadowOf(select).peekNextStartedActivity() != null);
		ServerListCes listCes = next(select, ServerListCes.class);
		ListView lv = listCes.getListView();
		assertEquals(2, lv.getAdapter().getCount());
		Button connect = (Button) listCes.findViewById(R.id.Button01);
		// Connect stays disabled until a server is marked, and SelectCESAddress sets every listed
		// server's active flag to 0.
		assertFalse(connect.isEnabled());
		for (int i = 0; i < 2; i++)
			lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		assertTrue(connect.isEnabled());
		connect.performClick();

		// Camera counts of 1 and 2 at positions 0 and 1 tie the connection order to the CES list
		// order, DVR one then DVR two.
		waitFor("both DVRs connected and streaming", () -> CMS.pCMS.connectedServer != null && CMS.pCMS.connectedServer.size() == 2
				&& CMS.pCMS.connectedServer.get(0).getCameraCount() == 1
				&& CMS.pCMS.connectedServer.get(1).getCameraCount() == 2
				&& dvr1.liveFramesSent() > 0 && dvr2.liveFramesSent() > 0);
		assertArrayEquals(new String[] {"Gate"}, CMS.pCMS.connectedServer.get(0).getCamerasName());
		assertArrayEquals(new String[] {"Yard", "Hall"}, CMS.pCMS.connectedServer.get(1).getCamerasName());
		// ServerListCes finishes itself once Connect is tapped.
		assertTrue(listCes.isFinishing());
	}

	@Test
	public void refusedLoginAndUnreachableServerAreShownAndNoListOpens() throws Exception
	{
		// Port 9000 is never contacted, since neither submit gets past the CES request.
		ces.addServer("DVR one", "127.0.0.1", 9000, "admin", "1234");
		int cesPort = ces.start(0);
		SelectCESAddress select = openSelectCes();

		submit(select, cesPort, "ces", "wrong");
		// ShadowToast counts add up within a test, so the second wait expects a count of 2.
		waitFor("the refused login toast", () -> ShadowToast.shownToastCount() == 1);
		// Volley reports a 401 or 403 as AuthFailureError, which SelectCESAddress maps to
		// ces_login_refused.
		assertEquals(select.getString(R.string.ces_login_refused), ShadowToast.getTextOfLatestToast());

		// With the CES stopped, nothing listens on cesPort, so the error carries no
		// networkResponse and SelectCESAddress picks ces_unreachable.
		ces.stop();
		submit(select, cesPort, "ces", "secret");
		waitFor("the unreachable toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(select.getString(R.string.ces_unreachable), ShadowToast.getTextOfLatestToast());
		// Neither failure starts an activity.
		assertNull(shadowOf(select).getNextStartedActivity());
	}
}
