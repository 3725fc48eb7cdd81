/*
 * Round-trips a saved server through a QR code and back into a new-server screen. The server goes
 * into the address book, and its edit screen shows the QR code once a password is entered. The
 * code's bitmap is written to a PNG, and a system property points ZBarScannerActivity at that file
 * in place of a camera. Two new-server screens then scan it: one given a different password, which
 * leaves every field empty, and one given the same password, which fills all five fields with the
 * saved values.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static com.belnotro.cms.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotro.cms.scanner.ZBarScannerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
// AES/CBC/PKCS7Padding, which the JVM lacks, from pure-Java BouncyCastle (Robolectric registers it) rather than native Conscrypt
@ConscryptMode(ConscryptMode.Mode.OFF)
public class QrCodeTest
{
	/**
	 * Holds the PNG; JUnit deletes the folder after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savedServerShownAsQrCodeFillsNewServerOnlyWithItsPassword() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The Robolectric package manager reports a camera before any activity is built.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ServerAddress3 saved = new ServerAddress3();
		saved.name = "Shop";
		saved.address = "127.0.0.1";
		saved.port = 9000;
		saved.login = "admin";
		saved.password = "secret";
		AddressBookDBAdapter book = new AddressBookDBAdapter(app);
		book.insert(saved);
		// The adapter is closed once the insert is done, before the activities open the book
		// themselves.
		book.cleanup();

		// as ServerList's Edit opens it; the QR code button asks the password and shows QRActivity
		NewAddress.setAddresForEdit("Shop", -1);
		NewAddress edit = Robolectric.buildActivity(NewAddress.class).setup().get();
		click(edit, app.getString(R.string.QRCode));
		// "p" is the password the code is made with; the first scan below uses "q" on purpose.
		enterPassword("p");
		QRActivity qr = next(edit, QRActivity.class);
		Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrImage)).getDrawable()).getBitmap();
		File png = tmp.newFile("qr.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			code.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// From here on, each ZBarScannerActivity decodes this file, since its onCreate reads the
		// path from this property.
		System.setProperty(ZBarScannerActivity.SCAN_FILE_PROPERTY, png.getPath());

		NewAddress wrong = scan("q");
		// With the wrong password, each of the five fields is still an empty string rather than a
		// saved value.
		for (int id : new int[] {R.id.newaddress, R.id.serveraddress, R.id.server_port, R.id.login, R.id.password})
			assertEquals("", text(wrong, id));

		NewAddress scanned = scan("p");
		assertEquals("Shop", text(scanned, R.id.newaddress));
		assertEquals("127.0.0.1", text(scanned, R.id.serveraddress));
		assertEquals("9000", text(scanned, R.id.server_port));
		assertEquals("admin", text(scanned, R.id.login));
		assertEquals("secret", text(scanned, R.id.password));
	}

	/** A new server's Scan button with the password, the scanner's answer handed back, and the decryption waited for. */
	private NewAddress scan(String password) throws Exception
	{
		// Clears the edit target, so the screen opens empty, as it does for a new server.
		NewAddress.setAddresForEdit("", 0);
		NewAddress a = Robolectric.buildActivity(NewAddress.class).setup().get();
		click(a, "Scan");
		enterPassword(password);
		// The scanner is built from the intent Scan launched for a result, so it sees the same
		// extras, such as SCAN_MODES.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan).setup().get();
		// The scanner sets its result and finishes inside onCreate; if the code is not RESULT_OK,
		// the assertion fails with the scanner's ERROR_INFO as its message.
		assertEquals(shadowOf(scanner).getResultIntent().getStringExtra("ERROR_INFO"), Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		// Hands the scanner's code and intent back to the screen, as onActivityResult would get
		// them.
		shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		View progress = a.findViewById(R.id.progressBar1);
		// The fields are only final once the progress bar is gone, so the test polls for that
		// instead of reading them at once.
		waitFor("the decryption to end", () -> progress.getVisibility() == View.GONE);
		return a;
	}

	private static void click(NewAddress a, String label)
	{
		// The buttons are found as siblings of the save button and matched by their text, so only
		// that row is searched, and every child with the label is clicked.
		ViewGroup row = (ViewGroup) a.findViewById(R.id.savebut).getParent();
		for (int i = 0; i < row.getChildCount(); i++)
		{
			// The cast requires every child of the row to be a Button.
			if (((Button) row.getChildAt(i)).getText().toString().equals(label))
				row.getChildAt(i).performClick();
		}
	}

	private static void enterPassword(String password)
	{
		// The password prompt is the most recent alert dialog; its positive button submits the
		// password, and idling runs what the click posted to the main looper.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(NewAddress a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
