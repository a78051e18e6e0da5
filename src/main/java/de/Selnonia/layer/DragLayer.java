package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The editor's layer view (drag_layer in dragview): holds the picture layers and the text, and
 * moves a dragged view to where its DragController says.
 */
public class DragLayer extends MyAbsoluteLayout implements DragSource, DropTarget
{
	DragController mDragController;

	public DragLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDragController(DragController controller)
	{
		mDragController = controller;
	}

	/**
	 * The layer has nothing to do when a drag ends.
	 */
	public void onDropCompleted(View target, boolean success)
	{
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Without a controller, touches go to the children as usual.
		return mDragController != null && mDragController.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return mDragController != null && mDragController.onTouchEvent(ev);
	}

	public void onDragOver(DragSource source, int x, int y, Object dragInfo)
	{
		// dragInfo must be a child View of this layer. x and y are its new top left corner in the
		// layer's coordinates.
		verschieben((View) dragInfo, x, y);
	}

	public void onDrop(DragSource source, int x, int y, Object dragInfo)
	{
		verschieben((View) dragInfo, x, y);
	}

	// Die Ansicht behaelt ihre Groesse und bekommt die neue Lage
	void verschieben(View v, int x, int y)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// New params each time, so setLayoutParams lays the view out again at x and y with its old
		// width and height.
		v.setLayoutParams(new MyAbsoluteLayout.LayoutParams(lp.width, lp.height, x, y));
	}
}
