/*
 * Paints a one-colour collage template: a border band around the whole drawable and, for each of
 * the six images KollageActivity holds, a band centred on that image's outline. The constructor
 * fixes the colour, width and height. draw() rebuilds one Path from nothing on each call, using
 * static values read from KollageActivity (getRahmen, getRahmenInnen, getActiveX/Y/W/H and the
 * fields image1 to image6), and fills it with the shared Paint. Those values are read only at draw
 * time, so changing them shows only after the drawable is redrawn. setColor asks for that redraw
 * itself; setAlpha and setColorFilter only change the Paint.
 */
package de.Selnonia.Kollage;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

/**
 * A ShapeDrawable whose draw() is fully replaced. It never draws through the superclass; it paints
 * its own Path straight onto the canvas with its own Paint.
 */
public class KollageDrawable extends ShapeDrawable {
	
	/**
	 * The one Paint used for all fills, set to FILL_AND_STROKE in the constructor. setAlpha,
	 * setColor and setColorFilter change it, and getThePaint hands it out, so any change by a
	 * caller shows on the next draw().
	 */
	private Paint paint = new Paint();
	/**
	 * Reused for every draw(): cleared and rebuilt each time, so it only ever holds the outlines
	 * of the latest call.
	 */
	private Path path;
	
	/**
	 * Fixed at construction and never changed. draw() builds all outer border coordinates from
	 * these values, not from getBounds(), so the painted geometry does not follow a later change
	 * of bounds.
	 */
	private int Height, Width; 
	
	/**
	 * The width and height become both the drawing extent and the intrinsic size. The path starts
	 * empty and is first filled by draw().
	 */
	public KollageDrawable(int color, int width, int height) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		path = new Path();
		
		Width = width;
		Height = height;
		
		// The PathShape gets the same Path object and the constructor size as its standard size.
		// Because draw() is overridden and never calls super.draw, the shape is not what gets
		// painted.
		PathShape shape = new PathShape(path, Width, Height); 
		setShape(shape);
		
