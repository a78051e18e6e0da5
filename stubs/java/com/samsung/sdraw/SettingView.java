package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Samsung S-Pen SDK's pen and eraser settings panel (a device SDK that can't be
 * had here): it opens and closes a labelled panel for a mode (1 pen, 2 eraser); the pen keeps
 * its settings.
 */
public class SettingView extends AbstractSettingView
{
	int shown = 0;
	TextView label;
	SettingChangeListener listener;

	public SettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.LTGRAY);
		label = new TextView(context);
		label.setTextColor(Color.BLACK);
		addView(label);
		setVisibility(View.GONE);
	}

	/**
	 * The listener is stored only; this stub never calls it, unlike the SDK panel.
	 */
	public void setOnSettingChangeListener(SettingChangeListener l)
	{
		listener = l;
	}

	public boolean isShown(int mode)
	{
		return shown == mode;
	}

	public void showView(int mode)
	{
		shown = mode;
		label.setText(mode == 2 ? "Eraser" : "Pen");
		setVisibility(View.VISIBLE);
	}

	public void closeView()
	{
		shown = 0;
		setVisibility(View.GONE);
	}
}
