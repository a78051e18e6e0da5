/*
 * Lets the user place one collage cell's cached image inside a frame with that cell's aspect
 * ratio, then writes the placed result back to the cell's cache file. onCreate sizes the frame
 * from KollageActivity's active dimensions, loads the bitmap and calls setTheBitmap, which
 * computes the static factors and offsets that ScaleImageView reads on its first measure. The
 * rotate button replaces the static bitmap. The save button runs SaveCropImage, which renders the
 * bitmap at collage resolution from the view's offset and saveScale, then ends through ende with
 * RESULT_OK or through abbruch with RESULT_CANCELED, as the back key also does.
 */
package de.Selnonia.Kollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;

import java.io.File;
import java.io.FileOutputStream;

public class Crop extends Activity
{
    /**
     * These are static so ScaleImageView can read mBitmap, ratio, view_w_in_p, view_h_in_p, startX
     * and startY directly while measuring; they always hold the values of the most recent Crop
     * screen.
     */
    static ScaleImageView ScaleImage;
    public static FrameLayout frame;
    public static float ratio;
    static Bitmap mBitmap;
    public static float view_w_in_p,view_h_in_p, startX, startY;
    /**
     * A single LayoutParams object goes to both the frame and the ScaleImageView, so both get the
     * same size, centering rules and 50-pixel margins.
     */
    RelativeLayout.LayoutParams framelay;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop);

        KollageActivity.clearImageLoader();

        Button save = (Button) findViewById(R.id.savebtn);
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new SaveCropImage().execute();
            }
        });

        Button turn = (Button) findViewById(R.id.rotatebtn);
        turn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rotateImage(90f);
            }
        });

        // This is height over width of the active cell, e.g. 250/500 = 0.5, so the frame below is
        // absolute_width wide and absolute_width * ratio high and has the cell's shape;
        // setTheBitmap and the view's first measure both read it.
        ratio = (float) KollageActivity.getActiveHeight() / (float) KollageActivity.getActiveWidth();
        Log.d("RATIO", Float.toString(ratio));

        frame = (FrameLayout) findViewById(R.id.CropFrame);
        frame.setBackgroundColor(Color.WHITE);
        framelay = new RelativeLayout.LayoutParams(KollageActivity.absolute_width, (int) (KollageActivity.absolute_width * ratio));
        framelay.addRule(RelativeLayout.CENTER_VERTICAL);
        framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
        framelay.setMargins(50, 50, 50, 50);
        frame.setLayoutParams(framelay);

        ScaleImage = new ScaleImageView(this);
        ScaleImage.setLayoutParams(framelay);

        try
        {
            // Any failure here, including running out of memory, is only logged and mBitmap stays
            // as it was, which is null after an earlier ende or abbruch; setTheBitmap then adds no
            // view, and a later save fails inside its try and cancels.
            mBitmap = Selnonia.myImageLoader.loadImageSync(Path.getKollageCacheFileForDisplay(KollageActivity.mContext, KollageActivity.Viewid), Selnonia.myOptions_high);
        }
        catch (Throwable t)
        {
            Textfile.logText(t.toString() + "--> Kollage.CropLoadImage <--");
        }
        setTheBitmap();
    }

    public void setTheBitmap()
    {
        if (mBitmap != null)
        {
            try
            {
                // Both factors map bitmap pixels to view pixels and come out equal because ratio
                // is activeHeight/activeWidth. For example, absolute_width 1000 with a 500 x 250
                // cell gives a 1000 x 500 frame and factors 2 and 500/250 = 2, and a
                // 400-pixel-wide bitmap gets startX = 500 - 400*2/2 = 100, which centres it.
                view_w_in_p = (float) KollageActivity.absolute_width / KollageActivity.getActiveWidth();
                view_h_in_p = (KollageActivity.absolute_width * ratio) / KollageActivity.getActiveHeight();
                startX = (float) (KollageActivity.absolute_width / 2) - (mBitmap.getWidth() * view_w_in_p / 2);
                startY = ((float) KollageActivity.absolute_width * ratio) / 2 - (((mBitmap.getHeight() * view_h_in_p)) / 2);

                ScaleImage.setTheImageBitmap(mBitmap);
                frame.addView(ScaleImage);
            }
            catch (Throwable t)
            {
                Textfile.logText(t.toString() + "--> Kollage.CropSetImage <--");
            }
        }
    }

    /**
     * Rotates by replacing mBitmap with a rotated copy; the previous bitmap is not recycled here.
     * Without a loaded image (mBitmap null) there is nothing to rotate.
     */
    public static void rotateImage(float degree)
    {
        if (mBitmap == null)
        {
            return;
        }
        Matrix matrix = new Matrix();
        // Rotating about the centre and passing the matrix to createBitmap gives a bitmap sized to
        // the rotated bounds, so a 90 degree turn makes 400 x 300 into 300 x 400.
        // setTheImageBitmap records the new size, but the view matrix keeps its current scale and
        // offset.
        matrix.postRotate(degree, mBitmap.getWidth() / 2, mBitmap.getHeight() / 2);

        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        ScaleImage.setTheImageBitmap(mBitmap);
    }

    public void ende()
    {
        frame.removeView(ScaleImage);
        if (mBitmap != null)
        {
            ScaleImage.setImageBitmap(null);
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
        Intent i = new Intent();
        this.setResult(RESULT_OK, i);
        super.finish();
    }

    /**
     * Cancel path: like ende, it recycles the bitmap and clears the static reference; ScaleImage is
     * also set to null.
     */
    public void abbruch()
    {
        frame.removeView(ScaleImage);
        ScaleImage.setImageBitmap(null);
        ScaleImage = null;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
        Intent i = new Intent();
        this.setResult(RESULT_CANCELED, i);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            abbruch();
            // Returning true consumes the back key, so the default finish does not run and abbruch
            // alone sets the cancelled result.
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class SaveCropImage extends AsyncTask<String, Integer, String>
    {
        final Dialog dialog = new Dialog(Crop.this, R.style.MyDialogTheme);
        boolean fehler = false;

        @Override
        protected void onPreExecute()
        {
            // The progress dialog cannot be cancelled, so it stays up until onPostExecute
            // dismisses it after the file write.
            dialog.setCancelable(false);
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialogsimple,(ViewGroup) findViewById(R.id.myDialogLay));
            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.Bild));
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.bildspeichern_dialog));
            dialog.setContentView(layout);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... aurl)
        {
            try
            {
                /** TO SCALE THE VIEW TO THE BILDQUALITAET */
                float scalefactor_w = (float) KollageActivity.kollage_width / KollageActivity.absolute_width;
                // scalefactor_w converts screen pixels to collage pixels; for example,
                // kollage_width 2000 over absolute_width 1000 gives 2, so an active width of 500
                // becomes a 1000-pixel-wide output.
                float realwidth = KollageActivity.getActiveWidth() * scalefactor_w;
                float scalefactor_h = (float) KollageActivity.kollage_height / KollageActivity.absolute_height;
                float realheight = KollageActivity.getActiveHeight() * scalefactor_h;

                /** TO SCALE THE BILD TO THE ACTIVE-ZONE */
                float xf = KollageActivity.getActiveWidth() / (float) ScaleImage.getWidth();
                float yf = KollageActivity.getActiveHeight() / (float) ScaleImage.getHeight();

                // The view is absolute_width wide, so xf times view_w_in_p is 1 (500/1000 * 2 in
                // the example), which is why newW needs no view factor. An offset of 100 becomes
                // 100*0.5*2 = 100 output pixels, and a 400-pixel bitmap at saveScale 1 becomes
                // 800, which is 800 of 1000 pixels, the same share it had of the frame on screen.
                float newX = ScaleImage.getTheX() * xf * scalefactor_w;
                float newY = ScaleImage.getTheY() * yf * scalefactor_h;
                float newW = mBitmap.getWidth() * ScaleImageView.saveScale * scalefactor_w;
                float newH = mBitmap.getHeight() * ScaleImageView.saveScale * scalefactor_h;

                // The new ARGB_8888 bitmap starts fully transparent, so any area the scaled image
                // does not cover stays transparent, and PNG keeps that alpha; the quality value
                // 100 has no effect on lossless PNG.
                Bitmap finale = Bitmap.createBitmap((int) realwidth, (int) realheight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(finale);
                Paint paint = new Paint();

                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                canvas.drawBitmap(Bitmap.createScaledBitmap(mBitmap, (int) newW, (int) newH, true), newX, newY, paint);

                // Overwrites the cache file the image was loaded from; on any error a log line is
                // written and onPostExecute cancels through abbruch.
                FileOutputStream fos = new FileOutputStream(new File(Path.getKollageCacheFile(KollageActivity.mContext, KollageActivity.Viewid)));
                try
                {
                    finale.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                }
                finally
                {
                    // close runs in finally, so the stream is released even if compress or flush
                    // throws; that exception still reaches the outer catch.
                    fos.close();
                }
            }
            catch (Throwable t)
            {
                // fehler is read on the UI thread in onPostExecute to choose between abbruch and
                // ende.
                fehler = true;
                Textfile.logText(t.toString() + "--> Kollage.CropSaveImage <--");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String unused)
        {
            // Runs on the UI thread after the write; a failed one ends the screen cancelled.
            dialog.dismiss();
            if (fehler)
            {
                abbruch();
            }
            else
            {
                ende();
            }
        }
    }
}
