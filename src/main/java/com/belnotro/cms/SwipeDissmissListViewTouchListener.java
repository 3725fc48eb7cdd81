package com.belnotro.cms;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A row dragged more than half the
 * list's width, or flung sideways fast enough, is handed to DismissCallbacks.onDismiss when
 * canDismiss allows it. Taps, long clicks and vertical scrolling still reach the list: this
 * listener only consumes events once a sideways swipe has started, and then cancels the list's
 * own press.
 */
public class SwipeDissmissListViewTouchListener implements View.OnTouchListener
{
	public interface DismissCallbacks
	{
		boolean canDismiss(int position);

		void onDismiss(ListView listView, int[] reverseSortedPositions);
	}

	private final ListView mListView;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private int mDownPosition = AdapterView.INVALID_POSITION;
	private View mDownView;
	private VelocityTracker mVelocityTracker;

	public SwipeDissmissListViewTouchListener(ListView listView, DismissCallbacks callbacks)
	{
		mListView = listView;
		mCallbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		// The platform minimum fling is meant for scrolling; a dismissal asks for a firmer flick.
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
			{
				reset();
				int position = mListView.pointToPosition((int) event.getX(), (int) event.getY());
				if (position != AdapterView.INVALID_POSITION && mCallbacks.canDismiss(position))
				{
					mDownPosition = position;
					mDownView = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
					mDownX = event.getX();
					mDownY = event.getY();
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE:
			{
				if (mVelocityTracker == null)
				{
					return false;
				}
				mVelocityTracker.addMovement(event);
				float deltaX = event.getX() - mDownX;
				float deltaY = event.getY() - mDownY;
				if (!mSwiping)
				{
					if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
					{
						mSwiping = true;
						mListView.requestDisallowInterceptTouchEvent(true);
						// Cancel the list's own press so neither a click nor a long click follows.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						mListView.onTouchEvent(cancel);
						cancel.recycle();
					}
					else if (Math.abs(deltaY) > mSlop)
					{
						// The list is scrolling; leave this gesture to it.
						reset();
						return false;
					}
				}
				if (mSwiping)
				{
					if (mDownView != null)
					{
						mDownView.setTranslationX(deltaX);
						mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / Math.max(1, mListView.getWidth())));
					}
					return true;
				}
				return false;
			}
			case MotionEvent.ACTION_UP:
			{
				if (mVelocityTracker == null)
				{
					return false;
				}
				boolean swiping = mSwiping;
				boolean dismiss = false;
				if (swiping)
				{
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					float deltaX = event.getX() - mDownX;
					float velocityX = mVelocityTracker.getXVelocity();
					float velocityY = mVelocityTracker.getYVelocity();
					if (Math.abs(deltaX) > mListView.getWidth() / 2)
					{
						dismiss = true;
					}
					else if (Math.abs(velocityX) >= mMinFlingVelocity && Math.abs(velocityY) < Math.abs(velocityX)
							&& (velocityX < 0) == (deltaX < 0))
					{
						dismiss = true;
					}
				}
				int position = mDownPosition;
				reset();
				if (dismiss)
				{
					mCallbacks.onDismiss(mListView, new int[] { position });
				}
				return swiping;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				boolean swiping = mSwiping;
				reset();
				return swiping;
			}
		}
		return false;
	}

	/** Puts the dragged row back and forgets the gesture. */
	private void reset()
	{
		if (mDownView != null)
		{
			mDownView.setTranslationX(0);
			mDownView.setAlpha(1f);
		}
		if (mVelocityTracker != null)
		{
			mVelocityTracker.recycle();
		}
		mVelocityTracker = null;
		mDownView = null;
		mDownPosition = AdapterView.INVALID_POSITION;
		mSwiping = false;
	}
}
