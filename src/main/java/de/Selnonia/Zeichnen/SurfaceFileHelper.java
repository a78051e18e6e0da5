package de.Selnonia.Zeichnen;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.CopyFiles;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files of the signature screen: the signature goes to Path's signature cache (S30000), which
 * the back side draws, and to a new Files/Signatur/Signatur<datum>.png kept with the card.
 */
public class SurfaceFileHelper
{
	SurfaceZeichnen zeichnen;

	public SurfaceFileHelper(SurfaceZeichnen zeichnen)
	{
		this.zeichnen = zeichnen;
	}

	public void saveForPostcard()
	{
		try
		{
			// The cache is written first and the kept copy is made from it, so both files hold the
			// same PNG.
			File cache = new File(Path.getSignaturCacheFilePath(Selnonia.mContext));
			FileOutputStream out = new FileOutputStream(cache);
			// PNG keeps the transparency around the signature and ignores the quality of 100.
			zeichnen.getSurface().getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			String pfad = Path.getNewSignaturPath(Selnonia.mContext);
			CopyFiles.copy(cache, new File(pfad), "Signatur.Copy");
			Selnonia.signaturbildpfad = pfad;
		} catch (Throwable t) {
			Textfile.logText(t.toString() + "--> SurfaceFileHelper.saveForPostcard()");
		}
		zeichnen.ende();
	}

	public Bitmap getSavedBitmap()
	{
		// BitmapFactory gives null for a missing or unreadable file; setInitialBitmap then just
		// clears the surface.
		return BitmapFactory.decodeFile(Path.getSignaturCacheFilePath(Selnonia.mContext));
	}

	public void loadSignatur(String path)
	{
		zeichnen.getSurface().setInitialBitmap(BitmapFactory.decodeFile(path));
	}
}
