/*
 * ViewPager whose paging by touch and arrow keys can be switched off with setLocked; pages can
 * still be changed from code.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockingViewPager extends ViewPager {
	private boolean locked = false;

	public LockingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public boolean arrowScroll(int direction) {
		// While locked, arrow-key paging and both touch methods return false, so the pager neither
		// takes swipes from its children nor consumes touches.
		return isLocked() ? false : super.arrowScroll(direction);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isLocked() ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isLocked() ? false : super.onTouchEvent(ev);
	}


	/**
	 * Locking a LockingViewPager will disable page changes by scrolling and touch.
	 */
	public void setLocked(boolean locked) {
		// Takes effect on the next key or touch event, with no other state reset.
		this.locked = locked;
	}
}
