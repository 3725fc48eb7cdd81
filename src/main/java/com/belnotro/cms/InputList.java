/*
 * A screen that lists input names with check marks showing each input's state from CMS.pCMS. The
 * states are read once when the screen opens and are not refreshed. A click resets the row to the
 * real state, so the user cannot change it.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class InputList extends ListActivity 
{
	private String [] inputList={"No input"};
 
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_list);
 
        ListView lv = getListView();
        getListView().setTextFilterEnabled(true);
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        inputList = CMS.pCMS.getInputsName();
        loadList();
        // Assumes every name index is also a valid state index for getInputStateForList.
        for (int i = 0; i < inputList.length; i++)
        	lv.setItemChecked(i, CMS.pCMS.getInputStateForList(i));
    }
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		return true; 
	}
    
	 @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  return super.onOptionsItemSelected(item); 
	}
   public void loadList()
    {
    	ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,inputList);
        setListAdapter(adapter);
    }
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
        // Overrides the toggle the list view just made, restoring the real input state.
        getListView().setItemChecked(position, CMS.pCMS.getInputStateForList(position));
    }
}
