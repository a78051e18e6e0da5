package de.Selnonia.layer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Drives a drag inside the DragLayer: the layer hands every touch to it first, startDrag (called
 * from the touched view) begins the drag, and from then on the layer takes the touches and the
 * drop targets move the view with the finger until it is lifted.
 */
public class DragController
{
	public static int DRAG_ACTION_MOVE = 0;

	Context mContext;
	ArrayList<DropTarget> mDropTargets = new ArrayList<DropTarget>();
	boolean mDragging = false;
	DragSource mDragSource;
	Object mDragInfo;
	float mMotionDownX, mMotionDownY;
	float mTouchOffsetX, mTouchOffsetY;

	public DragController(Context context)
	{
		mContext = context;
	}

	public void addDropTarget(DropTarget target)
	{
		mDropTargets.add(target);
	}

	/**
	 * The finger keeps its place on the view: the offset between the touch-down point and the
	 * view's corner stays the same while it moves.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int dragAction)
	{
		// A second startDrag while a drag runs is ignored.
		if (mDragging) return;
		mDragSource = source;
		mDragInfo = dragInfo;
		// Uses the down point that onInterceptTouchEvent recorded. A down at 150 on a view whose
		// left is 100 gives 50, so a finger at 300 puts the view's left at 250.
		mTouchOffsetX = mMotionDownX - v.getLeft();
		mTouchOffsetY = mMotionDownY - v.getTop();
		mDragging = true;
	}

	/** Coordinates are the layer's own; true while a drag runs, so the layer takes the touches. */
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// Recorded on every down, even when no drag runs, because startDrag comes later from
			// the touched view.
			mMotionDownX = ev.getX();
			mMotionDownY = ev.getY();
		}
		return mDragging;
	}

	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!mDragging) return false;
		int x = (int) (ev.getX() - mTouchOffsetX);
		int y = (int) (ev.getY() - mTouchOffsetY);
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_MOVE:
			// Every target gets every move.
			for (DropTarget target : mDropTargets) target.onDragOver(mDragSource, x, y, mDragInfo);
			break;
		case MotionEvent.ACTION_UP:
			View ziel = null;
			for (DropTarget target : mDropTargets)
			{
				target.onDrop(mDragSource, x, y, mDragInfo);
				// ziel ends as the last target, or null when there are none.
				ziel = (View) target;
			}
			mDragSource.onDropCompleted(ziel, true);
			// Cleared only after the targets and the source have been told.
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragSource.onDropCompleted(null, false);
			mDragging = false;
			break;
		}
		return true;
	}
}
