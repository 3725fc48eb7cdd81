/*
 * Checks swipe-to-dismiss on the server list by sending touch sequences through the ListView
 * itself. With the setting on, a drag across a row removes that server from both the list and the
 * address book; with it off, the same drag changes nothing; a drag of zero distance still acts as
 * a tap that toggles the row. The list is measured and laid out at 480 by 800, so that rows have
 * children, positions and sizes for the events to hit.
 */
package com.belnotro.cms;

import static com.belnotro.cms.AppDriver.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissTest
{
	/** Launches CMS, optionally switches swipe-to-dismiss off, and opens the ServerList it starts, laid out at 480x800. */
	private static ServerList openServerList(boolean swipeOn)
	{
		CMS cms = Robolectric.buildActivity(CMS.class).setup().get();
		if (!swipeOn)
		{
			// The setting is switched off on the CMS instance before ServerList is opened.
			CMS.pCMS.setSwipeToDismissState(false);
		}
		ServerList list = next(cms, ServerList.class);
		// getChildAt and the rows' positions need this measure and layout pass.
		View decor = list.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		return list;
	}

	private static String rowName(ListView lv, int row)
	{
		return ((TextView) lv.getChildAt(row).findViewById(R.id.text)).getText().toString();
	}

	/** Sends down, moves to toX and up through the list's own dispatchTouchEvent, at the middle of the given row. */
	private static void drag(ListView lv, int row, float fromX, float toX)
	{
		View child = lv.getChildAt(row);
		// The row's vertical middle keeps every event inside that row.
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		int steps = 10;
		// Ten moves 16 ms apart; from 40 to 440, each step adds 40 pixels. Equal ends send no
		// moves, so the sequence is a tap.
		for (int i = 1; i <= steps && fromX != toX; i++)
		{
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y, 0));
		}
		// The up event comes (10 + 1) × 16 = 176 ms after the down.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 16, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void swipeRemovesServerWhenSettingOn()
	{
		ServerList list = openServerList(true);
		ListView lv = list.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		String name = rowName(lv, 0);
		// A 400-pixel drag to the right across a 480-pixel-wide row.
		drag(lv, 0, 40, 440);
		assertEquals(2, lv.getAdapter().getCount());
		AddressBookDBAdapter book = new AddressBookDBAdapter(list);
		assertNull(book.get(name));
		book.cleanup();
	}

	@Test
	public void swipeRemovesNothingWhenSettingOff()
	{
		ServerList list = openServerList(false);
		ListView lv = list.getListView();
		String name = rowName(lv, 0);
		drag(lv, 0, 40, 440);
		assertEquals(3, lv.getAdapter().getCount());
		AddressBookDBAdapter book = new AddressBookDBAdapter(list);
		assertNotNull(book.get(name));
		book.cleanup();
	}

	@Test
	public void tapStillMarksRowWhenSettingOn()
	{
		ServerList list = openServerList(true);
		ListView lv = list.getListView();
		String name = rowName(lv, 1);
		AddressBookDBAdapter book = new AddressBookDBAdapter(list);
		int before = book.get(name).active;
		drag(lv, 1, 100, 100);
		// Idles for a second so that any work the touch handling posted with a delay runs before
		// the checks.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, lv.getAdapter().getCount());
		// Remove being enabled shows that the tap selected the row.
		assertTrue(list.findViewById(R.id.ButtonRemove).isEnabled());
		// onListItemClick toggles the row's active mark and stores it
		assertEquals(1 - before, book.get(name).active);
		book.cleanup();
	}
}