		// Layouts that size a drawable from its intrinsic size will give it exactly width by
		// height, which matches the fixed coordinates draw() uses.
		setIntrinsicHeight(Height);
		setIntrinsicWidth(Width);
	}

	/**
	 * Passes the new bounds to ShapeDrawable only. Nothing here scales the path, since draw()
	 * keeps using Width and Height.
	 */
	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}
	
	/**
	 * Builds the whole picture as separate contours in one Path and fills it with one drawPath
	 * call. First come four trapezoids forming the outer border, then four bands per image whose
	 * field is not null. An image whose field is null is skipped, and its getActive values are
	 * then never read.
	 */
	@Override
	public void draw(Canvas canvas) {
		// Without this reset each call would add another full set of contours to those left from
		// the previous draw.
		path.reset();
		
		// paint Rahmen
		path.moveTo(0, 0);
		// First contour, the top border band. It runs from the corner (0,0) in to the inner
		// corner, across, and back out to (Width,0); the fill closes it back to the start. With
		// Width 400, Height 300 and getRahmen 10 its corners are (0,0), (10,10), (390,10),
		// (400,0).
		path.lineTo(KollageActivity.getRahmen(), KollageActivity.getRahmen());
		path.lineTo(Width-KollageActivity.getRahmen(), KollageActivity.getRahmen());
		path.lineTo(Width, 0);
		
		// Right border band, from the outer corner (Width,0) down the inner edge to
		// (Width,Height). With the numbers above: (400,0), (390,10), (390,290), (400,300). Its
		// slanted edge is the same line as the top band's slanted end, so the two meet in a mitred
		// corner without overlapping.
		path.moveTo(Width, 0);
		path.lineTo(Width-KollageActivity.getRahmen(), KollageActivity.getRahmen());
		path.lineTo(Width-KollageActivity.getRahmen(), Height-KollageActivity.getRahmen());
		path.lineTo(Width, Height);
		
		// Bottom border band, running right to left. With the numbers above: (400,300), (390,290),
		// (10,290), (0,300).
		path.moveTo(Width, Height);
		path.lineTo(Width-KollageActivity.getRahmen(), Height-KollageActivity.getRahmen());
		path.lineTo(KollageActivity.getRahmen(), Height-KollageActivity.getRahmen());
		path.lineTo(0, Height);
		
		// Left border band, ending back at (0,0). With the numbers above: (0,300), (10,290),
		// (10,10), (0,0). The four trapezoids together leave the inner rectangle from (10,10) to
		// (390,290) unfilled.
		path.moveTo(0, Height);
		path.lineTo(KollageActivity.getRahmen(), Height-KollageActivity.getRahmen());
		path.lineTo(KollageActivity.getRahmen(), KollageActivity.getRahmen());
		path.lineTo(0, 0);
		
		
		// paint Frames for images
		
		/**
		 * Frame for first Image
		 */
		if (KollageActivity.image1 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
			// Image 1's top band: a rectangle 2*getRahmenInnen tall, centred on the image's top
			// edge and running getRahmenInnen past both sides. With getActiveX 50, getActiveY 60,
			// getActiveW 100, getActiveH 80 and getRahmenInnen 2, it spans x 48 to 152 and y 58 to
			// 62.
			path.lineTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
			// Image 1's right band, centred on the right edge x+w and running from y-ri to y+h+ri.
			// With the example numbers it spans x 148 to 152 and y 58 to 142.
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			// Image 1's bottom band, centred on the bottom edge y+h, from x-ri to x+w+ri. With the
			// example numbers it spans x 48 to 152 and y 138 to 142.
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getActiveW(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			// Image 1's left band, centred on the left edge x. With the example numbers it spans x
			// 48 to 52 and y 58 to 142. Each corner square of 2*ri by 2*ri, here 4 by 4, lies
			// inside two bands. Unlike the outer border, these bands are built from rectangles,
			// not trapezoids.
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)+KollageActivity.getActiveH(1)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(1)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(1)-KollageActivity.getRahmenInnen());
		}
		
		
		/**
		 * Frame for the 2nd Image
		 */
		if (KollageActivity.image2 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
			// The same four bands as for image 1, built from getActiveX/Y/W/H with index 2 and
			// guarded by image2. The index passed to the getters must match the image field
			// checked, or a frame would be drawn around another image's area.
			path.lineTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getActiveW(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)+KollageActivity.getActiveH(2)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(2)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(2)-KollageActivity.getRahmenInnen());
		}
		/**
		 * Frame for the 3rd Image
		 */
		if (KollageActivity.image3 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
			// The same four bands for index 3, guarded by image3, in the same order: top, right,
			// bottom, left.
			path.lineTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getActiveW(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)+KollageActivity.getActiveH(3)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(3)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(3)-KollageActivity.getRahmenInnen());
		}
		/**
		 * Frame for the 4th Image
		 */
		if (KollageActivity.image4 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
			// The same four bands for index 4, guarded by image4. Each band is its own contour
			// started with moveTo, so no line joins it to the previous band.
			path.lineTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getActiveW(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)+KollageActivity.getActiveH(4)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(4)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(4)-KollageActivity.getRahmenInnen());
		}
		/**
		 * Frame for the 5th Image
		 */
		if (KollageActivity.image5 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
			// The same four bands for index 5, guarded by image5.
			path.lineTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getActiveW(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)+KollageActivity.getActiveH(5)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(5)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(5)-KollageActivity.getRahmenInnen());
		}
		/**
		 * Frame for the 6th Image
		 */
		if (KollageActivity.image6 != null){
			//top line
			path.moveTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
			// The same four bands for index 6, guarded by image6. This is the last block, so at
			// most six image frames are ever added to the path.
			path.lineTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
			
			//right line
			path.moveTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			
			//bottom line
			path.moveTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getActiveW(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(),
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			
			//left line
			path.moveTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)+KollageActivity.getActiveH(6)+KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)+KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
			path.lineTo(KollageActivity.getActiveX(6)-KollageActivity.getRahmenInnen(), 
						KollageActivity.getActiveY(6)-KollageActivity.getRahmenInnen());
		}
		
		// fill shape
		canvas.drawPath(path, paint);
	}

	/**
	 * Changes only the Paint's alpha and does not request a redraw; the new value shows on the
	 * next draw(). A later setColor sets all four ARGB channels of the Paint and so replaces this
	 * alpha.
	 */
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);		
	}

	/**
	 * Replaces the whole ARGB colour, alpha included, and calls invalidateSelf so the drawable is
	 * redrawn with it.
	 */
	public void setColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}
	
	/**
	 * Applied to the shared Paint, so it affects every contour of the next fill: outer border and
	 * image frames alike.
	 */
	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	/**
	 * Reports TRANSLUCENT because only the border and frame bands are filled. The area between
	 * them is left unpainted, and the alpha may also be lowered through setAlpha or setColor.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	/**
	 * Returns the live Paint, not a copy made here, so changes a caller makes to it show up in the
	 * next draw().
	 */
	public Paint getThePaint() {
		return paint;
	}
	
	/**
	 * The height given to the constructor, which is also the intrinsic height. It is not changed
	 * by new bounds.
	 */
	public int getTheHeight() {
		return Height;
	}
	
	/**
	 * The width given to the constructor, which is also the intrinsic width and the value the
	 * outer border's right edge is built from.
	 */
	public int getTheWidth() {
		return Width;
	}
	
}
