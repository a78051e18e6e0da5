package de.Selnonia.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The lower picture of a gallery_item: the thumbnail or the effect preview.
 */
public class galleryApadterBackgroundImageView extends ImageView
{
	public galleryApadterBackgroundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
