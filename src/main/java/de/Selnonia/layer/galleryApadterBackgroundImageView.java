package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Background picture of a gallery row (gallery_item); the adapters fill it through the image loader.
 */
public class galleryApadterBackgroundImageView extends ImageView
{
	/**
	 * The two-argument constructor lets gallery_item inflate this view.
	 */
	public galleryApadterBackgroundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
