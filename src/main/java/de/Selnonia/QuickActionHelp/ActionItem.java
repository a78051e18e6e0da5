package de.Selnonia.QuickActionHelp;

import android.graphics.drawable.Drawable;

/**
 * One entry of a help pop-up: its id, text and optional icon, as an entry of a QuickAction.
 */
public class ActionItem extends de.Selnonia.QuickAction.ActionItem
{
	public ActionItem(int actionId, String title, Drawable icon)
	{
		// Same as the QuickAction entry, as its own type for QuickActionHelp lists.
		super(actionId, title, icon);
	}
}
