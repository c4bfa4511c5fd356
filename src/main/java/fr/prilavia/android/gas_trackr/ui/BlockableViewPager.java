/*
 * ViewPager that ignores touch while disabled: both touch hooks return false until
 * setEnable(true), so swiping does nothing but setCurrentItem still pages.
 */
package fr.prilavia.android.gas_trackr.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipes can be blocked; setCurrentItem still pages. It starts blocked.
 */
public class BlockableViewPager extends ViewPager {

	private boolean enabled = false;

	public BlockableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Because && short-circuits, a disabled pager never hands the event to ViewPager at all.
		return enabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return enabled && super.onInterceptTouchEvent(event);
	}
}
