/*
 * Shows the current camera's preset names, lets the user rename them, and stores them per camera
 * in an app-private serialized file. onCreate copies the camera identity from CMS.pCMS into static
 * fields, then loadPresetsList reads the stored names through PresetsListSerializedClass, or makes
 * default names when none are found. A long press copies a name into the edit field, and typing
 * writes it back into the same array the adapter draws from. A tap sends the row position through
 * sendPTZCmd and saves; Back also saves. The fields are static so the static nested classes can
 * read them.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PresetsList extends ListActivity {
	private ImageView imageView;
	public PresetsListSerializedClass presetSerializable = null;
	private long curServerId;
	ServerAdapter m_server_adapter;
	/**
	 * Row chosen by a long press, or -1 when none is chosen; the text watcher and onChange act
	 * only when it is not -1.
	 */
	private static int selected = -1;
	private static EditText textEdit;
	/**
	 * Camera identity filled in onCreate; index together with ipadress is the key that matches a
	 * saved entry in the preset file.
	 */
	static int index=-1;
	static int serverNr=-1;
	static String ipadress="";
	static String cameraname="";
	/**
	 * Names drawn by the adapter; after loadPresetsList this is the same array object as
	 * presetSerializable.pres.mStrPresets, so a rename also changes the entry that will be saved.
	 */
	private static String[] mStrPresets;
	private static String[] mStrPresetsLocal;
	private static ArrayList<String> mStrPresetsLocalList;
	private static int[] selectedState;
	private static ListView list;
	private static PresetsList pServerList;
	private Context otherAppsContext = null;
	private ServerAddress3 address;
	private static AddressBookDBAdapter db;


@Override
public void onPause() {
	setVisible(false);
	super.onPause();
}

@Override
public void onResume() {
    setVisible(true);
    super.onResume();
    // Rebuilds the list from the file each time the screen returns, so renames not yet saved are
    // replaced by the stored names.
    loadPresetsList();
}


@Override
protected void onDestroy() {
	super.onDestroy();
}

@Override
public void onCreate(Bundle savedInstanceState) {
try{
    super.onCreate(savedInstanceState);
 
        setContentView(R.layout.presets_list);

        selected=-1;
		ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        textEdit = (EditText) findViewById(R.id.editText1);
        textEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
            	if(selected != -1){
            		mStrPresets[selected]= textEdit.getText().toString();
            		presetSerializable.pres.mStrPresets[selected] = mStrPresets[selected];
            		presetSerializable.pres.cameraname = cameraname;
            		presetSerializable.pres.index = index;
            		presetSerializable.pres.serverNr = serverNr;
				m_server_adapter.notifyDataSetChanged();
            	}
            }
        });

        try {
        // a long click selects the preset for renaming in the edit field
        list = (ListView)findViewById(android.R.id.list); 
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		
    		 // Returning true consumes the long press, so it does not also count as a tap that
    		 // would send the preset and close the screen.
    		 public boolean onItemLongClick(@SuppressWarnings("rawtypes") AdapterView AdapterView,  View v, int pos, long id) {
    			try{
        	        selected = pos;
        	        onChange();
        	        Log.v("Long clicked", "position: " + pos);
        	        return true;
    			}
    			catch(Exception e){
    				Log.w("onItemLongClick: ", e.toString());
    				return true;
    			}
        	 } 
    	});
	 
					 
            try {
				// If any of these calls fails, the static camera fields keep their earlier values
				// and the list is still loaded with them.
				index = CMS.pCMS.getCurCamIndex();
		    	 serverNr = CMS.pCMS.getCurrentServer();
		    	 ipadress = CMS.pCMS.connectedServer.get(serverNr).m_serverAdr.address;
				 cameraname = CMS.pCMS.getCameraName(index-1, serverNr);

			} catch (Exception e) {
				e.printStackTrace();
			}
				loadPresetsList();
    
			}catch(Throwable e){
	    		 Log.w("com.belnotro.cms Exception server list Export button clicked", e.toString()); e.printStackTrace(); }
    
	}catch(Throwable e){
		Log.w("com.belnotro.cms Exception e134", e.toString()); e.printStackTrace(); }
}

