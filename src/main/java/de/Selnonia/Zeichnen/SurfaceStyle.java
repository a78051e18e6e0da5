/*
 * Interface for a brush style that draws strokes on an Android Canvas, takes a width and color,
 * and saves or restores its settings in an integer-keyed map.
 */
package de.Selnonia.Zeichnen;

import android.graphics.Canvas;

import java.util.HashMap;

public interface SurfaceStyle {

	public void saveState(HashMap<Integer,Object> state);

	public void restoreState(HashMap<Integer,Object> state);

	public void draw(Canvas c);	
	
	public void setStroke(int stroke);
	
	public void setColor(int color);

	public void strokeStart(float x, float y);
	public void stroke(Canvas canvas, float x, float y);
}
