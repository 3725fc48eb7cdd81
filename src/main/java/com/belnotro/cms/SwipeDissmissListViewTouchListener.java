package com.belnotro.cms;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SwipeDissmissListViewTouchListener implements View.OnTouchListener
{
	public interface DismissCallbacks
	{
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	public SwipeDissmissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
	{
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		return false;
	}
}
