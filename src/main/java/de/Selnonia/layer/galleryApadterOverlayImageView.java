package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The upper picture of a gallery_item: the frame or effect laid over the thumbnail.
 */
public class galleryApadterOverlayImageView extends ImageView
{
	public galleryApadterOverlayImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
