package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;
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

	private ActivityController<ServerList> listController;
	private ServerListBackup backup;

	@Before
	public void openBackupScreen() throws Exception
	{
		System.setProperty("drive.folder", tmp.newFolder("drive").getPath());
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		listController = Robolectric.buildActivity(ServerList.class, Shadows.shadowOf(cms).getNextStartedActivity()).setup();
		ServerList list = listController.get();
		list.findViewById(R.id.buttonExport).performClick();
		backup = next(list, ServerListBackup.class);
		backup.findViewById(R.id.signButton).performClick();
	}

	private String result()
	{
		return ((TextView) backup.findViewById(R.id.resultTextView)).getText().toString();
	}

	private int shownServers()
	{
		listController.pause().resume();
		return listController.get().getListView().getAdapter().getCount();
	}

	@Test
	public void exportRemoveImportBringsServersBack() throws Exception
	{
		assertEquals(3, shownServers());
		assertTrue(backup.findViewById(R.id.buttonExport).isEnabled() && backup.findViewById(R.id.buttonImport).isEnabled());
		assertEquals(1f, backup.findViewById(R.id.buttonImport).getAlpha(), 0f);
		backup.findViewById(R.id.buttonExport).performClick();
		waitFor("the export to end", () -> !result().equals("Signed in"));
		assertTrue(result(), result().startsWith("File uploaded"));

		ListView lv = listController.get().getListView();
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		listController.get().findViewById(R.id.ButtonRemove).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shownServers());

		backup.findViewById(R.id.buttonImport).performClick();
		assertTrue(result(), result().startsWith("List imported"));
		assertEquals(3, shownServers());
	}

	@Test
	public void importWithNothingOnDriveLeavesList()
	{
		backup.findViewById(R.id.buttonImport).performClick();
		assertEquals("No backup on the drive", result());
		assertEquals(3, shownServers());
	}
}
