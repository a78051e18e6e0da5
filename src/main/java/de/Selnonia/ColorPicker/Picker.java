/*
 * Contract for a color picker that takes an int color and reports each change as a Paint.
 */
package de.Selnonia.ColorPicker;

import android.graphics.Paint;

public interface Picker{

	public interface OnColorChangedListener {
		void colorChanged(Paint mPaint);
	}

	public abstract void setOnColorChangedListener(OnColorChangedListener l);

	public abstract void setColor(int color);

}
