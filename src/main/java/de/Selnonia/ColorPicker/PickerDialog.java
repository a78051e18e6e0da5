/*
 * Keeps the colour as an HSV triple in hsv, filled from the initial Paint's colour. Each of the
 * three seek bars writes one component and repaints the preview. Accept turns hsv back into a
 * colour on a copy of the initial Paint, so the Paint's other settings stay, and passes it to the
 * listener.
 */
package de.Selnonia.ColorPicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * Colour choice: bars for hue, saturation and brightness with a preview; accept hands a Paint of
 * the chosen colour to the listener, cancel closes.
 */
public class PickerDialog extends Dialog implements Picker {

	OnColorChangedListener listener;
	Paint paint;
	/**
	 * Hue is 0 to 360; saturation and value are 0 to 1.
	 */
	float[] hsv = new float[3];
	View preview;

	public PickerDialog(Context context, OnColorChangedListener listener, Paint initial) {
		super(context, R.style.MyDialogTheme);
		this.listener = listener;
		this.paint = new Paint(initial);
		Color.colorToHSV(initial.getColor(), hsv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_picker);
		preview = findViewById(R.id.preview_new);

		bar(R.id.hue_picker, 360, 0, 1f);
		// Saturation and value use 0 to 100 on their bars: progress 45 becomes 0.45.
		bar(R.id.satval_picker, 100, 1, 100f);
		bar(R.id.seekBar, 100, 2, 100f);
		zeigen();

		findViewById(R.id.picker_button_accept).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				paint.setColor(Color.HSVToColor(hsv));
				listener.colorChanged(paint);
				dismiss();
			}
		});
		findViewById(R.id.picker_button_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** One bar sets one part of the HSV colour: the bar's value / teiler. */
	void bar(int id, int max, final int teil, final float teiler) {
		SeekBar bar = (SeekBar) findViewById(id);
		bar.setMax(max);
		// The progress is set before the listener is attached, so rounding here never writes back
		// into hsv; 0.456 stays until the bar is moved.
		bar.setProgress(Math.round(hsv[teil] * teiler));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				hsv[teil] = progress / teiler;
				zeigen();
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	void zeigen() {
		// preview is null until onCreate, so a setColor before the dialog shows changes only hsv.
		if (preview != null) {
			preview.setBackgroundColor(Color.HSVToColor(hsv));
		}
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	public void setColor(int color) {
		// The bars are not moved here. The new colour shows in the preview and is what accept
		// hands on until a bar is touched.
		Color.colorToHSV(color, hsv);
		zeigen();
	}
}
