/*
 * Lists the camera names from the main CMS object, each with a preview image. Tapping a row turns
 * off multi-view, selects that camera and closes the list.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

public class CameraList extends ListActivity
{
	private String[]        cameraList	= {"No camera"};
	ListView                list;
	CameraListAdapter adapter;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		try
		{
			super.onCreate(icicle);
			setContentView(R.layout.camera_list);

			list = getListView();
			
			// Any exception here, including one from CMS.pCMS, is caught below and only logged,
			// which leaves the activity open with no list.
			cameraList = CMS.pCMS.getCameraNames();
            if (cameraList != null)
            	loadList();
			// An empty or missing camera list closes the activity straight away.
			if (cameraList == null || cameraList.length == 0)
			{
				finish();
			}
		}
		catch (Throwable e1)
		{
			Log.w("com.belnotro.cms Exception e1 on create camera list", e1.toString());
			e1.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	public void loadList()
	{
		try
		{
			adapter = new CameraListAdapter(this, cameraList);
			list.setAdapter(adapter);
		}
		catch (Throwable tr)
		{
			Log.w("com.belnotro.cms Exception load list: ", tr.toString());
			tr.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try
		{
			CMS.pCMS.onlyTurnOffMultiView();
			// The index passed is the row position plus one, so the first row passes 1.
			CMS.pCMS.selectCamByIndex(position + 1);
		}
		catch (Throwable e)
		{
			Log.w("com.belnotro.cms Exception on list item", e.toString());
			e.printStackTrace();
		}
		// finish runs even when the selection throws, so the list always closes after a tap.
		finish();
	}

	
}
