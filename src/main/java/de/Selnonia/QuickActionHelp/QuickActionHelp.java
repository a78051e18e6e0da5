/*
 * Builds one PopupWindow from popup_vertical_help and adds a white TextView to its tracks group
 * for each ActionItem, in the order given. A tap on a line tells the click listener that line's
 * position and id, then closes the window. The window's own dismiss callback forwards to the
 * OnDismissListener, so a close by a line, by a touch outside or by dismiss() all end there.
 */
package de.Selnonia.QuickActionHelp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import java.util.ArrayList;

/**
 * Help pop-up (popup_vertical_help) under a view, one line per ActionItem; a tap on a line or
 * outside closes it, and every close (also dismiss()) reaches the OnDismissListener.
 */
public class QuickActionHelp
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickActionHelp source, int pos, int actionId);
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}

	Context context;
	PopupWindow fenster;
	ViewGroup zeilen;
	/**
	 * Only used to number the lines; items are never removed.
	 */
	ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	OnActionItemClickListener klickListener;
	OnDismissListener dismissListener;

	// orientation: the help pop-ups are vertical (1)
	public QuickActionHelp(Context context, int orientation)
	{
		this.context = context;
		View inhalt = LayoutInflater.from(context).inflate(R.layout.popup_vertical_help, null);
		zeilen = (ViewGroup) inhalt.findViewById(R.id.tracks);
		fenster = new PopupWindow(inhalt, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fenster.setBackgroundDrawable(new ColorDrawable(0));
		// A touch outside the window dismisses it.
		fenster.setOutsideTouchable(true);
		fenster.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				if (dismissListener != null)
				{
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(final ActionItem item)
	{
		// pos is the line's index in the order added: the third item gets 2.
		final int pos = items.size();
		items.add(item);
		TextView zeile = new TextView(context);
		zeile.setText(item.getTitle());
		zeile.setTextColor(Color.WHITE);
		// The padding is in pixels, not dp.
		zeile.setPadding(16, 12, 16, 12);
		// A null icon leaves the line without a picture.
		zeile.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		zeile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (klickListener != null)
				{
					klickListener.onItemClick(QuickActionHelp.this, pos, item.getActionId());
				}
				// Closing through dismiss() also fires the window's dismiss callback, so the
				// OnDismissListener runs after onItemClick.
				dismiss();
			}
		});
		zeilen.addView(zeile);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		klickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		dismissListener = listener;
	}

	public void show(View anchor)
	{
		fenster.showAsDropDown(anchor);
	}

	public void dismiss()
	{
		fenster.dismiss();
	}
}
