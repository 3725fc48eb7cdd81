/*
 * Lets the user choose which CES servers from CMS.pCMS.CESservers to connect to, filtered by the
 * text in the search field. loadServerList rebuilds the static name array mStrServers and the
 * matching active flags in selectedState, and the static ServerAdapter reads both by row position.
 * The rebuild runs on create, on every resume and after each filter change. A row tap flips that
 * server's active flag, both in selectedState and in the shared ServerAddress3, and the connect
 * button is enabled only while a shown row is active. onConnect then connects every active server
 * in CESservers, shown or not, and closes the list.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ServerListCes extends ListActivity {

	private AddressBookDBAdapter db;

	/**
	 * Names of all CES servers, at the same indexes as CESservers.
	 */
	private static String[] mStrServersLocal;
	/**
	 * Names that pass the current filter, in CESservers order.
	 */
	static private ArrayList<String> mStrServersLocalList;

	private Context otherAppsContext = null;
	/**
	 * mStrServers and selectedState are built together in loadServerList, with the length and
	 * indexes of the filtered list.
	 */
	static private String[] mStrServers;

	static private int[] selectedState;
	/**
	 * Row index of the last tap, or -1 when there has been none.
	 */
	static private int selected = -1;
	private ImageView imageView;

	@Override
	public void onPause() {
		this.setVisible(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		this.setVisible(true);
		super.onResume();
		loadServerList();
	}

	protected void onDestroy() {
		if (db != null)
			db.cleanup();
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			try {
				// If the package lookup fails, otherAppsContext stays null, and the database
				// adapter below is built with null.
				otherAppsContext = createPackageContext("com.belnotro.cms",
						Context.MODE_PRIVATE);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
			}

			setContentView(R.layout.server_list_ces);

			db = new AddressBookDBAdapter(otherAppsContext);

			// selected is static, so it is reset here rather than kept from an earlier instance.
			selected = -1;

			loadServerList();

			getListView().setTextFilterEnabled(true);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			Button btn = (Button) findViewById(R.id.Button01);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onConnect();
				}
			});



			// This overrides what loadServerList set just above. The loadServerList call in
			// onResume, which follows onCreate, sets the button again from the active flags.
			btn.setEnabled(false);

			EditText filter = (EditText) findViewById(R.id.editText1);
			filter.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable s) {
					// Each edit rebuilds the whole list and adapter, so the marks shown come from
					// the server objects and not from earlier row views.
					loadServerList();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

			});
			btn.setEnabled(false);
		} catch (Throwable e) {
			Log.w("com.belnotro.cms Exception e134", e.toString());
			e.printStackTrace();
		}
	}

	private void loadServerList() {
		try {

			mStrServersLocalList = new ArrayList<String>();
			mStrServersLocal = new String[CMS.pCMS.CESservers.size()];
			for (int i = 0; i < CMS.pCMS.CESservers.size(); i++) {
				String serverName = CMS.pCMS.CESservers.get(i).name;

				mStrServersLocal[i] = serverName;
			}

			EditText filter = (EditText) findViewById(R.id.editText1);
			String curFilter = filter.getText().toString();

			try {
				for (int i = 0; i < CMS.pCMS.CESservers.size(); i++) {
					if (mStrServersLocal[i] != null) {
						// A case-insensitive substring test in the default locale. An empty filter
						// matches every name, and "cam" keeps both "Cam 1" and "MYCAM". Null names
						// are skipped.
						if (mStrServersLocal[i].toUpperCase(Locale
								.getDefault()).contains(
								curFilter.toUpperCase(Locale.getDefault()))) {
							mStrServersLocalList.add(mStrServersLocal[i]);
						}
					}
				}
			} catch (Throwable e) {
				Log.w("com.belnotro.cms Exception e1 fgh", e.toString());
				e.printStackTrace();
			}

			Button btn = (Button) findViewById(R.id.Button01);

			int anyActive = 0;

			selectedState = new int[mStrServersLocalList.size()];

			for (int i = 0; i < mStrServersLocalList.size(); i++) {
				// Each shown name is looked up to read the server's active flag. getServerByName
				// matches by reference, and these names are the same String objects read from
				// CESservers, so each one finds its own server.
				ServerAddress3 srvItem = this.getServerByName(mStrServersLocalList
						.get(i));
				selectedState[i] = srvItem.active;
				if (srvItem.active == 1)
					anyActive = 1;
			}

			// The button is enabled exactly when at least one shown row is active.
			if (anyActive == 1)
				btn.setEnabled(true);
			else
				btn.setEnabled(false);

			mStrServers = new String[mStrServersLocalList.size()];
			mStrServers = mStrServersLocalList.toArray(mStrServers);

			// The adapter gets only a count; the row text and flags come from the static arrays
			// just built.
			setListAdapter(new ServerAdapter(this, mStrServersLocalList.size()));

		} catch (Throwable e) {
			Log.w("com.belnotro.cms Exception erd1", e.toString());
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	/**
	 * Returns the first server whose name is the same String object as name, or null when there is
	 * none; equal text held in a different object does not match.
	 */
	protected ServerAddress3 getServerByName(String name) {

		for (int i = 0; i < CMS.pCMS.CESservers.size(); i++) {
			if (i == CMS.pCMS.CESservers.size()) {
				break;
			}

			if (name == CMS.pCMS.CESservers.get(i).name) {
				return CMS.pCMS.CESservers.get(i);
			}
		}

		return null;
	}

	/**
	 * Matches as getServerByName does, sets the first match's active flag, and returns whether a
	 * match was found.
	 */
	protected boolean setServerActiveByName(String name, int state) {

		for (int i = 0; i < CMS.pCMS.CESservers.size(); i++) {
			if (i == CMS.pCMS.CESservers.size()) {
				break;
			}

			if (name == CMS.pCMS.CESservers.get(i).name) {
				CMS.pCMS.CESservers.get(i).active = state;

				return true;
			}
		}

		return false;
	}

	@Override
	protected void onListItemClick(ListView l, final View v, int position,
			long id) {

		// getItem returns the position itself, so this parses back to the tapped row; tapping the
		// third row, for example, gives 2.
		selected = Integer.valueOf(l.getItemAtPosition(position).toString());
		Button btn = (Button) findViewById(R.id.Button01);
		if (selected != -1) {
			// Flips 0 to 1, and any other value to 0.
			if (selectedState[selected] == 0)
				selectedState[selected] = 1;
			else
				selectedState[selected] = 0;

			// onConnect later reads the flag written into the shared server object here.
			setServerActiveByName(mStrServers[selected],
					selectedState[selected]);

			// icon, the on mark, shows for an active row, and icon2, the off mark, shows
			// otherwise, matching getView.
			imageView = (ImageView) v.findViewById(R.id.icon);
			if (selectedState[selected] == 1)
				imageView.setVisibility(View.VISIBLE);
			else
				imageView.setVisibility(View.INVISIBLE);

			imageView = (ImageView) v.findViewById(R.id.icon2);
			if (selectedState[selected] == 1)
				imageView.setVisibility(View.INVISIBLE);
			else
				imageView.setVisibility(View.VISIBLE);

		}

		try {
			int anyActive = 0;
			// Rechecks all shown rows, stopping at the first null name, so the button follows the
			// flags as they stand after this tap.
			int Len = mStrServers.length;
			for (int j = 0; j < Len; j++) {
				if (mStrServers[j] == null)
					break;
				if (selectedState[j] == 1)
					anyActive = 1;
			}

			if (anyActive == 1)
				btn.setEnabled(true);
			else
				btn.setEnabled(false);
		} catch (Throwable e) {
			Log.w("com.belnotro.cms Exception ea1", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * The adapter is static, so it reaches row data only through the activity's static arrays. Its
	 * count is fixed when it is created, and loadServerList creates a new adapter on each rebuild.
	 */
	private static class ServerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Bitmap mCheckOnIcon;
		private Bitmap mCheckOffIcon;

		private int countAdr;

		public ServerAdapter(Context context, int countAddress) {
			try {
				countAdr = countAddress;
				mInflater = LayoutInflater.from(context);

				// Both check bitmaps are decoded once per adapter and reused for every row.
				mCheckOnIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.btn_check_on);
				mCheckOffIcon = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.btn_check_off);

			} catch (Throwable e) {
				Log.w("com.belnotro.cms Exception on server adapter",
						e.toString());
				e.printStackTrace();
			}
		}

		public int getCount() {
			return countAdr;
		}

		/**
		 * The item is the position, which onListItemClick parses back into a row index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated only when none is passed in for reuse. Its child views are
		 * cached in a ViewHolder tag, so later calls skip the lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.list_item_icon_text, parent, false);

					holder = new ViewHolder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.icon2 = (ImageView) convertView
							.findViewById(R.id.icon2);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.text.setText(mStrServers[position]);
				holder.icon.setImageBitmap(mCheckOnIcon);
				holder.icon2.setImageBitmap(mCheckOffIcon);

				// Both icons always hold their bitmaps, and the active flag decides which one is
				// visible. Without a flags array, both keep the visibility they already had.
				if (position >= 0) if (selectedState != null)
					if (selectedState[position] == 1) {
						holder.icon.setVisibility(View.VISIBLE);
						holder.icon2.setVisibility(View.INVISIBLE);
					} else {
						holder.icon.setVisibility(View.INVISIBLE);
						holder.icon2.setVisibility(View.VISIBLE);
					}

				return convertView;
			} catch (Throwable e) {
				Log.w("com.belnotro.cms Exception on getview ",
						e.toString());
				e.printStackTrace();
			}
			return null;

		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
			ImageView icon2;
		}
	}

	public class PClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Marks the clicked view selected and moves the list selection to the second row,
			// index 1.
			v.setSelected(true);
			getListView().setSelection(1);
		}
	}

	public class PcheckListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The view must be a CheckBox, or this cast throws.
			v.setSelected(true);
			((CheckBox) v).setSelectAllOnFocus(true);
		}
	}

	private void onConnect() {
		ArrayList<ServerAddress3> servers = new ArrayList<ServerAddress3>();
		servers.clear();
		for (int i = 0; i < CMS.pCMS.CESservers.size(); i++) {
			if (i == CMS.pCMS.CESservers.size()) {
				break;
			}

			// Every server, active or not, gets recType 3 and cameraSelected -1 before the active
			// ones are gathered.
			ServerAddress3 info = CMS.pCMS.CESservers.get(i);
			info.recType = 3;
			info.cameraSelected = -1L;
			if (info.active == 1) {
				// If either the login or the password is empty, both are replaced by the default
				// DVR credentials from CMS.pCMS.
				if (info.login.isEmpty() || info.password.isEmpty()) {
					info.login = CMS.pCMS.csDvrLogin;
					info.password = CMS.pCMS.csDvrPassword;
				}
				servers.add(info);
			}
		}

		// The first active server is also passed on its own. get(0) needs at least one active
		// server; the button is enabled only while a shown row is active.
		CMS.pCMS.connectServers(servers, servers.get(0));

		CMS.pCMS.useStartLayout();

		// After connecting, the start layout is shown, ServerList is closed through fin, and this
		// list finishes.
		ServerList.fin();

		finish();

	}

	@Override
	public void onBackPressed() {
		// Back closes the main CMS activity as well as this one.
		CMS.pCMS.finish();
		finish();
	}
}
