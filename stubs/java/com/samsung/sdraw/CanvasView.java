/*
 * Records each touch sequence as a path with its own paint: a down touch starts a stroke (6 pixels
 * black, or 30 pixels clearing in mode 2) and empties redo, and later touches extend it. Undo and
 * redo move the newest stroke between parallel lists and notify the history listener. Strokes go
 * in a separate layer, so erasing spares the background, and getData renders this into PNG bytes.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Stand-in for the Samsung S-Pen SDK's drawing canvas (a device SDK that can't be had here).
 * Touches draw strokes (mode 1 pen, mode 2 eraser) over an optional background picture, with
 * undo and redo; getData() returns the picture as PNG bytes.
 */
public class CanvasView extends View
{
	public interface OnHistoryChangeListener
	{
		void onHistoryChanged(boolean undoable, boolean redoable);
	}

	public interface InitializeFinishListener
	{
		void onFinish();
	}

	ArrayList<Path> strokes = new ArrayList<Path>();
	ArrayList<Paint> paints = new ArrayList<Paint>();
	ArrayList<Path> redoStrokes = new ArrayList<Path>();
	ArrayList<Paint> redoPaints = new ArrayList<Paint>();
	Bitmap background;
	int mode = 1;
	OnHistoryChangeListener historyListener;
	InitializeFinishListener finishListener;

	public CanvasView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setSettingView(SettingView settingView)
	{
	}

	public void setOnHistoryChangeListener(OnHistoryChangeListener l)
	{
		historyListener = l;
	}

	public void setInitializeFinishListener(InitializeFinishListener l)
	{
		finishListener = l;
		if (getWidth() > 0 && l != null)
		{
			l.onFinish();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw == 0 && w > 0 && finishListener != null)
		{
			finishListener.onFinish();
		}
	}

	public void changeModeTo(int mode)
	{
		this.mode = mode;
	}

	public void setBackgroundImage(Bitmap bitmap)
	{
		background = bitmap;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeCap(Paint.Cap.ROUND);
			p.setStrokeWidth(mode == 2 ? 30 : 6);
			p.setColor(Color.BLACK);
			if (mode == 2)
			{
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			}
			Path path = new Path();
			path.moveTo(event.getX(), event.getY());
			strokes.add(path);
			paints.add(p);
			redoStrokes.clear();
			redoPaints.clear();
			geaendert();
		}
		else if (!strokes.isEmpty())
		{
			strokes.get(strokes.size() - 1).lineTo(event.getX(), event.getY());
		}
		invalidate();
		return true;
	}

	public void undo()
	{
		if (isUndoable())
		{
			redoStrokes.add(strokes.remove(strokes.size() - 1));
			redoPaints.add(paints.remove(paints.size() - 1));
			geaendert();
		}
	}

	public void redo()
	{
		if (isRedoable())
		{
			strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
			paints.add(redoPaints.remove(redoPaints.size() - 1));
			geaendert();
		}
	}

	public boolean isUndoable()
	{
		return !strokes.isEmpty();
	}

	public boolean isRedoable()
	{
		return !redoStrokes.isEmpty();
	}

	public void clearAll()
	{
		strokes.clear();
		paints.clear();
		redoStrokes.clear();
		redoPaints.clear();
		geaendert();
	}

	void geaendert()
	{
		invalidate();
		if (historyListener != null)
		{
			historyListener.onHistoryChanged(isUndoable(), isRedoable());
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		zeichnen(canvas);
	}

	void zeichnen(Canvas canvas)
	{
		if (background != null && !background.isRecycled())
		{
			canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		int ebene = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		for (int i = 0; i < strokes.size(); i++)
		{
			canvas.drawPath(strokes.get(i), paints.get(i));
		}
		canvas.restoreToCount(ebene);
	}

	/** The background and the strokes as PNG bytes, at the view's size. */
	public byte[] getData()
	{
		Bitmap bild = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		zeichnen(new Canvas(bild));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		bild.recycle();
		return out.toByteArray();
	}
}
