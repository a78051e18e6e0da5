/*
 * Binds parallel arrays to gallery rows. bilder gives the image path and text the title for each
 * position, and the count comes from bilder alone. Rows keep their child views in a RecordHolder
 * tag for reuse. With withBackground, Selnonia.myImageLoader puts a shared effect thumbnail behind
 * each image. Without it, the image goes straight into the back view.
 */
package de.Selnonia.layer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Path;
import de.Selnonia.Selnonia;

public class MyGalleryAdapter extends BaseAdapter
{
	int			layoutResourceId;
	Context		context;
	/**
	 * text must have at least as many entries as bilder, since both are read with the same
	 * position.
	 */
	String[]	bilder;
	String[]	text;
	boolean		withBackground;
	boolean		subtext;

	public MyGalleryAdapter(Context context, int layoutResourceId, String[] bilder, String[] text, boolean withBackground,
			boolean withSubtext)
	{
		this.subtext = true;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.bilder = bilder;
		this.text = text;
		this.withBackground = withBackground;
		this.subtext = withSubtext;
	}

	@Override
	public int getCount()
	{
		return bilder.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null and an id of 0 for every position, so callers can't get an item back by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		RecordHolder holder = null;

		if (row == null)
		{
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();

			holder.txtTitle = (TextView) row.findViewById(R.id.item_gallery_text);
			if (!subtext)
				holder.txtTitle.setVisibility(View.INVISIBLE);

			holder.backItem = (galleryApadterBackgroundImageView) row.findViewById(R.id.item_background_image);
			holder.overlayItem = (galleryApadterOverlayImageView) row.findViewById(R.id.item_overlay_image);

			row.setTag(holder);
		}
		else
		{
			holder = (RecordHolder) row.getTag();
		}

		String t = text[position];
		// A title starting with "Thumb" loses its first six and last 13 characters. A 25-character
		// title keeps characters 6 to 11. Length 19 leaves an empty string, and any shorter length
		// throws StringIndexOutOfBoundsException.
		if (t.startsWith("Thumb"))
		{
			t = t.substring(6, t.length() - 13);
		}

		holder.txtTitle.setText(t);

		if (withBackground)
		{
			Selnonia.myImageLoader.displayImage(Path.getEffekteThumbCacheFilePathForDisplay(context), holder.backItem);
			Selnonia.myImageLoader.displayImage(bilder[position], holder.overlayItem);
			// Logs every bound path at debug level under the tag BILDER, once per bind.
			android.util.Log.d("BILDER", bilder[position]);
		}
		else
		{
			// INVISIBLE keeps the overlay's space, and the back view takes the image instead.
			holder.overlayItem.setVisibility(View.INVISIBLE);
			Selnonia.myImageLoader.displayImage(bilder[position], holder.backItem);
			android.util.Log.d("BILDER", bilder[position]);
		}

		return row;
	}

	static class RecordHolder
	{
		TextView						txtTitle;
		galleryApadterBackgroundImageView	backItem;
		galleryApadterOverlayImageView		overlayItem;
	}
}
