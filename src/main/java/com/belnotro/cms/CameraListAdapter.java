/*
 * Feeds camera names to the list in CameraList. Each row shows a name and a preview image, which
 * is taken by row position from the multi-view thread of the main CMS view. Recycled row views are
 * reused through a ViewHolder stored as the view's tag.
 */
package com.belnotro.cms;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class CameraListAdapter
        extends BaseAdapter
{

	/**
	 * Static, so each new adapter replaces the inflater for every instance.
	 */
	private static LayoutInflater inflater = null;
	private String[]              data;

	public CameraListAdapter(CameraList activity, String[] names)
	{

		data = names;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return data.length;
	}

	/**
	 * Both the item and the id are just the row position; the names array is the only data.
	 */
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
			vi = inflater.inflate(R.layout.camera_list_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) vi.findViewById(R.id.CameraListText);
			holder.image = (ImageView) vi.findViewById(R.id.CameraListImage);

			vi.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) vi.getTag();
		}
		holder.text.setText(data[position]);

		Bitmap preview = null;
		// The row's preview is the thread's multi-view bitmap at the same index; with no thread
		// running, the row shows no image.
		final CMSView.CMSThread thread = CMS.pCMS.getCMSView().getThread();
		if (thread != null)
		{
			preview = thread.getMultiViewBitmap(position);
		}
		// Set even when there is no preview, so a recycled row drops its last camera's picture.
		holder.image.setImageBitmap(preview);

		return vi;
		}
		catch (Throwable e)
		{
			Log.w("com.belnotro.cms Exception on camera list: ", e.toString());
			e.printStackTrace();
			return null;
		}
	}

	public static class ViewHolder
	{
		public ImageView image;
		public TextView  text;
	}
}
