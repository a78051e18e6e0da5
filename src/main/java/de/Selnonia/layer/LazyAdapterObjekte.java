/*
 * Builds image cells in two layers from the objekt_items layout. Behind each cell is the
 * front-image cache file, scaled by BitmapScaler, on a background in DragActivity.backpaint's
 * color. On top is the entry of d at that position, loaded by Selnonia.myImageLoader. Each getView
 * call reads the back layer fresh, so every cell shows the same back image.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.BitmapScaler;

import java.io.File;

public class LazyAdapterObjekte extends BaseAdapter
{

	private Activity	activity;
	private String[]	bild;

	private static LayoutInflater	inflater	= null;

	public LazyAdapterObjekte(Activity a, String[] d, String[] d1)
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
		if (convertView == null)
		{
			vi = inflater.inflate(R.layout.objekt_items, null);
		}

		final ImageView imageBack = (ImageView) vi.findViewById(R.id.BildBack);
		imageBack.setScaleType(ScaleType.FIT_XY);
		// The color is read on every bind, so a changed backpaint shows up as cells are redrawn.
		imageBack.setBackgroundColor(DragActivity.backpaint.getColor());

		// If scaling fails, the cause is logged and the cell is still returned, showing only its
		// background color and the front image.
		try
		{
			BitmapScaler sc = new BitmapScaler(new File(Path.getFrontImageCacheFilePath(activity
					.getApplicationContext())), 300);
			imageBack.setImageBitmap(sc.getScaled());
		} catch (Throwable t)
		{
			Textfile.logText(t.toString() + "--> LazyAdapterObjekte.LoadScaleImage");
		}
		final ImageView image = (ImageView) vi.findViewById(R.id.Bild);
		image.setScaleType(ScaleType.FIT_XY);
		Selnonia.myImageLoader.displayImage(bild[position], image);

		return vi;

	}

}