private void on_export_clicked() {
}
private void on_ces_server_clicked() {
}


	/**
	 * readFromFile gives the stored names for the current index and ipadress, or null when there
	 * is no file or no matching entry; in that case default names are made.
	 */
	private void loadPresetsList() 
	{
			try{
			
				mStrPresetsLocalList = new ArrayList<String>();

				presetSerializable = new PresetsListSerializedClass();
				
				
				mStrPresets = null;
				mStrPresets = presetSerializable.readFromFile(this);
				
				
				if(mStrPresets == null){
					// ll runs from 1 to 49, so the defaults are "Preset 1" to "Preset 49" and the
					// list has 49 rows.
					for(int ll=1; ll<50; ll++){
						mStrPresetsLocalList.add("Preset "+ll);
					}
						
				
				mStrPresets = new String[mStrPresetsLocalList.size()];
				mStrPresets = mStrPresetsLocalList.toArray(mStrPresets);

				 m_server_adapter = new ServerAdapter(PresetsList.this, mStrPresetsLocalList.size());}
				
			else{
				int presetCount = mStrPresets.length;
				// The adapter's row count is fixed when it is built, so a new adapter is made on
				// every load.
				m_server_adapter = new ServerAdapter(PresetsList.this, presetCount);
			}
				

		        setListAdapter(m_server_adapter);
		        
		        // Shares the array and camera fields with pres so that a later saveToFile writes
		        // the names shown on screen.
		        presetSerializable.pres.mStrPresets = mStrPresets;
        		presetSerializable.pres.cameraname = cameraname;
        		presetSerializable.pres.index = index;
        		presetSerializable.pres.serverNr = serverNr;

			}catch(Throwable e){
	    		 Log.w("com.belnotro.cms Exception erd1", e.toString()); e.printStackTrace(); }
	    
	}
	/**
	 * Each row's item and id are its position, and its text comes from the outer static
	 * mStrPresets.
	 */
	private static class ServerAdapter extends BaseAdapter {
		
        static class ViewHolder {
            TextView text;
        }

        private LayoutInflater mInflater;

        private int countAdr;

        public ServerAdapter(Context context, int coutServer) {
        	try{
        		countAdr = coutServer;
        		mInflater = LayoutInflater.from(context);
        		}catch(Throwable e){
        		     Log.w("com.belnotro.cms Exception on server adapter", e.toString()); e.printStackTrace(); }
        	}

        public int getCount() {
             return countAdr;
        }

        /**
         * Returns the position boxed; onListItemClick turns it back into an int through toString
         * and Integer.valueOf.
         */
        public Object getItem(int position) {
             return position;
        }

        public long getItemId(int position) {
             return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	try{
        		ViewHolder holder;
        		if (convertView == null) {
        			// A CMS.SDK value of 20 selects the square row layout; any other value uses
        			// the normal one.
        			if(CMS.SDK == 20)
        				convertView = mInflater.inflate(R.layout.list_item_text_square, parent, false);
        			else convertView = mInflater.inflate(R.layout.list_item_text, parent, false);

        			holder = new ViewHolder();
              
        			holder.text = (TextView) convertView.findViewById(R.id.text);
              
        				convertView.setTag(holder);
        		} else {
        			holder = (ViewHolder) convertView.getTag();
        		}
              
        		holder.text.setText(mStrPresets[position]);

        		return convertView;
        		}catch(Throwable e){
        			 Log.w("com.belnotro.cms Exception on getview ", e.toString()); e.printStackTrace(); }
        	// Reached only after an exception, in which case the list gets null for this row.
        	return null;
          }
    }

	/**
	 * Holds one camera's entry in pres and a static list of all saved entries, which is written to
	 * and read from w.ser in app-private storage.
	 */
	public static class PresetsListSerializedClass implements Serializable
	{
		private static final long serialVersionUID = 61253512356376213L;
		/**
		 * Shared by every instance: readFromFile replaces it with the file contents, and
		 * saveToFile merges into it, writes it and then empties it.
		 */
		public static ArrayList<cams> presList = new ArrayList<cams>();
		
		public static class cams implements Serializable{
		    String[] mStrPresets=null;
			int index=-1;
			int serverNr=-1;
			String cameraname = "";
			String ipaddress ="";
		}
		
		
		private Object pres() {
			return null;
		}
		
		String id = "";
		String fileName = "w.ser";
		cams pres = new cams();

	     // Stores the presets of the current camera in the preset list file
	    public void saveToFile(Context aContext)
	    {
	         try{
				pres.mStrPresets = mStrPresets;
				pres.index = index;
				pres.serverNr = serverNr;
				pres.cameraname = cameraname;
				pres.ipaddress = ipadress;
				// An entry with the same index and ipaddress gets the new names; if no entry
				// matches, pres is appended.
				if(presList.size() == 0) presList.add(pres);
				else{
					boolean foundPres =false;
					for(int ll=0; ll<presList.size(); ll++){
						if(presList.get(ll).index == index && presList.get(ll).ipaddress.compareTo(ipadress) == 0){
							presList.get(ll).mStrPresets = mStrPresets;
							foundPres =true;
						}
					}
					if(foundPres ==false)presList.add(pres);
				}
				 
				 
				// Write the preset list in file; the streams close even when the write fails
				try (FileOutputStream fos = aContext.openFileOutput(fileName, aContext.MODE_PRIVATE);
				     ObjectOutputStream os = new ObjectOutputStream(fos)) {
					os.writeObject(presList);
				}
				// Because the list is emptied here, a save keeps the other cameras only if
				// readFromFile ran first; otherwise the file is rewritten with this entry alone.
				presList.clear();
	        } catch(Exception ex) {
	            ex.printStackTrace();
	        }
	    }

	     // Reads the preset list file and returns the presets of the current camera

	    public String[] readFromFile(Context aContext)
	    {
	    	// On the first run there is no file, so this throws and the caller falls back to the
	    	// defaults. The streams close whatever the read does.
	    	try (FileInputStream fis = aContext.openFileInput(fileName);
	    	     ObjectInputStream ois = new ObjectInputStream(fis)) {
			// The file holds whatever saveToFile last wrote, a list of cams entries.
			presList =  (ArrayList<cams>) ois.readObject();
			mStrPresets =null;
			// When several entries match, the last one wins; with no match the result stays null.
			for(int ll=0; ll<presList.size(); ll++){
				if(presList.get(ll).index== index && presList.get(ll).ipaddress.compareTo(ipadress) == 0){
					mStrPresets = presList.get(ll).mStrPresets;
				}
			}
	             
	    	}catch(Exception ex) {
	            ex.printStackTrace();
	        }
	    // Returns the outer static field; after a failed read this is its value from before the
	    // call, which loadPresetsList sets to null.
	    return mStrPresets;
	    }
	}

	private void onRemove() {
	}

	private void addDemoServer() {
	}
	
	private void onChange() {
		try{
            // Putting the name into the field also triggers afterTextChanged, which writes the
            // same name back into the row.
            if(selected != -1 && mStrPresets.length > 0){
            	String presetName = mStrPresets[selected];
				if(presetName != null && textEdit != null) textEdit.setText(presetName);}
		}catch(Exception e){
			Log.w("com.belnotro.cms Exception eonChange ", e.toString());
		}
         
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String num = "0";
		try {
			num = l.getItemAtPosition(position).toString();
			// The item is the row position, so selected becomes that position.
			selected = Integer.valueOf(num);
			CMS.pCMS.sendPTZCmd(11, selected);
			// finish only schedules the close, so the save below still runs.
			finish();
			presetSerializable.saveToFile(this);
		} catch (NumberFormatException e) {
			Log.w("com.belnotro.cms Exception ea123 ", e.toString()); e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		try{
			  // Saves before closing, so renames made on this screen are kept when leaving with
			  // Back.
			  presetSerializable.saveToFile(this);  
			  finish();}catch(Throwable e){
				  Log.w("com.belnotro.cms Exception ea1", e.toString()); e.printStackTrace(); }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	private void onConnect() {
	}
	
	private void onNewConnect() {
	}
	public static void fin() {
	}
	
	public static void replaceAllServers(List<ServerAddress3> list) {
	}
	
	public static List<ServerAddress3> createServerListForExport() {
		return null;
	}
	private void askRemove() {
		
	}
	public static void askRemoveYes() {
	}
	
	public class PClickListner implements View.OnClickListener{
    	@Override
		public void onClick(View v) {

			v.setSelected(true);
			// Marks the clicked view and scrolls the list to row 1.
			getListView().setSelection(1);

			return;
		}
	}
	
	public class PcheckListner implements View.OnClickListener{
		@Override
    	public void onClick(View v) {

			v.setSelected(true);
			((CheckBox) v).setSelectAllOnFocus(true);
			return;
	    }
	}
}
