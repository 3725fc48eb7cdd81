/*
 * Backs the camera selection list with one checkbox per camera name. Checked state lives in a
 * boolean table that is shared by reference with the activity that created the adapter. Each
 * checkbox carries its row position as invisible text, and the click listener reads that text back
 * to flip the matching table entry, so recycled rows stay tied to the right index.
 * getCheckBoxState and setStateForAll read and write the same table.
 */
package com.belnotro.cms;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class CameraListAdapterWithCheckBox
        extends BaseAdapter
{

	private static LayoutInflater inflater = null;
	private String[]              data;
	private boolean[]             checkBoxTable;

	public CameraListAdapterWithCheckBox(CameraAccess activity, String[] names, boolean[] checkBoxTablee)
	{
		data = names;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkBoxTable = checkBoxTablee;
	}

	public boolean getCheckBoxState(int nr)
	{
		return checkBoxTable[nr];
	}

	public void setStateForAll(boolean isChecked)
	{
		// Only the first data.length entries change; the table can be longer, since CameraAccess
		// creates it with 32 entries.
		for (int i = 0, tabLength = data.length; i < tabLength; i++)
		{
			checkBoxTable[i] = isChecked;
		}
	}

	public int getCount()
	{
		return data.length;
	}

	public Object getItem(int position)
	{
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		try
		{

		ViewHolder holder;
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.camera_list_item_with_checkbox, null);
			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.CameraListText);
			holder.image = (ImageView) vi.findViewById(R.id.CameraListImage);
			holder.check = (CheckBox) vi.findViewById(R.id.CameraListCheckBox);
			// Attached once, when the row is inflated. The listener finds its row from the
			// checkbox text set on every bind below, so a recycled row needs no new listener.
			holder.check.setOnClickListener(new myOnClickListener(position));
			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}

		// Rewritten on each bind so the text always holds the current position; a colour with
		// alpha 0 keeps it from showing.
		holder.check.setText(String.valueOf(position));
		holder.check.setTextColor(0x00000000);
		holder.text.setText(data[position]);

		Bitmap preview = null;
		final CMSView.CMSThread thread = CMS.pCMS.getCMSView().getThread();
		if (thread != null)
		{
			preview = thread.getMultiViewBitmap(position);
		}
		// Set even when there is no preview, so a recycled row drops its last camera's picture.
		holder.image.setImageBitmap(preview);

		// Restores the state from the table, because a recycled checkbox still shows its previous
		// row's check.
		holder.check.setChecked(checkBoxTable[position]);

		return vi;
		}
		catch (Throwable e)
		{
			Log.w("com.belnotro.cms Exception  camera list with checkbox", e.toString());
			e.printStackTrace();
			return null;
		}
	}

	public static class ViewHolder
	{
		public ImageView image;
		public CheckBox  check;
		public TextView  text;
	}

	public class myOnClickListener
	        implements View.OnClickListener
	{
		myOnClickListener(int myPosition)
		{}

		@Override
		public void onClick(View v)
		{
			CheckBox cb = (CheckBox) v;
			// For text "3", row 3's table entry is flipped. A CheckBox toggles its own display on
			// click, so the view and the table stay in step.
			Integer id = Integer.valueOf((String) (cb.getText()));
			checkBoxTable[id] = !checkBoxTable[id];
		}
	}
}
