/*
 * Shows the named outputs held by the shared CMS object as a multiple-choice list and mirrors
 * their on/off states. onCreate calls the ServiceConnection callback directly to load the names,
 * build the adapter and start a polling loop that rechecks every row from CMS every 700 ms.
 * Tapping a row sends its new state to CMS and starts a countdown that closes the activity a few
 * ticks later. onPause removes the loop, and onResume restarts it.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class OutputList extends ListActivity {
    /**
     * Placeholder until the list loads. setOutputState does nothing while listView is null.
     */
    private String[] outputList = {"No output"};

    public void setOutputState() {
        if( listView!=null ) {
            int size  = outputList.length;
            for(int i=0; i<size; i++) {
                // Each row's check mark is read again from CMS by position, so changes made
                // elsewhere show within one tick.
                listView.setItemChecked( i, CMS.pCMS.getOutputStateForList(i) );
            }
            listView.postInvalidate();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.input_list);

        ListView listV = this.getListView();
        listV.setItemsCanFocus(true);
        listV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listV.setBackgroundColor(0xFF333333);
        // Nothing binds a service here: the list loads from CMS when it opens.
        mConnection.onServiceConnected(null, null);
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Stops the polling loop, which otherwise reposts itself forever; onResume starts it again.
        mHandler.removeCallbacks(mCheckCurState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before posting keeps a single loop running, even though onCreate already
        // started one.
        mHandler.removeCallbacks(mCheckCurState);
        mHandler.post(mCheckCurState);
    }

    public void loadList() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this,
                android.R.layout.simple_list_item_multiple_choice, outputList);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position, long data) {
        // Starts the close countdown. Each tick increments it, so from 1 it passes 3 on the third
        // tick, roughly 2.1 s later. Another click restarts it at 1.
        countToClose = 1;
        CMS.pCMS.setOutputStateForList(position, list.isItemChecked(position), true, 1);
    }

    static private int countToClose = 0;
    private int MAXCOUNTTOCLOSE = 3;
    private void finishList() {
        finish();
    }

    private Handler mHandler = new Handler();
    private Runnable mCheckCurState = new Runnable() {
        public void run() {
            setOutputState();
            // The loop reposts itself before the countdown check. After finishList it keeps
            // running until the pause that finish causes removes it.
            mHandler.postDelayed(this, 700);
            if (countToClose > 0) {
                countToClose++;
            }
            if (countToClose > MAXCOUNTTOCLOSE) {
                countToClose = 0;
                finishList();
            }
        }
    };

    private ListView listView;
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                IBinder service) {
            outputList = CMS.pCMS.getOutputsName();
            loadList();
            // listView is set only after the adapter exists, so setOutputState skips its work
            // until the list is loaded.
            listView = getListView();
            setOutputState();
            mCheckCurState.run();
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };
}
