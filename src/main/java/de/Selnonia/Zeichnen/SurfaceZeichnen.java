/*
 * Runs the signature drawing screen: a Surface view sized to the full display width and a quarter
 * of that in height, with buttons for stroke width, color, brush style, clearing, undo, saving and
 * deleting. Width, color and style are pushed into the Surface through getSurface(), and onCreate
 * starts them at width 15 and brush style 1. The load button starts a background task that lists
 * the signature folder into two index-aligned arrays. initObjectGallery then shows those arrays in
 * a Gallery, and a tap hands the matching file to fileHelper. onResume reloads the cached
 * signature bitmap whenever that cache file exists, and the back key closes an open gallery before
 * it closes the screen.
 */
package de.Selnonia.Zeichnen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ColorPicker.Picker;
import de.Selnonia.ColorPicker.PickerDialog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.layer.MyGalleryAdapter;
import de.Selnonia.style.StylesFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SurfaceZeichnen extends Activity {

	/**
	 * Defaults to black, but onCreate replaces it with Selnonia.textcolor before Color.parseColor
	 * reads it, so that value must be a color string parseColor accepts.
	 */
	String paintcolor = "#000000";

	Button kleiner,grosser,Ebene;
	TextView Strich;
	/**
	 * Current stroke width, shared by the plus, minus and erase buttons; it starts at 15 and the
	 * buttons keep it between 1 and 30.
	 */
	int strich =15;
	Bitmap bmp;
	
	private Gallery sdcardImages;
	Dialog dialog;
	/**
	 * Parallel lists filled by initSignaturGallery: entry i in each list comes from the same file
	 * name.
	 */
	private ArrayList<String> images_Gallery_list = new ArrayList<String>();
	private ArrayList<String> names_Gallery_list = new ArrayList<String>();
	/**
	 * Array copies of the two lists, which the gallery adapter uses and the click handler reads by
	 * position.
	 */
	String[] images_Gallery,names_Gallery;
	
	public static final int LOAD_ADRESS_MENU_ID = 46;
	Button mLoadBtn;
	boolean isSaved = false;
	
	/**
	 * Created with this activity when the object is built; it receives the save, load and
	 * cached-bitmap calls from the buttons, the gallery and onResume.
	 */
	private final SurfaceFileHelper fileHelper = new SurfaceFileHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surface_zeichnen);
		
		Selnonia.googleScreen("Signatur");

		sdcardImages = (Gallery) this.findViewById(R.id.gallery1);
		sdcardImages.setVisibility(View.GONE);
		
		paintcolor = Selnonia.textcolor;
		
		surface = (Surface) this.findViewById(R.id.surface);
		
		
		Display display = getWindowManager().getDefaultDisplay();
		int display_width = display.getWidth();
		int surface_w = display_width;
		// Height is a quarter of the width, so a 1080-pixel-wide display gives a 1080 x 270
		// drawing area.
		int surface_h = (display_width / 4);
		
		// The computed size is written straight into the view's existing layout params during
		// onCreate.
		surface.getLayoutParams().width=surface_w;
		surface.getLayoutParams().height=surface_h;
		
		mLoadBtn = (Button)findViewById(R.id.loadBtn);
		mLoadBtn.setText(getResources().getString(R.string.Laden));
		mLoadBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// A new task is created on each click, since an AsyncTask instance can run only
				// once.
				new initSignaturGallery().execute();
			}
		});
		
		Strich = (TextView) findViewById(R.id.Strichcount);
		Strich.setText("15");
		// The width counter and its buttons start hidden; setStyle at the end of onCreate shows
		// them for brush style 1.
		Strich.setVisibility(View.GONE);
		grosser = (Button) findViewById(R.id.Strichplus);
		grosser.setVisibility(View.GONE);
		grosser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strich++;
				getSurface().setStroke(strich);
				// Float.toString of an int adds a trailing ".0", so 16 becomes "16.0", which is
				// cut back to "16" for display and for the limit check.
				String strichcount=Float.toString(strich);
				// wird Wert mit dezimalstellen angegeben Teile den string auseinander
				//(Float Wert wird in Float gespeichert und angezeigt --> 1.0)
				if(strichcount.endsWith(".0")){
					strichcount=strichcount.substring(0, strichcount.length()-2);
					// Reaching 30, for example 29 plus one, disables this button so the width
					// cannot pass 30 through it; minus is re-enabled on every step up.
					if (strichcount.equals("30")){
					grosser.setEnabled(false);
					}
					kleiner.setEnabled(true);
				}
				Strich.setText(strichcount);
			}});
		
		kleiner = (Button) findViewById(R.id.Strichminus);
		kleiner.setVisibility(View.GONE);
		kleiner.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strich--;
				getSurface().setStroke(strich);
				String strichcount=Float.toString(strich);
				// wird Wert mit dezimalstellen angegeben Teile den string auseinander
				//(Float Wert wird in Float gespeichert und angezeigt --> 1.0)
				if(strichcount.endsWith(".0")){
					strichcount=strichcount.substring(0, strichcount.length()-2);
					// Reaching 1 disables minus so the width stays at least 1; plus is re-enabled
					// on every step down.
					if (strichcount.equals("1")){
						kleiner.setEnabled(false);
					}
					grosser.setEnabled(true);
				}
				Strich.setText(strichcount);
			}});
		
		Button color = (Button)findViewById(R.id.ZeichnenColor);
		color.setText(getResources().getString(R.string.Farbe));
		color.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeColor();
			}
		});
		
		Button brush = (Button)findViewById(R.id.ZeichnenBrush);
		brush.setText(getResources().getString(R.string.Pinsel));
		brush.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				choice_Brush();
			}
		});
		
		Button erase = (Button)findViewById(R.id.ZeichnenErase);
		erase.setText(getResources().getString(R.string.Radierer));
		erase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the whole drawing, then sends the current width from strich to the
				// surface again.
				getSurface().clearBitmap();
				getSurface().setStroke(strich);
			}
		});
		
		Button undo = (Button)findViewById(R.id.ZeichnenUndo);
		undo.setText(getResources().getString(R.string.Undo));
		undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getSurface().undo();
			}
		});

		Button ok = (Button)findViewById(R.id.ZeichnenOk);
		ok.setText(getResources().getString(R.string.Fertig));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The done button hands the drawing to fileHelper; this listener does not close
				// the screen itself.
				fileHelper.saveForPostcard();
			}
		});
		
		Button entfernen = (Button)findViewById(R.id.SigEntfernen);
		entfernen.setText(getResources().getString(R.string.Loeschen));
		entfernen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes the cached signature file only if it exists and clears the stored path,
				// then returns RESULT_OK through ende() even when there was nothing to delete.
				if(Path.SignaturCacheFile(Selnonia.mContext)){
					new File(Path.getSignaturCacheFilePath(Selnonia.mContext)).delete();
					Selnonia.signaturbildpfad="";
				}
				ende();
			}
		});

		// The initial brush color comes from paintcolor; the color picker later replaces the whole
		// Paint.
		Paint p = new Paint();
	    p.setColor(Color.parseColor(paintcolor));
		getSurface().setPaintColor(p);
		setStyle(1); //brushstyle 1-3 (simpel,feder,radiergummi)
		getSurface().setStroke(strich);
	}
	
	public void changeColor() {
		// Opens the picker with the surface's current paint selected; each chosen color is set on
		// the surface as a new Paint.
		new PickerDialog(this,new Picker.OnColorChangedListener() {
			public void colorChanged(Paint p) {
				getSurface().setPaintColor(p);
			}}, getSurface().getPaintColor()).show();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return to the screen, so an existing cached
		// signature is loaded as the starting bitmap each time.
		if(Path.SignaturCacheFile(Selnonia.mContext)){
			getSurface().setInitialBitmap(fileHelper.getSavedBitmap());
		}
	}
	
	/**
	 * Shows a list dialog of the three brush styles; the tapped row's position 0 to 2 becomes
	 * style 1 to 3, so the row order must match setStyle's cases.
	 */
	public void choice_Brush(){
		
		dialog = new Dialog(SurfaceZeichnen.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(SurfaceZeichnen.this);
		builder.setTitle(R.string.Pinsel);
		ListView modeList = new ListView(SurfaceZeichnen.this);
		String Simple =getResources().getString(R.string.Simple);// Simple
		String Feder =getResources().getString(R.string.Feder);// Feder
		String Radiergummi =getResources().getString(R.string.Radierer);// Radiergummi
		String[] stringArray = {Simple,Feder,Radiergummi};
		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, android.R.id.text1, stringArray);
		modeList.setAdapter(modeAdapter);
		builder.setView(modeList);
		dialog = builder.create();
		// The dialog field keeps the dialog returned by show(), which is the one the item listener
		// dismisses.
		dialog = builder.show();
		
		modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
			dialog.dismiss();
			setStyle(position+1);
			}
		});
	}
	
	/**
	 * Maps 1 to simple, 2 to feder and 3 to eraser; simple and eraser show the width controls,
	 * feder hides them, and any other number changes nothing and returns false.
	 */
	private boolean setStyle(int i) { // Brushstyle (Simpel, Feder, Radiergummi)
		boolean isSet = true;
		switch (i) {
		case 1: {
			getSurface().setStyle(StylesFactory.
					getStyle(StylesFactory.SIMPLE));
			grosser.setVisibility(View.VISIBLE);
			kleiner.setVisibility(View.VISIBLE);
			Strich.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			getSurface().setStyle(StylesFactory.
					getStyle(StylesFactory.FEDER));
			grosser.setVisibility(View.GONE);
			kleiner.setVisibility(View.GONE);
			Strich.setVisibility(View.GONE);
			break;
		}
		case 3: {
			getSurface().setStyle(StylesFactory.
					getStyle(StylesFactory.RADIERER));
			grosser.setVisibility(View.VISIBLE);
			kleiner.setVisibility(View.VISIBLE);
			Strich.setVisibility(View.VISIBLE);
			break;
		}
	
		default:
			isSet = false;
		break;
		}
		return isSet;
	}

	 /**
	  * Lists the signature folder off the UI thread into the two gallery lists, then shows the
	  * gallery on the UI thread.
	  */
	 private class initSignaturGallery extends AsyncTask<String, Void, Void> {
			
			@Override
			protected void onPreExecute() {
				// Fresh lists are made for each run, so loading again does not append the same
				// files twice.
				images_Gallery_list = new ArrayList<String>();
				names_Gallery_list = new ArrayList<String>();
			}
			@Override
			protected Void doInBackground(String... params) {
				try{
					final ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
					File folder = new File(Path.getFolderSignaturPath(Selnonia.mContext));
					String[] fileNames = folder.list();
					// folder.list() returns null when the folder is missing or unreadable; the
					// resulting exception is caught and logged below, and onPostExecute still
					// shows the gallery.
					for (int i=0; i < fileNames.length; i++) {
						final HashMap<String, String> map = new HashMap<String, String>();
						// The same file name is put under two roots: the full path used for
						// loading and the path used for display.
						map.put("name", Path.getFolderSignaturPath(Selnonia.mContext)+"/" + fileNames[i]);
						map.put("bildpfad", Path.getFolderSignaturPathForDisplay(Selnonia.mContext)+"/" + fileNames[i]); 
						mylist.add(map);
						String name= map.get("name");
						getVorlagenId(name);
						String bild= map.get("bildpfad");
						getVorlagenBilder(bild);						
					}			
				}catch(Throwable t){
					Textfile.logText(t.toString() + "--> SignaturImport()");
				}
				return null;
			}

			/**
			 * Appends one display path and rebuilds images_Gallery, so the array always matches
			 * the list.
			 */
			public void getVorlagenBilder(String strings) {
					images_Gallery_list.add(strings);
					images_Gallery = new String[images_Gallery_list.size()];
					images_Gallery = images_Gallery_list.toArray(images_Gallery);
			}
			/**
			 * Appends one full path and rebuilds names_Gallery, keeping it index-aligned with
			 * images_Gallery.
			 */
			public void getVorlagenId(String strings) {
				names_Gallery_list.add(strings);
				names_Gallery = new String[names_Gallery_list.size()];
				names_Gallery = names_Gallery_list.toArray(names_Gallery);
			}
				
				@Override		
			protected void onPostExecute(Void result) {
				// Runs on the UI thread after doInBackground returns, so both arrays are complete
				// before the gallery reads them.
				initObjectGallery();
			}
		}

	Surface getSurface() {
		return surface;
	}
	
	 private Surface surface;
	 
	 /**
	  * Shows the gallery with the display paths and names; a tap loads the full path at that
	  * position through fileHelper and hides the gallery whether or not loading threw.
	  */
	 public void initObjectGallery() {
		 sdcardImages.setVisibility(View.VISIBLE);
		 MyGalleryAdapter myGalleryAdapter = new MyGalleryAdapter(this, R.layout.gallery_item,images_Gallery,names_Gallery,true,false);
			sdcardImages.setAdapter(myGalleryAdapter);
			sdcardImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent,
						View v, int position, long id) {
					try{
						fileHelper.loadSignatur(names_Gallery[position]);
					}catch (Throwable t){
						Textfile.logText(t.toString() + "--> SignaturImport.load()");
						sdcardImages.setVisibility(View.GONE);
					}
					sdcardImages.setVisibility(View.GONE);
				}});

		}

	 
	
	// ENDE + Ergebnisse an Activity mitgeben -------------------------- 
	public void ende(){
		// Reports RESULT_OK with an empty intent, then finishes the activity.
		final Intent i = new Intent();
		setResult(RESULT_OK,i);
		super.finish();
	}
	
	/**
	 * Back closes a visible gallery first, otherwise it closes the screen, and back is always
	 * consumed; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isCallParent = false;
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(sdcardImages.getVisibility()==View.VISIBLE){
					sdcardImages.setVisibility(View.GONE);
				}else{
					finish();
				}
				return true;}
			else {
				isCallParent = super.onKeyDown(keyCode, event);
			}
			return isCallParent;
	}

}
