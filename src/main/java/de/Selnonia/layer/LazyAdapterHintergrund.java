/*
 * Shows one image cell per entry of the array passed as d, in a list or grid. Each cell comes from
 * the objekt_items layout, and the shared Selnonia.myImageLoader fills its Bild view from that
 * entry.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;

public class LazyAdapterHintergrund extends BaseAdapter
{

	private Activity	activity;
	private String[]	bild;

	/**
	 * Static, so every instance of this adapter uses the inflater set by whichever one was
	 * constructed last.
	 */
	private static LayoutInflater	inflater	= null;

	public LazyAdapterHintergrund(Activity a, String[] d, String[] d1)
	{
		activity = a;
		bild = d;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return bild.length;
	}

	public Object getItem(int position)
	{
		// Returns the boxed position itself, not the string at that position.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public void clear()
	{

	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		// A recycled cell is reused as it is, and only a missing one is inflated.
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.objekt_items, null);
		}
		ImageView image = (ImageView) vi.findViewById(R.id.Bild);

		Selnonia.myImageLoader.displayImage(bild[position], image);

		return vi;
	}
}
