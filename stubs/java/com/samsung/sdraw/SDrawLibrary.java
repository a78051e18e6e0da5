package com.samsung.sdraw;

/**
 * Stand-in for the Samsung S-Pen SDK's SDrawLibrary (a device SDK that can't be had here).
 * It says every model is supported, so the app's own S-Pen model list decides.
 */
public class SDrawLibrary
{
	public static boolean isSupportedModel()
	{
		return true;
	}
}
