package com.samsung.sdraw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the Samsung S-Pen SDK's settings panel base class (a device SDK that can't be had
 * here): only the listener type the app implements.
 */
public abstract class AbstractSettingView extends LinearLayout
{
	public interface SettingChangeListener
	{
		void onClearAll();
		void onColorChanged(int color);
		void onPenTypeChanged(int type);
		void onPenWidthChanged(int width);
		void onEraserWidthChanged(int width);
		void onPenAlphaChanged(int alpha);
	}

	public AbstractSettingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
