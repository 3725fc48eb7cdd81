package com.belnotro.cms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Takes a CES server's address, port, login and password and asks that server for the DVRs it
 * commands. The answer is a GetServersRes document of item elements, the shape ServerListBackup
 * writes. The servers go into CMS.pCMS.CESservers, the CES login and password become the DVR
 * defaults (csDvrLogin, csDvrPassword) and ServerListCes opens.
 */
public class SelectCESAddress extends Activity
{
	static final String GET_SERVERS_PATH = "/api/GetServers";
	static final String GET_SERVERS_BODY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetServers/>";

	private static String address4edit;
	static int id_connect;

	private EditText editAddress;
	private EditText editPort;
	private EditText editLogin;
	private EditText editPass;
	private Button getButton;
	private RequestQueue queue;

	public static void setAddresForEdit(String address4edit, int id_connect)
	{
		SelectCESAddress.address4edit = address4edit;
		SelectCESAddress.id_connect = id_connect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_ces_address);

		editAddress = (EditText) findViewById(R.id.serveraddress);
		editPort = (EditText) findViewById(R.id.server_port);
		editLogin = (EditText) findViewById(R.id.login);
		editPass = (EditText) findViewById(R.id.password);
		if (address4edit != null)
			editAddress.setText(address4edit);

		getButton = (Button) findViewById(R.id.ButtonGet);
		getButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getServers();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		if (queue != null)
			queue.stop();
		super.onDestroy();
	}

	private void getServers()
	{
		final ServerAddress3 ces = new ServerAddress3();
		ces.address = editAddress.getText().toString().trim();
		ces.login = editLogin.getText().toString();
		ces.password = editPass.getText().toString();
		String port = editPort.getText().toString().trim();
		if (ces.address.equals("") || port.equals("") || ces.login.equals("") || ces.password.equals(""))
		{
			new AlertDialog.Builder(this).setMessage("Error: All fields must not be null.").show();
			return;
		}
		try
		{
			ces.port = Integer.valueOf(port);
		}
		catch (NumberFormatException e)
		{
			Toast.makeText(this, R.string.address_incorrect, Toast.LENGTH_LONG).show();
			return;
		}

		HttpApiStringRequest request = new HttpApiStringRequest(Request.Method.POST, ces,
				GET_SERVERS_PATH, GET_SERVERS_BODY, new Response.Listener<String>()
		{
			public void onResponse(String answer)
			{
				onServers(ces, answer);
			}
		}, new Response.ErrorListener()
		{
			public void onErrorResponse(VolleyError error)
			{
				// No answer at all means the server was not reached; a 401 or 403 is a refused
				// login; any other HTTP error is an answer this screen can't use.
				int message = R.string.ces_unreachable;
				if (error instanceof AuthFailureError)
					message = R.string.ces_login_refused;
				else if (error.networkResponse != null)
					message = R.string.ces_bad_answer;
				Log.w("com.belnotro.cms CES", String.valueOf(error));
				showError(message);
			}
		});
		request.setShouldCache(false);
		if (queue == null)
			queue = Volley.newRequestQueue(this);
		getButton.setEnabled(false);
		queue.add(request);
	}

	private void onServers(ServerAddress3 ces, String answer)
	{
		ArrayList<ServerAddress3> servers = parseServers(answer);
		if (servers == null)
		{
			showError(R.string.ces_bad_answer);
			return;
		}
		CMS.pCMS.CESservers = servers;
		CMS.pCMS.csDvrLogin = ces.login;
		CMS.pCMS.csDvrPassword = ces.password;
		startActivity(new Intent().setClass(this, ServerListCes.class));
		finish();
	}

	private void showError(int message)
	{
		getButton.setEnabled(true);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads a GetServersRes document with ServerListBackup's parser: each item gives name,
	 * address, port, adminLogin and adminPassword, and fields the XML does not hold get its fixed
	 * values (all cameras allowed); the servers start unmarked here. Returns null when the text is
	 * not such a document or a port is not a number.
	 */
	static ArrayList<ServerAddress3> parseServers(String xml)
	{
		try
		{
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "GetServersRes");
			List<ServerAddress3> servers = ServerListBackup.parseXML(parser);
			if (servers == null)
				return null;
			for (ServerAddress3 server : servers)
				server.active = 0;
			return new ArrayList<ServerAddress3>(servers);
		}
		catch (Exception e)
		{
			Log.w("com.belnotro.cms CES answer", e.toString());
			return null;
		}
	}
}
