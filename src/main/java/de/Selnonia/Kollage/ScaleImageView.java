/*
 * Displays one bitmap through an image matrix that the user pans with one finger and zooms with a
 * pinch, and that callers can also scale or rotate through updateScale and updateRotation. The
 * first measure places the image from Crop's static factors and offsets, and after that only
 * touches and these calls change the matrix. Each change is applied through the overridden
 * setImageMatrix, and Crop reads the translation and saveScale back when saving.
 */
package de.Selnonia.Kollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView
{
    Matrix matrix = new Matrix();
    /**
     * mode is DRAG after a finger goes down and ZOOM once a pinch begins, and only DRAG moves the
     * image; CLICK is not a mode value but the tap threshold in pixels.
     */
    int mode = NONE;
    public static float degrees = 0f;
    static float mScale = 0f;
    protected static float width, height;
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int CLICK = 3;
    PointF last = new PointF();
    PointF start = new PointF();
    float bmWidth;
    float bmHeight;

    float minScale = 0f;
    float normScale = 1.0f;
    float maxScale = 2.0f;
    /**
     * This is public and static so Crop can size its output. Only pinch zooming, setCenter and
     * onMeasure change it, and the pinch keeps it between minScale 0 and maxScale 2.
     */
    public static float saveScale = 1.0f;

    float origWidth, origHeight, scaleWidth, scaleHeight, right, bottom;
    float redundantYSpace, redundantXSpace;
    float centerwidth, centerheight;
    int mScaleWheel = 0;
    float oldScale = 0f;
    float mScaleReal = 1f;
    float mNewScaleFactor = 1.0f;
    ScaleGestureDetector mScaleDetector;
    Context context;
    float[] m;
    int nichtaktualisieren = 0;

    public ScaleImageView(Context context)
    {
        super(context);
        super.setClickable(true);
        this.context = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        m = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The scale detector sees each event first, so onScaleBegin can set ZOOM before
                // the switch runs, which stops drag translation during a pinch.
                mScaleDetector.onTouchEvent(event);
                matrix.getValues(m);

                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        start.set(last);
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG)
                        {
                            float deltaX = curr.x - last.x;
                            float deltaY = curr.y - last.y;
                            matrix.postTranslate(deltaX, deltaY);
                            // last follows every move, so each step adds only the movement since
                            // the previous event, e.g. going from x 100 to x 104 shifts the image
                            // 4 pixels.
                            last.set(curr.x, curr.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        // Less than 3 pixels of movement on both axes between down and up counts
                        // as a tap and fires performClick.
                        if (xDiff < CLICK && yDiff < CLICK)
                            performClick();
                        break;

                    // getAction is compared unmasked, so this case matches only when the pointer
                    // at index 0 lifts; mode then becomes NONE and the remaining finger does not
                    // drag until a new ACTION_DOWN.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }

                // Reapplying the field here is what makes this event's changes visible, including
                // the postScale done inside onScale.
                setImageMatrix(matrix);
                invalidate();
                return true; // indicate event was handled
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    public boolean toSmall()
    {
        return saveScale < normScale;
    }

    /** To get the Image Position */

    public float getTheX()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        // This is the translation entry of the matrix; without rotation it is the view x of the
        // bitmap's left edge, which Crop scales into the output offset.
        float globalX = values[Matrix.MTRANS_X];
        return globalX;
    }

    public float getTheY()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        float globalY = values[Matrix.MTRANS_Y];
        return globalY;
    }

    public float getTheScale()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        float w = values[Matrix.MSCALE_X];
        return w;
    }

    public float getTheXScale()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        float w = values[Matrix.MSCALE_X];
        return w;
    }

    public float getTheYScale()
    {
        float[] values = new float[9];
        matrix.getValues(values);
        float h = values[Matrix.MSCALE_Y];
        return h;
    }

    @Override
    public void setImageMatrix(Matrix mat)
    {
        // The field becomes a copy of the argument, so later post calls on the field never alter a
        // caller's Matrix. Those changes appear only once setImageMatrix is called with the field
        // again.
        matrix = new Matrix(mat);
        super.setImageMatrix(matrix);
    }

    public void setTheImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);

        if (bm != null) {
            bmWidth = bm.getWidth();
            bmHeight = bm.getHeight();
        }
    }

    /**
     * Bitmaps are set only through setTheImageBitmap, which calls the superclass directly and
     * records the size onMeasure needs; calls to this method leave the shown image as it is.
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // Do nothing
    }

    public void setMaxZoom(float x)
    {
        maxScale = x;
    }

    public void updateScale(float value, int roundValue)
    {
        float mScaleFactor = 1.0f;

        // Both branches use the same formula; for example going from oldScale 1.0 to value 1.1
        // gives 1.1, and back to 1.0 gives 0.9. When roundValue has not changed the factor stays 1.
        if (roundValue < mScaleWheel)
        {
            mScaleFactor = value - oldScale + 1.0f;
            Log.d("kleiner", Float.toString(mScaleFactor));
        }
        else if (roundValue > mScaleWheel)
        {
            mScaleFactor = value - oldScale + 1.0f;
            Log.d("groesser", Float.toString(mScaleFactor));
        }
        mScaleWheel = roundValue;
        oldScale = value;
        mScale = value;

        matrix.postScale(mScaleFactor, mScaleFactor, width / 2, height / 2);
        setImageMatrix(matrix);
        invalidate();
    }

    public void updateRotation(float value, int roundValue)
    {
        // postRotate adds to the current matrix, so rotation accumulates: two calls with value 10
        // turn the image 20 + 20 = 40 degrees about the view centre.
        degrees = value * 2f;
        Log.d("ROTATE", Float.toString(degrees));
        matrix.postRotate(degrees, width / 2, height / 2);
        setImageMatrix(matrix);
        invalidate();
    }

    public void setCenter()
    {
        matrix = new Matrix();
        matrix.setScale(Crop.view_w_in_p,Crop.view_h_in_p);
        matrix.postTranslate(Crop.startX,Crop.startY);
        // Resets to the same placement that onMeasure builds first: scale by the view factors,
        // then shift by startX and startY.
        saveScale = 1.0f;
        setImageMatrix(matrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The flag limits this placement to the first measure, so later layout passes do not undo
        // the user's panning and zooming; Crop.mBitmap must be non-null at that moment.
        if(nichtaktualisieren == 0)
        {
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            float scaleX = width / bmWidth;
            float scaleY = height / bmHeight;
            float scale = Math.min(scaleX, scaleY);

            Crop.startX = (float) (KollageActivity.absolute_width / 2) - (Crop.mBitmap.getWidth() * Crop.view_w_in_p / 2);
            Crop.startY = ((float) KollageActivity.absolute_width * Crop.ratio) / 2 - (((Crop.mBitmap.getHeight() * Crop.view_h_in_p)) / 2);

            // setScale replaces the whole matrix before the offsets are added below, so a bitmap
            // pixel at x lands at x*view_w_in_p + startX, e.g. 2x + 100.
            matrix.setScale(Crop.view_w_in_p,Crop.view_h_in_p);

            origWidth = Math.round(bmWidth * Crop.view_w_in_p);
            origHeight = Math.round(bmHeight * Crop.view_w_in_p);

            setImageMatrix(matrix);
            saveScale = 1.0f;

            scaleWidth = Math.round(origWidth * saveScale);
            scaleHeight = Math.round(origHeight * saveScale);

            redundantXSpace = Crop.startX;
            redundantYSpace = Crop.startY;

            matrix.postTranslate(redundantXSpace, redundantYSpace);
            right = width * saveScale - width - (2 * redundantXSpace * saveScale);
            bottom = height * saveScale - height - (2 * redundantYSpace * saveScale);

            setImageMatrix(matrix);
        }
        nichtaktualisieren = 1;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // Each gesture step is clamped to between 0.95 and 1.05, so even a fast pinch zooms
            // gradually.
            float mScaleFactor = (float) Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05);
            float origScale = saveScale;
            saveScale *= mScaleFactor;
            // When the product passes a limit, saveScale is pinned and the factor is recomputed to
            // land exactly on it: 1.98 * 1.05 = 2.079 is pinned to 2 and applied as 2/1.98, about
            // 1.0101.
            if (saveScale > maxScale) {
                saveScale = maxScale;
                mScaleFactor = maxScale / origScale;
            } else if (saveScale < minScale) {
                saveScale = minScale;
                mScaleFactor = minScale / origScale;
            }

            matrix.postScale(mScaleFactor, mScaleFactor, width / 2, height / 2);

            scaleWidth = (origWidth * saveScale);
            scaleHeight = (origHeight * saveScale);
            return true;
        }
    }
}
