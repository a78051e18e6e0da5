/*
 * Turns an array of myMenu entries into list rows, one per entry. A row is built from the given
 * layout only when the list has no old row to reuse, and its icon and title are then filled from
 * the entry at that position.
 */
package de.Selnonia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * Rows of a side menu: each myMenu's icon and title.
 */
public class myMenuAdapter extends ArrayAdapter<myMenu> {

	Activity context;
	int layoutResourceId;

	public myMenuAdapter(Activity context, int layoutResourceId, myMenu[] data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflating with false lets the list attach the row itself.
		if (row == null) {
			row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		myMenu eintrag = getItem(position);
		((ImageView) row.findViewById(R.id.imgIcon)).setImageResource(eintrag.icon);
		((TextView) row.findViewById(R.id.txtTitle)).setText(eintrag.title);
		return row;
	}
}
