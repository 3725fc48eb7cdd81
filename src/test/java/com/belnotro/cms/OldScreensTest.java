package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.disconnect;
import static com.belnotro.cms.AppDriver.idle;
import static com.belnotro.cms.AppDriver.over;
import static com.belnotro.cms.AppDriver.standIn;
import static com.belnotro.cms.AppDriver.started;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInDvr;

/** Screens nothing in the app opens: AddresBookList, InputList, OutputList. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest
{
	/**
	 * Item ids of AddresBookList's options menu, counted from Menu.FIRST; OPEN, CHANGE and REMOVE
	 * act on the row tapped last.
	 */
	private static final int OPEN = Menu.FIRST + 3, NEW = Menu.FIRST, CHANGE = Menu.FIRST + 1, REMOVE = Menu.FIRST + 2;
	/**
	 * second is only created by the two-server test, so it stays null elsewhere and teardown
	 * checks for that.
	 */
	private StandInDvr dvr, second;
	private ActivityController<CMS> controller;
	private CMS cms;
	private AddressBookDBAdapter book;

	@Before
	public void launch() throws Exception
	{
		dvr = new StandInDvr("admin", "1234", new String[] {"Gate", "Yard"}, null,
				new String[] {"Door", "Window"}, new String[] {"Siren", "Light"});
		controller = Robolectric.buildActivity(CMS.class).setup();
		cms = controller.get();
		new WindowSurface(480, 800).attach(cms.getCMSView());
		book = new AddressBookDBAdapter(cms);
	}

	@After
	public void stop()
	{
		// The flag is static, so it is reset here; otherwise the next test's first Open would join
		// servers instead of replacing them.
		AddresBookList.m_secondList = false;
		disconnect();
		dvr.stop();
		if (second != null)
			second.stop();
		book.cleanup();
	}

	@Test
	public void addressBookOpensTheChosenServer() throws Exception
	{
		book.insert(standIn("Stand-in", dvr.start(0)));
		AddresBookList list = open("Stand-in");
		// Choosing Open finishes the list.
		assertTrue(list.isFinishing());
		waitFor("the server's cameras streaming", () -> cms.getCameraCount() == 2 && dvr.liveFramesSent() > 0
				&& cms.connectedServer.get(0).getTransferedBytes() > 0);
		assertEquals("Gate", cms.getCameraName(0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Once the main looper has run, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addressBookNewChangeAndRemoveGoThroughNewAddressAndTheBook()
	{
		// Port 9000 is never connected here; the entry only has to appear in the list.
		book.insert(standIn("Stand-in", 9000));
		AddresBookList list = Robolectric.buildActivity(AddresBookList.class).setup().get();
		shadowOf(list).clickMenuItem(NEW);
		NewAddress editor = started(list, NewAddress.class);
		fill(editor, R.id.newaddress, "Depot");
		fill(editor, R.id.serveraddress, "10.0.0.8");
		fill(editor, R.id.server_port, "9000");
		fill(editor, R.id.login, "admin");
		fill(editor, R.id.password, "1234");
		// Menu.FIRST on NewAddress saves the entry and finishes the editor.
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		assertTrue(editor.isFinishing());
		list = Robolectric.buildActivity(AddresBookList.class).setup().get();
		assertEquals("Depot, Stand-in", names(list.getListAdapter()));

		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(list).clickMenuItem(CHANGE);
		editor = started(list, NewAddress.class);
		assertEquals("10.0.0.8", ((EditText) editor.findViewById(R.id.serveraddress)).getText().toString());
		fill(editor, R.id.serveraddress, "10.0.0.9");
		shadowOf(editor).clickMenuItem(Menu.FIRST);
		// The change is written to the entry that keeps the name Depot.
		assertEquals("10.0.0.9", book.get("Depot").address);

		list = Robolectric.buildActivity(AddresBookList.class).setup().get();
		shadowOf(list.getListView()).performItemClick(0);
		shadowOf(list).clickMenuItem(REMOVE);
		// Remove updates both this list's adapter and the book.
		assertEquals("Stand-in", names(list.getListAdapter()));
		assertNull(book.get("Depot"));
	}

	@Test
	public void emptyBookListsTheDemoServers()
	{
		AddresBookList list = Robolectric.buildActivity(AddresBookList.class).setup().get();
		// With nothing in the book, the list shows two demo entries.
		assertEquals("EUROPE POLAND, USA FLORIDA", names(list.getListAdapter()));
	}

	@Test
	public void secondListJoinsTheServersAlreadyConnected() throws Exception
	{
		second = new StandInDvr("admin", "1234", new String[] {"Dock"}, null, null, null);
		book.insert(standIn("Stand-in", dvr.start(0)));
		book.insert(standIn("Second", second.start(0)));
		open("Stand-in");
		waitFor("the first server's cameras", () -> cms.getCameraCount() == 2);
		// With the flag set, the second Open adds Second to the servers already connected, so
		// there are 2 servers and 3 cameras; Dock is camera 0 of server 1.
		AddresBookList.m_secondList = true;
		open("Second");
		waitFor("both servers' cameras streaming", () -> cms.getCameraCount() == 3 && dvr.liveFramesSent() > 0 && second.liveFramesSent() > 0);
		assertEquals(2, cms.connectedServer.size());
		assertEquals("Dock", cms.getCameraName(0, 1));
	}

	@Test
	public void inputAndOutputListsShowTheDvrAndSwitchAnOutput() throws Exception
	{
		// Input 2 is raised before connecting, so the list must show it checked when it opens.
		dvr.raiseInput(1, true);
		book.insert(standIn("Stand-in", dvr.start(0)));
		open("Stand-in");
		// The names and states are waited for as well, since the lists read them when they open.
		waitFor("the DVR's inputs and outputs", () -> cms.getInputCount() == 2 && cms.getOutputCount() == 2
				&& cms.getInputsName() != null && cms.getInputStateForList(1));

		// nothing in the app opens these lists: they are started over the video, as the live view's lists are
		cms.startActivity(new Intent(cms, InputList.class));
		InputList inputs = over(controller, InputList.class);
		ListView lv = inputs.getListView();
		// Each name carries "(1)", the number of its DVR.
		assertEquals("Door(1), Window(1)", names(lv.getAdapter()));
		assertFalse(lv.isItemChecked(0));
		assertTrue(lv.isItemChecked(1));
		shadowOf(lv).performItemClick(0);   // inputs are only shown: a tap does not switch one
		assertFalse(lv.isItemChecked(0));
		// InputList is finished and the looper idled before OutputList is started over the video.
		inputs.finish();
		idle();

		cms.startActivity(new Intent(cms, OutputList.class));
		OutputList outputs = over(controller, OutputList.class);
		assertEquals("Siren(1), Light(1)", names(outputs.getListAdapter()));
		assertFalse(outputs.getListView().isItemChecked(1));
		// A tap on row 1 switches output 2 on, and output 1 stays off.
		shadowOf(outputs.getListView()).performItemClick(1);
		waitFor("output 2 switched on", () -> dvr.outputState(1));
		assertFalse(dvr.outputState(0));
	}

	/** Starts AddresBookList, taps the server and picks Open on the menu that tap opens. */
	private AddresBookList open(String name)
	{
		AddresBookList list = Robolectric.buildActivity(AddresBookList.class).setup().get();
		ListAdapter adapter = list.getListAdapter();
		// An item is tapped only if it equals the name exactly; the last matching row is the one
		// Open acts on.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i).equals(name))
				shadowOf(list.getListView()).performItemClick(i);
		shadowOf(list).clickMenuItem(OPEN);
		return list;
	}

	private static void fill(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String names(ListAdapter adapter)
	{
		StringBuilder s = new StringBuilder();
		// Items are joined with ", " in adapter order; an empty adapter gives an empty string.
		for (int i = 0; i < adapter.getCount(); i++)
			s.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		return s.toString();
	}
}
