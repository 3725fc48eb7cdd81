package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.standIn;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInDvr;

@RunWith(RobolectricTestRunner.class)
public class NamedConnectionTest
{
	private StandInDvr dvr;
	private AddressBookDBAdapter db;

	@Before
	public void start() throws Exception
	{
		dvr = new StandInDvr("admin", "1234", new String[] {"Gate", "Yard", "Hall"}, null, null, null);
		// Both book entries below point at the port this returns.
		int port = dvr.start(0);
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		shadowOf(cms).getNextStartedActivity();    // ServerList, not followed here
		db = new AddressBookDBAdapter(cms);
		for (String name : new String[] {"Shop DVR", "Gate DVR"})
			db.insert(standIn(name, port));
		// Office is inserted straight into the book, so its name is already taken when the test
		// later tries to save a connection called Office.
		ServerAddress3 office = new ServerAddress3();
		office.name = "Office";
		office.recType = 1;
		office.idConnect = 1;
		db.insert(office);
	}

	@After
	public void stop()
	{
		dvr.stop();
		// The book is cleared after each test, so entries do not carry over.
		db.cleanup();
	}

	private static List<String> shown(ListView lv, int textId)
	{
		// Each row's view is built fresh from the adapter, so rows are read even if they were
		// never laid out on screen.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		return names;
	}

	/** The check icon's picture on the row shown at that position, or null. */
	private static Bitmap checkIcon(ListView lv, int position)
	{
		// getChildAt counts only rows that are laid out, which is why the test idles the main
		// looper before it reads icons.
		return ((BitmapDrawable) ((ImageView) lv.getChildAt(position).findViewById(R.id.icon)).getDrawable()).getBitmap();
	}

	private static void tap(ListView lv, int position)
	{
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	@Test
	public void newConnectionGetsServersOrderCamerasAndAUniqueName()
	{
		db.getConnectionName();
		// One above the highest id in the book, so the connection is new; NewConnect reads it
		// through the static setter before the activity is built.
		int id = db.getMaxConnectionId() + 1;
		NewConnect.setConnectForEdit(id);
		ActivityController<NewConnect> controller = Robolectric.buildActivity(NewConnect.class).setup();
		NewConnect edit = controller.get();
		ListView servers = edit.getListView();

		for (String name : new String[] {"Shop DVR", "Gate DVR"})
		{
			edit.findViewById(R.id.ButtonAddToServerList).performClick();
			// The editor is paused while SelectServer covers it and resumed after the pick; the
			// list checked below shows the added servers only after these resumes.
			controller.pause();
			SelectServer select = next(edit, SelectServer.class);
			// The row is found by its name, so the order of SelectServer's list does not matter.
			tap(select.getListView(), shown(select.getListView(), R.id.text).indexOf(name));
			assertTrue(select.isFinishing());
			controller.resume();
		}
		assertEquals(List.of("Shop DVR", "Gate DVR"), shown(servers, R.id.text));
		// Row 0 is Shop DVR: Down moves it to second place, then Up moves it back to the top.
		tap(servers, 0);
		edit.findViewById(R.id.ButtonDownServer).performClick();
		assertEquals(List.of("Gate DVR", "Shop DVR"), shown(servers, R.id.text));
		edit.findViewById(R.id.ButtonUpServer).performClick();
		assertEquals(List.of("Shop DVR", "Gate DVR"), shown(servers, R.id.text));

		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(checkIcon(servers, 0));
		tap(servers, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(checkIcon(servers, 0));
		assertNotNull("the check icon moves to the tapped row", checkIcon(servers, 1));
		edit.findViewById(R.id.ButtonCamera).performClick();
		// The start of CameraAccess is waited for instead of being assumed to follow the click at
		// once.
		waitFor("the camera dialog", () -> shadowOf(edit).peekNextStartedActivity() != null);
		Intent intent = shadowOf(edit).getNextStartedActivity();
		assertEquals(CameraAccess.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		// Built with the intent the editor sent, so CameraAccess gets whatever extras NewConnect
		// put in it.
		ActivityController<CameraAccess> cameras = Robolectric.buildActivity(CameraAccess.class, intent).setup();
		ListView rows = cameras.get().getListView();
		assertEquals(List.of("Gate", "Yard", "Hall"), shown(rows, R.id.CameraListText));
		// The rows must be laid out before their checkboxes are clicked; Gate and Hall, at
		// positions 0 and 2, are checked.
		shadowOf(Looper.getMainLooper()).idle();
		((CheckBox) rows.getChildAt(0).findViewById(R.id.CameraListCheckBox)).performClick();
		((CheckBox) rows.getChildAt(2).findViewById(R.id.CameraListCheckBox)).performClick();
		cameras.pause();
		controller.resume();
		assertEquals(List.of("Shop DVR", "Gate DVR"), shown(servers, R.id.text));
		// After CameraAccess pauses and the editor resumes, the book holds access 5 for Gate DVR,
		// the row tapped before Camera was pressed.
		assertEquals(5L, db.getAccess("Gate DVR", id));

		tap(servers, 0);
		// Row 0 is Shop DVR again, so only Gate DVR remains.
		edit.findViewById(R.id.ButtonDeleteServer).performClick();
		assertEquals(List.of("Gate DVR"), shown(servers, R.id.text));

		EditText name = (EditText) edit.findViewById(R.id.newaddress);
		name.setText("Office");
		edit.findViewById(R.id.ButtonSave).performClick();
		assertFalse(edit.isFinishing());
		// The save is refused, the editor stays open, and an alert whose message mentions "unique"
		// is shown.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("unique"));
		name.setText("Home");
		edit.findViewById(R.id.ButtonSave).performClick();
		assertTrue(edit.isFinishing());
		controller.pause();

		// setConnectForEdit is not called again, so this editor opens on the connection saved as
		// Home, with its one server.
		NewConnect again = Robolectric.buildActivity(NewConnect.class).setup().get();
		EditText rename = (EditText) again.findViewById(R.id.newaddress);
		assertEquals("Home", rename.getText().toString());
		assertEquals(List.of("Gate DVR"), shown(again.getListView(), R.id.text));
		rename.setText("Office");	// taken: refused, and Home is kept
		again.findViewById(R.id.ButtonSave).performClick();
		assertFalse(again.isFinishing());
		// The refused rename leaves the stored name unchanged.
		assertEquals("Home", db.get(id).name);
	}
}
