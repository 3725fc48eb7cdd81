/*
 * Edits one connection: a named record found by the static connect id set before launch, plus the
 * ordered list of servers attached to it. onCreate loads the record and wires the buttons, and
 * every resume rebuilds the server list from the database. The delete, move up/down and camera
 * buttons act on the row held in the static selected index, which a list click sets. Moving a
 * server swaps the stored index values of two neighbouring rows. The camera button starts a
 * connection check for the chosen server and, five seconds later, opens the camera-access screen
 * with whatever camera names the connection reported through setCameraName.
 */
package com.belnotro.cms;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class NewConnect extends ListActivity {

    ListView list;
    private EditText editNewConnectName;

    /**
     * Row of the highlighted server, or -1 for none. It is static, so onCreate resets it, and the
     * camera, delete and move buttons do nothing while it is -1.
     */
    private static int selected = -1;
    /**
     * Server names of the current connection as the database returns them. Rows 0 to maxAdr-1 are
     * shown, and the first null entry marks the end.
     */
    private static String[] mStrings;
    /**
     * Connection id set through setConnectForEdit before the activity starts. onCreate loads a
     * record only when it is not -1.
     */
    private static int m_curConnectId;
    private String m_curEditServer;
    /**
     * Opened on the package context in onCreate and released in onDestroy.
     */
    private AddressBookDBAdapter db;
    /**
     * Record being edited. It stays null until it is loaded by id or saved, and onPause,
     * saveCurrentConnection and the uniqueness check all test it.
     */
    ServerAddress3 connectionAdr;

    public static void setConnectForEdit(int conId) {
        m_curConnectId = conId;
    }

    private Context otherAppsContext = null;
    /**
     * Number of rows shown, found by loadAddressList. onServerDown uses it as its bound.
     */
    private int maxAdr;
    /**
     * Largest stored index reported by the database, handed to SelectServer when a server is
     * added.
     */
    private int maxIndex;
    /**
     * While true, onPause deletes the connection by id if no record is held. Leaving for
     * SelectServer or CameraAccess clears it, and onResume sets it again.
     */
    private boolean deleteWrongAdr = true;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the lookup fails, otherAppsContext stays null and the database adapter below is
            // built with null.
            otherAppsContext = createPackageContext("com.belnotro.cms", 0);
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("SharedPrefTestOutput", e1.getLocalizedMessage());
        }

        setContentView(R.layout.new_connect);
        db = new AddressBookDBAdapter(otherAppsContext);
        // The field is static, so a selection left from an earlier instance is cleared here.
        selected = -1;

        ListView lView = getListView();
        lView.setTextFilterEnabled(true);
        editNewConnectName = (EditText) findViewById( R.id.newaddress );

        // In edit mode the name field is filled from the stored record. If the id matches no
        // record, connectionAdr stays null and the field stays empty.
        if ( m_curConnectId != -1) {
            connectionAdr = db.get(m_curConnectId);
            if ( connectionAdr != null) {
                editNewConnectName.setText(connectionAdr.name);
            }
        }

        Button addToServerList = (Button)findViewById(R.id.ButtonAddToServerList);
        addToServerList.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Adding a server changes the list, so the current selection is dropped first.
                selected = -1;
            	onAddNew();
            }
        });

        Button camButt = (Button)findViewById(R.id.ButtonCamera);
        camButt.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
				if ( selected != -1 ) {
					onCamButton( selected );
				}
            }
        });

        Button deleteServer = (Button)findViewById(R.id.ButtonDeleteServer);
        deleteServer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onRemove();
            }
        });

        Button upServer = (Button)findViewById(R.id.ButtonUpServer);
        upServer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onServerUp();
            }
        });

        Button downServer = (Button)findViewById(R.id.ButtonDownServer);
        downServer.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
            	onServerDown();
            }
        });

        Button save = (Button)findViewById(R.id.ButtonSave);
        save.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Finishes only when the name was accepted. A false result has already shown
                    // its own error box.
                    if ( saveCurrentConnection() )
                        finish();
                } catch( Exception e) {
                    // Any exception while saving is shown in a dialog, and the activity stays
                    // open.
                    AlertDialog.Builder alertbox=new AlertDialog.Builder(NewConnect.this);
                    alertbox.setMessage("Error: "+e.getMessage()).show();
                }
            }
        });
    }
    
    @Override
    public void onPause()
    {
    	setVisible(false);
        // Removes the connection by id when no record was loaded or saved for it. onAddNew and
        // startCameraDialog turn this off so that going to SelectServer or CameraAccess keeps it.
        if ( connectionAdr == null && deleteWrongAdr )  {
            db.deleteConnection(m_curConnectId);
        }
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	setVisible(true);
        // Returning from SelectServer or CameraAccess lands here, so the delete-on-pause rule is
        // armed again.
        deleteWrongAdr=true;
        super.onResume();
        // Reloads on every resume, so servers added in SelectServer appear in the list.
        loadAddressList();
    }
    
    @Override
    protected void onDestroy() {
        // Cancels a pending camera dialog so that it cannot start after the activity is destroyed.
        if ( startCameraDlgTimer != null )
            startCameraDlgTimer.cancel();
        if ( db!=null )
            db.cleanup();
        super.onDestroy();
    }

    public void onAddNew() {
    	deleteWrongAdr = false;
    	SelectServer.setConnectionId(m_curConnectId, maxIndex);
    	Intent selServerAct = new Intent().setClass(this, SelectServer.class);
    	startActivity(selServerAct);
    }

    private void onRemove() {
    	if( selected!= -1 ) {
            // Servers are stored under their name with the connection id appended. For example,
            // name "srv" in connection 7 gives the key "srv7".
            String srvName = mStrings[selected];
            String uniqName = srvName + m_curConnectId;

    		db.deleteServer( uniqName, m_curConnectId, 3 );
    		selected = -1;
    		// Clears the ListView's own checked row as well as selected before the list is
    		// rebuilt.
    		int iSel = getListView().getCheckedItemPosition(); 
    		if( iSel!=-1 ) getListView().setItemChecked( iSel, false);
    		iSel = getListView().getCheckedItemPosition();
            loadAddressList();
        }
    }

    private void loadAddressList() {
        maxAdr = 0;
        mStrings = db.getAllServerNamesForCon(m_curConnectId);
        maxIndex = db.getMaxIndex();
        // The list ends at the first null among the first 100 names. For example,
        // {"a","b",null,...} gives maxAdr 2.
        for( int i=0;  i < 100; i++ ) {
        	if( mStrings[i]==null ) {
        		maxAdr = i;
        		break;
        	}
        }
        // A new adapter is built each time, so both the row count and the check icon follow the
        // reloaded names.
        NewConnect.this.getListView().setAdapter( new AddressBookAdapter(NewConnect.this, maxAdr ));
    }

    /**
     * Shows the first countAdr entries of mStrings and draws the check icon only on the row equal
     * to selected.
     */
    private class AddressBookAdapter extends BaseAdapter {
    	private int countAdr;
        private LayoutInflater mInflater;
        private Bitmap mCheckIcon;
        
        
        public AddressBookAdapter(Context context, int cntAdr) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
        	countAdr = cntAdr;
        	mInflater = LayoutInflater.from(context);

            // Icons bound to the rows.
            mCheckIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_check_on);            
        }
        
        /**
         * The number of items in the list is the address count passed
         * to the constructor.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount() {
            return countAdr;
        }

        /**
         * Since the data comes from an array, just returning the index is
         * sufficent to get at the data. If we were using a more complex data
         * structure, we would return whatever object represents one row in the
         * list.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position) {
            return position;
        }
        
        public long getItemId(int position) {
        	return position;
        }

        /**
         * View binding.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // A ViewHolder keeps references to children views to avoid
            // unneccessary calls
            // to findViewById() on each row.
            ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is
            // no need
            // to reinflate it. We only inflate a new View when the
            // convertView supplied
            // by ListView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
                convertView.setId(position);                
                // Creates a ViewHolder and store references to the two children
                // views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            holder.text.setText(mStrings[position]);

            // Recycled rows may still hold the icon, so it is cleared explicitly on every
            // unselected row.
            if ( position != selected ) {
                holder.icon.setImageBitmap( null );
            } else {
                holder.icon.setImageBitmap( mCheckIcon );                
            }

            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long data) {
    	// getItem returns the position itself, so converting it to a string and back yields the
    	// row number.
    	selected = Integer.valueOf( list.getItemAtPosition(position).toString() );
    	((BaseAdapter) list.getAdapter()).notifyDataSetChanged();	// the check icon moves to the row
    }

    /**
     * The loaded record is not counted against its own name, and is deleted only once the new
     * one is known to be valid, just before it is stored.
     */
    private boolean saveCurrentConnection() {
        String conName = editNewConnectName.getText().toString();
        ServerAddress3 same = db.get(conName);
        if ( same!=null && (connectionAdr == null || same.id != connectionAdr.id)) {
            AlertDialog.Builder alertbox=new AlertDialog.Builder(this);
            alertbox.setMessage("Error: Connection name must be unique.").show();
            return false;
        }
        // The saved record carries only the name. Server fields are blank or zero, recType is 1,
        // and idConnect links it to the connection id.
        ServerAddress3 conAdr = new ServerAddress3();

        conAdr.name = conName;
        conAdr.login = "";
        conAdr.password = "";
        conAdr.port = 0;
        conAdr.address = "";
        conAdr.cameraAcc = 0;
        conAdr.recType=1;
        conAdr.idConnect = m_curConnectId;

        // The empty-name check runs after the uniqueness lookup but before anything is deleted, so
        // a rejected save leaves the database unchanged.
        if ( conAdr.name.equals("")) {
            AlertDialog.Builder alertbox=new AlertDialog.Builder(this);
            alertbox.setMessage("Error: Connection name must not be null").show();
            return false;
        }
        if ( connectionAdr != null ) {
            db.delete( connectionAdr.id );
        }
        db.insert(conAdr );
        // Holding the stored record keeps onPause from deleting the connection.
        connectionAdr = conAdr;
        return true;
    }

    protected void onServerDown() {
    	// The last row cannot move down. With maxAdr 3, only rows 0 and 1 can.
    	if ( selected < 0 ||  selected >= maxAdr-1)
    		return;

    	String nextSrvName = mStrings[selected+1];
        String uniqNextSrvName = nextSrvName + m_curConnectId;
        
        String srvName = mStrings[selected];
        String uniqSrvName = srvName + m_curConnectId;
        
        ServerAddress3 nextAdr = db.get(uniqNextSrvName);
        ServerAddress3 curServer = db.get(uniqSrvName);
        
        int curIndex = curServer.index;
        int nextIndex = nextAdr.index;

        // Swaps the stored index values of the two records, then selected follows the moved row to
        // its new position.
        db.updateIndex(curServer.id, nextIndex);
        db.updateIndex(nextAdr.id, curIndex);

        selected++;
        loadAddressList();
   }

    protected void onServerUp() {
    	// Row 0 cannot move up.
    	if ( selected < 1 )
    		return;

    	String prevSrvName = mStrings[selected-1];
        String uniqPrevSrvName = prevSrvName + m_curConnectId;
        
        String srvName = mStrings[selected];
        String uniqSrvName = srvName + m_curConnectId;
        
        ServerAddress3 prevAdr = db.get(uniqPrevSrvName);
        ServerAddress3 curServer = db.get(uniqSrvName);
        
        int curIndex = curServer.index;
        int prevIndex = prevAdr.index;

        db.updateIndex(curServer.id, prevIndex);
        db.updateIndex(prevAdr.id, curIndex);

        selected--;
        loadAddressList();
    }

    private ProgressDialog waitingDialog; 

    public void startWaitingDialog()
    {
		// Shows an indeterminate dialog that cannot be cancelled. startCameraDialog closes it
		// through stopWaitingDialog.
		waitingDialog = ProgressDialog.show(this, null, getText(R.string.connecting), true, false);
    }

    public void stopWaitingDialog()
    {
    	try {
        	if ( waitingDialog != null) {
        		waitingDialog.cancel();
        	}
    	} catch( NullPointerException e ) {
    		
    	}
    }

    /**
     * Stored access value of the server picked in onCamButton, passed on to CameraAccess.
     */
    private long m_cameraAccess;
    /**
     * Access value reported by the connection. It is -1 until setCameraName supplies one.
     */
    private long serverCameraAccess;
    
    public Timer startCameraDlgTimer;
	/**
	 * TimerTask runs on the Timer's own background thread, not on the UI thread.
	 */
	private class startCameraDlgTask extends TimerTask {
	    public void run() {
	    	startCameraDialog();
	    }
	};

    void startCameraDialog() {
    	stopWaitingDialog();
        CameraAccess.setCamAcc( m_cameraAccess, this, cam_names, maxCamCount, serverCameraAccess );
        // Keeps the connection when leaving for CameraAccess, because no record may be held yet.
        deleteWrongAdr = false;
        Intent camDlgAct = new Intent().setClass( this, CameraAccess.class );
        startActivity( camDlgAct );
    }

    /**
     * Shared static table of 32 camera names. onCamButton overwrites every entry with a default,
     * and setCameraName replaces entries as the connection reports them.
     */
    final private static String[] cam_names = {"-", "-", "-","-", "-", "-","-", "-", "-","-", "-1", "-","-", "-", "-","-", "-", "-","-", "-", "-","-", "-", "-","-", "-", "-","-", "-", "-","-", "-"};  
    private int maxCamCount;
    void onCamButton( int index ) {
        startWaitingDialog();
    	// Fills indices 0 to 31 with defaults, for example cam_names[0] becomes "Camera 1".
    	for( int i=1; i<33; i++ ) { 
    		cam_names[i-1]="Camera " + i;
    	}
        
        CMSView.CMSThread cmsThread = CMS.pCMS.getCMSView().getThread();

        if ( cmsThread!= null )
        	cmsThread.clearMultiBitmap();
        
        // The camera dialog opens after a delay, giving the connection time to report camera names.
        if ( startCameraDlgTimer != null )
            startCameraDlgTimer.cancel();
    	startCameraDlgTimer = new Timer();
    	startCameraDlgTask cdTask = new startCameraDlgTask();
    	// After 5000 ms the timer thread calls startCameraDialog, whether or not the connection
    	// has answered.
    	startCameraDlgTimer.schedule( cdTask, 5000 );

        // The server key here is the plain row name, while getAccess and updateAccess take the
        // name and the connection id separately.
        m_curEditServer = mStrings[index];

        ServerAddress3 serverAdr = db.get(m_curEditServer);

        m_cameraAccess = db.getAccess( m_curEditServer, m_curConnectId );
        // These are reset before the connection starts, so values from a previously checked server
        // are not reused.
        serverCameraAccess = -1;
        maxCamCount=0;
        // If no connection is made, the dialog still opens after the delay, with the default names
        // and maxCamCount 0.
        CheckConnection connection = CheckConnection.connect( serverAdr );
        if ( connection != null ) {
        	connection.start( this );
        }
    }
    /**
     * Called as the connection reports cameras. i is a 0-based index into cam_names, and the last
     * call decides maxCam and serverAcc.
     */
    void setCameraName( int i, String camNanme, int maxCam, long serverAcc ) {
    	cam_names[i] = camNanme;
    	maxCamCount = maxCam;
    	serverCameraAccess = serverAcc;
    }


    /**
     * Stores the access chosen in CameraAccess for the server last picked by onCamButton.
     */
    void setCameraSelected( long camAccess ) {
        db.updateAccess( m_curEditServer, m_curConnectId, camAccess );
    }
}
