package de.Selnonia.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import java.util.ArrayList;

/**
 * A popup list of ActionItems (icon and title, one under the other) shown below the view it is
 * anchored to. A tap reports the item's position and id to the listener and closes the popup;
 * closing it in any way calls the dismiss listener.
 */
public class QuickAction
{
	public interface OnActionItemClickListener
	{
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener
	{
		void onDismiss();
	}

	Context context;
	PopupWindow popup;
	LinearLayout tracks;
	ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	OnActionItemClickListener itemListener;
	OnDismissListener dismissListener;

	/** orientation: 1, the vertical list, is the form the editor uses. */
	public QuickAction(Context context, int orientation)
	{
		// orientation is not read; the vertical layout is always used.
		this.context = context;
		View root = LayoutInflater.from(context).inflate(R.layout.popup_vertical, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);
		// Focusable, so the popup takes keys and back. With the background below, a touch outside
		// or back closes it.
		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Transparent, so only the layout's own background shows.
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			public void onDismiss()
			{
				// The listener is read when the popup closes, so one set after show still counts.
				if (dismissListener != null) dismissListener.onDismiss();
			}
		});
	}

	public void addActionItem(final ActionItem item)
	{
		// The position is fixed when the item is added: its index in items, from 0.
		final int pos = items.size();
		items.add(item);
		View zeile = LayoutInflater.from(context).inflate(R.layout.action_item_vertical, tracks, false);
		((ImageView) zeile.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
		((TextView) zeile.findViewById(R.id.tv_title)).setText(item.getTitle());
		zeile.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The item listener runs first, then the popup closes and the dismiss listener
				// follows.
				if (itemListener != null) itemListener.onItemClick(QuickAction.this, pos, item.getActionId());
				popup.dismiss();
			}
		});
		tracks.addView(zeile);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		itemListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		dismissListener = listener;
	}

	public void show(View anchor)
	{
		// Shown below the anchor with the left edges aligned.
		popup.showAsDropDown(anchor);
	}
}
