package de.Selnonia.QuickActionHelp;

import android.graphics.drawable.Drawable;

/**
 * One entry of a help pop-up: its id, text and optional icon.
 */
public class ActionItem
{
	int actionId;
	String title;
	Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
