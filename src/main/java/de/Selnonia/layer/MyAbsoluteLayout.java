package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

/**
 * Places each child at the x/y of its LayoutParams; children added with other params (the
 * picture layers) sit at 0,0 with their own width and height.
 */
@SuppressWarnings("deprecation")
public class MyAbsoluteLayout extends AbsoluteLayout
{
	public MyAbsoluteLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * DragLayer builds these for every moved view. width and height may be the sizes or the
	 * MATCH_PARENT / WRAP_CONTENT constants taken from the old params.
	 */
	public static class LayoutParams extends AbsoluteLayout.LayoutParams
	{
		public LayoutParams(int width, int height, int x, int y)
		{
			super(width, height, x, y);
		}
	}
}
