/*
 * Feeds a gallery from DragActivity.LoadedImage objects in the order addPhoto received them. Each
 * row keeps its views in a RecordHolder tag, so recycled rows skip the lookups. A row's title
 * comes from a static DragActivity array chosen by SamsungCheck.isSamsung() and indexed by the
 * same position. withBackground decides whether the bitmap lies over a shared effect thumbnail or
 * fills the back view on its own.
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
import de.Selnonia.SamsungCheck;

import java.util.ArrayList;

public class MyBufferGalleryAdapter extends BaseAdapter
{
	int				layoutResourceId;
	Context			context;
	/**
	 * The list index is the adapter position, and the title arrays in getView are read with that
	 * same index.
	 */
	ArrayList<DragActivity.LoadedImage>	photos	= new ArrayList<DragActivity.LoadedImage>();
	boolean			withBackground;
	boolean			subtext;

	public MyBufferGalleryAdapter(Context context, int layoutResourceId, boolean withBackground, boolean withSubtext)
	{
		this.subtext = true;
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.withBackground = withBackground;
		this.subtext = withSubtext;
	}

	/**
	 * Appends without notifying observers, so a view already bound to this adapter sees the new
	 * entry only when it next asks for the count.
	 */
	public void addPhoto(DragActivity.LoadedImage image)
	{
		photos.add(image);
	}

	public void clear()
	{
		photos.clear();
	}

	@Override
	public int getCount()
	{
		return photos.size();
	}

	@Override
	public Object getItem(int position)
	{
		return photos.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		RecordHolder holder = null;

		if (row == null)
		{
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row to it.
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RecordHolder();

			holder.txtTitle = (TextView) row.findViewById(R.id.item_gallery_text);
			// INVISIBLE hides the title but keeps its space, so rows stay the same height either
			// way.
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

		String fullTitle = "";

		// Whichever array is chosen must have at least getCount() entries, or this throws
		// ArrayIndexOutOfBoundsException.
		if (SamsungCheck.isSamsung())
		{
			fullTitle = DragActivity.imageOperationByName[position];
		}
		else
		{
			fullTitle = DragActivity.imageFiter[position];
		}

		holder.txtTitle.setText(fullTitle);

		// withBackground is fixed per adapter, so hiding the overlay in the else branch never
		// needs undoing on a recycled row.
		if (withBackground)
		{
			Selnonia.myImageLoader.displayImage(Path.getEffekteThumbCacheFilePathForDisplay(context), holder.backItem);
			holder.overlayItem.setImageBitmap(photos.get(position).getBitmap());
		}
		else
		{
			holder.overlayItem.setVisibility(View.INVISIBLE);
			holder.backItem.setImageBitmap(photos.get(position).getBitmap());
		}

		return row;
	}

	/**
	 * Caches a row's three child views so a recycled row needs no findViewById calls.
	 */
	static class RecordHolder
	{
		TextView txtTitle;
		galleryApadterBackgroundImageView backItem;
		galleryApadterOverlayImageView overlayItem;
	}
}
