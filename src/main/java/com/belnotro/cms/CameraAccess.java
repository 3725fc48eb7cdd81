/*
 * Lets the user choose which accessible cameras are selected, shown as a checkbox list. setCamAcc
 * must run first: it stores the selection mask and the connection, and builds the names and the
 * row-to-camera map in static fields that onCreate reads. onPause packs the checked rows back into
 * a bit mask and passes it to the connection. The select-all checkbox updates both the visible
 * rows and the adapter's state table.
 */
package com.belnotro.cms;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CameraAccess
        extends ListActivity
{
	private static String[]               camera_names;
	/**
	 * Maps a list row to its camera number; for mask 0b1010, row 0 is camera 1 and row 1 is camera
	 * 3.
	 */
	private static int[]                  camIndex         = new int[CMS_Settings.MAX_CAM_COUNT];
	private static boolean[]              checkBoxTable    = new boolean[CMS_Settings.MAX_CAM_COUNT];

	private static long                   CamSelected;
	private static NewConnect             pNewConnect;
	private static int                    declareCamCount;
	public static int                     countCam;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_access);
		checkBoxTable = new boolean[CMS_Settings.MAX_CAM_COUNT];
		// Row i is checked when the bit for its camera number is set in CamSelected; rows past
		// declareCamCount stay false.
		for (int i = 0; i < declareCamCount; i++)
		{
			if ((CamSelected & (1 << camIndex[i])) != 0)
				checkBoxTable[i] = true;
			else
				checkBoxTable[i] = false;
		}
		setListAdapter(new CameraListAdapterWithCheckBox(this, camera_names, checkBoxTable));

		ListView lv = getListView();
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv.setBackgroundColor(0x55000000);

		// Listen for button clicks
		final CheckBox button_selall = (CheckBox) findViewById(R.id.CheckBoxSelectAll);
		button_selall.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Perform action on clicks
				clickSelectAll(button_selall.isChecked());

			}
		});
	}

	public static void setCamAcc(long eCamAccess, NewConnect connect, String[] camnames, int count, long incommingCamSelection)
	{
		CamSelected = eCamAccess;
		pNewConnect = connect;
		// -1 means no incoming selection. Otherwise that selection, not the access mask, decides
		// which cameras are listed, while CamSelected keeps the access mask.
		if (incommingCamSelection != -1)
		{
			eCamAccess = incommingCamSelection;
		}
		int c = 0;
		// Two passes over bits 0 to 31: the first counts set bits and sizes camera_names, the
		// second fills it in the same order, so camera_names[r] belongs to camIndex[r]. camnames
		// is indexed by camera number and needs an entry at every set bit.
		for (int i = 0; i < CMS_Settings.MAX_CAM_COUNT; i++)
		{
			if ((eCamAccess & (1 << i)) != 0)
			{
				camIndex[c++] = i;
			}
		}

		camera_names = new String[c];

		c = 0;
		
		for (int i = 0; i < CMS_Settings.MAX_CAM_COUNT; i++)
		{
			if ((eCamAccess & (1 << i)) != 0)
				camera_names[c++] = new String(camnames[i]);
		}
		
		declareCamCount = c;
	}

	@Override
	public void onPause()
	{
		// Rebuilt from zero so unchecked rows clear their bits; with rows 0 and 1 checked for
		// cameras 1 and 3, CamSelected becomes 2 + 8 = 10.
		CamSelected = 0;
		ListView lv = getListView();
		int countCheckBox = ((CameraListAdapterWithCheckBox) lv.getAdapter()).getCount();

		for (int i = 0; i < countCheckBox; i++)
		{
			if (((CameraListAdapterWithCheckBox) lv.getAdapter()).getCheckBoxState(i))
				CamSelected += 1L << (camIndex[i]);
		}
		pNewConnect.setCameraSelected(CamSelected);
		super.onPause();
	}

	public void clickSelectAll(boolean isChecked)
	{

		ListView lv = getListView();
		LinearLayout linearLayout;
		for (int i = 0; i < lv.getChildCount(); i++)
		{
			// Only rows currently on screen exist as children, and child 2 of each row layout is
			// cast to its checkbox, so the row layout must keep that order. Off-screen rows take
			// their state from the adapter table set next.
			linearLayout = (LinearLayout) lv.getChildAt(i);
			((CheckBox) linearLayout.getChildAt(2)).setChecked(isChecked);
		}
		((CameraListAdapterWithCheckBox) lv.getAdapter()).setStateForAll(isChecked);
		lv.invalidate();
		lv.requestLayout();
	}
}
