package com.belnotro.cms;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The archive's bookmarks: a tap plays the archive from that bookmark and closes the list.
 */
public class BookmarkList extends ListActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] names = CMS.pCMS.getBookmarkNames();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				names != null ? names : new String[0]));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		CMS.pCMS.gotoBookmark(position);
		finish();
	}
}
