/*
 * Drives ServerList from a fresh app start, where CMS opens it with three demo servers, and checks
 * adding, editing, removing, filtering, toggling, and JSON export and import. shown reads each
 * row's text, tap clicks a row by position, and add fills NewAddress's fields and saves. Several
 * tests build a new ServerList after a save so the list loads again from storage, then read the
 * AddressBookDBAdapter and close it with cleanup.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest
{
	private CMS cms;
	private ServerList list;

	@Before
	public void start()
	{
		// Building CMS starts ServerList, and the list under test is the activity that CMS
		// started.
		cms = Robolectric.buildActivity(CMS.class).setup().get();
		list = next(cms, ServerList.class);
	}

	private List<String> shown()
	{
		ListView lv = list.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.text)).getText().toString());
		return names;
	}

	private void tap(int position)
	{
		ListView lv = list.getListView();
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private NewAddress add(String name, String login)
	{
		list.findViewById(R.id.ButtonAddToServerList).performClick();
		NewAddress edit = next(list, NewAddress.class);
		((EditText) edit.findViewById(R.id.newaddress)).setText(name);
		((EditText) edit.findViewById(R.id.serveraddress)).setText("127.0.0.1");
		((EditText) edit.findViewById(R.id.server_port)).setText("9100");
		((EditText) edit.findViewById(R.id.login)).setText(login);
		((EditText) edit.findViewById(R.id.password)).setText("secret");
		// Save is enabled by hand, so the save does not wait on the screen enabling it as the
		// fields are typed.
		edit.findViewById(R.id.savebut).setEnabled(true);
		edit.findViewById(R.id.savebut).performClick();
		return edit;
	}

	@Test
	public void startShowsDemoServersAndInfoUntilDontShowAgain()
	{
		assertEquals(3, shown().size());
		// The demo order puts the EUROPE servers first: EUROPE POLAND, EUROPE POLAND 2, USA
		// FLORIDA.
		assertTrue(shown().get(0).startsWith("EUROPE"));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(info);
		// The negative button is the one that stops the info from showing again; after the reset,
		// a new ServerList must raise no dialog.
		info.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(ServerList.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void addSavesServerAndRefusesEmptyFieldsOrUsedName()
	{
		// A finishing NewAddress means the save was accepted.
		assertTrue(add("Shop", "admin").isFinishing());
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		assertTrue(shown().contains("Shop"));

		// The same name is refused with a message about uniqueness, and an empty login is refused
		// as well, so the list holds the three demos plus Shop.
		assertFalse(add("Shop", "admin").isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("unique"));
		assertFalse(add("Other", "").isFinishing());
		assertEquals(4, shown().size());

		list.findViewById(R.id.ButtonAddToServerList).performClick();
		NewAddress noPort = next(list, NewAddress.class);
		((EditText) noPort.findViewById(R.id.newaddress)).setText("No port");
		((EditText) noPort.findViewById(R.id.login)).setText("admin");
		((EditText) noPort.findViewById(R.id.password)).setText("secret");
		// Menu.FIRST is the menu's Save; with address and port left empty, the message names a
		// null value.
		shadowOf(noPort).clickMenuItem(Menu.FIRST);	// Save from the menu
		assertFalse(noPort.isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("must not be null"));
	}

	@Test
	public void editAndLongClickOpenTheServerFilledIn()
	{
		add("Shop", "admin");
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		int row = shown().indexOf("Shop");
		tap(row);
		list.findViewById(R.id.ButtonEditServer).performClick();
		NewAddress edit = next(list, NewAddress.class);
		assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.serveraddress)).getText().toString());
		assertEquals("9100", ((EditText) edit.findViewById(R.id.server_port)).getText().toString());
		assertEquals("admin", ((EditText) edit.findViewById(R.id.login)).getText().toString());
		assertEquals("secret", ((EditText) edit.findViewById(R.id.password)).getText().toString());

		ListView lv = list.getListView();
		// The long click is sent straight to the listener with a null view, using the position of
		// Shop's row.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
		edit = next(list, NewAddress.class);
		EditText name = (EditText) edit.findViewById(R.id.newaddress);
		assertEquals("Shop", name.getText().toString());

		name.setText("USA FLORIDA");	// another server's name: refused, and Shop is kept
		edit.findViewById(R.id.savebut).performClick();
		assertFalse(edit.isFinishing());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("unique"));
		// A fresh list shows that the refused rename left Shop stored under its name.
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		assertTrue(shown().contains("Shop"));
		name.setText("Shop");	// its own name is no clash
		((EditText) edit.findViewById(R.id.login)).setText("owner");
		edit.findViewById(R.id.savebut).performClick();
		assertTrue(edit.isFinishing());
		AddressBookDBAdapter db = new AddressBookDBAdapter(cms);
		assertEquals("owner", db.get("Shop").login);
		db.cleanup();
	}

	@Test
	public void removeAsksThenDeletesOnlyThatServer()
	{
		// Row 1 is EUROPE POLAND 2, the only server the expected list lacks.
		tap(1);
		list.findViewById(R.id.ButtonRemove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("EUROPE POLAND", "USA FLORIDA"), shown());
	}

	@Test
	public void searchTextFiltersTheList()
	{
		((EditText) list.findViewById(R.id.editText1)).setText("poland");
		// The filter ignores case: "poland" matches both Poland servers.
		assertEquals(List.of("EUROPE POLAND", "EUROPE POLAND 2"), shown());
	}

	@Test
	public void aFilteredRowShowsAndTogglesItsOwnServer()
	{
		tap(0);
		tap(1);	// both Poland servers off, USA FLORIDA still on
		((EditText) list.findViewById(R.id.editText1)).setText("usa");
		assertEquals(List.of("USA FLORIDA"), shown());
		ListView lv = list.getListView();
		// The only filtered row is USA FLORIDA, still active, so its icon shows; the row reflects
		// that server, not row 0 of the full list.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon).getVisibility());
		assertTrue(list.findViewById(R.id.Button01).isEnabled());

		tap(0);
		AddressBookDBAdapter db = new AddressBookDBAdapter(cms);
		// Tapping filtered row 0 turned off USA FLORIDA; EUROPE POLAND, row 0 before filtering,
		// was already off from the first tap.
		assertEquals(0, db.get("USA FLORIDA").active);
		assertEquals(0, db.get("EUROPE POLAND").active);
		db.cleanup();
		assertFalse("no server left to connect", list.findViewById(R.id.Button01).isEnabled());
	}

	@Test
	public void tapsMarkServersActiveAndConnectFollows()
	{
		// Connect is enabled while at least one server is marked active.
		assertTrue(list.findViewById(R.id.Button01).isEnabled());
		for (int i = 0; i < 3; i++)
			tap(i);
		assertFalse(list.findViewById(R.id.Button01).isEnabled());
		// A new ServerList still has Connect disabled, so the active marks were stored, not just
		// held in the view.
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		assertFalse(list.findViewById(R.id.Button01).isEnabled());
		tap(2);
		assertTrue(list.findViewById(R.id.Button01).isEnabled());
	}

	@Test
	public void jsonExportAndImportRestoreTheList() throws Exception
	{
		add("Shop", "admin");
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		// The same file in the app's cache directory serves for both export and import.
		Uri file = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server_list.json"));
		list.findViewById(R.id.buttonExp).performClick();
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		// The export happens when the document picker's result returns with the file's Uri.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));

		tap(shown().indexOf("Shop"));
		// askRemoveYes is called directly, skipping the confirmation dialog.
		list.askRemoveYes();
		assertFalse(shown().contains("Shop"));

		list.findViewById(R.id.buttonImp).performClick();
		pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
		list = Robolectric.buildActivity(ServerList.class).setup().get();
		// Four rows mean Shop came back with the import.
		assertEquals(4, shown().size());
		tap(shown().indexOf("Shop"));
		list.findViewById(R.id.ButtonEditServer).performClick();
		NewAddress edit = next(list, NewAddress.class);
		// The password survives the JSON round trip.
		assertEquals("secret", ((EditText) edit.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void updateAfterLoginChangesOnlyThatServer()
	{
		AddressBookDBAdapter db = new AddressBookDBAdapter(cms);
		ServerAddress3 usa = db.get("USA FLORIDA");
		usa.cameraAcc = 3;
		// Saving after login writes only the server passed in; the assertions below check that
		// EUROPE POLAND keeps its access value and address.
		cms.saveAddressAfterLogin(usa);
		assertEquals(3, db.get("USA FLORIDA").cameraAcc);
		assertEquals(0xFFFFFFFFL, db.get("EUROPE POLAND").cameraAcc);
		assertEquals("demo-eu.example", db.get("EUROPE POLAND").address);
		db.cleanup();
	}
}
