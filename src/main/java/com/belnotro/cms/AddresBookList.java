/*
 * Shows the stored server names as a landscape list and lets the user open, add, edit or remove
 * one through the options menu. Tapping a row loads the full record by name from the database
 * adapter into the address field and opens the menu. The Change, Remove and Open items then act on
 * that record. Add and edit go to the NewAddress screen through its static setter. onResume
 * reloads the list, so entries changed there appear on return. Open hands a server list to the
 * shared CMS instance and closes this screen.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AddresBookList extends ListActivity
{
   //-------------------------------------------------------------------------
   private Context   otherAppsContext = null;
   /**
    * Raw name array from the adapter; only the entries before the first null are used.
    */
   private String[]  mStrings = null;
   /**
    * Read only by Open: when true and the resume list exists, the chosen address is appended to
    * those servers instead of replacing them.
    */
   public static boolean m_secondList = false;  
   
   //-------------------------------------------------------------------------
   private static final int NEW_ADDRESS_ID = Menu.FIRST;
   /**
    * Menu ids count up from Menu.FIRST; onCreateOptionsMenu adds them and onOptionsItemSelected
    * switches on them.
    */
   private static final int CHANGE_ID = Menu.FIRST+1;
   private static final int REMOVE_ID = Menu.FIRST+2;
   private static final int OPEN_ADDRESS_ID = Menu.FIRST+3;
 
   private AddressBookDBAdapter db;
   /**
    * Record from the last tapped row; null until a row is tapped, and while null the Change,
    * Remove and Open items only return true.
    */
   private ServerAddress3       address;
   
   //-------------------------------------------------------------------------
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      try{
      otherAppsContext =
          this.createPackageContext("com.belnotro.cms",
                                    Context.CONTEXT_IGNORE_SECURITY);
      }catch (PackageManager.NameNotFoundException e){
          Log.e("SharedPrefTestOutput", e.getLocalizedMessage());
      }     
      setContentView(R.layout.address_book);   
      
      // The adapter must exist before loadAddressList reads from it.
      db = new AddressBookDBAdapter(otherAppsContext);
  
      loadAddressList();
      // Typing on the list narrows it to matching names.
      getListView().setTextFilterEnabled(true);
      address = null;
   }
   //-------------------------------------------------------------------------
   private void RemoveAddress()
   {
      // Works on the keyboard-selected item, not on the tapped row held in address.
      if(getListView().getSelectedItem() != null)
      {
         String adrDel = getListView().getSelectedItem().toString();
         
         db.deleteServer(adrDel, -1, 2);
         loadAddressList();
      }
   }
   //-------------------------------------------------------------------------
   private void NewAdres()
   {
      // The name to edit is handed to the editor through a static setter, not the intent. An empty
      // name with connection 0 is passed for a new entry.
      NewAddress.setAddresForEdit("", 0);
      Intent addressInt = new Intent().setClass(this, NewAddress.class);
      startActivity(addressInt);
   }
   //-------------------------------------------------------------------------
   private void ChangeAddress()
   { 
      if(getListView().getSelectedItem() != null)
      {
         String adrName = getListView().getSelectedItem().toString();
         // An existing entry is passed by name with -1 as the second argument, while a new one
         // gets "" and 0.
         NewAddress.setAddresForEdit(adrName, -1);
         Intent addressIntEdit = new Intent().setClass(this, NewAddress.class);
         startActivity(addressIntEdit);
      }
   }
   //-------------------------------------------------------------------------
   private void loadAddressList()
   {
      String[] adrList = null;
      int  countRep = 0;
      int  maxAdr = 0;
      int i;
      
      // Example: names {"A","B",null,...} give maxAdr 2 and adrList {"A","B"}. If the first slot
      // is null, the demo servers are inserted and the names are read again. The fourth pass
      // returns before any adapter is set.
      do
      {
         mStrings = db.getAllServersName();    
   
         // maxAdr becomes the index of the first null. If none of the first 100 slots is null,
         // maxAdr keeps its earlier value.
         for (i = 0; i < 100; i++)
         {
            if (mStrings[i] == null)
            {
               maxAdr = i;
               break;
            }
         }
   
         if(maxAdr > 0)
         {
             // Copy only the leading non-null names, so the adapter shows no empty rows.
             adrList = new String[maxAdr];
             for (i = 0; i < maxAdr; i++)
             {
                adrList[i] = mStrings[i];
             }
         }
         else
         {
            addDemoServer();
         }
         
         countRep++;
         if (countRep > 3)
            return;
         
      }while (maxAdr == 0);
      
      //  Use default adapter.
      //
      setListAdapter(new ArrayAdapter<String>(this,
                            android.R.layout.simple_list_item_1, adrList));
   }
   //-------------------------------------------------------------------------
   private void addDemoServer()
   {
      // Each call inserts both entries, so the caller inserts them only when no names were found.
      ServerAddress3 addres = new ServerAddress3();
      addres.name = "EUROPE POLAND";
      addres.login = "demo";
      addres.password = "demo";
      addres.port = 9000;
      addres.address = "demo-europe.example";
      db.insert(addres);
      
      addres = new ServerAddress3();
      addres.name = "USA FLORIDA";
      addres.login = "demo";
      addres.password = "demo";
      addres.port = 9000;
      addres.address = "demo-usa.example";
      db.insert(addres); 
   }
   
   @Override 
   public boolean onCreateOptionsMenu(Menu menu)
   { 
      super.onCreateOptionsMenu(menu);
      
      // OPEN and NEW share the numeric shortcut '0' and the letter 'b'.
      menu.add(0, OPEN_ADDRESS_ID, 0, R.string.openaddress).setShortcut('0','b');
      menu.add(0, NEW_ADDRESS_ID, 0, R.string.newaddress).setShortcut('0','b'); 
      menu.add(0, CHANGE_ID, 0, R.string.changeaddress).setShortcut('1','c'); 
      menu.add(0, REMOVE_ID, 0, R.string.removeaddress); 
      
      return true; 
   }
   
   /**
    * 
    	1, "Create new address"
    	2, "Change address"
    	3, "Remove address"
    	4, Open this address
    * 
    */
   @Override 
   public boolean onOptionsItemSelected(MenuItem item) 
   { 
      switch(item.getItemId()) 
      { 
	      case NEW_ADDRESS_ID: 
	      {
	         NewAddress.setAddresForEdit("", 0);
	         Intent addressInt = new Intent().setClass(this, NewAddress.class);
	         startActivity(addressInt);
	         
	      	return true; 
	      }
	      //-------------------------------------------------
	      case CHANGE_ID:
	      {
	      	// Edits the record from the tapped row, unlike ChangeAddress, which uses the keyboard
	      	// selection.
	      	if(address != null)
	      	{
	            String adrName = address.name;
	            NewAddress.setAddresForEdit(adrName, -1);
	            Intent addressIntEdit = new Intent().setClass(this, NewAddress.class);
	            startActivity(addressIntEdit);
	      	}
	      	return true;
	      }
	      //-------------------------------------------------
	      case REMOVE_ID:
	      {
	      	if(address != null)
	      	{
	            String adrDel = address.name;
	            
	            // Delete by name, then rebuild the list so the removed row disappears.
	            db.deleteServer(adrDel, -1, 2);
	            loadAddressList();
	      	}
	         return true;
	      }
	      //-------------------------------------------------
	      case OPEN_ADDRESS_ID:
	      {
	      	if(address != null)
	      	{
	          	// With m_secondList the address joins the servers already connected. Otherwise
	          	// the cameras stop and it replaces them.
	          	List<ServerAddress3> lst = new ArrayList<ServerAddress3>();
	          	if(m_secondList && CMS.pCMS.adrListForResume != null)
	          		lst.addAll(CMS.pCMS.adrListForResume);
	          	else
	          		CMS.pCMS.stopAllCamera();
	          	// These fields are set on the record before it joins the list handed to
	          	// connectServers.
	          	address.active = 1;
	          	address.cameraSelected = -1L;
	          	lst.add(address);
	         	// Any Open with a selected address shows the waiting dialog, which the connection
	         	// closes once its sockets are open, so it is shown first; then the list closes.
	         	CMS.pCMS.startWaitingDialog();
	          	// lst.get(0) is the first already-connected server when the resume list was copied
	          	// in with entries, and otherwise the chosen address.
	          	CMS.pCMS.connectServers(lst, lst.get(0));
	          	CMS.pCMS.useStartLayout();
	         	AddresBookList.this.finish();
	      	}
	         return true;
	      }	             
	  }
	  
	  // Ids outside the four cases go to the base class.
	  return super.onOptionsItemSelected(item);
   }
   
   //-------------------------------------------------------------------------
   @Override
   public boolean onContextItemSelected(MenuItem item)
   {
      return super.onContextItemSelected(item);
   }
   
   //-------------------------------------------------------------------------
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id)
   {
      // Rows hold plain name strings, so the full record is fetched by name. The options menu then
      // opens, so the next action applies to it.
      String adrName = (String) l.getItemAtPosition(position);
      address = db.get(adrName);
      openOptionsMenu();
   }
   
	@Override
	protected void onResume() {
		super.onResume();
		// Reload after returning from NewAddress, which may have changed the stored entries.
		loadAddressList();
	}
}
