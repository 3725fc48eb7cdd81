/*
 * A screen that lists outputs first, then inputs, in one multiple-choice list whose check marks
 * mirror the states held by CMS.pCMS. Clicking an output changes its state; clicking an input only
 * restores the row's real state. A self-reposting poll refreshes the check marks every 700 ms.
 * After an output click the poll also counts ticks and closes the screen.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class InOutList extends ListActivity 
{
	private String [] outputList={"No output"};
	private String [] inputList={"No input"};
	private String [] sumaList={""};
 
	private ListView listView;
	private int sizeOutTab;
	private int sizeInTab;
	/**
	 * Static, so it is shared by every instance; 0 means idle and an output click sets it to 1.
	 */
	private static int countToClose;
	private int MAXCOUNTTOCLOSE=3;
	
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_list);
        try {
	        getListView().setTextFilterEnabled(true);
	        listView = getListView();
	        listView.setItemsCanFocus(false);
	        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	        inputList=CMS.pCMS.getInputsName();
	        outputList=CMS.pCMS.getOutputsName();
	         sizeInTab=CMS.pCMS.getInputCount();
	         sizeOutTab=CMS.pCMS.getOutputCount();
	        // Rows 0..sizeOutTab-1 are outputs and the rest are inputs, e.g. 2 outputs and 3
	        // inputs give output rows 0–1 and input rows 2–4.
	        sumaList=new String[sizeInTab+sizeOutTab];
	        for (int i=0;i<sizeOutTab;i++)
	        	sumaList[i]=outputList[i];
	        for (int i=0;i<sizeInTab;i++)
	        	sumaList[sizeOutTab+i]=inputList[i];
	        for (int i=0;i<sumaList.length;i++)
	        	if (sumaList[i]==null)
	        		sumaList[i]="Unavailable";
	        loadList();
	        listView = getListView();
	        // With nothing to show the screen finishes, but the rest of the set-up, including the
	        // first poll, still runs; onDestroy removes the poll.
	        if(sizeInTab+sizeOutTab==0){
	        	
	        	finish();
	        }
	        setInputState();
	        setOutputState();
	    	// Calling run directly does the first refresh and schedules the next one.
	    	mCheckCurState.run();
        } catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    @Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheckCurState);	// the poll reposts itself until removed
		super.onDestroy();
	}

    public void loadList()
    {
    	try {
    	ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,sumaList);
        setListAdapter(adapter);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void setOutputState()
    {
    	try {
	        if (listView!=null) {
	        	for (int i=0; i <sizeOutTab; i++)
	        		listView.setItemChecked(i,CMS.pCMS.getOutputStateForList(i));
	            listView.postInvalidate();
	        }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void setInputState() 
	{
		try {
			if (listView!=null) {
	        	for (int i=0; i <sizeInTab; i++)
	        		listView.setItemChecked(sizeOutTab+i,CMS.pCMS.getInputStateForList(i));
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	try {
    		// Positions below sizeOutTab are outputs; inputs are offset by sizeOutTab into their
    		// own index range.
    		if (position<sizeOutTab) {
    			countToClose=1;
	    		CMS.pCMS.setOutputStateForList(position, l.isItemChecked(position),true, 1);
    		} else {
    			// inputs are read-only: restore the clicked row to the actual input state
    			l.setItemChecked(position, CMS.pCMS.getInputStateForList(position-sizeOutTab));
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private Handler mHandler = new Handler();
    
	// refresh input/output states every 700 ms
	private Runnable mCheckCurState=new Runnable(){
		public void run() {
			try {
				setInputState();
				setOutputState();
				// Reposted before the close check, which is why onDestroy must remove it.
				mHandler.postDelayed(this, 700);
				// After a click sets 1, the next three ticks give 2, 3 and 4, and 4 exceeds 3, so
				// the screen closes about 1.4–2.1 s after the click.
				if (countToClose>0)
					countToClose++;
				if (countToClose>MAXCOUNTTOCLOSE) {
					countToClose=0;
					finishList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	 private void finishList()
	    {
	    	finish();
	    }

}
