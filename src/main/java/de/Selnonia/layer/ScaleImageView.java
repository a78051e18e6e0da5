package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The editor's photo: the collage's ScaleImageView (moved and pinched through its own matrix),
 * placed with DragActivity's sizes instead of Crop's. A wheel zoom also keeps saveScale equal to
 * the zoom, which the save reads; SaveMatrix keeps the matrix while another screen is open.
 */
public class ScaleImageView extends de.Selnonia.Kollage.ScaleImageView
{
	/**
	 * Static, so all instances share it; each new photo view sets it back to 0.
	 */
	static float mScale = 0f;
	boolean eingerichtet = false;

	public ScaleImageView(Context context)
	{
		super(context);
		// the wheel starts at 0 for a new photo, as the zoom steps of updateScale do
		mScale = 0f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		// Set up only on the first measure, when the size is first known. Later measures leave the
		// user's moves and zoom as they are.
		if (!eingerichtet)
		{
			eingerichtet = true;
			width = getMeasuredWidth();
			height = getMeasuredHeight();
			setCenter();
		}
	}

	@Override
	public void setCenter()
	{
		Matrix matrix = new Matrix();
		// DragActivity's sizes and start point must be set before the first measure.
		matrix.setScale(DragActivity.view_w_in_p, DragActivity.view_h_in_p);
		matrix.postTranslate(DragActivity.startX, DragActivity.startY);
		saveScale = 1.0f;
		setImageMatrix(matrix);
	}

	@Override
	public void updateScale(float value, int roundValue)
	{
		float vorher = getTheXScale();
		super.updateScale(value, roundValue);
		// Grows saveScale by the change in x scale: a zoom from 2 to 3 multiplies it by 1.5.
		saveScale *= getTheXScale() / vorher;
		mScale = value;
	}

	public void SaveMatrix()
	{
		// A copy, so later moves of the photo do not change the kept matrix.
		DragActivity.mSaveMatrix = new Matrix(getImageMatrix());
	}

	/** What the layer shows of the photo, on the background colour. */
	public Bitmap getMatrixThumb()
	{
		// Needs a laid-out view, because createBitmap throws for a width or height of 0.
		Bitmap thumb = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumb);
		canvas.drawColor(DragActivity.backpaint.getColor());
		// Drawn over the background colour, so transparent parts of the photo show that colour.
		draw(canvas);
		return thumb;
	}
}
