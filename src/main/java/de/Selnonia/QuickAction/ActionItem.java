package de.Selnonia.QuickAction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id its listener gets, a title and an icon.
 */
public class ActionItem
{
	int actionId;
	String title;
	Drawable icon;

	/**
	 * Values are kept as given; the icon may be null.
	 */
	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId()
	{
		return actionId;
	}

	public String getTitle()
	{
		return title;
	}

	public Drawable getIcon()
	{
		return icon;
	}
}
