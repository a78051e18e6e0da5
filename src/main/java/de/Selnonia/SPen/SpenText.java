/*
 * Lets the user draw a greeting picture on a CanvasView, switch between pen and eraser with their
 * setting panels, undo and redo, load a stored text picture as the canvas background, and save the
 * drawing. Saving runs in SaveImageFromSPen, which writes the canvas data to a cache file, copies
 * it into the text-picture folder, and then ends the activity through ende() or ende_abbruch().
 * Loading runs in initGalleryFiles, which fills images_Gallery and names_Gallery from that folder
 * in the background and then hands them to initObjectGallery to fill and show the Gallery. The
 * back key first hides a visible gallery and otherwise asks before cancelling. The undo and redo
 * buttons are kept enabled or disabled from the canvas history.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
 * Activity for drawing a greeting as a picture with the S Pen; it returns RESULT_OK after a save
 * and RESULT_CANCELED after a confirmed back press or a failed save.
 */
public class SpenText extends Activity {
	/**
	 * Tag for every Log.d call in settingChangeListener.
	 */
	public static final String TAG = "Textbild";

	public static final int LOAD_OBJECT_MENU_ID = 47;

	/**
	 * Linked to mSettingView in onCreate and set to null in ende() and ende_abbruch(), so nothing
	 * may touch these two views once the activity is finishing.
	 */
	private CanvasView mCanvasView;
	private SettingView mSettingView;

	private Button mUndoBtn;
	private Button mRedoBtn;

	private Button mPenBtn;
	private Button mEraserBtn;

		
	private Button mSaveBtn;
	private Button mLoadBtn;
	
