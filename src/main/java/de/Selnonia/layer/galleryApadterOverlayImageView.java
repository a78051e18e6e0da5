package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Picture laid over the background of a gallery row (gallery_item).
 */
public class galleryApadterOverlayImageView extends ImageView
{
	/**
	 * Inflated from gallery_item through this constructor.
	 */
	public galleryApadterOverlayImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
