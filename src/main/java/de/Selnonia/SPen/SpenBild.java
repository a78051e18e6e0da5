/*
 * Provides a drawing screen built on the Samsung S-Pen CanvasView, sized from the display height,
 * with pen and eraser modes, undo and redo, loading a stored picture as the canvas background, and
 * saving. onCreate wires the views and listeners, and once the canvas reports that it has
 * initialized, the background picture and any cached drawing are loaded into it. Saving goes from
 * the speichern confirmation to SaveImageFromSPen, which writes the canvas data to the cache file,
 * copies it to a new picture file and then calls ende. The back key offers a discard, which
 * deletes the cache file and removes the drawing from DragActivity's static drag layer, or a plain
 * close. Loading goes from initGalleryFiles, which fills the shared path arrays off the UI thread,
 * to initObjectGallery, where tapping a picture sets it as the canvas background.
 */
package de.Selnonia.SPen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;
import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.SettingView;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.layer.DragActivity;
import de.Selnonia.layer.MyGalleryAdapter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class SpenBild extends Activity
{
	/**
	 * Log tag used only by the setting-change listener below.
	 */
	public static final String TAG = "Adressbild";
	Context mContext;
	/**
	 * Both icons are decoded once in onCreate: out is shown while the settings panel is visible
	 * and in while it is hidden, so the icon always matches the panel state after a tap.
	 */
	Bitmap out, in;
	ImageView background;
	RelativeLayout Frame;
	LinearLayout settings, Loadlay;
	/**
	 * Pixel size of the canvas container, computed once in onCreate from the display height.
	 */
	int absolute_width, absolute_height;
	private Gallery sdcardImages;
	/**
	 * The arrays are rebuilt from the two lists after every add, so when the scan ends they hold
	 * all entries in folder-listing order; the gallery item position indexes images_Gallery
	 * directly.
	 */
	String[] images_Gallery, names_Gallery;
	private ArrayList<String> images_Gallery_list = new ArrayList<String>();
	private ArrayList<String> names_Gallery_list = new ArrayList<String>();
    private CanvasView mCanvasView;
	private Button mUndoBtn;
	private Button mRedoBtn;
	private Button mPenBtn;
	private Button mEraserBtn;
	private Button mSaveBtn;
	private ImageButton wegBtn;
    private SettingView mSettingView;
	// set when the drawing could not be written; ende then reports RESULT_CANCELED
	boolean fehler = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spen_bild);
		Selnonia.googleScreen("S-Pen Bild");
		
		mContext = this;
		
		Display display = getWindowManager().getDefaultDisplay();
		int display_height = display.getHeight();
		
		// Canvas im Seitenverhaeltnis 3:2, bezogen auf die Displayhoehe
		absolute_width = display_height / 2 * 3;
		// The width above divides before multiplying, so an odd height of 801 gives 400 * 3 = 1200
		// pixels wide rather than 1201; the full display height is used unchanged.
		absolute_height = display_height;
		
        Frame = (RelativeLayout) findViewById(R.id.canvas_container);
        // The container gets the computed size and is centered both ways inside its RelativeLayout
        // parent.
        RelativeLayout.LayoutParams framelay = new RelativeLayout.LayoutParams(
        		absolute_width, 
        		absolute_height);   
        framelay.addRule(RelativeLayout.CENTER_VERTICAL);
        framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
        Frame.setLayoutParams(framelay);
		
	    // Set Buttons
	    mPenBtn = (Button) this.findViewById(R.id.settingBtn);
	    // Pen and eraser share one listener that tells them apart by view id; undo and redo share
	    // another that compares the view instance.
	    mPenBtn.setOnClickListener(mBtnClickListener);
	    mEraserBtn = (Button) this.findViewById(R.id.eraseBtn);
	    mEraserBtn.setOnClickListener(mBtnClickListener);
	    mUndoBtn = (Button) this.findViewById(R.id.undoBtn);  
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
	    mRedoBtn = (Button) this.findViewById(R.id.redoBtn);
      	mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
		mSaveBtn = (Button) this.findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				speichern();
			}
		});
		
		Loadlay = (LinearLayout) findViewById(R.id.Loadlay);
		Button mLoadBtn = (Button) this.findViewById(R.id.loadBtn);
		mLoadBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// File.list returns null when the folder does not exist or cannot be read, so null
				// and an empty folder both end in the empty toast; otherwise the task lists the
				// folder again on a background thread.
				String[] list = new File(Path.getFolderSpenBilderPath(mContext))
						.list();
				
				if (list == null || list.length < 1)
				{
					Selnonia.myToast(getResources().getString(R.string.leer), 1);
				} else
				{
					new initGalleryFiles().execute();
				}
			}
		});
		
	    sdcardImages = (Gallery) findViewById(R.id.gallery1);
	    // The gallery stays hidden until initObjectGallery slides it in after a load.
	    sdcardImages.setVisibility(View.GONE);
		
		settings = (LinearLayout) findViewById(R.id.Settings);
		
		in = BitmapFactory.decodeResource(getResources(), R.drawable.icon_in);
		out = BitmapFactory.decodeResource(getResources(), R.drawable.icon_out);
		
		wegBtn = (ImageButton) findViewById(R.id.wegBtn);
		wegBtn.setImageBitmap(out);
    	wegBtn.setOnClickListener(new View.OnClickListener()
    	{
			public void onClick(View v)
			{
				// Gallery.VISIBLE is the inherited View.VISIBLE constant, so this tests whether
				// the settings panel is currently shown and toggles it.
				if (settings.getVisibility() == Gallery.VISIBLE)
    			{
    				wegBtn.setImageBitmap(in);
    				goOut();
    			} else
    			{
    				wegBtn.setImageBitmap(out);
    				comeIn();
    			}
    		}
    	});
		
		background = (ImageView) findViewById(R.id.SpenBackground);
			
        mCanvasView = (CanvasView)findViewById(R.id.canvas_view);
		mSettingView = (SettingView)findViewById(R.id.setting_view);
        // Linking the setting view lets the pen and eraser panels opened through mSettingView act
        // on this canvas.
        mCanvasView.setSettingView(mSettingView);
        mCanvasView.setOnHistoryChangeListener(historyChangeListener);
        mSettingView.setOnSettingChangeListener(settingChangeListener);
        
        // The start state assumes pen mode and an empty history; the history listener updates both
        // buttons from then on.
        mPenBtn.setSelected(true);
	    mUndoBtn.setEnabled(false);
	    mRedoBtn.setEnabled(false);
        
		// The background picture and the cached drawing are loaded only from this listener, after
		// the canvas reports that it has finished initializing.
		mCanvasView.setInitializeFinishListener(mInitializeFinishListener);
	}
    
    private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == mUndoBtn){
            	mCanvasView.undo();
            }else if(v == mRedoBtn){
            	mCanvasView.redo();
            }
            
            // Both buttons are refreshed from the canvas after each step, so reaching either end
            // of the history disables the button that can no longer act.
            mUndoBtn.setEnabled(mCanvasView.isUndoable());
    	    mRedoBtn.setEnabled(mCanvasView.isRedoable());
        }
    };
    
	public void comeIn()
	{
		// Fades the settings panel in over 250 ms; visibility is switched at once and the
		// animation plays on the now visible view.
		Animation alpha = new AlphaAnimation(0.00f, 1.00f);
		alpha.setDuration(250);
		settings.startAnimation(alpha);
		settings.setVisibility(View.VISIBLE);
	}
	
	public void goOut()
	{
		// Fades the panel out over 100 ms before it is set to GONE.
		Animation alpha = new AlphaAnimation(1.00f, 0.00f);
		alpha.setDuration(100);
		settings.startAnimation(alpha);
		settings.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true keeps the default back handling from finishing the activity; it closes
		// only through the Loeschen choice (ende_loeschen) or Schliessen (ende), and cancelling
		// the dialog leaves the screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			final Dialog dialog = new Dialog(SpenBild.this,
					R.style.MyDialogTheme);
			dialog.setCancelable(true);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Bild));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText
					.setText(getResources().getString(R.string.stift_bild_cancel_dialog));
			Button positiv = (Button) layout.findViewById(R.id.button1);
			Button neutral = (Button) layout.findViewById(R.id.button2);
			Button negativ = (Button) layout.findViewById(R.id.button3);
			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.VISIBLE);
			positiv.setText(getResources().getString(R.string.Loeschen));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Schliessen));
			dialog.setContentView(layout);
			positiv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					ende_loeschen();
				}
			});
			neutral.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					ende();
				}
			});
			dialog.show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	
	public void speichern()
	{
		// Confirmation before saving: only the Ja button starts SaveImageFromSPen, and Abbrechen
		// just closes the dialog.
		final Dialog dialog = new Dialog(SpenBild.this, R.style.MyDialogTheme);
		dialog.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
				(ViewGroup) findViewById(R.id.myDialogLay));
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.Bild));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.stift_bild_dialog));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Abbrechen));
		dialog.setContentView(layout);
		positiv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				new SaveImageFromSPen().execute();
			}
		});
		neutral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void ende_loeschen()
	{
		// Clears the canvas and drops the canvas and setting references before leaving, discarding
		// the drawing.
		background.setImageBitmap(null);
    	mCanvasView.clearAll();
    	mCanvasView = null;
    	mSettingView = null;
    	
    	if (DragActivity.SpenImageView != null)
		{
			// The view is removed from the static drag layer first and only then is the static
			// reference cleared, so later null checks on SpenImageView find nothing left over.
			DragActivity.mDragLayer.removeView(DragActivity.SpenImageView);
			DragActivity.SpenImageView.setImageBitmap(null);
			DragActivity.SpenImageView = null;
		}
		// This is the file SaveImageFromSPen writes and the init listener reloads, so deleting it
		// makes the next visit start with an empty canvas.
		new File(Path.getSPenImageCacheFilePath(mContext)).delete();
		
		System.gc();
		
		Intent i = new Intent();
		// The caller receives RESULT_CANCELED when the drawing is discarded (or, from ende, could
		// not be written) and RESULT_OK from ende, so it can tell a discard from a normal close.
		setResult(Activity.RESULT_CANCELED, i);
		super.finish();
	}
	
	public void ende()
	{
		// Unlike ende_loeschen, this keeps the cache file and the drag-layer image, so a later
		// visit reloads the saved drawing as the canvas background.
		background.setImageBitmap(null);
    	mCanvasView.clearAll();
    	mCanvasView = null;
    	mSettingView = null;
    	
		System.gc();
		
		Intent i = new Intent();
		setResult(fehler ? Activity.RESULT_CANCELED : Activity.RESULT_OK, i);
		super.finish();
	}
	
	// Results von den verschiedenen Activities
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only delegates to the superclass; this screen starts no activities for a result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void initObjectGallery()
	{
		// Relies on initGalleryFiles having filled images_Gallery and names_Gallery; the gallery
		// slides in before its adapter is set.
		comeIn(sdcardImages);
		MyGalleryAdapter myGalleryAdapter = new MyGalleryAdapter(this, R.layout.gallery_item, images_Gallery, names_Gallery, false, false);
		sdcardImages.setAdapter(myGalleryAdapter);
		sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id)
			{
				FileInputStream is = null;
				boolean isFlag = false;
				BufferedInputStream bis = null;
				boolean bisFlag = false;
				
				try
				{
					// The tapped position indexes images_Gallery, the display-form path; the
					// picture is loaded synchronously with the high-quality options, set as the
					// canvas background, and the gallery is then hidden. On any Throwable the
					// error is logged and the gallery stays open.
					mCanvasView.setBackgroundImage(Selnonia.myImageLoader.loadImageSync(images_Gallery[position], Selnonia.myOptions_high));
                    SpenBild.goOut(sdcardImages);
			    }catch (Throwable t)
				{
					Textfile.logText(t.toString() + "--> Async SpenAdresse loadTextBild()");
				}finally {
					try
					{
						if (bisFlag == true) bis.close();
						if (isFlag == true) is.close();
					}catch (Throwable t)
					{
						Textfile.logText(t.toString() + "--> Async SpenAdresse closeStream()");
					}
				}
			}
		});
	}
	
	public static void comeIn(View view)
	{
		// Static variant used for the gallery; it takes any view, so it can also be called from
		// the anonymous listeners above.
		AnimationSet set = new AnimationSet(true);
		
		Animation alpha = new AlphaAnimation(0.00f, 1.00f);
		alpha.setDuration(250);
		set.addAnimation(alpha);
		
		// Only the Y offset changes: it starts one full height of the view below its place (1.0
		// relative to itself) and moves to 0 over 250 ms.
		Animation animation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, 1.00f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(250);
        set.addAnimation(animation);

		LayoutAnimationController controller =
		        new LayoutAnimationController(set, 0.25f);
		
		// The translation alone is started on the view, so it slides up into place.
		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}

	public static void goOut(View view)
	{
		AnimationSet set = new AnimationSet(true);
		
		// Fades the view out over 100 ms and sets it to GONE straight after starting the
		// animation.
		Animation alpha = new AlphaAnimation(1.00f, 0.00f);
		alpha.setDuration(100);
		set.addAnimation(alpha);

		LayoutAnimationController controller =
		        new LayoutAnimationController(set, 0.25f);
		
		view.startAnimation(alpha);
		view.setVisibility(View.GONE);
	}
	
	// Modus 1 = Stift, 2 = Radierer
	View.OnClickListener mBtnClickListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	        // Every tap sets the canvas mode. Tapping the already selected pen toggles its
	        // settings panel (1); tapping it while the eraser is selected moves the selection and
	        // closes an open eraser panel (2). The eraser branch mirrors this.
	        if(v.getId() == mPenBtn.getId()){
	            mCanvasView.changeModeTo(1);
	            
	            if(mPenBtn.isSelected()){
	                if(mSettingView.isShown(1)){
	                	mSettingView.closeView();
	                }else{
	                	mSettingView.showView(1);
	                }
	            }else{
	                mPenBtn.setSelected(true);
	                mEraserBtn.setSelected(false);
	                
	                if(mSettingView.isShown(2)){
	                	mSettingView.closeView();
	                }
	            }
	        }else if(v.getId() == mEraserBtn.getId()){
	            mCanvasView.changeModeTo(2);
	            
	            if(mEraserBtn.isSelected()){
	            	if(mSettingView.isShown(2)){
	            		mSettingView.closeView();
		            }else{
		            	mSettingView.showView(2);
		            }
	            }else{
	                mEraserBtn.setSelected(true);
	                mPenBtn.setSelected(false);
	                
	                if(mSettingView.isShown(1)){
	                	mSettingView.closeView();
	                }
	            }
	        }
	    }
	};
	
	private class initGalleryFiles extends AsyncTask<String, Void, Void>
    {
    	/**
    	 * One dialog per task instance, and each load tap creates a new task.
    	 */
    	final Dialog dialog = new Dialog(SpenBild.this, R.style.MyDialogTheme);
    	
		protected void onPreExecute()
		{
			// Fresh lists on the UI thread before the scan, so a second load does not append to
			// the paths of the first.
			images_Gallery_list = new ArrayList<String>();
			names_Gallery_list = new ArrayList<String>();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText
					.setText(getResources().getString(R.string.daten_laden));
			dialog.setContentView(layout);
			dialog.show();
		}
		
		protected Void doInBackground(String... urls)
		{
			final ArrayList<HashMap<String, String>> mylist = new 
					ArrayList<HashMap<String, String>>();
			
			try
			{
				// If the folder vanished since the click, list is null, list.length throws, and
				// the Throwable catch logs it and leaves the lists empty.
				String[] list = new File(Path.getFolderSpenBilderPath(mContext)).list();
				for (int i = 0; i < list.length; i++)
				{
					HashMap<String, String> map;
					map = new HashMap<String, String>();
					// name holds the plain file path and bildpfad the display form that the image
					// loader accepts; both are the folder path with the file name appended.
					map.put("name",
							Path.getFolderSpenBilderPath(mContext) + list[i]);
					map.put("bildpfad",
							Path.getFolderSpenBilderPathForDisplay(mContext) + list[i]);
					mylist.add(map);
					String name = map.get("name");
					getVorlagenId(name);
					String bild = map.get("bildpfad");
					getVorlagenBilder(bild);
				}
			} catch (Throwable t)
			{
				Textfile.logText(t.toString() + "--> Async SpenAdresse loadImages list()");
			}
			return null;
		}
		
		public void getVorlagenBilder(String bild)
		{
			// Called once per file, so n files allocate n arrays, and only the last one, holding
			// every path, is kept.
			images_Gallery_list.add(bild);
			images_Gallery = new String[images_Gallery_list.size()];
			images_Gallery = images_Gallery_list.toArray(images_Gallery);
		}

		public void getVorlagenId(String name)
		{
			names_Gallery_list.add(name);
			names_Gallery = new String[names_Gallery_list.size()];
			names_Gallery = names_Gallery_list.toArray(names_Gallery);
		}
		
		protected void onPostExecute(Void unused)
		{
            // The progress dialog closes on the UI thread before the gallery is built from the
            // filled arrays.
            dialog.dismiss();
			
			initObjectGallery();
		}
    }
	
    /**
     * Every callback only writes a debug log; no setting change alters this activity's state.
     */
    private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener(){
		@Override
		public void onEraserWidthChanged(int width) {
            Log.d (TAG, "Eraser Width = " + width);
		}
		@Override
		public void onPenAlphaChanged(int alpha) {
            Log.d (TAG, "Pen Alpha Color = " + alpha);
		}
		@Override
		public void onPenWidthChanged(int width) {
            Log.d (TAG, "Pen Width = " + width);
		}
		@Override
		public void onColorChanged(int color) {
			Log.d (TAG, "Pen RGB Color = (" + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color) + ")");
		}
		@Override
		public void onClearAll() {
            Log.d (TAG, "Canvas Clear All!");
		}
		@Override
		public void onPenTypeChanged(int type) {
			// Pen types 0 to 3 are named; any other value is not logged.
			if( type == 1 ){
				Log.d (TAG, "Pen Type = Brush");
			}else if( type == 2 ){
				Log.d (TAG, "Pen Type = Pencil");
			}else if( type == 0 ){
				Log.d (TAG, "Pen Type = Solid");
            }else if( type == 3 ){
                Log.d (TAG, "Pen Type = Hilighter");
			}
		}
    };
	
    private CanvasView.OnHistoryChangeListener historyChangeListener = new CanvasView.OnHistoryChangeListener(){
        @Override
		public void onHistoryChanged(boolean bUndoable, boolean bRedoable){
        	// Fires for strokes as well as undo and redo, so the buttons become enabled after the
        	// first stroke.
        	mUndoBtn.setEnabled(bUndoable);
        	mRedoBtn.setEnabled(bRedoable);
        }
    };
    
	CanvasView.InitializeFinishListener mInitializeFinishListener = new CanvasView.InitializeFinishListener(){
		public void onFinish(){
			// The stored background picture goes into the ImageView behind the canvas with the
			// low-quality options, asynchronously.
			Selnonia.myImageLoader.displayImage(Path.getSPenBackgroundImageCacheFilePathForDisplay(mContext), background, Selnonia.myOptions_low);
			
			// A cached drawing from an earlier save is loaded synchronously and set as the canvas
			// background image.
			if (Path.SPenImageCacheFile(mContext))
			{
				mCanvasView.setBackgroundImage(
						Selnonia.myImageLoader.loadImageSync(Path.getSPenImageCacheFilePathForDisplay(mContext), Selnonia.myOptions_high));
			}
		}
	};
	
	private class SaveImageFromSPen extends AsyncTask<String, Void, Void>
	{
		final Dialog dialog = new Dialog(SpenBild.this, R.style.MyDialogTheme);
		
		protected void onPreExecute()
		{
			// Not cancelable, so the user cannot leave the dialog while the file is being written.
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Bildbearbeitung));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.bildspeichern_dialog));
			dialog.setContentView(layout);
			dialog.show();
		}
		
		protected Void doInBackground(String... url)
		{
			byte[] mData = null;
			FileOutputStream mOutput = null;
			
			try {
				// getData returns the canvas content as bytes, which are written as-is to the
				// cache file.
				mData = mCanvasView.getData();
				
				mOutput = new FileOutputStream(new File(Path.getSPenImageCacheFilePath(mContext)));
				mOutput.write(mData);
				// Closing and nulling inside the try means finally closes the stream only when the
				// write or close threw.
				mOutput.close();
				mOutput = null;
				
				System.gc();
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> SpenBild.SaveBuffer");
				// This flag decides the copy below, the toast and the result code passed by ende.
				fehler = true;
			} finally {
				if (mOutput != null) {
					try {
						mOutput.close();
					} catch (Throwable t) {
						Textfile.logText(t.toString() + "--> SpenBild.CloseOutput");
					}
				}
				
				try
				{
					// The copy sits in finally, but runs only when the cache file was written, so no
					// outdated drawing is stored as a new picture.
					if (!fehler) CopyFiles	.copy(new File(Path.getSPenImageCacheFilePath(mContext)), 
										new File(Path.getNewSpenBildPath(mContext)),
										"SpenBild.Copy");
				}catch(Throwable t)
				{
					Textfile.logText(t.toString() + "--> SpenBild.Copy");
				}
			}
			
			return null;
		}
		
		protected void onPostExecute(Void result)
		{
			// ende runs in both outcomes, so the screen always closes after a save attempt; on
			// failure the sorry toast is shown first.
			System.gc();
			
			dialog.dismiss();
			// ende reports RESULT_OK once the drawing is written, RESULT_CANCELED when it failed.
			if (fehler) Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			ende();
		}
	}
}
