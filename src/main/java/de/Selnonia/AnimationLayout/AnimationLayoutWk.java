/*
 * Lays out two children. Child 0, the sidebar, sits at the left edge at its measured width. Child
 * 1, the content, always gets the full width of this view and is shifted right by the sidebar's
 * width while mOpened is true. toggleSidebar and closeSidebar only flip mOpened, request a layout
 * and tell the Listener. No animation runs, so the content jumps on the next layout.
 */
package de.Selnonia.AnimationLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A sidebar beside the content: the first child is the sidebar, the second the content. Opened,
 * the content moves right by the sidebar's width; a touch on the content then goes to the
 * Listener.
 */
public class AnimationLayoutWk extends ViewGroup
{
	public interface Listener
	{
		void onSidebarOpened();
		void onSidebarClosed();
		/**
		 * Returning true takes the touch away from the content's own views.
		 */
		boolean onContentTouchedWhenOpening();
	}

	Listener mListener;
	boolean mOpened = false;

	public AnimationLayoutWk(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(Listener l)
	{
		mListener = l;
	}

	public boolean isOpening()
	{
		return mOpened;
	}

	public void toggleSidebar()
	{
		if(mOpened) closeSidebar();
		else
		{
			mOpened = true;
			requestLayout();
			if(mListener != null) mListener.onSidebarOpened();
		}
	}

	public void closeSidebar()
	{
		mOpened = false;
		requestLayout();
		if(mListener != null) mListener.onSidebarClosed();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// The sidebar measures by its own layout params, while the content is forced to exactly
		// this view's size.
		measureChild(getChildAt(0), widthMeasureSpec, heightMeasureSpec);
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		View sidebar = getChildAt(0);
		// Closed, the sidebar is still laid out but INVISIBLE, so it is not drawn and takes no
		// touches.
		sidebar.setVisibility(mOpened ? View.VISIBLE : View.INVISIBLE);
		sidebar.layout(0, 0, sidebar.getMeasuredWidth(), b - t);
		int x = mOpened ? sidebar.getMeasuredWidth() : 0;
		// Example: width 480 with a 200-wide sidebar opened puts the content at 200 to 680, so its
		// right part lies off screen.
		getChildAt(1).layout(x, 0, x + r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Only a down touch right of the sidebar while open is intercepted, and only if the
		// Listener returns true. The rest of that gesture then goes to this view's onTouchEvent.
		return mOpened && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() >= getChildAt(0).getWidth()
				&& mListener != null && mListener.onContentTouchedWhenOpening();
	}
}
