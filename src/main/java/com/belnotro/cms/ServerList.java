/*
 * Shows the servers stored through AddressBookDBAdapter as a filterable list, and lets the user
 * toggle each one's active flag, add, edit, remove or swipe away entries, export and import them
 * as a JSON document, and connect to every active server through CMS.pCMS. loadServerList is the
 * central step: it reads every stored name into mStrServersLocal, the active flags into
 * selectedState in the same order, and the names matching the search text into mStrServers, whose
 * indexes are the list rows and the value of selected. It runs on create, on each resume and after
 * each search edit or deletion, so the other handlers read the state it left behind. The database
 * adapter and these arrays are static and shared with the static entry points replaceAllServers,
 * createServerListForExport, askRemoveYes and fin, which therefore work only after onCreate has
 * created db and set pServerList.
 */
package com.belnotro.cms;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rows map to mStrServers by position, while a row's active flag lives in selectedState at the
 * position its name has in mStrServersLocal, found by stateIndex, because filtering makes the two
 * orders differ.
 */
public class ServerList extends ListActivity {
	/**
	 * Created in onCreate from the package context and released in onDestroy and just before
	 * onConnect finishes; static so the static helpers can reach it.
	 */
	private static AddressBookDBAdapter db;
	/**
	 * Names of the rows shown, in stored order but limited to those matching the search text;
	 * selected indexes into it. onConnect overwrites it with the full stored list before
	 * finishing.
	 */
	private static String[] mStrServers;
	/**
	 * Every stored name as returned by getAllServersName; the first null ends the stored entries.
	 */
	private static String[] mStrServersLocal;
	/**
	 * Scratch list that loadServerList fills with matching names before copying them into
	 * mStrServers.
	 */
	private static ArrayList<String> mStrServersLocalList;
	private ImageView imageView;
	private ServerAddress3 address;
	private long curServerId;
	/**
	 * Row index into mStrServers of the last tapped or long-pressed row, or -1 for none; it gates
	 * the Edit and Remove buttons.
	 */
	private static int selected=-1;
	/**
	 * One entry per stored server in mStrServersLocal order, 1 when active and 0 otherwise,
	 * rebuilt from the database by loadServerList and flipped by onListItemClick.
	 */
	private static int[]selectedState;
	/**
	 * Instance set by the latest onCreate, used by the static askRemoveYes and fin.
	 */
	private static ServerList pServerList;
	/**
	 * Request codes that onActivityResult uses to tell the save-document result from the
	 * open-document one.
	 */
	private static final int EXPORT_JSON_REQ = 0;
	private static final int IMPORT_JSON_REQ = 1;
	/**
	 * Read at the end of onCreate to decide whether to show the info alert; each of that alert's
	 * buttons sets it false.
	 */
	public static Boolean showCmsMobile4Info;
	private Context otherAppsContext = null;

	@Override
	public void onPause() {
        setVisible(false);
		super.onPause();

	}

    @Override
    public void onResume() {
        setVisible(true);
        super.onResume();
        // Reloading on each return picks up entries changed in the database while another activity
        // was in front; importJsonList runs in onActivityResult, which Android calls before
        // onResume, so an imported list is drawn here.
        loadServerList();
    }

	@Override
	protected void onDestroy() {
		// db stays null if onCreate failed before creating it.
		if( db != null ) {
			db.cleanup();
		}
		super.onDestroy();
	}

