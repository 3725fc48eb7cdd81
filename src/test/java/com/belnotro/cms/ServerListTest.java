package com.belnotro.cms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest
{
	@Test
	public void startShowsDemoServers()
	{
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		Intent next = Shadows.shadowOf(cms).getNextStartedActivity();
		assertEquals(ServerList.class.getName(), next.getComponent().getClassName());
		ServerList list = Robolectric.buildActivity(ServerList.class, next).setup().get();
		ListView lv = list.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		lv.measure(0, 0);
		lv.layout(0, 0, 1000, 2000);
		String first = ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.text)).getText().toString();
		assertTrue(first, first.startsWith("EUROPE"));
	}
}