	FrameLayout container;
	/**
	 * Icons for wegBtn: it shows out while the settings bar is visible and in while it is hidden.
	 */
	Bitmap in, out;
	private ImageButton wegBtn;
	LinearLayout settings;
    LinearLayout Loadlay;
	/**
	 * Set in onCreate and used by both background tasks for the Path lookups.
	 */
	static Context mContext;
    /**
     * Both lists are replaced with empty ones at the start of each load, so a second load does not
     * append to the first.
     */
    private ArrayList<String> images_Gallery_list = new ArrayList<String>();
    private ArrayList<String> names_Gallery_list = new ArrayList<String>();
    /**
     * Parallel arrays rebuilt from the lists: images_Gallery holds display paths and names_Gallery
     * full file paths, with the same index for the same file.
     */
    String[] images_Gallery;
    String[] names_Gallery;
    private Gallery sdcardImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spen_text);
		mContext = this;
		Selnonia.googleScreen("S-Pen Grusstext");
		
		
		container = (FrameLayout)findViewById(R.id.canvas_container);
        Loadlay = (LinearLayout)findViewById(R.id.Loadlay);
        sdcardImages = (Gallery)findViewById(R.id.gallery1);
        // The gallery stays hidden until a load finishes.
        sdcardImages.setVisibility(View.GONE);
		mPenBtn = (Button) findViewById(R.id.settingBtn);
		// Pen and eraser share one listener, which tells them apart by view id.
		mPenBtn.setOnClickListener(mBtnClickListener);
		
		mEraserBtn = (Button) findViewById(R.id.eraseBtn);
		mEraserBtn.setOnClickListener(mBtnClickListener);

		mUndoBtn = (Button) findViewById(R.id.undoBtn);
		// Undo and redo share one listener, which compares the clicked view with the two buttons.
		mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
		
		mRedoBtn = (Button) findViewById(R.id.redoBtn);
		mRedoBtn.setOnClickListener(undoNredoBtnClickListener);

		
		mSaveBtn = (Button) findViewById(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
												
				// A new task is created on every click because an AsyncTask instance can run only
				// once.
				new SaveImageFromSPen().execute();
                        
			}
		});
		
		mLoadBtn = (Button) findViewById(R.id.loadBtn);
		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // list() on the text-picture folder gives the file names the gallery will show. An
                // empty or unreadable folder (null) only shows a toast, and the loader task starts
                // only when there is at least one file.
                File textbildfiles = new File(Path.getFolderTextBildPath(mContext));
                String[] items = textbildfiles.list();
                if(items == null || items.length < 1){
                    Selnonia.myToast(getResources().getString(R.string.leer), 1);
                }else{
			        new initGalleryFiles().execute();
                }
			}
		});
		
		
		// The two icons are decoded once here and only swapped on wegBtn afterwards.
		settings = (LinearLayout) findViewById(R.id.Settings);
		in = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_in); 
		out = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_out); 

		wegBtn =(ImageButton) findViewById(R.id.wegBtn);
		wegBtn.setImageBitmap(out);
		wegBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the settings bar and swaps the icon; Loadlay is set visible in both
				// branches, so only the bar and the icon change with each tap.
				if (settings.getVisibility() == View.VISIBLE) {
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
		
		
		

		mCanvasView = (CanvasView) findViewById(R.id.canvas_view);
		mSettingView = (SettingView) findViewById(R.id.setting_view);
		// Links the setting panel to the canvas so that pen and eraser choices made in the panel
		// apply to the drawing.
		mCanvasView.setSettingView(mSettingView);
		mCanvasView.setOnHistoryChangeListener(historyChangeListener);


		mSettingView.setOnSettingChangeListener(settingChangeListener);


		// Start state: pen selected, undo and redo off until historyChangeListener reports
		// history.
		mPenBtn.setSelected(true);
		mUndoBtn.setEnabled(false);
		mRedoBtn.setEnabled(false);

		mCanvasView.setInitializeFinishListener(mInitializeFinishListener);
		
		
		
		
	}

	/**
	 * Finishes after a successful save: clears the canvas, drops the view references, sets the
	 * shared Selnonia.textformat to "bild", and returns RESULT_OK with an empty Intent.
	 */
	public void ende() {
		mCanvasView.clearAll();
		mCanvasView = null;
		mSettingView = null;
		System.gc();
        Selnonia.textformat = "bild";
        Intent i = new Intent();
        // Activity finished ok, return the data
        setResult(RESULT_OK, i);
		super.finish();
	}

	/**
	 * Cancel path, used by the confirmed back dialog and by a failed save; unlike ende() it also
	 * empties container, leaves Selnonia.textformat unchanged, and returns RESULT_CANCELED.
	 */
	public void ende_abbruch(){
		mCanvasView.clearAll();
		mCanvasView = null;
		mSettingView = null;
		container.removeAllViews();
		System.gc();
        Intent i = new Intent();
        // Activity finished nicht ok, return error
        setResult(RESULT_CANCELED, i);
        super.finish();
	}
	/**
	 * Fades the settings bar in over 250 ms; visibility is set right after the animation starts,
	 * so the bar is laid out at once while the alpha runs.
	 */
	public void comeIn(){
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(250);
		settings.startAnimation(animation);
		settings.setVisibility(View.VISIBLE);
	}
	/**
	 * Fades the settings bar out over 100 ms and sets it GONE at once.
	 */
	public void goOut(){
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(100);
		settings.startAnimation(animation);
		settings.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches return true, so back never finishes the activity by itself; the activity
		// ends only through the dialog's yes button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open gallery takes precedence: the first back press only hides it.
			if(sdcardImages.getVisibility()==View.VISIBLE){
				sdcardImages.setVisibility(View.GONE);
			}
			else{
				final Dialog dialog = new Dialog(SpenText.this, R.style.MyDialogTheme);
				dialog.setCancelable(true);
					
	            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	            View layout = inflater.inflate(R.layout.mydialog, (ViewGroup)findViewById(R.id.myDialogLay));             
	             
	            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	            DialogTitle.setText(getResources().getString(R.string.Bild));
	                 
	            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
	            DialogText.setText(getResources().getString(R.string.stift_bild_cancel_dialog));

	            Button positiv = (Button) layout.findViewById(R.id.button1);
	            Button neutral = (Button) layout.findViewById(R.id.button2);
	            Button negativ = (Button) layout.findViewById(R.id.button3);
	            
	            // Only yes and no are shown; the neutral button stays hidden with empty text.
	            positiv.setVisibility(View.VISIBLE);
	            neutral.setVisibility(View.GONE);
	            negativ.setVisibility(View.VISIBLE);
	            
	            positiv.setText(getResources().getString(R.string.Ja));
	            neutral.setText("");
	            negativ.setText(getResources().getString(R.string.Nein));

	            dialog.setContentView(layout);
	            
	            // Yes closes the dialog and then cancels the whole activity through
	            // ende_abbruch(); the other buttons only close the dialog.
	            positiv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
	              			dialog.dismiss();
	              			ende_abbruch();
						}
	            });
	            
	            neutral.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
	              			dialog.dismiss();
						}
	            });
	            
	            negativ.setOnClickListener(new View.OnClickListener() {
						@Override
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** Erzeugen der Galerie **/
    public void initObjectGallery(){
    	// Called from initGalleryFiles.onPostExecute on the UI thread: slides the gallery in, then
    	// binds images_Gallery as pictures and names_Gallery as file paths, index for index,
    	// through MyGalleryAdapter.
    	comeIn(sdcardImages);
        MyGalleryAdapter mAdapter = new MyGalleryAdapter(SpenText.this, R.layout.gallery_item, images_Gallery, names_Gallery, false, false);
        sdcardImages.setAdapter(mAdapter);
        /* Was passiert beim klicken auf ein Item? */
		sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{				
					// On a tap, the display path at that position is loaded synchronously with
					// Selnonia.myImageLoader and set behind the drawing as the canvas background,
					// and then the gallery is hidden. Any error, including a failed load, is only
					// logged, and the gallery then stays open.
					Bitmap image_bit_map = Selnonia.myImageLoader.loadImageSync(images_Gallery[position], Selnonia.myOptions_high);
					mCanvasView.setBackgroundImage(image_bit_map);	
					SpenText.goOut(sdcardImages);
				}catch(Throwable e){
					Textfile.logText(e.toString()+"--> Async SpenText loadTextBild()");
				}

				
			}
		});
    }
    /**
     * Builds a 250 ms fade and a 250 ms slide that starts one view height below its place (Y from
     * 1.0 to 0.0, relative to itself); startAnimation receives the slide, the last animation
     * assigned, and the view is made visible at once.
     */
    public static void comeIn(View view){
        AnimationSet set = new AnimationSet(true);
 
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(250);
        set.addAnimation(animation);
 
        animation =  new TranslateAnimation(
           Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(250);
        set.addAnimation(animation);
 
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.25f);
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }
    /**
     * Starts a 100 ms fade on the view and sets it GONE straight away.
     */
    public static void goOut(View view){
        AnimationSet set = new AnimationSet(true);
 
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.25f);
        view.startAnimation(animation);
        view.setVisibility(View.GONE);
    }
	/**
	 * After undo or redo the enabled state is read back from the canvas, so the buttons match the
	 * history even before the history listener fires.
	 */
	private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mUndoBtn) {
				mCanvasView.undo();
			} else if (v == mRedoBtn) {
				mCanvasView.redo();

			}
			mUndoBtn.setEnabled(mCanvasView.isUndoable());
			mRedoBtn.setEnabled(mCanvasView.isRedoable());
		}
	};

	// Modus 1 = Stift, Modus 2 = Radierer
	View.OnClickListener mBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every tap switches the canvas mode. Tapping the tool that is already selected
			// toggles its own setting panel. Tapping the other tool selects it and closes the
			// first tool's panel if it is open. Example: with the pen selected, one eraser tap
			// gives mode 2, selects the eraser and closes panel 1; a second eraser tap opens panel
			// 2.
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

	/**
	 * Listens to setting changes. ( Pen color, alpha, width, etc. listeners )
	 */
	private AbstractSettingView.SettingChangeListener settingChangeListener = new AbstractSettingView.SettingChangeListener() {
		// Most callbacks only log. Colour changes also write Selnonia.Paintcolor.
		@Override
		public void onPenTypeChanged(int penType) {
			// Only pen types 0 to 3 are logged; any other value is ignored.
			if (penType == 1) {
				Log.d(TAG, "Pen Type = Brush");
			} else if (penType == 2) {
				Log.d(TAG, "Pen Type = Pencil");
			} else if (penType == 0) {
				Log.d(TAG, "Pen Type = Solid");
			} else if (penType == 3) {
				Log.d(TAG, "Pen Type = Hilighter");
			}
		}

		@Override
		public void onColorChanged(int penColor) {
			// Color.red, green and blue take the channels out of the packed int, so 0xFF336699
			// logs (51, 102, 153).
			Log.d(TAG,
					"Pen RGB Color = ("
							+ Color.red(penColor) + ", "
							+ Color.green(penColor) + ", "
							+ Color.blue(penColor) + ")");
            // The chosen colour is also stored in Selnonia.Paintcolor so it can be read outside
            // this activity.
            Selnonia.Paintcolor = penColor;
		}

		@Override
		public void onClearAll() {
			Log.d(TAG, "Canvas Clear All!");
			
		}

		@Override
		public void onEraserWidthChanged(int eraserWidth) {
			Log.d(TAG, "Eraser Width = " + eraserWidth);
		}

		@Override
		public void onPenAlphaChanged(int penAlpha) {
			Log.d(TAG, "Pen Alpha Color = " + penAlpha);
		}

		@Override
		public void onPenWidthChanged(int penWidth) {
			Log.d(TAG, "Pen Width = " + penWidth);
		}

        // Not marked @Override; like onColorChanged, it also stores the colour in
        // Selnonia.Paintcolor.
        public void onPenColorChanged(int color) {
            Log.d(TAG, "Pen color = " + color);
            Selnonia.Paintcolor = color;
        }
	};

	/**
	 * When Undo/Redo become enable/disable, it will be called.
	 */
	private CanvasView.OnHistoryChangeListener historyChangeListener = new CanvasView.OnHistoryChangeListener() {
		@Override
		public void onHistoryChanged(boolean undoable, boolean redoable) {
			// Keeps the buttons in step with the canvas history after each stroke, undo or redo.
			mUndoBtn.setEnabled(undoable);
			mRedoBtn.setEnabled(redoable);
		}
	};

	/**
	 * Wird aufgerufen, wenn die CanvasView fertig initialisiert ist.
	 */
	CanvasView.InitializeFinishListener mInitializeFinishListener = new CanvasView.InitializeFinishListener() {
		
		// Left empty, so nothing here waits for the canvas to finish initialising.
		@Override
		public void onFinish() {

		}
	};
    /**
     * Shows a progress dialog that cannot be cancelled, writes and copies the drawing off the UI
     * thread, and finishes the activity according to fehler.
     */
    private class SaveImageFromSPen extends AsyncTask<String, Void, Void> {
	  /**
	   * Created when the task is constructed in the click handler on the UI thread, and shown in
	   * onPreExecute.
	   */
	  final Dialog dialog = new Dialog(SpenText.this, R.style.MyDialogTheme);	
	  /**
	   * Set by a failed write or a failed copy and read in onPostExecute.
	   */
	  boolean fehler = false;
        @Override
        protected void onPreExecute() {
           dialog.setCancelable(false);
           LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
           View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup)findViewById(R.id.myDialogLay));             
            
           TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
           DialogTitle.setText(getResources().getString(R.string.Bildbearbeitung));
                
           TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
           DialogText.setText(getResources().getString(R.string.bildspeichern_dialog));

           dialog.setContentView(layout);
           dialog.show(); 

        }
		@Override
		protected Void doInBackground(String... params) {
			// output is set back to null after a normal close, so the finally block only closes a
			// stream that a failed write left open.
			FileOutputStream output = null;
                try {
                    // The drawing is first written to the cache file and then copied into the
                    // text-picture folder. The copy runs only when the write worked, so no older
                    // drawing is stored as a new picture; either failure sets fehler.
                    byte[] buf = mCanvasView.getData();
                	// Each save overwrites the same cache file.
                	output = new FileOutputStream(new File(Path.getSPenTextCacheFilePath(mContext)));
                    output.write(buf);
                    output.close();
                    output = null;
                    System.gc();
                }
                catch(Throwable e) {
                	Textfile.logText(e.toString()+"--> SpenText.SaveBuffer");
                	fehler = true;
                }finally {
                    if(output != null) {
                        try {
                            output.close();
                        }
                        catch(Throwable e) {
                        	Textfile.logText(e.toString()+"--> SpenText.CloseOutput");
                        }
                    }
                }
                	try{
                		// The target comes from Path.getNewTextBildPath; the copy's result is not
                		// checked, only a thrown error counts as a failure.
                		if (!fehler) CopyFiles.copy(new File(Path.getSPenTextCacheFilePath(mContext)), new File(Path.getNewTextBildPath(mContext)), "SpenBild.Copy");
    				}catch(Throwable e){
    					Textfile.logText(e.toString()+"--> SpenText.Copy");
    					fehler = true;
    				}
			return null;

		}
		@Override
		 protected void onPostExecute(Void unused) {
			 // Runs on the UI thread after doInBackground, so the dialog is dismissed before the
			 // activity finishes.
			 System.gc();
			 dialog.dismiss();
			 // ende() runs here on the UI thread only after both the write and the copy are done.
			 // This is why the dialog can stay non-cancelable until then. A failed save is not
			 // reported as done: a toast, then RESULT_CANCELED.
			 if(fehler){
				 Selnonia.myToast(getResources().getString(R.string.sorry), 2);
				 ende_abbruch();
			 }else{
				 ende();
			 }
		 }
    }
    /**
     * Lists the text-picture folder in the background, builds the parallel path arrays, and opens
     * the gallery when done.
     */
    private class initGalleryFiles extends AsyncTask<String, Void, Void> {
        final Dialog dialog = new Dialog(SpenText.this, R.style.MyDialogTheme);
           @Override
           protected void onPreExecute() {
              // Lists are reset here on the UI thread before the background pass fills them.
              images_Gallery_list = new ArrayList<String>();
              names_Gallery_list = new ArrayList<String>();
              // The no-title feature must be requested before setContentView.
              dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
              LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
              View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup)findViewById(R.id.myDialogLay));             
               
              TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
              DialogTitle.setText(getResources().getString(R.string.Laden));
                   
              TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
              DialogText.setText(getResources().getString(R.string.daten_laden));

              dialog.setContentView(layout);
              dialog.show();

           }
           
           @Override
           protected Void doInBackground(String... params) {
      	        final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
    			try{	  
    				
    			
    				File textbildfiles = new File(Path.getFolderTextBildPath(mContext));
    			    // The folder is listed again here. A null result throws on items.length, which
    			    // is only logged.
    			    String[] items = textbildfiles.list();
    			    	
    			    	for(int i = 0; i < items.length; i++){
    			    		
    			    		HashMap<String, String> map = new HashMap<String, String>();
    			    		        
    			    		// For a file "a.png", "name" becomes the folder path plus "a.png" and
    			    		// "bildpfad" the display folder path plus "a.png"; the two go into
    			    		// names_Gallery and images_Gallery in the same order.
    			    		map.put("name", Path.getFolderTextBildPath(mContext)+items[i]);
    			    		map.put("bildpfad", Path.getFolderTextBildPathForDisplay(mContext)+items[i]);
    			    		mylist.add(map);
    			    		//Hole die Vorlagenids
    			    		String getId = map.get("name");
    			    		getVorlagenId(getId);
    			    		//Statt Text, Bilder anzeigen.
    			    		String getBild = map.get("bildpfad");
    			    		getVorlagenBilder(getBild);
                        
                    
    			    	}
    			}catch(Throwable e){
    				Textfile.logText(e.toString()+"--> Async SpenText loadImages list()");
    			}
            	return null;

            }
            /**
             * Appends one path and rebuilds the whole array from the list; with three files the
             * array has lengths 1, 2 and 3 after each call. toArray fills the given array because
             * it is already the right size.
             */
            public void getVorlagenBilder(String newBild) {
			        images_Gallery_list.add(newBild);
			        images_Gallery = new String[images_Gallery_list.size()];  // Create an empty Array with specified length
			        images_Gallery = images_Gallery_list.toArray(images_Gallery );   // Pass empty Array to fill them with elements 
   	 	
		    }
		    /**
		     * Same pattern as getVorlagenBilder, for the full file paths in names_Gallery.
		     */
		    public void getVorlagenId(String newName){
			       names_Gallery_list.add(newName);
			       names_Gallery = new String[names_Gallery_list.size()]; // Create an empty Array with specified length
				   names_Gallery = names_Gallery_list.toArray(names_Gallery);   // Pass empty Array to fill them with elements 
   	 	
			}
         @Override
         protected void onPostExecute(Void unused) {
        	 // Dismisses the loading dialog, then builds and shows the gallery from the new
        	 // arrays.
        	 dialog.dismiss();
             initObjectGallery();
        }
   }

}
