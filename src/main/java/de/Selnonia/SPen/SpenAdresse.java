/*
 * Runs a drawing screen where the user writes an address by pen on a lined canvas, then stores the
 * drawing as an image file. onCreate wires the buttons to the canvas and its setting view, and the
 * canvas sets the lined background once it reports that it is ready. Saving runs
 * SaveImageFromSPen, which writes the canvas data to a cache file, copies it to a new
 * address-image path and then finishes the activity with RESULT_OK or RESULT_CANCELED. Loading
 * runs initGalleryFiles, which lists the address-image folder into the shared images_Gallery and
 * names_Gallery arrays. initObjectGallery then shows those entries, and a picked entry becomes the
 * canvas background. The back key first hides an open gallery and otherwise asks before leaving
 * through ende_abbruch.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;
import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.SettingView;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.layer.MyGalleryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The view fields are filled in onCreate; mCanvasView and mSettingView are set to null by ende()
 * and ende_abbruch(), so no listener may touch them after either method has run.
 */
public class SpenAdresse extends Activity {
	
	public static final String TAG = "Adressbild";
	public static final int LOAD_ADRESS_MENU_ID = 48;
	
	Context mContext;
	private CanvasView mCanvasView;
	private SettingView mSettingView;
	private Button mPenBtn;
	private Button mEraserBtn;
	private Button mUndoBtn;
	private Button mRedoBtn;
	private Button mSaveBtn;
	private Button mLoadBtn;
	private Button mFormatBtn;
	LinearLayout Loadlay;
	FrameLayout container;
	private Gallery sdcardImages;
	/**
	 * Background format toggle, only 1 or 2: 1 selects lines4.png, 2 selects lines5.png. It starts
	 * at 1 to match the lines4.png background set by mInitializeFinishListener.
	 */
	int lines = 1;
	/**
	 * Parallel arrays rebuilt by initGalleryFiles: images_Gallery holds the display paths the
	 * gallery loads, names_Gallery holds the folder paths, with the same index for the same file.
	 */
	String[] images_Gallery;
	String[] names_Gallery;
	LinearLayout settings;
	/**
	 * Icons for wegBtn: out is shown while the settings panel is visible, in while it is hidden.
	 */
	Bitmap in;
	Bitmap out;
	private ImageButton wegBtn;
	
