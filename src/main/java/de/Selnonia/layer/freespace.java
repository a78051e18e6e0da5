package de.Selnonia.layer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;
import com.samsung.spen.lib.image.SPenImageFilter;

import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;

import java.util.ArrayList;

/**
 * Shows one preview per image effect in a grid. Each preview is rendered by its own background
 * task, and tasks are chained until every effect has run, then the activity finishes with
 * RESULT_OK.
 */
public class freespace extends Activity implements AdapterView.OnItemClickListener {

	private GridView sdcardImages;
	private ImageAdapter imageAdapter;
	ImageView view;
	public static int Effekte = 0;
	public static int ID = 0;

	public static int running = 1;
	 Bitmap effektimage;
	private static String[] imageOperationByName;
	ProgressBar progressBar;
	int mImageOperation;
	// SPenImageFilter operation ids, one per grid entry
	private int[] imageOperationByIndex = {
            10, 11, 12, 13, 14, 15,
            40, 41, 42, 43, 44, 45, 46,
            70, 71, 72, 73, 74, 75, 76,
            100, 101, 102, 103, 104, 105, 106,
            130, 131, 132, 133, 134, 135, 136
        };
	private int mImageOperationLevel = 2;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageOperationByName = getResources().getStringArray(R.array.imageOperationByName);
		setContentView(R.layout.gridmain);
		Effekte = 0;
		running = 1;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.VISIBLE);
		
		view = (ImageView) findViewById(R.id.imageViewMain);
		view.setVisibility(View.GONE);
		try
		{
		// The source bitmap is 200 by 100 pixels in RGB_565. If creation fails, effektimage stays
		// null and the failure is only logged.
		effektimage = Bitmap.createBitmap(200, 100, Bitmap.Config.RGB_565);
		}catch (Throwable t) {Textfile.logText(t.toString() + "--> Clear.ClearCanvasView");};
		view.setImageBitmap(effektimage);
		setupViews();
	}
	
	public void supportLog ()
	{
		 Intent i = new Intent(this, SupportLog.class);
		    startActivity(i);
		    finish();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		final GridView grid = sdcardImages;
		final int count = grid.getChildCount();
		ImageView v = null;
		for (int i = 0; i < count; i++) {
		    v = (ImageView) grid.getChildAt(i).findViewById(R.id.Bild);
		    ((BitmapDrawable) v.getDrawable()).setCallback(null);
		}
	}

	@SuppressWarnings("deprecation")
	public void clearView () {
	
	       view.setImageBitmap(null);
	       effektimage.recycle();
	       effektimage = null;
	       imageAdapter.clear();
}	
	


	/**
	 * We simply associate an adapter and click listener the grid view.
	 */
	private void setupViews() {
		sdcardImages = (GridView) findViewById(R.id.grid);
	    sdcardImages.setVisibility(View.INVISIBLE);	

		sdcardImages.setClipToPadding(false);
		sdcardImages.setOnItemClickListener(this);	
		
		imageAdapter = new ImageAdapter(getApplicationContext());
		sdcardImages.setAdapter(imageAdapter);	
		loadImages();
	}

	/**
	 * Starts a task that renders the next effect preview.
	 */
	private void loadImages() {
		new LoadImages().execute();
	}

	/**
	 * This simple method adds a single image to the adapter. This will also
	 * notify the grid view that the data is invalid and needs to be repainted.
	 */
	private void addImage(final LoadedImage... value) {
		// The adapter is notified after every added image, so the grid repaints as each preview
		// arrives.
		for (LoadedImage image : value) {
			imageAdapter.addPhoto(image);
			imageAdapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * At the end of our activity life cycle, we return the list of loaded
	 * images.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		final GridView grid = sdcardImages;
		final int count = grid.getChildCount();
		final LoadedImage[] list = new LoadedImage[count];

		for (int i = 0; i < count; i++) {
			final ImageView v = (ImageView) grid.getChildAt(i).findViewById(R.id.Bild);
			// Each child is an item layout whose image holds a BitmapDrawable. Only the visible
			// children are collected, not every photo in the adapter.
			list[i] = new LoadedImage(((BitmapDrawable) v.getDrawable()).getBitmap());
		}

		return list;
	}

	/**
	 * Our adapter is responsible for loaded images into each item's view..
	 */

	class ImageAdapter extends BaseAdapter {
		private ArrayList<LoadedImage> photos = new ArrayList<LoadedImage>();
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;

		}

		public void addPhoto(LoadedImage photo) {
			photos.add(photo);
		}
		

		public void clear() {
			this.photos.clear();
		}
		

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(final int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View grid = convertView;

			if (convertView == null) {
				grid = getLayoutInflater().inflate(R.layout.items_kat, parent, false);
			}

			final ImageView imageView = (ImageView) grid.findViewById(R.id.Bild);
			imageView.setImageBitmap(photos.get(position).getBitmap());
	        if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
	        	// Samsung only: show the filter name
			TextView filterName = (TextView) grid.findViewById(R.id.Text);
			// imageOperationByName is indexed by grid position, so the resource array needs at
			// least as many entries as imageOperationByIndex.
			filterName.setText(imageOperationByName[position]);
	        }
			return grid;
		}
	}

	/**
	 * Renders one effect preview per run and publishes it to the grid;
	 * onPostExecute starts the next run until all effects are done.
	 */
	class LoadImages extends AsyncTask<Object, LoadedImage, Object> {

		@Override
		protected Object doInBackground(Object... params)
		{
			try
			{
			if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
			// The filter reads from effektimage and returns a copy, so the same source bitmap
			// feeds every effect until clearView recycles it.
			publishProgress(new LoadedImage(SPenImageFilter.filterImageCopy(effektimage, imageOperationByIndex[Effekte], mImageOperationLevel)));
			}
			
			// Effekte is incremented after publishProgress, so the next chained task filters the
			// next index. If the filter throws, the catch increments it too, so the chain still
			// moves on to the next index.
			Effekte++;
			}catch (Throwable t) {Textfile.logText(t.toString() + "--> ListEffekt.LoadImages"); Effekte++;};
			return null;
		}
		
		@Override
		public void onProgressUpdate (final LoadedImage... value)
		{
			// running is static and reset to 1 in onCreate. Once it is 0, late progress updates
			// are dropped instead of touching an adapter that has been cleared.
			if (running == 1)
			{
				addImage(value);
			}
		}
		@Override
		protected void onPostExecute(final Object result) {

			if (running == 1)
			{
				int Count;
		        if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
		        	Count = imageOperationByIndex.length;
		        }else
		        	Count = 19;
				// Samsung devices run every entry of imageOperationByIndex. Other devices stop
				// after 19 runs, and doInBackground publishes no image for them, so the grid stays
				// empty.
				if (Effekte < Count)
					loadImages();
				else
				{
					progressBar.setVisibility(View.GONE);
					// The static counters are reset before clearView and abbruch, so a later start
					// of this activity begins again at effect 0.
					Effekte = 0; 
					running = 0;
					clearView();
					abbruch();
				}
			}
			else
			{
				progressBar.setVisibility(View.GONE);
				Effekte = 0;
			}
		}

	}
	

	private static class LoadedImage {
		Bitmap mBitmap;
		
		LoadedImage(final Bitmap bitmap) {
			mBitmap = bitmap;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

	
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		   
		// ID is one-based, so the first grid cell gives ID 1, while mImageOperation uses the
		// zero-based position.
		ID = position +1;
	    mImageOperation = imageOperationByIndex[position];	    	   
	    
	}
	

	
	public void abbruch() {

        System.gc();
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}

}
