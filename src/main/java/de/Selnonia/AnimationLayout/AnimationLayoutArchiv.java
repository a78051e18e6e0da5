package de.Selnonia.AnimationLayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The archive's sidebar layout; it works as the cart's.
 */
public class AnimationLayoutArchiv extends AnimationLayoutWk
{
	/**
	 * Same sidebar behaviour as AnimationLayoutWk, under its own name.
	 */
	public AnimationLayoutArchiv(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