	/**
	 * Deletes every stored server, then inserts the given ones in list order. An exception ends
	 * the loop and is logged, so a failure part way leaves only the servers inserted before it.
	 */
	public static void replaceAllServers(List<ServerAddress3> lst)
	{
		try {
			// If db is null the delete is skipped and the first insert throws, which the catch
			// below logs.
			if (db != null)
				db.deleteAllItems();
			for (int i = 0; i < lst.size(); i++) {
				db.insert(lst.get(i));
				Log.w("com.belnotro.cms: inserting  ", lst.get(i).name);
				System.out.println("com.belnotro.cms:inserting " + lst.get(i).name);
			}
		}catch (Exception e)
		{
			Log.w("com.belnotro.cms: exception  ", "");
			System.out.println("com.belnotro.cms: exception ");
			e.printStackTrace();
		}

	}
	@Override
	public void onCreate(Bundle icicle)
	{
		// Any failure during setup is logged by the outer catch, leaving the activity with
		// whatever was wired before it.
		try {		
      	   	// Set first so the static entry points reach this instance even if later setup fails.
      	   	pServerList=this;

           	// Applied before super.onCreate and setContentView so the style is part of the theme
           	// when the views are inflated.
           	this.getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
			super.onCreate(icicle);

           	try {
            	// The database is opened through the package context for "com.belnotro.cms".
            	// If that lookup fails, the context stays null and null is what the adapter
            	// receives.
            	otherAppsContext = this.createPackageContext("com.belnotro.cms", 0);
        	} catch (PackageManager.NameNotFoundException e) {
        	Log.e("SharedPrefTestOutput",e.getLocalizedMessage());
        	}
			
	        // CMS.SDK equal to 20 selects the square layouts; the adapter makes the same test for
	        // its rows.
	        if( CMS.SDK == 20)
	        {
				setContentView(R.layout.server_list_square);            
	        }		 else {	    	   	
	        	setContentView(R.layout.server_list);        	
			}

			// Created after the layout and before loadServerList, which reads the names through
			// it.
			db = new AddressBookDBAdapter(otherAppsContext);
			// Starting with no row selected keeps Edit and Remove disabled below.
			selected = -1;

			loadServerList();
			getListView().setTextFilterEnabled(true);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			Button buttonAddtoList = (Button) findViewById(R.id.ButtonAddToServerList);
			View.OnClickListener PbuttonAddtoListListener = new View.OnClickListener() {
				public void onClick(View v) {
					onNewConnect();
				}

			};

			buttonAddtoList.setOnClickListener(PbuttonAddtoListListener);
			Button buttonChange = (Button) findViewById(R.id.ButtonEditServer);
			View.OnClickListener PbuttonChangeListener = new View.OnClickListener() {
				public void onClick(View v) {
					onChange();
				}
			};
			buttonChange.setOnClickListener(PbuttonChangeListener);
			if( selected == -1 )
			{
				buttonChange.setEnabled(false);
			}
			Button buttonRemove = (Button) findViewById(R.id.ButtonRemove);
			View.OnClickListener PbuttonRemoveListener = new View.OnClickListener() {
				public void onClick(View v) {
					askRemove();
				}
			};
			buttonRemove.setOnClickListener(PbuttonRemoveListener);
			if (selected == -1) {
				buttonRemove.setEnabled(false);
			}

			Button buttonConnect = (Button) findViewById(R.id.Button01);
			View.OnClickListener PbuttonConnectListener = new View.OnClickListener() {
				public void onClick(View v) {
	                onConnect();
				}
			};

			buttonConnect.setOnClickListener(PbuttonConnectListener);
			buttonConnect.setEnabled(false);
			EditText searchField = (EditText) findViewById(R.id.editText1);
			// Each of these buttons is wired in its own try: if the layout lacks it, findViewById
			// returns null, setOnClickListener throws, and only that button is skipped.
			try {
				Button buttonCESServer = (Button) findViewById(R.id.button1);
				View.OnClickListener buttonCESServerListener = new View.OnClickListener() {
					public void onClick(View v) {
						on_ces_server_clicked();
					}
				};
				buttonCESServer.setOnClickListener(buttonCESServerListener);
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception server list b123", e.toString());
				e.printStackTrace();	
			}

			try {
				Button buttonBackup = (Button) findViewById(R.id.buttonExport);
				View.OnClickListener buttonBackupListener = new View.OnClickListener() {
					public void onClick(View v) {
						oneDriveExport();
					}
				};
				buttonBackup.setOnClickListener(buttonBackupListener);
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception server list Export button clicked", e.toString());
				e.printStackTrace();
			}

			try {
				Button buttonExport = (Button) findViewById(R.id.buttonExp);
				View.OnClickListener buttonExportListener = new View.OnClickListener() {
					public void onClick(View v) {
						// Asks the system document picker for a new JSON file suggested as
						// server_list.json; the chosen Uri arrives in onActivityResult with
						// EXPORT_JSON_REQ and goes to exportJsonList.
						Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("application/json");
						intent.putExtra(Intent.EXTRA_TITLE, "server_list.json");
						startActivityForResult(intent, EXPORT_JSON_REQ);
					}
				};
				buttonExport.setOnClickListener(buttonExportListener);
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception Export button clicked", e.toString());
				e.printStackTrace();
			}
			try {
				Button buttonImport = (Button) findViewById(R.id.buttonImp);
				View.OnClickListener buttonImportListener = new View.OnClickListener() {
					public void onClick(View v) {
						// Opens an existing JSON document; its Uri reaches importJsonList through
						// onActivityResult with IMPORT_JSON_REQ.
						Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("application/json");
						startActivityForResult(intent, IMPORT_JSON_REQ);
					}
				};
				buttonImport.setOnClickListener(buttonImportListener);
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception Export button clicked", e.toString());
				e.printStackTrace();
			}

			// Each edit of the search text reruns loadServerList, which refilters the rows and
			// builds a new adapter.
			searchField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					loadServerList();
				}
			});

			buttonConnect.setEnabled(false);
			try {
				ListView lv = (ListView) findViewById(android.R.id.list);
				// A long press selects the row and opens the editor; returning true consumes the
				// press, so no item click follows to toggle the row's active flag as well.
				lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
						try{
							selected=pos;
							onChange();
							Log.v("Long clicked", "position: " + pos);
							return true;
						}catch (Exception e)
						{
							Log.w("onItemLongClick: ",e.toString());
							return true;
						}
					}
				});

				// Swipe to dismiss is installed only when the CMS setting allows it, and every row
				// may be dismissed.
				if (CMS.pCMS.getSwipeToDismissState()) {
					lv.setOnTouchListener(new SwipeDissmissListViewTouchListener(lv, new SwipeDissmissListViewTouchListener.DismissCallbacks() {
						@Override
						public boolean canDismiss(int position) {
							return true;

						}

						@Override
						public void onDismiss(ListView listView, int[] reverseSortedPositions) {
							// Positions arrive in descending order and each deletion reruns
							// loadServerList, so removing a later row leaves the indexes of the
							// earlier rows in the new mStrServers unchanged.
							for (int position : reverseSortedPositions) {
								try {
									// The server is looked up by its shown name and deleted with
									// the same deleteServer arguments onRemove uses.
									ServerAddress3 a = db.get(mStrServers[position]);
									selected = position;
									Log.w("", "Trying to delete" + a.name);
									curServerId = a.id;
									db.deleteServer(a.name, a.idConnect, 2);
									loadServerList();
								}catch (Exception e2){
									Log.w("onDismiss Exception", e2.toString());

								}
							}
						}

					}));
				}
		    }catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception server list Export button clicked", e.toString());
				e.printStackTrace();
			}
			int vCode=CMS.SDK;
			// showCms4MobileAlert also checks the CMS flag itself, so both must allow it for the
			// dialog to appear.
			if(showCmsMobile4Info)
			{

				showCms4MobileAlert();
			}
	   	}catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception e134", e.toString());
			e.printStackTrace();	
		}

   }

	public void showCms4MobileAlert()
	{
		// Returns without a dialog once CMS reports the alert as hidden, which the
		// don't-show-again button sets.
		if(!CMS.pCMS.isCms4MobileAlertVisible())
		{
			return;
		}
		final AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(ServerList.this,AlertDialog.THEME_HOLO_DARK);

        builder.setMessage(R.string.cmsmobile4_info);
        // Not cancelable, so it closes only through one of its three buttons, each of which clears
        // showCmsMobile4Info.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
				showCmsMobile4Info=false;
            }
        });
		builder.setNeutralButton(R.string.read_guide, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Opens the guide address held in resources in whatever app handles ACTION_VIEW.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getResources().getString(R.string.migration_guide_uri)));
				startActivity(browserIntent);
				showCmsMobile4Info=false;
			}
		});

		builder.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				CMS.pCMS.setCms4MobileAlertVisible(false);
				showCmsMobile4Info=false;
			}
		});

        AlertDialog dialog= builder.create();
		// The buttons exist only once the dialog is shown, so the button bar is right-aligned from
		// the show listener; the lookup and cast sit in a try so a different button container
		// keeps the default alignment.
		dialog.setOnShowListener(arg0 -> {
			try {
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				LinearLayout parent = (LinearLayout) positiveButton.getParent();
				if(parent != null) {
					parent.setGravity(Gravity.RIGHT);
				}
			}catch (Exception e)	{}
		});		

        dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// A canceled picker returns another result code and is ignored; resultData carries the
		// chosen document Uri.
		if (resultCode == RESULT_OK) {
			if (requestCode == EXPORT_JSON_REQ) {
				exportJsonList(resultData.getData());
			} else if (requestCode == IMPORT_JSON_REQ) {
				importJsonList(resultData.getData());
			}
		}
	}

	/**
	 * Rebuilds the shown rows and selection state from the database and the search text, ending
	 * with a new ServerAdapter for the filtered names. An empty database is filled by
	 * addDemoServer and read again. An exception is logged and leaves the adapter from the
	 * previous run on screen.
	 */
	private void loadServerList() {
		try {
			int countAdr=0;
			mStrServersLocalList = new ArrayList<>();
			int trial=0;
			do
			{
				try {
                    mStrServersLocal = db.getAllServersName();
                    // the first empty slot gives the number of stored servers
                    for (int i = 0; i < CMS_Settings.MAX_SERVER_ADDRESSES; i++) {
                        if (mStrServersLocal[i] == null) {
                            countAdr = i;
                            break;
                        }
                    }
                    // With no stored names the demo servers are added and the do-while reads the
                    // names again.
                    if (countAdr == 0) {
                        addDemoServer();
                    }
                }catch(Throwable e)
				{
					Log.w("com.belnotro.cms Exception e124 loadServerList", e.toString());
					e.printStackTrace();					
				}
				// counted after the try, so a read that fails is a pass too and a database that
				// always fails ends the loop
				trial++;
				// trial is 4 on the fourth pass, so this returns even when that pass found names;
				// the rows are rebuilt only when one of the first three passes finds a stored
				// server.
				if(trial>3)
				{
					return;
				}
			} while (countAdr == 0);

			Button buttonConnect = (Button) findViewById(R.id.Button01);
			// Indexed like mStrServersLocal, not like the filtered rows; entries past the stored
			// count stay 0.
			selectedState = new int[CMS_Settings.MAX_SERVER_ADDRESSES];
			boolean active = false;
			for (int i = 0; i < CMS_Settings.MAX_SERVER_ADDRESSES; i++) {
				if (i == countAdr) {
					break;
				}
				// Each stored server is read by name to copy its active flag, and Connect is
				// enabled when at least one is active. For example, stored flags 0, 1, 0 give
				// selectedState 0, 1, 0 and an enabled Connect.
				ServerAddress3 address = db.get(mStrServersLocal[i]);
				selectedState[i] = address.active;
				if (address.active == 1) {
					active = true;
				}
			}

			if (active) {
				buttonConnect.setEnabled(true);
			} else {
				buttonConnect.setEnabled(false);
			}

			EditText searchField=(EditText) findViewById(R.id.editText1);
			String strsearch=searchField.getText().toString();
			
			for (int i = 0; i < CMS_Settings.MAX_SERVER_ADDRESSES; i++) {
				if (i == countAdr) {
					break;
				}
				try {
						if (mStrServersLocal[i] != null) {
							// Case-insensitive substring match in the default locale, and an empty
							// search text matches every name. For example, the search "pol" keeps
							// "EUROPE POLAND" and drops "USA FLORIDA".
							if(mStrServersLocal[i].toUpperCase(Locale.getDefault()).contains(strsearch.toUpperCase(Locale.getDefault()))) {
								mStrServersLocalList.add(mStrServersLocal[i]);
							}
				     }
				}catch(Throwable e)
				{
					Log.w("com.belnotro.cms Exception e1 fgh", e.toString());
					e.printStackTrace();					
					// A failure stops the filtering and keeps the names matched so far.
					break;
				}
			}
	
			// The adapter's row count equals the number of matched names.
			int sz = mStrServersLocalList.size();
			mStrServers = new String[sz];
			mStrServers = mStrServersLocalList.toArray(mStrServers);
			setListAdapter(new ServerAdapter(this, sz));
		}catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception erd1", e.toString());
			e.printStackTrace();
		}
	}

	/** Where the server on shown row position stands in selectedState, which follows mStrServersLocal. */
	private static int stateIndex(int position) {
		// indexOf compares names with equals and returns the first match, so rows with duplicate
		// names share the first one's slot; a name missing from mStrServersLocal yields -1.
		return Arrays.asList(mStrServersLocal).indexOf(mStrServers[position]);
	}

	/**
	 * Returns every stored server in stored order, or null when nothing is stored or any read
	 * fails; unlike loadServerList it never adds demo servers. The list object comes from
	 * db.getServerAddress(0) and is emptied before use.
	 */
	public static java.util.List<ServerAddress3> createServerListForExport() {
		try {
			List<ServerAddress3> servers = db.getServerAddress(0);
			servers.clear();
			int countAdr=0;
			int trial = 0;
			String[] serverNames;
			do
			{
				serverNames = db.getAllServersName();
				for(int i=0; i<CMS_Settings.MAX_SERVER_ADDRESSES; i++)
				{
					if(serverNames[i] == null)
					{
						countAdr = i;
						break;
					}
				}
				// An empty database returns at once, so the do-while runs a single pass.
				if(countAdr == 0)
				{
					return null;
				}
				trial++;
				if(trial>3)
				{
					return null;
				}

			}while(countAdr == 0);

			for( int i=0; i<CMS_Settings.MAX_SERVER_ADDRESSES; i++){
				if(  i== countAdr ) break;
				ServerAddress3 a = db.get(serverNames[i]);
				servers.add(a);
			}
			return servers;
		}catch(Throwable e)
		{
			Log.w("com.belnotro.cms Exception erd1", e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Inserts three demo servers with the demo login on CMS_Settings.VDR_PORT, each with recType 2
	 * and marked active, then stores a DEMO CONNECTION entry with no address and recType 1.
	 */
	private void addDemoServer()
	{
			ServerAddress3 address = new ServerAddress3();

			address.name = "EUROPE POLAND";
			address.login = "demo";
			address.password = "demo";
			address.port = CMS_Settings.VDR_PORT;
			address.address = "demo-eu.example";
			address.idConnect = 0;
			address.recType = 2;
			address.cameraAcc = 0xFFFFFFFFL;
			address.active = 1;
			db.insert(address);

			address = new ServerAddress3();
			address.name = "USA FLORIDA";
			address.login = "demo";
			address.password = "demo";
			address.port = CMS_Settings.VDR_PORT;
			address.address = "demo-us.example";
			address.idConnect = 0;
			address.recType = 2;
			address.cameraAcc = 0xFFFFFFFFL;
			address.active = 1;
			db.insert(address);

			address = new ServerAddress3();
			address.name = "EUROPE POLAND 2";
			address.login = "demo";
			address.password = "demo";
			address.port = CMS_Settings.VDR_PORT;
			address.address = "demo-eu2.example";
			address.idConnect = 0;
			address.recType = 2;
			address.cameraAcc = 0xFFFFFFFFL;
			address.active = 1;
			db.insert(address);
						
			address = new ServerAddress3();
			address.name = "DEMO CONNECTION";
			address.login = "";
			address.password = "";
			address.port = 0;
			address.address = "";
			address.idConnect = 0;
			address.recType = 1;
			address.active = 1;		
			// DEMO CONNECTION is first written with update, and it is inserted only if update
			// throws.
			try {
				db.update(address);
			}catch (Throwable e)
			{
				Log.w("com.belnotro.cms addDemoServer erd1", e.toString());
				e.printStackTrace();
				db.insert(address);
			}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}	 
	/**
	 * Asks for confirmation with YesNoDialog; the removal itself happens in onRemove, which
	 * askRemoveYes runs.
	 */
	private void askRemove()
	{
		try {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			YesNoDialog yn = new YesNoDialog();

			yn.show(ft, "dalog");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Static entry that runs onRemove on the instance from the latest onCreate; a failure is
	 * logged.
	 */
	static public void askRemoveYes(){
		try {
			pServerList.onRemove();
		}catch(Exception e)
		{
			e.printStackTrace();
			Log.w("com.belnotro.cms Exception eonaskYesRemove ", e.toString());			
			return;
		}	
	}
	/**
	 * Deletes the server on the selected row, clears the selection and the ListView check mark,
	 * and reloads the list. It returns without change when nothing is selected or the name is not
	 * found.
	 */
	private void onRemove()
	{
		try {
            if (selected == -1) {
                return;
            }
            String name = mStrServers[selected];
            if (name != null) {
                ServerAddress3 a = db.get(name);
                if (a == null) {
                    return;
                }
                if (a.name != null) {
                    Log.w("", "Trying to delete" + a.name);
                    curServerId = a.id;
                    db.deleteServer(a.name, a.idConnect, 2);
                    selected = -1;
                    int checkedPosition = getListView().getCheckedItemPosition();
                    if (checkedPosition != -1) {
                        getListView().setItemChecked(checkedPosition, false);
                    }
                    loadServerList();
                }
            }
        }catch (Exception e)
		{
			Log.w("com.belnotro.cms Exception eonChangeList ", e.toString());
		}
	}
	/**
	 * Opens NewAddress for the selected row's server, handing it the name and -1 through the
	 * static setter before the activity starts; an empty list or no selection does nothing.
	 */
	private void onChange()
	{
		try {
            if ((selected != -1) && (mStrServers.length > 0)) {
                String name = mStrServers[selected];
                if (name == null) {
                    return;
                }
                NewAddress.setAddresForEdit(name, -1);
                Intent intent = new Intent().setClass(this, NewAddress.class);
                startActivity(intent);
            }
        }catch (Exception e)
		{
			Log.w("com.belnotro.cms Exception eonChange ", e.toString());			
		}
	}

	/**
	 * Opens NewAddress after passing an empty name and 0, unlike onChange's stored name and -1.
	 */
	private void onNewConnect(){
		NewAddress.setAddresForEdit("", 0);
		Intent intent = new Intent().setClass(this, NewAddress.class);
		startActivity(intent);
	}

	/**
	 * Starts SelectCESAddress after passing it an empty name and -1 through its static setter.
	 */
	private void on_ces_server_clicked(){
		SelectCESAddress.setAddresForEdit("",-1);
		Intent intent = new Intent().setClass(this, SelectCESAddress.class);
		startActivity(intent);			
	}

	private void oneDriveExport()
	{
		Intent openOneDrive = new Intent().setClass(this, ServerListBackup.class);
		startActivity(openOneDrive);
	}

	/**
	 * Writes every stored server as a JSON array to the document chosen in the picker. Each
	 * element is the server's toJSON, the array is indented one space per level by toString(1) and
	 * encoded as UTF-8. try-with-resources closes the stream, and a write or JSON failure shows
	 * the same toast as an empty list.
	 */
	private void exportJsonList(Uri uri) {
		JSONArray jsonArray = new JSONArray();
		List<ServerAddress3> servers = createServerListForExport();
		if (servers == null) {	// nothing stored, or the list could not be read
			CMS.pCMS.showToastMessage("JSON export error!");
			return;
		}
		for (ServerAddress3 srv : servers) {
			jsonArray.put(srv.toJSON());
		}
		try (OutputStream outputStream = getContentResolver().openOutputStream(uri)) {
			outputStream.write(jsonArray.toString(1).getBytes(StandardCharsets.UTF_8));
			outputStream.flush();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			CMS.pCMS.showToastMessage("JSON export error!");
		}
	}

	/**
	 * Reads the whole chosen document into memory in 1024-byte chunks, parses it as a UTF-8 JSON
	 * array and converts each element with ServerAddress3.fromJson. Every element is parsed before
	 * replaceAllServers runs, so a malformed file throws before any stored server is deleted;
	 * errors are only printed.
	 */
	private void importJsonList(Uri uri) {
		try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
			final ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while (-1 != (n = inputStream.read(buf))) {
				content.write(buf, 0, n);
			}
			JSONArray jsonArray = new JSONArray(content.toString("UTF-8"));
			List<ServerAddress3> serverList = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				serverList.add(ServerAddress3.fromJson(jsonArray.getJSONObject(i)));
			}
			// An empty array leaves the stored servers untouched rather than deleting them all.
			if (!serverList.isEmpty()) {
				ServerList.replaceAllServers(serverList);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws one row per filtered name from the static mStrServers, showing the check-on icon for
	 * active servers and the check-off icon otherwise; each loadServerList run makes a new
	 * adapter.
	 */
	private static class ServerAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		private Bitmap mIcon1;
		private Bitmap mIcon2;
		/**
		 * Row count fixed when the adapter is made; loadServerList passes the size of mStrServers.
		 */
		private int countAdr=0;

		public ServerAdapter(Context context, int count) {
			try {
			    countAdr=count;
			    mInflater = LayoutInflater.from(context);
			    mIcon1 = BitmapFactory.decodeResource(context.getResources(),	R.drawable.btn_check_on);
			    mIcon2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_check_off);
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception on server adapter", e.toString());
				e.printStackTrace();				
			}
		}
		public int getCount(){return countAdr;	}
		/**
		 * Returns the position itself as an Integer; onListItemClick turns it back into the row
		 * index.
		 */
		public Object getItem(int position) {return position;}

		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
			    ViewHolder holder;
			    // Rows are inflated only when no recycled view is offered; a recycled row keeps
			    // its ViewHolder in the tag, so the child lookups run once per row view.
			    if (convertView == null) {
	                if( CMS.SDK == 20 )
                    {
			    	convertView = mInflater.inflate(R.layout.list_item_icon_text_square, parent, false);
                    }else{
			    	convertView = mInflater.inflate(R.layout.list_item_icon_text, parent, false);
		    	    }
			    	holder = new ViewHolder();
			    	holder.text = (TextView) convertView.findViewById(R.id.text);			        
	        		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	        		holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			        convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

			    holder.text.setText(ServerList.mStrServers[position]);
			    holder.icon.setImageBitmap(mIcon1);
			    holder.icon2.setImageBitmap(mIcon2);
	        	// The row's active flag is read at its stored slot through stateIndex, not at the
	        	// row position, since filtering moves rows. If the filter leaves only the third
	        	// stored name, row 0 reads selectedState[2].
	        	if((position>=0)&&(selectedState!=null))
	        	{
	        		if(selectedState[stateIndex(position)]==1)
	    	        {
	    	            holder.icon.setVisibility(View.VISIBLE);
	    	            holder.icon2.setVisibility(View.INVISIBLE);
	    	        }else
	    	        {
	    	        	holder.icon.setVisibility(View.INVISIBLE);
	    	        	holder.icon2.setVisibility(View.VISIBLE);
	    	        	
	    	        }
	        	}
				return convertView;
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception on getview ", e.toString());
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

	
	/**
	 * Marks the clicked view selected and moves the list selection to position 1, the second row.
	 */
	public class PClickListner implements View.OnClickListener {
		public void onClick(View v) {
			v.setSelected(true);
			getListView().setSelection(1);
		}
	}

	public class PcheckListner implements View.OnClickListener {
		public void onClick(View v) {
			v.setSelected(true);
			((CheckBox) v).setSelectAllOnFocus(true);
		}
	}
	
	/**
	 * Static entry that finishes the instance from the latest onCreate; a failure, such as no
	 * instance yet, is logged.
	 */
	public static void fin()
	{
			try {
				pServerList.finish();
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception on fin", e.toString());
				e.printStackTrace();					
			}
		
	}

	/**
	 * Collects every stored server whose active flag is 1 and hands them to
	 * CMS.pCMS.connectServers together with a main address, then switches CMS to its start layout,
	 * releases the database adapter and finishes. It reads the stored names itself into
	 * mStrServers, replacing the filtered names, and adds demo servers if none are stored, with
	 * the same pass limit as loadServerList.
	 */
	private void onConnect()
	{
			try {
				// The list from getServerAddress(0) is emptied and used as the container for the
				// active servers.
				java.util.List<ServerAddress3> lst = db.getServerAddress(0);
				lst.clear();
				java.util.List<ServerAddress3> arr = db.getServerAddress(0);
				arr.clear();
				int countAdr=0;
				int trial = 0;
				do
				{
					mStrServers = db.getAllServersName();
					for(int i=0; i<CMS_Settings.MAX_SERVER_ADDRESSES; i++)
					{
						if(mStrServers[i] == null)
						{
							countAdr = i;
							break;
						}
					}
					if(countAdr == 0)
					{

                        addDemoServer();
                    }

					trial++;
					if(trial>3)
					{
						return;
					}
				}while(countAdr == 0);




				selectedState = new int[CMS_Settings.MAX_SERVER_ADDRESSES];
				for (int i = 0; i < CMS_Settings.MAX_SERVER_ADDRESSES; i++) {
                    if (i == countAdr) {
                        break;
                    }
                    ServerAddress3 a = db.get(mStrServers[i]);
					// Each server gets recType 3 and cameraSelected -1 before the active check, so
					// both apply to the entries passed to connectServers.
					a.recType=3;
					a.cameraSelected=-1L;
					if (a.active == 1) {
						lst.add(a);
					}
				}

			
				// The main address is the entry db.get(0) returns, falling back to the first
				// active server; with no active server and no such entry, lst.get(0) throws and
				// the catch ends the method without connecting.
				address = db.get(0);
				arr.clear();
				if (address == null) {
					address = lst.get(0);
				}
			
				if (address == null || address.address == null) {
					return;
				}
				Log.w("com.belnotro.cms Connecting to: ", address.address);

				CMS.pCMS.connectServers(lst, address);
				CMS.pCMS.useStartLayout();

				db.cleanup();

				finish();
			}catch(Throwable e)
			{
				Log.w("com.belnotro.cms Exception ea1", e.toString());
				e.printStackTrace();	
			}
	}

	/**
	 * Back stops all cameras, turns the backlight off and finishes the CMS activity as well as
	 * this one when CMS.pCMS is set.
	 */
	@Override
	public void onBackPressed() {
		try{
			if (CMS.pCMS != null) {
				CMS.pCMS.stopAllCamera();
				CMS.pCMS.setBacklightOff();
				CMS.pCMS.finish();
			}
			finish();
		}catch (Throwable e)
		{
			Log.w("com.belnotro.cms Exception ea1", e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Tapping a row selects it, enables Edit and Remove, flips that server's active flag, sets the
	 * row's two icons and stores the flag, then enables Connect only if some stored server is
	 * active.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try {
			// The adapter's getItem returns the row position itself, so this turns it back into
			// the same index. For example, tapping the third row gives Integer 2, then "2", then
			// 2. The index points into mStrServers, the filtered list shown on screen; its state
			// is in selectedState at the server's place in the whole list.
			selected = Integer.valueOf(l.getItemAtPosition(position).toString());

			Button buttonConnect = (Button) findViewById(R.id.Button01);
			Button buttonChange = (Button) findViewById(R.id.ButtonEditServer);
			if (selected == -1) {
				buttonChange.setEnabled(false);
			} else {
				buttonChange.setEnabled(true);
			}
			Button buttonRemove = (Button) findViewById(R.id.ButtonRemove);
			if (selected == -1) {
				buttonRemove.setEnabled(false);
			} else {
				buttonRemove.setEnabled(true);
			}

			if (selected != -1) {
                ServerAddress3 a = db.get(mStrServers[selected]);
                if (a != null) {
                    curServerId = a.id;
                    // The flag is flipped at the stored slot, not the row: when the filter leaves
                    // only the third stored server, tapping row 0 flips selectedState[2], for
                    // example from 0 to 1.
                    int slot = stateIndex(selected);
                    if (selectedState[slot] == 0) {
                        selectedState[slot] = 1;
                    } else {
                        selectedState[slot] = 0;
                    }
                    a.active = selectedState[slot];

                    // The tapped row's icons are set here; no reload follows, so the adapter draws
                    // the new state only when the row is next bound.
                    ImageView icon = (ImageView) v.findViewById(R.id.icon);
                    imageView = icon;
                    if (selectedState[slot] == 1) {
                        icon.setVisibility(View.VISIBLE);
                    } else {
                        icon.setVisibility(View.INVISIBLE);
                    }
                    icon = (ImageView) v.findViewById(R.id.icon2);
                    imageView = icon;
                    if (selectedState[slot] == 1) {
                        icon.setVisibility(View.INVISIBLE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }
                    // The new flag is stored by removing the entry and inserting the changed copy;
                    // loadServerList reads it back on the next reload.
                    db.deleteServer(a.name, a.idConnect, 2);
                    db.insert(a);
                }
            }
			try {
                boolean active = false;

                // The scan covers every stored server, shown or filtered out, as Connect does, and
                // stops at the first null name. An entry of 1 in selectedState enables Connect.
                for (int i = 0; i < mStrServersLocal.length; ++i) {
                    if (mStrServersLocal[i] == null) {
                        break;
                    }
                    if (selectedState[i] == 1) {
                        active = true;
                    }
                }
                if (active) {
                    buttonConnect.setEnabled(true);
                } else {
                    buttonConnect.setEnabled(false);
                }

            }catch(Throwable e){
                Log.w("com.belnotro.cms Exception ea1", e.toString());				
				e.printStackTrace();					
        }
		}catch(NumberFormatException e)
		{
			Log.w("com.belnotro.cms Exception ea123 ", e.toString());
			e.printStackTrace();	
		}
	}
}
