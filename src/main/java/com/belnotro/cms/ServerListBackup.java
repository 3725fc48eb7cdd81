/*
 * Backs up the server list to a drive and restores it, using an encrypted XML file named
 * ServerList.xml. The sign-in button creates the Drive session and only then enables the import
 * and export buttons, which both use the drive field. Export runs on a worker thread:
 * createXMLList turns ServerList's export list into XML, NewAddress.newEncrypt encrypts it with a
 * fixed key, and drive.upload stores it, with the outcome posted back through showResult. Import
 * runs on the UI thread: readFolder finds the file, downloadFile fetches and decrypts it with the
 * same key, and createItemsListFromXML parses it with parseXML and hands the result to
 * ServerList.replaceAllServers.
 */
package com.belnotro.cms;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import drive.Drive;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ServerListBackup extends Activity {

	private static boolean isConnected;

	private TextView resultTextView;

	private Button mSignInButton;
	private Button mImportButton;
	private Button mExportButton;

	private Drive drive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_list_backup);
		// The thread policy permits all disk and network access on the main thread and only logs
		// violations; the import path calls the drive directly from a click handler on that
		// thread.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.permitAll().penaltyLog().build());

		resultTextView = (TextView) findViewById(R.id.resultTextView);
		mSignInButton = (Button) findViewById(R.id.signButton);
		mImportButton = (Button) findViewById(R.id.buttonImport);
		mExportButton = (Button) findViewById(R.id.buttonExport);
		// Import and export start disabled and dimmed to half opacity, because drive stays null
		// until sign-in. A failure in setAlpha only prints its trace, and the button stays
		// disabled anyway.
		mImportButton.setEnabled(false);
		try {
			mImportButton.setAlpha(0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mExportButton.setEnabled(false);
		try {
			mExportButton.setAlpha(0.5f);
		} catch (Exception e) {
			e.printStackTrace();
		}

		isConnected = false;

		mSignInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each sign-in replaces the earlier session. After it, the buttons stay enabled
				// for the life of the activity.
				drive = Drive.signIn();
				isConnected = true;
				mImportButton.setEnabled(true);
				mImportButton.setAlpha(1f);
				mExportButton.setEnabled(true);
				mExportButton.setAlpha(1f);
				resultTextView.setText("Signed in");
			}
		});
		mImportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				readFolder();
			}
		});
		mExportButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createFile();
			}
		});
	}

	private void fillList(String sXML) {
		createItemsListFromXML(sXML);
	}

	/**
	 * Writes each server as an item under GetServersRes/servers. Only name, address, port,
	 * adminLogin and adminPassword carry values; the other tags are written empty. Any exception,
	 * including a null list, is thrown on as an IOException, so no empty list is uploaded.
	 */
	private String createXMLList() throws IllegalArgumentException,
			IllegalStateException, IOException {
		try {

			List<ServerAddress3> servers = null;

			servers = ServerList.createServerListForExport();
			XmlSerializer serializer = Xml.newSerializer();

			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.comment("This is a comment");

			serializer.startTag("", "GetServersRes");
			serializer.startTag("", "servers");
			// Each item holds the same child tags in a fixed order, and parseXML reads back only
			// the five that carry values.
			for (int i = 0; i < servers.size(); i++) {
				serializer.startTag("", "item");
				serializer.startTag("", "dvrId");
				serializer.text("");
				serializer.endTag("", "dvrId");
				serializer.startTag("", "name");
				serializer.text(servers.get(i).name);
				serializer.endTag("", "name");
				serializer.startTag("", "description");
				serializer.text("");
				serializer.endTag("", "description");
				serializer.startTag("", "schema");
				serializer.text("");
				serializer.endTag("", "schema");

				serializer.startTag("", "type");
				serializer.text("");
				serializer.endTag("", "type");

				serializer.startTag("", "address");
				serializer.text(servers.get(i).address);
				serializer.endTag("", "address");

				serializer.startTag("", "port");
				// The port is written as decimal text, which parseXML turns back into an int with
				// Integer.valueOf; for example, 8080 is written as "8080".
				serializer.text(String.valueOf(servers.get(i).port));
				serializer.endTag("", "port");

				serializer.startTag("", "backupPort");
				serializer.text("");
				serializer.endTag("", "backupPort");

				serializer.startTag("", "adminLogin");
				serializer.text(servers.get(i).login);
				serializer.endTag("", "adminLogin");

				serializer.startTag("", "adminPassword");
				serializer.text(servers.get(i).password);
				serializer.endTag("", "adminPassword");

				serializer.startTag("", "reportInterval");
				serializer.text("");
				serializer.endTag("", "reportInterval");

				serializer.startTag("", "online");
				serializer.text("");
				serializer.endTag("", "online");

				serializer.startTag("", "lastAlarmId");
				serializer.text("");
				serializer.endTag("", "lastAlarmId");

				serializer.startTag("", "lastReportId");
				serializer.text("");
				serializer.endTag("", "lastReportId");

				serializer.startTag("", "lastReortData");
				serializer.text("");
				serializer.endTag("", "lastReortData");

				serializer.endTag("", "item");
			}
			serializer.endTag("", "servers");

			serializer.endTag("", "GetServersRes");

			serializer.endDocument();
			// The text is returned only after endDocument has closed every open tag and flushed
			// the serializer into the writer.
			return writer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// The IOException carries a fixed message, which createFile shows after "Error
			// uploading file: ", and the first exception is kept as its cause.
			throw new IOException("The server list could not be written", e);
		}
	}

	private void createItemsListFromXML(String sXML) {
		try {

			// factory
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

			// XML parser
			XmlPullParser xpp;
			xpp = factory.newPullParser();

			// With namespace processing off, getName returns each tag exactly as written, which is
			// what the plain string matches in parseXML compare against.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// The text becomes bytes in the platform's default charset. Passing a null encoding to
			// setInput lets the parser work out the encoding from the stream itself.
			InputStream stream = new ByteArrayInputStream(sXML.getBytes());

			xpp.setInput(stream, null);

			// A null result means the parse failed, and the current server list is kept. A
			// document with no items parses to an empty list, and that list does replace the
			// current one.
			List<ServerAddress3> servers = parseXML(xpp);
			if (servers != null)
				ServerList.replaceAllServers(servers);
		} catch (Exception e) {
			// Failures end here and are only logged, so no exception reaches downloadFile.
			Log.w("com.belnotro.cms: ", e.toString());
			System.out.println("com.belnotro.cms: " + e.toString());

		}
	}

	/**
	 * Collects every item into a fresh list, returned only after the whole document is read. Any
	 * exception, such as a non-numeric port, gives null. SelectCESAddress reads a CES server's
	 * answer with it too.
	 */
	static List<ServerAddress3> parseXML(XmlPullParser parser) {
		try {

			List<ServerAddress3> servers = null;
			// Starting with an object rather than null keeps field tags met before the first item
			// from throwing. Those values are dropped, because only a closing item tag adds an
			// entry.
			ServerAddress3 serverAdress = new ServerAddress3();

			servers = new ArrayList<ServerAddress3>();

			int eventType = parser.getEventType();

			if (eventType == XmlPullParser.COMMENT)
				parser.nextTag();

			String tagname = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tagname = parser.getName();
					// Every opening item tag starts a new object, so the fields that follow fill
					// only that entry.
					if (tagname.compareTo("item") == 0) {
						serverAdress = new ServerAddress3();
					} else if (tagname.compareTo("name") == 0) {
						// nextText reads the element's text and leaves the parser on its closing
						// tag, so the END_TAG branch then sees "name" and passes over it.
						serverAdress.name = parser
										.nextText();
					} else if (tagname.compareTo("address") == 0) {
						serverAdress.address = parser.nextText();
					} else if (tagname.compareTo("port") == 0) {
						// An empty or non-numeric port throws here, and the whole parse then
						// returns null rather than a partial list.
						serverAdress.port = Integer
										.valueOf(parser
												.nextText());
					} else if (tagname.compareTo("adminLogin") == 0) {
						serverAdress.login = parser
										.nextText();
					} else if (tagname.compareTo("adminPassword") == 0) {
						serverAdress.password = parser
										.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					tagname = parser.getName();
					// On each closing item tag the entry gets fixed defaults and is added. For
					// example, two items in the file give two entries, each with active set to 1
					// and cameraAcc set to 0xFFFFFFFF, the low 32 bits all on.
					if (tagname.compareTo("item") == 0) {
						serverAdress.idConnect = 0;
						serverAdress.recType = 2;
						serverAdress.cameraAcc = 0XFFFFFFFFL;
						serverAdress.active = 1;
						servers.add(serverAdress);
					}
					break;
				case XmlPullParser.TEXT:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			return servers;

		} catch (Exception e) {
			e.printStackTrace();
			Log.w("com.belnotro.cms: ", e.toString());
			System.out.println("com.belnotro.cms: " + e.toString());
		}
		return null;

	}

	public void createFile() {
		// The export runs on a new thread for each click, so the click handler returns at once.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					String encryptedList = NewAddress.newEncrypt(createXMLList(), "345");
					// The encrypted text is uploaded as bytes in the platform's default charset,
					// under the fixed name that readFolder searches for.
					drive.upload("ServerList.xml", new ByteArrayInputStream(encryptedList.getBytes()));
					showResult("File uploaded: ServerList.xml");
				} catch (IOException e) {
					showResult("Error uploading file: " + e.getMessage());

				} catch (Exception e) {
					showResult("Error uploading file: " + e.getMessage());
				}
			}
		};
		new Thread(runnable).start();

	}

	/** Sets the result line on the UI thread, where the worker's results must go. */
	private void showResult(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				resultTextView.setText(text);
			}
		});
	}

	public void downloadFile(final String filePath) {
		try {
			// This runs on the UI thread, and decryption uses the same fixed key as the export.
			// Any exception from the download or the decryption shows its message in place of the
			// success text.
			fillList(NewAddress.newDecrypt(drive.download(filePath), "345"));
			resultTextView.setText("List imported from " + filePath);
		} catch (Exception e) {
			resultTextView.setText("Error downloading file: " + e.getMessage());
		}
	}

	public void readFolder() {
		// A null path is taken to mean there is no backup, and then nothing is downloaded.
		String filePath = drive.find("ServerList.xml");
		if (filePath == null)
			resultTextView.setText("No backup on the drive");
		else
			downloadFile(filePath);
	}
}
