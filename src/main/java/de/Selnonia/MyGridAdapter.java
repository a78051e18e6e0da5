/*
 * Serves one cell per entry of bilder. A recycled cell from the grid is reused, and a new one is
 * only inflated when none is passed. texte is read at the same position even when zeigeText is
 * false, so it must be at least as long as bilder.
 */
package de.Selnonia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * Cells of a picture grid: each picture (web or assets:// URL) through the image loader, with its
 * text below when zeigeText is set (names of collages, categories, albums).
 */
public class MyGridAdapter extends BaseAdapter {

	Activity context;
	int layoutResourceId;
	String[] bilder, texte;
	boolean zeigeText;

	public MyGridAdapter(Activity context, int layoutResourceId, String[] bilder, String[] texte, boolean zeigeText) {
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.bilder = bilder;
		this.texte = texte;
		this.zeigeText = zeigeText;
	}

	public int getCount() {
		// A null picture array counts as an empty grid.
		return bilder == null ? 0 : bilder.length;
	}

	public Object getItem(int position) {
		return bilder[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View zelle = convertView;
		if (zelle == null) {
			zelle = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		// Runs on every bind, recycled cells included, so the loader always gets the cell's
		// ImageView with its current URL.
		Selnonia.myImageLoader.displayImage(bilder[position], (ImageView) zelle.findViewById(R.id.item_image), Selnonia.myOptions_low);
		TextView text = (TextView) zelle.findViewById(R.id.item_text);
		text.setVisibility(zeigeText ? View.VISIBLE : View.GONE);
		text.setText(texte[position]);
		return zelle;
	}
}
