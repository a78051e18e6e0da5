/*
 * A TextView placed in MyAbsoluteLayout that the user can drag, pinch-scale and tap, and whose box
 * is kept square and sized from its measured text width. Each touch goes first to a
 * ScaleGestureDetector and then to a small mode state machine: moves in DRAG mode record a step
 * and call DragActivity.startDrag, pinches change the static saveScale, and short taps fire
 * performClick. update and updateSave rebuild the layout params with the text width capped to four
 * fifths of DragActivity.absolute_width or of Bild.maxImageWidth. onDraw rotates the content by
 * DragActivity.degrees.
 */
package de.Selnonia.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.Selnonia.Bild;

public class myTextView extends TextView {

	
	Context mContext;

	ScaleGestureDetector mScaleDetector;
	int viewWidth = 0, viewHeight = 0;	
	
	boolean testmode = false;
	
    // For Touch Drag Zoom/Pan
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * CLICK is also a pixel threshold in ACTION_UP: a touch that moved less than 3 px on both axes
     * counts as a tap.
     */
    static final int CLICK = 3;
    int mode = NONE;
    
    PointF last = new PointF();
    PointF start = new PointF();
    float minScale = (float)0.5;
    float normScale = 1f;
    float maxScale = (float)1.5;
    /**
     * Static, so every instance shares one scale; ScaleListener keeps it within minScale and
     * maxScale.
     */
    public static float saveScale = 1f;
    /**
     * Set on each drag move just before DragActivity.startDrag runs, and shared across instances.
     */
    static float deltaX = 0;
    static float deltaY = 0;
	
	public myTextView(Context context) {
		super(context);
		textPaint = new Paint();
		if(testmode)	setBackgroundColor(0x2500F311);
		// Starts at wrap-content size at the layout's origin (0, 0) until update or updateSave
		// replaces the params.
		MyAbsoluteLayout.LayoutParams absParams = new MyAbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0);
		this.setLayoutParams(absParams);

		this.setGravity(Gravity.CENTER);
        super.setClickable(true);

		mContext = context;
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector is fed first so onScaleBegin can set mode to ZOOM, which stops the
                // ACTION_MOVE branch from dragging during a pinch.
                mScaleDetector.onTouchEvent(event);

                PointF curr = new PointF(event.getX(), event.getY());
            
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        last.set(event.getX(), event.getY());
                        start.set(last);
                        mode = DRAG;
                        break;
                        
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            // The step is relative to the previous event, e.g. last (10, 10) and
                            // curr (14, 7) give deltaX 4 and deltaY -3; last is then moved to
                            // curr.
                            deltaX = curr.x - last.x;
                            deltaY = curr.y - last.y;
                               DragActivity.startDrag(v);
                            last.set(curr.x, curr.y);
                            
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        mode = NONE;
                        // The cast truncates, so a movement of 2.9 px becomes 2 and still counts
                        // as a tap.
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        if (xDiff < CLICK && yDiff < CLICK)
                        	performClick();
                        break;

                    // Lifting one finger of a pinch ends dragging until the next ACTION_DOWN sets
                    // DRAG again.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                }

                
            	Log.d("X , Y", Float.toString(DragActivity.myText.getLeft()) + ", " + Float.toString(DragActivity.myText.getTop()));
                return true; // indicate event was handled
            }

        });

	}

	public myTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
                  // Each callback's factor is clamped to 0.95 to 1.05, so the scale changes by at
                  // most 5% per event.
                  float mScaleFactor = (float) Math.min(Math.max(.95f, detector.getScaleFactor()), 1.05);
                  float origScale = saveScale;
                  saveScale *= mScaleFactor;
                  // Example: saveScale 1.48 times 1.05 gives 1.554, which is clamped to 1.5.
                  if (saveScale > maxScale) {
                      saveScale = maxScale;
                      mScaleFactor = maxScale / origScale;
                  } else if (saveScale < minScale) {
                      saveScale = minScale;
                      mScaleFactor = minScale / origScale;
                  }
          return true;
        }
    }	

	@Override
	protected void onTextChanged(CharSequence text, int start, int before,
			int after) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		Log.d("1", "onSizeChanged");
		Log.d("osch-w", Float.toString(this.getWidth()));
		Log.d("osch-h", Float.toString(this.getHeight()));
	}

	@Override
	public void setTextSize(float textSize)
	{
		super.setTextSize(textSize);
		update ();
	}
	
	private Paint textPaint = null;

	 /**
	  * Measures the text with a copy of the view's paint; the cap divides before multiplying, so
	  * an absolute_width of 503 gives 100 * 4 = 400.
	  */
	 public int getDimens(){
		    textPaint.set(this.getPaint());
		    int width = (int) textPaint.measureText((String) getText());
		    if(width > DragActivity.absolute_width / 5 * 4)	width = DragActivity.absolute_width / 5 * 4;
		    return width;
		  }
	 
	 public int getDimensSave()
	 {
		    textPaint.set(this.getPaint());
		    int width = (int) textPaint.measureText((String) getText());
		    if(width > Bild.maxImageWidth / 5 * 4)	width = Bild.maxImageWidth / 5 * 4;
		    return width;
	 }
	 
	 /**
	  * Turns on the drawing cache and returns the cached rendering of the view.
	  */
	 public Bitmap getBitmap()
	 {
		 this.setDrawingCacheEnabled(true);
		 return this.getDrawingCache();
	 }
	 
	 public void LogXY()
	 {
		 Log.d("XY", "X: " + Float.toString(this.getLeft()) + "+ Y: " +Float.toString(this.getTop()));		 
	 }

		  @Override
		    protected void onDraw(Canvas canvas){
		        // Pivots at (width/2, width/2); onMeasure makes the view square, so this is its
		        // center.
		        canvas.rotate(DragActivity.degrees, canvas.getWidth()/2, canvas.getWidth()/2);       
		        super.onDraw(canvas);
		    }	 
		  
		  /**
		   * Uses the capped text width for both sides, giving a square box at the current left and
		   * top.
		   */
		  public void update() {
				MyAbsoluteLayout.LayoutParams absParams = new MyAbsoluteLayout.LayoutParams(
						getDimens(),
						getDimens(), this.getLeft(), this.getTop());
				this.setGravity(Gravity.CENTER);
				this.setLayoutParams(absParams);
				invalidate();
		  }
		  
			/**
			 * Same as update, but caps the width from Bild.maxImageWidth instead of the on-screen
			 * width.
			 */
			public void updateSave() {
				MyAbsoluteLayout.LayoutParams absParams = new MyAbsoluteLayout.LayoutParams(
						getDimensSave(),
						getDimensSave(), this.getLeft(), this.getTop());
				this.setGravity(Gravity.CENTER);
				this.setLayoutParams(absParams);
				invalidate();
		  }

		    /**
		     * Unlike setTextSize, this does not call update, so the layout params stay as they
		     * are.
		     */
		    public void setNewTextSize(float textSize) {
		        // Call default setTextSize method
		       super.setTextSize(textSize);
		    }

		  @Override
		  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		    // The height is replaced by the width, so a measured 300 x 80 view becomes 300 x 300.
		    int measuredWidth = getMeasuredWidth();
		    int measuredHeight = getMeasuredHeight();
		    int min = Math.min(measuredWidth, measuredHeight);
		    // I want a square
		    setMeasuredDimension(measuredWidth, measuredWidth);

		  }
}