	/**
	 * Replaced with new lists in initGalleryFiles.onPreExecute, so each load starts from empty
	 * lists.
	 */
	private ArrayList<String> images_Gallery_list  = new ArrayList<String>();
	private ArrayList<String> names_Gallery_list  = new ArrayList<String>();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spen_adresse);
		mContext = this;
		
		Selnonia.googleScreen("S-Pen Adresse");
		
		container = (FrameLayout)findViewById(R.id.canvas_container);
		Loadlay = (LinearLayout)findViewById(R.id.Loadlay);
		
		// The notice dialog is shown first; show() does not block, so the rest of onCreate still
		// runs behind it.
		achtung();
		
		sdcardImages = (Gallery) findViewById(R.id.gallery1);
		// The gallery stays hidden until a load finishes; onKeyDown uses its visibility to decide
		// what the back key does.
		sdcardImages.setVisibility(View.GONE);
	        
		mPenBtn = (Button)findViewById(R.id.settingBtn);
		// Pen and eraser share mBtnClickListener, and undo and redo share
		// undoNredoBtnClickListener; each listener tells its buttons apart itself.
		mPenBtn.setOnClickListener(mBtnClickListener);
		mEraserBtn = (Button)findViewById(R.id.eraseBtn);
		mEraserBtn.setOnClickListener(mBtnClickListener);
		mUndoBtn = (Button)findViewById(R.id.undoBtn);
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
		mRedoBtn = (Button)findViewById(R.id.redoBtn);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
		mSaveBtn = (Button)findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is created for each click, because an AsyncTask instance can be
				// executed only once.
				new SaveImageFromSPen().execute();
			}
		});
		mLoadBtn = (Button)findViewById(R.id.loadBtn);
		mLoadBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// list() gives null when the folder is missing or unreadable; that and an empty
				// folder only show the "leer" toast and load no gallery.
				String[] adressBilder = new File(Path.getFolderAdressBildPath(mContext)).list();
				if (adressBilder == null || adressBilder.length < 1) {
					Selnonia.myToast(getResources().getString(R.string.leer), 1);
				} else {
				new initGalleryFiles().execute();
				}
			}
		});
		mFormatBtn = (Button)findViewById(R.id.formatBtn);
		mFormatBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Format Adresse ändern
				lines++;
				// The value cycles 1, 2, 1: from 1 it becomes 2 and lines5.png is loaded; from 2
				// it becomes 3, wraps to 1, and lines4.png is loaded again.
				if(lines == 3) {lines = 1;}
				if(lines == 1) {mCanvasView.setBackgroundImage(Selnonia.myImageLoader.loadImageSync("assets://system/lines4.png",
						Selnonia.myOptions_high));}
				if(lines == 2) {mCanvasView.setBackgroundImage(Selnonia.myImageLoader.loadImageSync("assets://system/lines5.png",
						Selnonia.myOptions_high));}
			}
		});
		settings = (LinearLayout)findViewById(R.id.Settings);
		in = BitmapFactory.decodeResource(getResources(),R.drawable.icon_in);
		out = BitmapFactory.decodeResource(getResources(),R.drawable.icon_out);
		wegBtn = (ImageButton)findViewById(R.id.wegBtn);
		wegBtn.setImageBitmap(out);
		wegBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Toggles the settings panel and swaps the icon to match; Loadlay is made visible
				// in both branches.
				if(settings.getVisibility() == View.VISIBLE) {
					wegBtn.setImageBitmap(in);
					goOut();
					Loadlay.setVisibility(View.VISIBLE);
				} else {
					wegBtn.setImageBitmap(out);
					comeIn();
					Loadlay.setVisibility(View.VISIBLE);
				}
			}
		});
	
		mCanvasView = (CanvasView)findViewById(R.id.canvas_view);
		mSettingView = (SettingView)findViewById(R.id.setting_view);
	
    	// Ties the canvas to the setting view that mBtnClickListener opens and closes, and
    	// registers the history and setting callbacks before any drawing happens.
    	mCanvasView.setSettingView(mSettingView);
    	mCanvasView.setOnHistoryChangeListener(historyChangeListener);
    	mSettingView.setOnSettingChangeListener(settingChangeListener);
	
    	// Starts in pen mode with undo and redo disabled; historyChangeListener enables them once
    	// the canvas reports history.
    	mPenBtn.setSelected(true);
    	mUndoBtn.setEnabled(false);
    	mRedoBtn.setEnabled(false); 
   
    	// The lined background is set in the finish callback rather than here, once the canvas has
    	// finished initializing.
    	mCanvasView.setInitializeFinishListener(mInitializeFinishListener);
    	
	}
	
	
	/**
	 * Fades the settings panel in over 250 ms; the view is made visible as the animation starts,
	 * so it is shown during the fade.
	 */
	public void comeIn(){
		
		Animation myAnim = new AlphaAnimation(0.0f, 1.0f);
		myAnim.setDuration(250);
		settings.startAnimation(myAnim);
		settings.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Fades the settings panel out over 100 ms and sets it to GONE.
	 */
	public void goOut(){		
		
		Animation myAnim = new AlphaAnimation(1.0f, 0.0f);
		myAnim.setDuration(100);
		settings.startAnimation(myAnim);
		settings.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both back-key branches return true, so the system never finishes the activity on its
		// own. With the gallery open, the key only closes it. Otherwise a Yes/No dialog appears:
		// Yes leaves through ende_abbruch(), and No only dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sdcardImages.getVisibility() == View.VISIBLE) {
				sdcardImages.setVisibility(View.GONE);
			} else {
			final Dialog dialog = new Dialog(this,
					R.style.MyDialogTheme);
			// Cancelable, so back or a tap outside closes the dialog with no action, like No.
			dialog.setCancelable(true);

			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.mydialog,
					(ViewGroup) findViewById(R.id.myDialogLay));

			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(
					R.string.Bild));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(
					R.string.stift_bild_cancel_dialog));

			Button positiv = (Button) layout.findViewById(R.id.button1);
			Button neutral = (Button) layout.findViewById(R.id.button2);
			Button negativ = (Button) layout.findViewById(R.id.button3);
			positiv.setVisibility(View.VISIBLE);
			neutral.setVisibility(View.GONE);
			negativ.setVisibility(View.VISIBLE);

			positiv.setText(getResources().getString(R.string.Ja));
			neutral.setText("");
			negativ.setText(getResources().getString(R.string.Nein));

			dialog.setContentView(layout);
			positiv.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();
					ende_abbruch();
				}
			});
			neutral.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();
				}
			});
			negativ.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					dialog.dismiss();

				}
			});

			dialog.show();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One-button notice shown at start: only the Ja button is visible, and every listener only
	 * dismisses the dialog.
	 */
	public void achtung() {
		final Dialog dialog = new Dialog(this,
				R.style.MyDialogTheme);
		dialog.setCancelable(true);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog,
				(ViewGroup) findViewById(R.id.myDialogLay));

		TextView DialogTitle = (TextView) layout
				.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.texttitel));		
		TextView DialogText = (TextView) layout
				.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(
				R.string.adresscolor));

		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.GONE);

		positiv.setText(getResources().getString(R.string.Ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Nein));

		dialog.setContentView(layout);
		positiv.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		neutral.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		negativ.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();

			}
		});

		dialog.show();
	}
	
	/**
	 * Marks the address format as an image for Selnonia, then releases the canvas and returns
	 * RESULT_OK. The fields are nulled, so any later listener call that touches mCanvasView would
	 * throw.
	 */
	public void ende() {
		Selnonia.adressformat = "bild";
		mCanvasView.setBackgroundImage(null);
		mCanvasView.clearAll();
		mCanvasView = null;
		mSettingView = null;
		System.gc(); 
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();
	}
	
	/**
	 * Same teardown as ende(), but it leaves Selnonia.adressformat unchanged, also empties the
	 * canvas container, and returns RESULT_CANCELED. It is used by the back-key Yes button and by
	 * a failed save.
	 */
	public void ende_abbruch() {
		mCanvasView.setBackgroundImage(null);
		mCanvasView.clearAll();
		mCanvasView = null;
		mSettingView = null;
		container.removeAllViews();
		System.gc(); 
		Intent i = new Intent();
		setResult(RESULT_CANCELED, i);
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/*
	 * REDO und UNDO Button
	 */
	private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// After undo or redo the buttons are re-read from the canvas, so a button is disabled
			// as soon as its last step is used up.
			if (v == mUndoBtn){
				mCanvasView.undo();
			}
			else if (v == mRedoBtn){
				mCanvasView.redo();
			}
			/*	Allows you to set whether or not the user can press undo / redo*/
			mUndoBtn.setEnabled(mCanvasView.isUndoable());
			mRedoBtn.setEnabled(mCanvasView.isRedoable());
		}
	};
	
	// Modus 1 = Stift, Modus 2 = Radierer
	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Picking the already-selected tool toggles its settings panel (1 for pen, 2 for
			// eraser). Picking the other tool switches the selection and closes the previous
			// tool's panel if it is open. The canvas mode is changed in both cases.
			if (v.getId() == mPenBtn.getId()) {
				mCanvasView.changeModeTo(1);
				if (mPenBtn.isSelected()) {
					if (mSettingView.isShown(1)) {
						mSettingView.closeView();
					} else {
						mSettingView.showView(1);
					}
				} else {
					mPenBtn.setSelected(true);
					mEraserBtn.setSelected(false);					
					if (mSettingView.isShown(2)) {
						mSettingView.closeView();
					}
				}
			} else if (v.getId() == mEraserBtn.getId()) {
				mCanvasView.changeModeTo(2);
				if (mEraserBtn.isSelected()) {
					if (mSettingView.isShown(2)) {
						mSettingView.closeView();
					} else {
						mSettingView.showView(2);
					}
				} else {
					mEraserBtn.setSelected(true);
					mPenBtn.setSelected(false);					
					if (mSettingView.isShown(1)) {
						mSettingView.closeView();
					}
				}
			}
		}
	};
	
	/*
	 *  ChangeListener/SettingChangeListener  Class
	 */
	private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener() {
		@Override
		public void onClearAll() {			
			Log.d(TAG, "Canvas Clear All!");
		}
		
		@Override
		public void onColorChanged(int color) {		
			Log.d(TAG, "Pen RGB Color = (" + Color.red(color) +", " + Color.green(color) +", " + Color.blue(color) + ")");
			// The chosen colour is shared through Selnonia.Paintcolor; the other callbacks only
			// log.
			Selnonia.Paintcolor = color;
		}
		
		@Override
		public void onPenTypeChanged(int penType) {			
			// Only the types 0 to 3 are logged; any other value is ignored.
			if (penType == 1){
				Log.d(TAG, "Pen Type = Brush");
			}
			else if (penType == 2){
				Log.d(TAG, "Pen Type = Pencil");
			}
			else if (penType == 0){
				Log.d(TAG, "Pen Type = Solid");
			}
			else if (penType == 3)	{
				Log.d(TAG, "Pen Type = Hilighter");
			}
		}
		
		@Override
		public void onPenWidthChanged(int penWidth) {
			Log.d(TAG, "Pen Width = " + penWidth);	
		}
		
		@Override
		public void onEraserWidthChanged(int eraserWidth) {
			Log.d(TAG, "Eraser Width = " + eraserWidth);	
		}
		
		@Override
		public void onPenAlphaChanged(int penAlpha) {
			Log.d(TAG, "Pen Alpha Color = " + penAlpha);	
		}
	};
	
	/*
	 *  CanvasView.HistoryChangeListener Class 
	 */	
	private CanvasView.OnHistoryChangeListener historyChangeListener=new CanvasView.OnHistoryChangeListener(){
		@Override
		public void onHistoryChanged(boolean bUndoable, boolean bRedoable){
			// Called by the canvas whenever its undo history changes, so the buttons also follow
			// strokes drawn, not only undo and redo clicks.
			mUndoBtn.setEnabled(bUndoable);
			mRedoBtn.setEnabled(bRedoable);
		}
	};
 
	CanvasView.InitializeFinishListener mInitializeFinishListener=new CanvasView.InitializeFinishListener(){
		@Override
		public void onFinish() {
			// Same image as format 1, which matches the initial value of lines.
			mCanvasView.setBackgroundImage(Selnonia.myImageLoader.loadImageSync("assets://system/lines4.png",
					Selnonia.myOptions_high));
		}
	};
	
	/**
	 * The dialog is built when the task is created on the UI thread and is not cancelable, which
	 * blocks input while the file is written. fehler is set in doInBackground and read in
	 * onPostExecute.
	 */
	private class SaveImageFromSPen extends AsyncTask<String, Void, Void> {
		final Dialog dialog = new Dialog(SpenAdresse.this,
				R.style.MyDialogTheme);
		boolean fehler = false;

		protected void onPreExecute() {
								
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));

			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(
					R.string.Bildbearbeitung));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(
					R.string.bildspeichern_dialog));
					
			dialog.setContentView(layout);
			dialog.show();
		}

		 /**
		  * Each step catches and logs its own failure and sets fehler; the copy runs only after a
		  * written cache file, and onPostExecute reports a failure with RESULT_CANCELED.
		  */
		 protected Void doInBackground(String... params) {
			
			FileOutputStream mFileOutputStream = null;			
			
			try {
				// The canvas content is read as one byte array and written whole to the cache
				// file.
				byte[] buffer = mCanvasView.getData();
				mFileOutputStream = new FileOutputStream(new File(Path.getSPenAdresseCacheFilePath(SpenAdresse.this.mContext)));
				mFileOutputStream.write(buffer);				
				mFileOutputStream.close();
				// Nulled after a successful close, so the finally block does not close the stream
				// a second time.
				mFileOutputStream = null;
				System.gc();
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> SpenAdresse.SaveBuffer");
				fehler = true;
			} finally {
				try {
					if (mFileOutputStream != null){
						// Reached only when write or close failed midway; a failure here is logged
						// but leaves fehler unchanged.
						mFileOutputStream.close();
					}
						
				} catch (Throwable t) {
					Textfile.logText(t.toString() + "--> SpenAdresse.CloseOutput");
				}
			}
			// The copy reads back the cache file just written, so it is skipped after a failed
			// write rather than storing what the cache file held before.
			try {
				if (!fehler) CopyFiles.copy(new File(Path.getSPenAdresseCacheFilePath(SpenAdresse.this.mContext)), new File(Path.getNewAdressBildPath(mContext)), "SpenBild.Copy");
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> SpenAdresse.Copy");
				fehler = true;
			}
			return null;
		}


		/**
		 * ende() clears the canvas and finishes the activity, so nothing may touch mCanvasView
		 * after this call. A failed save finishes through ende_abbruch() with a toast instead.
		 */
		protected void onPostExecute(Void result) {
			
			System.gc();
			dialog.dismiss();
			if (fehler) {
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				ende_abbruch();
			} else {
				ende();
			}
		}

	}
	
	
	/**
	 * Static overload used for the gallery. It slides the view into place over 250 ms, starting
	 * one view height below, and makes it visible at once.
	 */
	public static void comeIn(View view){
		
		//Animation set for the animation that will be used
		AnimationSet set = new AnimationSet(true);
		
		//Alpha animation for appearence
		Animation myAnim = new AlphaAnimation(0.0f, 1.0f);
		myAnim.setDuration(250);
		set.addAnimation(myAnim);	
		
		//Moves the views to be animated up by one view's height
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);	
		animation.setDuration(250);
		set.addAnimation(animation);

		LayoutAnimationController controller =
				new LayoutAnimationController(set, 0.25f);

		view.startAnimation(animation);
		view.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Static overload used when a gallery item is picked: a 100 ms fade-out, after which the view
	 * is GONE.
	 */
	public static void goOut(View view){
		
		//Animation set for the animation that will be used
		AnimationSet set = new AnimationSet(true);					

		Animation myAnim = new AlphaAnimation(1.0f, 0.0f);
		myAnim.setDuration(100);	
		set.addAnimation(myAnim);			  

		LayoutAnimationController controller =
				new LayoutAnimationController(set, 0.25f);

		view.startAnimation(myAnim);
    	view.setVisibility(View.GONE);
    	
	}
	
	/**
	 * Runs on the UI thread after initGalleryFiles has filled the arrays. The adapter receives the
	 * display paths and the folder paths in the same order.
	 */
	public void initObjectGallery() {
	    	
		comeIn(sdcardImages);
	
	    MyGalleryAdapter adapter = new MyGalleryAdapter (this, R.layout.gallery_item, images_Gallery, names_Gallery, false, false);
	    sdcardImages.setAdapter(adapter);
	    sdcardImages.setOnItemClickListener(new OnItemClickListener() {
	    	
	    @Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

   	              try {
   	            	// position indexes images_Gallery, the display path of the tapped file. The
   	            	// image is loaded synchronously on the UI thread. The gallery closes only when
   	            	// loading and setting succeed; otherwise the error is logged and the gallery
   	            	// stays open.
   	            	mCanvasView.setBackgroundImage(Selnonia.myImageLoader.loadImageSync(images_Gallery[position],
			    			Selnonia.myOptions_high));
		    	      goOut(sdcardImages);	 	
 
                   }    
                   catch (Throwable t) {
                         Textfile.logText(t.toString() + "--> Async SpenAdresse loadTextBild()");
                   }
          }
   	});
   }
	
	/*
	 *  GalleryFiles
	 */
	
	private class initGalleryFiles extends AsyncTask<String, Void, Void> {
	
		/**
		 * Progress dialog shown for the whole listing and dismissed in onPostExecute.
		 */
		final Dialog dialog = new Dialog(SpenAdresse.this, R.style.MyDialogTheme);				
		
		 protected void onPreExecute() {
	        	
		    images_Gallery_list = new ArrayList<String>();
			names_Gallery_list = new ArrayList<String>();
			
			// Must come before setContentView, because Android rejects window feature requests
			// once content has been added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater
					.inflate(R.layout.myprogressdialog,
							(ViewGroup) findViewById(R.id.myDialogLay));

			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);

			DialogTitle.setText(getResources().getString(R.string.Laden));

			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);

			DialogText.setText(getResources().getString(
					R.string.daten_laden));

			dialog.setContentView(layout);
			dialog.show();
 	}		
		protected Void doInBackground(String... params) {
			
			  ArrayList<HashMap<String, String>> mylist  = new ArrayList<HashMap<String, String>>();
			  try { 
  			  String[] bilderList = null;
  			  // The folder is listed again here; if list() returns null, the loop throws, the
  			  // catch logs it, and the gallery then opens with whatever arrays the fields still
  			  // hold.
  			  bilderList = new File(Path.getFolderAdressBildPath(mContext)).list();
                for (int i = 0; i < bilderList.length; i++) {

                HashMap<String, String> map = new HashMap<String, String>();
                // Each file name is appended to both folder strings, giving one folder path and
                // one display path per file.
                map.put("name", Path.getFolderAdressBildPath(mContext) + bilderList[i]);
                map.put("bildpfad", Path.getFolderAdressBildPathForDisplay(mContext) + bilderList[i]);
                mylist.add(map);                
                String id = map.get("name");
                // Each call appends one entry and rebuilds the whole array. For three files,
                // arrays of size 1, 2 and 3 are built in turn, and only the last one is kept.
                getVorlagenId(id);
                String bild = map.get("bildpfad");
                getVorlagenBilder(bild);
                
	             }	 
              
  	        	} catch (Throwable t) {
 				Textfile.logText(t.toString() + "--> Async SpenAdresse loadImages list()");
 				
 			}
 			return null;
		}

        public void getVorlagenBilder(String strings) {
  		  
		     images_Gallery_list .add(strings);
		     images_Gallery= new String[images_Gallery_list.size()];
		     // toArray fills and returns the passed array when it is large enough, which it always
		     // is here since it was sized from the list.
		     images_Gallery = images_Gallery_list.toArray(images_Gallery);	
	       
		}     
        
        public void getVorlagenId(String strings) {
 		  
            names_Gallery_list.add(strings);
   		    names_Gallery = new String[names_Gallery_list.size()];
   		    names_Gallery = names_Gallery_list.toArray(names_Gallery);	
          
		}
		
		/**
		 * The dialog is dismissed before the gallery is shown, on the UI thread.
		 */
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			initObjectGallery();			
		}
	}
}
