/*
 * Lists server names from AddressBookDBAdapter. When a name is tapped, it inserts a new address
 * entry that links that server to the connection id and index given through setConnectionId, then
 * closes. If the database returns no names, demo servers are inserted and the read is repeated.
 * The names are kept in the static mStrServers so the static adapter can draw them.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SelectServer extends ListActivity {
	private Context otherAppsContext = null;
	private static int selected = -1;
	private static String[] mStrServers;
	private AddressBookDBAdapter db;
	/**
	 * Set through setConnectionId before this screen opens; if that is never called, both stay 0.
	 */
	private static int m_ConnectionId;
	private static int m_indexForNew;

	@Override
	public void onPause() {
		setVisible(false);
		super.onPause();
	}

	@Override
	public void onResume() {
	    setVisible(true);
	    super.onResume();
	    loadServerList();
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			 // If the package context cannot be made, otherAppsContext stays null and db is still
			 // built with it.
			 otherAppsContext = createPackageContext("com.belnotro.cms", 0);
		      } catch (PackageManager.NameNotFoundException e) {
		          Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
		          }
		setContentView(R.layout.select_server);
		db = new AddressBookDBAdapter(otherAppsContext);
		selected=-1;
		loadServerList();
		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
	}
	 
    @Override
    protected void onDestroy() {
        if(db!=null) db.cleanup();
        super.onDestroy();
    }

	
	private void loadServerList() {
		// Reads at most four times; each empty result inserts the demo servers again, and after
		// the fourth empty read it returns without setting an adapter.
		int attempts = 0;
		int maxAttempts=3;
		int count = 0;
		do
		{
			mStrServers = db.getAllServersName();
			// count is the position of the first empty entry
			for(int i=0; i<100; i++)
				if(mStrServers[i] == null) { count = i; break; }
			
			if(count==0 ) addDemoServer();
				
			attempts++;
			if(attempts>maxAttempts) return;
		}while(count==0);
		
		// Example: names A, B and C followed by null give a count of 3, so the list shows three
		// rows.
		ServerAdapter server_adapter = new ServerAdapter(SelectServer.this, count);
        getListView().setAdapter(server_adapter);

	}

	/**
	 * Inserts four entries: the first three share the demo login, port 9000 and recType 2; the
	 * last has empty login and address, port 0 and recType 1.
	 */
	private void addDemoServer() {
        ServerAddress3 serv = new ServerAddress3();
        serv.name = "EUROPE POLAND";
        serv.login = "demo";
        serv.password = "demo";
        serv.port = 9000;
        serv.address = "demo1.cms.example";    
        serv.idConnect = 0;
        serv.recType = 2;
        serv.cameraAcc = 4294967295L;
        db.insert(serv);
        ServerAddress3 serv2 = new ServerAddress3();
        serv2.name ="USA FLORIDA";
        serv2.login = "demo";
        serv2.password = "demo";
        serv2.port = 9000;
        serv2.address = "demo2.cms.example";     
        serv2.idConnect = 0;
        serv2.recType = 2;
        serv2.cameraAcc = 4294967295L;
        db.insert(serv2);
        ServerAddress3 serv3 = new ServerAddress3();
        serv3.name ="EUROPE POLAND 2";
        serv3.login = "demo";
        serv3.password = "demo";
        serv3.port = 9000;
        serv3.address = "demo3.cms.example";
        serv3.idConnect = 0;
        serv3.recType = 2;
        serv3.cameraAcc = 4294967295L;
        db.insert(serv3);
        ServerAddress3 serv4 = new ServerAddress3();
        serv4.name ="DEMO CONNECTION";
        serv4.login = "";
        serv4.password = "";
        serv4.port = 0;
        serv4.address = "";    
        serv4.idConnect = 0;
        serv4.recType = 1;
        db.insert(serv4);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String num = "0";
		// The item is the row position, so selected indexes mStrServers directly and is never -1
		// here.
		num = l.getItemAtPosition(position).toString();
		selected = Integer.valueOf(num);
		if(selected != -1){
			ServerAddress3 address = new ServerAddress3();
            // The name is the server name with the connection id appended; for example, "HOME"
            // with id 2 gives "HOME2".
            address.name=mStrServers[selected] + m_ConnectionId;
            address.address = mStrServers[selected];
            address.login = "";
            address.password = "";
            address.port = 0;
            address.idConnect = m_ConnectionId;
            address.index=m_indexForNew;
            address.recType = 3;
            db.insert(address);
			finish();
		}
	}
	
	public static void setConnectionId(int curToSetConnectionId,int index) {
		m_ConnectionId = curToSetConnectionId;
		m_indexForNew = index;
	}
	
	private static class ServerAdapter extends BaseAdapter {
		
        static class ViewHolder {
            TextView text;
        }

        private LayoutInflater mInflater;

        private int countAdr;

        public ServerAdapter(Context context, int coutServer) {
                countAdr = coutServer;
                mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
             return countAdr;
        }

        public Object getItem(int position) {
             return position;
        }

        public long getItemId(int position) {
             return position;
        }

	      public View getView(int position, View convertView, ViewGroup parent) {
	              ViewHolder holder;
	              if (convertView == null) {
	                      // Inflating with a null parent means the row layout's own layout
	                      // parameters are ignored.
	                      convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
	
	                      holder = new ViewHolder();
	                     
	                      holder.text = (TextView) convertView.findViewById(R.id.text);
	                      convertView.setTag(holder);
	              } else {
	                      holder = (ViewHolder) convertView.getTag();
	              }
	              
	              holder.text.setText(mStrServers[position]);
	              
	              return convertView;
	      }
	}
}
