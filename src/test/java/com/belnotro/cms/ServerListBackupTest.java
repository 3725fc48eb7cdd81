/*
 * Exercises the server-list backup screen against a drive folder kept in a temporary directory.
 * Before each test, CMS starts ServerList, the list's Export button opens ServerListBackup, and
 * Sign in readies export and import. The tests export the list, remove a server through the list's
 * Remove dialog, import, and count the rows ServerList shows after a pause and resume. result
 * reads the screen's status text, which the waits and the assertions key on.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ServerListBackupTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so that the same list activity can be paused and resumed between steps.
	 */
	private ActivityController<ServerList> listController;
	private ServerListBackup backup;

	@Before
	public void openBackupScreen() throws Exception
	{
		// Set before CMS is built, so the backup screen has the folder when it opens.
		System.setProperty("drive.folder", tmp.newFolder("drive").getPath());
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		listController = Robolectric.buildActivity(ServerList.class, Shadows.shadowOf(cms).getNextStartedActivity()).setup();
		ServerList list = listController.get();
		list.findViewById(R.id.buttonExport).performClick();
		backup = next(list, ServerListBackup.class);
		// After sign-in the status reads "Signed in", which is what the first export's wait
		// watches for a change from.
		backup.findViewById(R.id.signButton).performClick();
	}

	private String result()
	{
		return ((TextView) backup.findViewById(R.id.resultTextView)).getText().toString();
	}

	private int shownServers()
	{
		// A pause and resume lets the count reflect changes made through the book or the backup
		// screen.
		listController.pause().resume();
		return listController.get().getListView().getAdapter().getCount();
	}

	/** Removes the server in that row of the list, as Remove and the dialog's Yes do. */
	private void removeServer(int row)
	{
		ListView lv = listController.get().getListView();
		// The row is clicked first because Remove acts on the selected row; its dialog's Yes is
		// the positive button.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		listController.get().findViewById(R.id.ButtonRemove).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void exportRemoveImportBringsServersBack() throws Exception
	{
		// A fresh start shows the three demo servers.
		assertEquals(3, shownServers());
		assertTrue(backup.findViewById(R.id.buttonExport).isEnabled() && backup.findViewById(R.id.buttonImport).isEnabled());
		// An alpha of 1 means the import button is drawn fully, not dimmed.
		assertEquals(1f, backup.findViewById(R.id.buttonImport).getAlpha(), 0f);
		backup.findViewById(R.id.buttonExport).performClick();
		// The wait ends on any new status, failure included; the next assertion shows the message
		// if it is not an upload.
		waitFor("the export to end", () -> !result().equals("Signed in"));
		assertTrue(result(), result().startsWith("File uploaded"));

		removeServer(1);
		assertEquals(2, shownServers());

		backup.findViewById(R.id.buttonImport).performClick();
		assertTrue(result(), result().startsWith("List imported"));
		assertEquals(3, shownServers());
	}

	@Test
	public void exportAfterAnImportUploadsTheServersInTheBookAndShowsItOnTheUiThread() throws Exception
	{
		// A one-element array lets the anonymous watcher record the thread it ran on.
		Thread[] setBy = new Thread[1];
		((TextView) backup.findViewById(R.id.resultTextView)).addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				setBy[0] = Thread.currentThread();
			}
		});
		AddressBookDBAdapter book = new AddressBookDBAdapter(backup);
		book.insert(AppDriver.standIn("Depot", 9000));	// a server beside the demo ones
		assertEquals(4, shownServers());
		backup.findViewById(R.id.buttonExport).performClick();
		waitFor("the first export", () -> result().startsWith("File uploaded"));
		removeServer(1);	// the list now names three servers
		backup.findViewById(R.id.buttonImport).performClick();	// and the book holds four again
		backup.findViewById(R.id.buttonExport).performClick();
		// The final export must end and post its status; the watcher keeps the thread of the last
		// text change, which must be the main thread.
		waitFor("the export to end", () -> !result().startsWith("List imported"));
		assertTrue(result(), result().startsWith("File uploaded"));
		assertEquals(Looper.getMainLooper().getThread(), setBy[0]);

		// Emptying the book and importing again shows that the last upload held all four servers,
		// not the three the list named.
		book.deleteAllItems();
		book.cleanup();
		backup.findViewById(R.id.buttonImport).performClick();
		assertEquals(4, shownServers());
	}

	@Test
	public void importWithNothingOnDriveLeavesList()
	{
		backup.findViewById(R.id.buttonImport).performClick();
		assertEquals("No backup on the drive", result());
		assertEquals(3, shownServers());
	}
}
