/*
 * Lets the user build a photo collage: onCreate sizes a 3:2 frame from the display width,
 * initImageViews places tappable ImageView slots for the layout named in Selnonia.KollageName and
 * lays a KollageDrawable border over them, and the buttons toggle the border width, change or
 * reset its colour, or save. Tapping a slot records its id in Viewid and offers picture sources in
 * a dialog; after an optional connection check it starts BildKollageImporter and then Crop, and
 * the slot then shows its cropped cache file. Slot geometry lives in static fields that the static
 * getters expose, scaled by scalefactor, so SaveImage can redraw everything at 1200x800 into a
 * PNG. Viewid is shared state: it must name a slot before setViewSize, getImageView,
 * getActiveWidth or getActiveHeight is called.
 */
package de.Selnonia.Kollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ColorPicker.Picker;
import de.Selnonia.ColorPicker.PickerDialog;
import de.Selnonia.ConCheck.Connection;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.InternetTools;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Collage editor. The chosen layout (Selnonia.KollageName) places up to six image slots in a 3:2
 * frame, and a KollageDrawable border is drawn over them. Most state is static, so only one
 * instance can be active at a time; onDestroy resets it.
 */
public class KollageActivity extends Activity {
	/**
	 * Application context set in onCreate; used for cache paths, inflaters and the background
	 * save.
	 */
	public static Context mContext;
	/**
	 * Size in pixels of the on-screen collage frame. onCreate sets it to the display width minus
	 * 100, with a height of two thirds of that width after rounding the width down to a multiple
	 * of three. Every slot size and the border drawable derive from these two values.
	 */
	public static int absolute_width;
	public static int absolute_height;
	public static int display_width;
	public static int display_height;
	/**
	 * Fixed frame size, centred, with 50 px margins on each side, which is why 100 is taken off
	 * the display width; initImageViews also gives it to the border view.
	 */
	RelativeLayout.LayoutParams framelay;
	public static AbsoluteLayout frame;	
	/**
	 * One lazily created view per slot. getImageView builds each on first use and onDestroy nulls
	 * them, so a new activity instance starts with fresh views.
	 */
	public static ImageView image1 = null;
	public static ImageView image2 = null;
	public static ImageView image3 = null;
	public static ImageView image4 = null;
	public static ImageView image5 = null;
	public static ImageView image6 = null;
	KollageDrawable KollageDrawable;
	/**
	 * Position and size of each slot in frame pixels. setViewSize writes them and the getters read
	 * them raw or scaled. Slots that the current layout doesn't use keep their last values, which
	 * are 0 in a new process.
	 */
	public static int active_x_1;
	public static int active_y_1;
	public static int active_width_1;
	public static int active_height_1;
	public static int active_x_2;
	public static int active_y_2;
	public static int active_width_2;
	public static int active_height_2;
	public static int active_x_3;
	public static int active_y_3;
	public static int active_width_3;
	public static int active_height_3;
	public static int active_x_4;
	public static int active_y_4;
	public static int active_width_4;
	public static int active_height_4;
	public static int active_x_5;
	public static int active_y_5;
	public static int active_width_5;
	public static int active_height_5;
	public static int active_x_6;
	public static int active_y_6;
	public static int active_width_6;
	public static int active_height_6;
	/**
	 * Border width in on-screen pixels, with 24 as the default that the toggle button and
	 * onDestroy restore. rahmen_innen is always kept at half of it, truncated, so 25 gives 12.
	 */
	public static int rahmen = 24;
	public static int rahmen_innen = rahmen / 2;
	SeekBar mSeek;		
	/**
	 * Output size of the saved PNG. It has the same 3:2 ratio as the frame, so the x and y factors
	 * in SaveImage differ only by the rounding in absolute_height.
	 */
	public static int kollage_width = 1200;
	public static int kollage_height = 800;	
	/**
	 * Request codes that tell onActivityResult which child activity returned.
	 */
	public static int BILD = 1;
	public static int CROP = 2;
	/**
	 * Id "1" to "6" of the slot being laid out or edited. setImageViews and each slot's click
	 * listener set it, and onDestroy doesn't reset it.
	 */
	public static String Viewid = "";
	/**
	 * 1.0 while editing on screen. SaveImage sets it to kollage_width/absolute_width so getRahmen
	 * and the getActive* methods return output-sized values. A failed save puts it back to 1.0,
	 * since the editor stays open; otherwise onDestroy does.
	 */
	public static float scalefactor = 1.0f;
	Drawable an;
	Drawable aus;
	/**
	 * Picture source id last passed to bild; onDestroy resets it to "".
	 */
	public static String Was = "";	
    /**
     * Event time of the last Back press that only showed the hint toast. It starts at 0, so a
     * first press counts as the second of a pair only if device uptime is under PERIOD.
     */
    private long lastPressedTime;
    /**
     * Largest gap in milliseconds between two Back presses that still leaves the editor.
     */
    private static final int PERIOD = 2000;    
    
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kollage);
		mContext = getApplicationContext();
		Selnonia.googleScreen("Kollage-Funktion");
		an = getResources().getDrawable(R.drawable.icon_kollagerahmen_an);
		aus = getResources().getDrawable(R.drawable.icon_kollagerahmen_aus);			
		// The bar writes rahmen on every change, including the setProgress calls made in code, but
		// the border is redrawn only when the user lets go of the thumb.
		mSeek = (SeekBar)findViewById(R.id.seekBar1);
		mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				rahmen = progress;
				rahmen_innen = rahmen / 2;	
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {		
				KollageDrawable.invalidateSelf();						
			}
		});
		// With a 1380 px wide display the frame becomes 1280 wide and (1280/3)*2 = 852 high.
		Display display = getWindowManager().getDefaultDisplay();
		display_width = display.getWidth();
		display_height = display.getHeight();
		absolute_width = display_width - 100;
		absolute_height = (absolute_width / 3 ) * 2;
		frame = (AbsoluteLayout) findViewById(R.id.FrameCont);
		// White shows through anywhere that no slot covers.
		frame.setBackgroundColor(Color.WHITE);		
		framelay = new RelativeLayout.LayoutParams(absolute_width, absolute_height);
		framelay.addRule(RelativeLayout.CENTER_VERTICAL);
		framelay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		framelay.setMargins(50, 50, 50, 50);			
		frame.setLayoutParams(framelay);		
		// Toggles the border. Any positive width, whether the default or one set on the bar, goes
		// to 0 and the button switches to its "on" label and icon; a width of 0 goes back to 24.
		// setProgress keeps the bar in step, and its listener writes the same value into rahmen
		// again.
		final Button btn = (Button) findViewById(R.id.button1);
		btn.setText(getResources().getString(R.string.rahmenaus));					
		btn.setCompoundDrawablesWithIntrinsicBounds(null, aus, null, null);					
		btn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {		
				if (rahmen > 0){					
					btn.setCompoundDrawablesWithIntrinsicBounds(null, an, null, null);
					btn.setText(getResources().getString(R.string.rahmenan));
					rahmen = 0;
					rahmen_innen = rahmen / 2;
					mSeek.setProgress(rahmen);
					KollageDrawable.invalidateSelf();						
				}else{						
					btn.setCompoundDrawablesWithIntrinsicBounds(null, aus, null, null);
					btn.setText(getResources().getString(R.string.rahmenaus));
					rahmen = 24;
					rahmen_innen = rahmen / 2;
					mSeek.setProgress(rahmen);
					KollageDrawable.invalidateSelf();
				}
			}
		});
		// The colour picker opens only once the border drawable exists.
		Button btn2 = (Button) findViewById(R.id.button2);
		btn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (KollageDrawable != null) {
					choiceColor();
				}
			}
		});
		// Saving runs in SaveImage off the UI thread and finishes the activity if it succeeds.
		Button btn3 = (Button) findViewById(R.id.button3);
		btn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SaveImage().execute();
			}
		});
		// Resets the border colour to white.
		Button btn4 = (Button) findViewById(R.id.button4);
		btn4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KollageDrawable.setColor(Color.WHITE);
			}
		});
		// Must run last: it reads absolute_width, absolute_height, framelay and mSeek, which are
		// all set above, and it creates the KollageDrawable that the listeners above use.
		initImageViews();
	}
		
	/**
	 * Empties the shared image loader's caches; onDestroy calls it.
	 */
	public static void clearImageLoader(){
		Selnonia.myImageLoader.clearDiscCache();
		Selnonia.myImageLoader.clearDiskCache();
		Selnonia.myImageLoader.clearMemoryCache();
	}	
	
	/**
	 * Viewid is set first because setViewSize and getImageView both pick their slot by it. The
	 * view then goes into the frame at (x, y) with the given size.
	 */
	public void setImageViews(String id, int width, int height, int x, int y){
		Viewid = id;
		setViewSize(width, height, x, y);
		AbsoluteLayout.LayoutParams absolute =  new AbsoluteLayout.LayoutParams(width, height, x, y);	
		frame.addView(getImageView(), absolute);
	}
	
	/**
	 * Stores the source id in Was and starts the importer under request code BILD. CLEAR_TOP
	 * removes any activities above an existing importer instance in the task.
	 */
	public void bild(String value){
		Was = value;
		Intent i = new Intent(this, BildKollageImporter.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, BILD);	
	}	
	
	/**
	 * Second step after a successful import. NO_HISTORY keeps Crop out of the back stack once it
	 * has gone.
	 */
	public void crop(){
		Intent i = new Intent(this, Crop.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
		startActivityForResult(i, CROP);	
	}			
	
	@Override 
	protected void onActivityResult (int requestCode,int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == BILD) {		
				crop();
			}
			if (requestCode == CROP) {
				Selnonia.myImageLoader.displayImage(Path.getKollageCacheFileForDisplay(mContext, Viewid), getImageView(), Selnonia.myOptions_low);
            }  
        }
	}	
	
	/**
	 * Returns the view for the slot in Viewid and builds it on first use, with the pick-image icon
	 * centred on white; any other Viewid gives null. Each click listener sets Viewid to its own
	 * slot before opening the source dialog, so later results and cache paths refer to the tapped
	 * slot.
	 */
	public ImageView getImageView(){
		ImageView image = null;	
		if (Viewid.equals("1")){
			if (image1 == null){
				image1 = new ImageView(this);
				image1.setImageResource(R.drawable.icon_choose_image);		
				image1.setBackgroundColor(Color.WHITE);
				image1.setScaleType(ImageView.ScaleType.CENTER);
				image1.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "1";
						bildauswahl();
					}
				});
			}
			image = image1;		
		}
		if (Viewid.equals("2")){
			if (image2 == null){
				image2 = new ImageView(this);
				image2.setImageResource(R.drawable.icon_choose_image);		
				image2.setBackgroundColor(Color.WHITE);
				image2.setScaleType(ImageView.ScaleType.CENTER);
				image2.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "2";
						bildauswahl();	
					}
				});
			}
			image = image2;
		}
		if (Viewid.equals("3")){
			if (image3 == null){
				image3 = new ImageView(this);
				image3.setImageResource(R.drawable.icon_choose_image);		
				image3.setBackgroundColor(Color.WHITE);
				image3.setScaleType(ImageView.ScaleType.CENTER);
				image3.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "3";
						bildauswahl();	
					}
				});
			}
			image = image3;
		}
		if (Viewid.equals("4")){
			if (image4 == null){
				image4 = new ImageView(this);
				image4.setImageResource(R.drawable.icon_choose_image);		
				image4.setBackgroundColor(Color.WHITE);
				image4.setScaleType(ImageView.ScaleType.CENTER);
				image4.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "4";
						bildauswahl();	
					}
				});
			}
			image = image4;
		}
		if (Viewid.equals("5")){
			if (image5 == null){
				image5 = new ImageView(this);
				image5.setImageResource(R.drawable.icon_choose_image);		
				image5.setBackgroundColor(Color.WHITE);
				image5.setScaleType(ImageView.ScaleType.CENTER);
				image5.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "5";
						bildauswahl();	
					}
				});
			}
			image = image5;
		}
		if (Viewid.equals("6")){
			if (image6 == null){
				image6 = new ImageView(this);
				image6.setImageResource(R.drawable.icon_choose_image);		
				image6.setBackgroundColor(Color.WHITE);
				image6.setScaleType(ImageView.ScaleType.CENTER);
				image6.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){		
						Viewid = "6";
						bildauswahl();	
					}
				});
			}
			image = image6;
		}
		return image;
	}	
	
	/**
	 * Offers five picture sources. Gallery and camera start the importer at once. The vorlage,
	 * facebook and instagram modes go through the connection check in wlan first. Each button
	 * dismisses the dialog after starting its action.
	 */
	public void bildauswahl(){
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The dialog is 50 px narrower than Selnonia.display_width.
	    dialog.getWindow().setLayout(Selnonia.display_width-50, ViewGroup.LayoutParams.WRAP_CONTENT);	    
		dialog.setCancelable(true);			
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.bildauswahldialog, (ViewGroup) findViewById(R.id.ba_layout));					
		TextView view = (TextView) layout.findViewById(R.id.ba_titel);		
		Button vorlage = (Button) layout.findViewById(R.id.ba_vorlage);
		vorlage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				wlan("vorlage");
				dialog.dismiss();
			}
		});								
		Button gallerie = (Button) layout.findViewById(R.id.ba_gallerie);
		gallerie.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				bild("ID_GALERIE");
				dialog.dismiss();
			}
		});
		Button kamera = (Button) layout.findViewById(R.id.ba_kamera);
		kamera.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				bild("ID_AUFNEHMEN");
				dialog.dismiss();
			}
		});
		Button facebook = (Button) layout.findViewById(R.id.ba_facebook);
		facebook.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				wlan("facebook");
				dialog.dismiss();
			}
		});
		Button instagram = (Button) layout.findViewById(R.id.ba_instagram);
		instagram.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				wlan("instagram");
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}	
	
	/**
	 * Routes by the status string from Connection.ConnectionStatus. "null" shows the no-connection
	 * notice and stops. "mobil" and "conmanisnull" each ask for confirmation first. "kein3g" shows
	 * a notice that offers only a way back. Any other status goes straight on. The status is
	 * fetched again for each comparison.
	 */
	private void wlan(String wlanmode){	
		if (Connection.ConnectionStatus(getApplicationContext()).equals("null")){
			InternetTools.noVerbindung(mContext);
		}else if (Connection.ConnectionStatus(getApplicationContext()).equals("mobil")) {
			internetverbindung_mobil(wlanmode);
		}else if (Connection.ConnectionStatus(getApplicationContext()).equals("conmanisnull")) {
			internetverbindung_keineahnung(wlanmode);
		}else if (Connection.ConnectionStatus(getApplicationContext()).equals("kein3g")) {
			wlanbitteausschalten();
		}else{
			weitermitCheck(wlanmode);
		}	
	}	
	
	/**
	 * Notice for the kein3g status. It can't be cancelled, and every button only dismisses it, so
	 * no path from here reaches the importer.
	 */
	public void wlanbitteausschalten(){
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);			
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));					
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel));				
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);				
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)));
		
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		// Only the back button is visible; the hidden buttons get listeners that also just
		// dismiss.
		positiv.setVisibility(View.GONE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);		
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();												
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				dialog.dismiss();			
			}
		}) ;
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();						
			}
		});
		dialog.show();
	}	

	
	
	/**
	 * Confirmation for the mobil status. Weiter dismisses and then continues with the chosen
	 * online source, and Zuruck only dismisses. Because the dialog can't be cancelled, one of
	 * these two must be pressed.
	 */
	public void internetverbindung_mobil(final String wlanmode){
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);			
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));					
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));				
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);					
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetdialog)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);		
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				weitermitCheck(wlanmode);
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				dialog.dismiss();			
			}
		}) ;
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();						
			}
		});
		dialog.show();
	}	
	
	/**
	 * Maps an online mode to the importer's source id; an unrecognised mode starts nothing.
	 */
	public void weitermitCheck(String wlanmode){		
		if (wlanmode.equals("vorlage")){
			bild("ID_VORLAGE");
		}
		if (wlanmode.equals("instagram")){
			bild("ID_INSTAGRAM");
		}	
		if (wlanmode.equals("facebook")){
			bild("ID_FACEBOOK");
		}			
	}	

	/**
	 * Same flow as internetverbindung_mobil, shown for the conmanisnull status with the
	 * internetchecknull text.
	 */
	public void internetverbindung_keineahnung(final String wlanmode){
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);			
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));					
		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.internettext));				
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);					
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.internetchecknull)));
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);
		positiv.setText(getResources().getString(R.string.Weiter));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Zuruck));
		dialog.setContentView(layout);		
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				weitermitCheck(wlanmode);
			}
		});
		neutral.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				dialog.dismiss();			
			}
		}) ;
		negativ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();						
			}
		});
		dialog.show();
	}		
	
	
	/**
	 * Opens the picker seeded with the border's current paint, and applies each chosen colour to
	 * the drawable at once.
	 */
	public void choiceColor() {
	    new PickerDialog(this, new Picker.OnColorChangedListener() {
	        public void colorChanged(Paint p) {
	        	KollageDrawable.setColor(p.getColor());
	        }
	    }, KollageDrawable.getThePaint()).show();
	}

	/**
	 * Lays out the slots for Selnonia.KollageName. Sizes are fractions of the frame with integer
	 * division, so with a 1280x852 frame a third is 426 wide and 284 high, and a half is 640 by
	 * 426. An unknown name adds no slots, and only the border is shown.
	 */
	public void initImageViews(){	
		Selnonia.googleEvent("Kollage", "KollageName", Selnonia.KollageName);
		if (Selnonia.KollageName.equals("2x1")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 1), 0, 0);
			setImageViews("2", (absolute_width / 2), (absolute_height / 1), (absolute_width / 2), 0);
		}	
		if (Selnonia.KollageName.equals("2x2")){
			setImageViews("1", (absolute_width / 1), (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 1), (absolute_height / 2), 0, (absolute_height / 2));
		}		
		if (Selnonia.KollageName.equals("3x1")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 2), 0, 0);						
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), 0, (absolute_height / 2));	
			setImageViews("3", (absolute_width / 2), (absolute_height / 1), (absolute_width / 2), 0);
		}	
		if (Selnonia.KollageName.equals("3x2")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 1), 0, 0);						
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), 0);	
			setImageViews("3", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), (absolute_height / 2));
		}			
		if (Selnonia.KollageName.equals("3x3")){
			setImageViews("1", (absolute_width / 1), (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), 0 ,(absolute_height / 2));						
			setImageViews("3", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), (absolute_height / 2));			
		}
		if (Selnonia.KollageName.equals("3x4")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 2), 0, 0);						
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), 0);
			setImageViews("3", (absolute_width / 1), (absolute_height / 2), 0 ,(absolute_height / 2));					
		}	
		if (Selnonia.KollageName.equals("3x5")){
			// 3x5: one slot two thirds wide on the left and two stacked slots on the right. With a
			// 1280 wide frame the left slot is (1280/3)*2 = 852 wide and the right pair is 426
			// wide, starting at x 852.
			setImageViews("1", (absolute_width / 3) * 2, (absolute_height / 1), 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, 0);						
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, (absolute_height / 2));
			
		}		
		if (Selnonia.KollageName.equals("3x6")){
			setImageViews("1", (absolute_width / 3) * 1, (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 2), 0 ,(absolute_height / 2));						
			setImageViews("3", (absolute_width / 3) * 2, (absolute_height / 1), (absolute_width / 3) * 1, 0);
		}		
		if (Selnonia.KollageName.equals("4x1")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), 0 ,(absolute_height / 2));						
			setImageViews("3", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), 0);
			setImageViews("4", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), (absolute_height / 2));
		}	
		// 4x2 with a 1280x852 frame: the top slot is 1280x568 and the three below are 426x284 at x
		// 0, 426 and 852, y 568. Since 3*426 = 1278, the rightmost 2 px of that row lie outside
		// every slot.
		if (Selnonia.KollageName.equals("4x2")){
			setImageViews("1", (absolute_width / 1), (absolute_height / 3) * 2, 0, 0);
			setImageViews("2", (absolute_width / 3), (absolute_height / 3) * 1, 0 ,(absolute_height / 3) * 2);						
			setImageViews("3", (absolute_width / 3), (absolute_height / 3) * 1, (absolute_width / 3), (absolute_height / 3) * 2);
			setImageViews("4", (absolute_width / 3), (absolute_height / 3) * 1, (absolute_width / 3) * 2, (absolute_height / 3) * 2);
		}		
		if (Selnonia.KollageName.equals("4x3")){
			setImageViews("1", (absolute_width / 3) * 1, (absolute_height / 3) * 1, 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 3) * 1, (absolute_width / 3), 0);
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 3) * 1, (absolute_width / 3) * 2, 0);
			// Slot 4 starts one third down and is two thirds high, under a row of three equal
			// thirds.
			setImageViews("4", (absolute_width / 1), (absolute_height / 3) * 2, 0, (absolute_height / 3));
		}		
		if (Selnonia.KollageName.equals("4x4")){
			setImageViews("1", (absolute_width / 3) * 2, (absolute_height / 1), 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 3) * 1, (absolute_width / 3) * 2, 0);
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 3) * 1, (absolute_width / 3) * 2, (absolute_height / 3));
			setImageViews("4", (absolute_width / 3) * 1, (absolute_height / 3) * 1, (absolute_width / 3) * 2, (absolute_height / 3) * 2);
		}		
		if (Selnonia.KollageName.equals("4x5")){
			setImageViews("1", (absolute_width / 3) * 1, (absolute_height / 3) * 1, 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 3) * 1, 0, (absolute_height / 3));
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 3) * 1, 0, (absolute_height / 3) * 2);
			setImageViews("4", (absolute_width / 3) * 2, (absolute_height / 1), (absolute_width / 3), 0);
		}	
		// Two half-width slots on top, then three one-third slots in the lower half.
		if (Selnonia.KollageName.equals("5x1")){
			setImageViews("1", (absolute_width / 2), (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), 0);
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 2), 0, (absolute_height / 2));
			setImageViews("4", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3), (absolute_height / 2));
			setImageViews("5", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, (absolute_height / 2));
		}		
		if (Selnonia.KollageName.equals("5x2")){
			setImageViews("1", (absolute_width / 3) * 1, (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3), 0);
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, 0);
			setImageViews("4", (absolute_width / 2), (absolute_height / 2), 0, (absolute_height / 2));
			setImageViews("5", (absolute_width / 2), (absolute_height / 2), (absolute_width / 2), (absolute_height / 2));
		}		
		if (Selnonia.KollageName.equals("6x1")){
			setImageViews("1", (absolute_width / 3) * 1, (absolute_height / 2), 0, 0);
			setImageViews("2", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3), 0);
			setImageViews("3", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, 0);
			setImageViews("4", (absolute_width / 3) * 1, (absolute_height / 2), 0, (absolute_height / 2));
			setImageViews("5", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3), (absolute_height / 2));
			setImageViews("6", (absolute_width / 3) * 1, (absolute_height / 2), (absolute_width / 3) * 2, (absolute_height / 2));
		}		
		// The border view is added last, so AbsoluteLayout draws it above the slots. Its drawable
		// gets the frame size and starts in the colour rgb(0, 68, 148).
		ImageView image = new ImageView(mContext);
		KollageDrawable = new KollageDrawable(Color.rgb(0, 68, 148), absolute_width, absolute_height);
		image.setImageDrawable(KollageDrawable);
		image.setLayoutParams(framelay);
		frame.addView(image);			
		// Shows the bar at the current border width; its listener writes the same value back into
		// rahmen.
		mSeek.setProgress(rahmen);
		mSeek.setVisibility(View.VISIBLE);				
	}		
	
	/**
	 * Renders the collage at kollage_width by kollage_height while a progress dialog that can't be
	 * cancelled is shown. fehler counts the slots attempted, and any throwable in the render
	 * resets it to 0. onPostExecute uses it to choose between finishing with RESULT_OK and the
	 * sorry toast, so a layout with no slots also ends in the toast.
	 */
	private class SaveImage extends  AsyncTask<String, Void, Void> {
		final Dialog dialog = new Dialog(KollageActivity.this,R.style.MyDialogTheme);
		int fehler = 0;
		@Override
		protected void onPreExecute(){				
			dialog.setCancelable(false);			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup) findViewById(R.id.myDialogLay));					
			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Bild));				
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);					
			DialogText.setText(getResources().getString(R.string.bildspeichern_dialog));
			dialog.setContentView(layout);
			dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			try{
				// ARGB_8888 at 1200x800 needs 1200*800*4 = 3,840,000 bytes. An OutOfMemoryError
				// here lands in the outer Throwable handler.
				Bitmap kollage = Bitmap.createBitmap(kollage_width, kollage_height, Bitmap.Config.ARGB_8888); 
		        Canvas canvas = new Canvas(kollage); 
		        Paint paint = new Paint(); 
		        paint.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);   
		        // Plain white fill, used for any slot whose picture can't be drawn.
		        Paint p = new Paint();
		        p.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG); 
		        p.setColor(Color.WHITE);        
		        // Only the current instance's slot views are non-null, so unused slots are
		        // skipped. scalefactor is still 1.0 here, so the getters return frame pixels and
		        // only xf and yf scale them. With a 1280x852 frame, xf = 1200/1280 = 0.9375 and yf
		        // = 800/852 ≈ 0.939, so a slot at x 640 lands at 600.
		        if (image1 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(1) * xf;
		        	float newY = getActiveY(1) * yf;	        	
		        	float newW = getActiveW(1) * xf;
		        	float newH = getActiveH(1) * yf;	 
		        	fehler++;
		        	// Decodes the slot's cropped cache file and scales it to the slot's output
		        	// size. If decoding or scaling throws, out-of-memory errors included, the slot
		        	// is filled white and the save goes on.
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "1")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }
		        // Slots 2 to 6 repeat these steps with their own geometry and cache file.
		        if (image2 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(2) * xf;
		        	float newY = getActiveY(2) * yf;	        	
		        	float newW = getActiveW(2) * xf;
		        	float newH = getActiveH(2) * yf;	 
		        	fehler++;
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "2")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }	
		        if (image3 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(3) * xf;
		        	float newY = getActiveY(3) * yf;	        	
		        	float newW = getActiveW(3) * xf;
		        	float newH = getActiveH(3) * yf;	 
		        	fehler++;
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "3")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }	
		        if (image4 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(4) * xf;
		        	float newY = getActiveY(4) * yf;	        	
		        	float newW = getActiveW(4) * xf;
		        	float newH = getActiveH(4) * yf;	 
		        	fehler++;
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "4")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }	
		        if (image5 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(5) * xf;
		        	float newY = getActiveY(5) * yf;	        	
		        	float newW = getActiveW(5) * xf;
		        	float newH = getActiveH(5) * yf;	 
		        	fehler++;
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "5")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }	
		        if (image6 != null) {
		        	float xf = (float)kollage_width / (float)absolute_width;
					float yf = (float)kollage_height / (float)absolute_height;
		        	float newX = getActiveX(6) * xf;
		        	float newY = getActiveY(6) * yf;	        	
		        	float newW = getActiveW(6) * xf;
		        	float newH = getActiveH(6) * yf;	 
		        	fehler++;
		        	try{
		        		canvas.drawBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(Path.getKollageCacheFile(mContext, "6")), (int) newW, (int) newH, true) , newX, newY, paint); 	       			
		        	}catch(Throwable e){	   	
		        		canvas.drawRect(newX, newY, newX + newW, newY + newH, p);						
					}	
		        }			
				// Set only after the slots are drawn, so the border drawn next gets output-sized
				// widths from getRahmen. From a 1280 frame the default 24 becomes (int)(24 *
				// 0.9375) = 22.
				scalefactor = kollage_width / (float) absolute_width;
				// A separate 1200x800 drawable in the on-screen border's colour is drawn last,
				// over the pictures.
				KollageDrawable SaveKollageDrawable = new KollageDrawable(KollageDrawable.getThePaint().getColor(), kollage_width, kollage_height); 
				SaveKollageDrawable.draw(canvas);				
				// Writes the bitmap as PNG, where the quality argument has no effect, to the path
				// from Path.getCacheFilePath. The finally block closes the stream even when
				// compress or flush throws.
				FileOutputStream fos = new FileOutputStream(new File(Path.getCacheFilePath(mContext)));
				try{
					kollage.compress(Bitmap.CompressFormat.PNG, 100, fos);												
					fos.flush();
				}finally{
					fos.close();
				}
			}catch(Throwable t){
				// Zeroing fehler makes onPostExecute show the toast instead of finishing; the
				// throwable's text is logged through Textfile.
				fehler = 0;
				scalefactor = 1.0f;
				Textfile.logText(t.toString() + "-->" + " KollageSaveImage" + " <--"); 
			}	
			return null;
		}
		@Override
	    protected void onPostExecute(Void unused) {
			// On success, ende hands RESULT_OK to the caller. Otherwise the editor stays open with
			// the toast.
			dialog.dismiss();
			if (fehler != 0){
				ende();	
			}else{
				Selnonia.myToast(getResources().getString(R.string.sorry), 2);
			}
		}	
	}   

	/**
	 * Border width for whatever is being drawn, truncated to int. It is 24 on screen and 22 while
	 * saving from a 1280 frame.
	 */
	public static int getRahmen(){
		return (int) (rahmen * scalefactor);
	}		
	
	/**
	 * Half the border width, scaled the same way: 12 becomes (int)(12 * 0.9375) = 11 during such a
	 * save.
	 */
	public static int getRahmenInnen(){
		return (int) (rahmen_innen * scalefactor);
	}	
	
	/**
	 * Unscaled width of the slot named by Viewid. It is 0 when Viewid isn't "1" to "6", as with
	 * its initial empty value.
	 */
	public static int getActiveWidth(){
		int r = 0;
		if (Viewid.equals("1")){
			r =  active_width_1;
		}else if (Viewid.equals("2")){
			r =  active_width_2;
		}else if (Viewid.equals("3")){
			r =  active_width_3;
		}else if (Viewid.equals("4")){
			r =  active_width_4;
		}else if (Viewid.equals("5")){
			r =  active_width_5;			
		}else if (Viewid.equals("6")){
			r =  active_width_6;			
		}
		return r;
	}	
	
	/**
	 * Unscaled height chosen the same way, with the same 0 fallback.
	 */
	public static int getActiveHeight(){
		int r = 0;
		if (Viewid.equals("1")){
			r =  active_height_1;
		}else if (Viewid.equals("2")){
			r =  active_height_2;
		}else if (Viewid.equals("3")){
			r =  active_height_3;
		}else if (Viewid.equals("4")){
			r =  active_height_4;
		}else if (Viewid.equals("5")){
			r =  active_height_5;		
		}else if (Viewid.equals("6")){
			r =  active_height_6;		
		}
		return r;
	}		
	
	/**
	 * Width of slot id times scalefactor, truncated to int. An id outside 1 to 6 gives 1, because
	 * r starts at 1.
	 */
	public static int getActiveW(int id){
		float r = 1;	
		if (id == 1){
			r = active_width_1 * scalefactor;
		}else if (id == 2){
			r = active_width_2 * scalefactor;
		}else if (id == 3){
			r = active_width_3 * scalefactor;	
		}else if (id == 4){
			r = active_width_4 * scalefactor;		
		}else if (id == 5){
			r = active_width_5 * scalefactor;			
		}else if (id == 6){
			r = active_width_6 * scalefactor;					
		}
		return (int) r;
	}
	
	/**
	 * Heights follow the same rule, including the fallback of 1.
	 */
	public static int getActiveH(int id){
		float r = 1;	
		if (id == 1){
			r = active_height_1 * scalefactor;			
		}else if (id == 2){
			r = active_height_2 * scalefactor;				
		}else if (id == 3){
			r = active_height_3 * scalefactor;				
		}else if (id == 4){
			r = active_height_4 * scalefactor;				
		}else if (id == 5){
			r = active_height_5 * scalefactor;				
		}else if (id == 6){
			r = active_height_6 * scalefactor;				
		}
		return (int) r;
	}
	
	/**
	 * Offsets scale by the same factor as sizes, so positions and sizes from these getters stay in
	 * proportion to the frame.
	 */
	public static int getActiveX(int id){
		float r = 1;	
		if (id == 1){
			r = active_x_1 * scalefactor;				
		}else if (id == 2){
			r = active_x_2 * scalefactor;				
		}else if (id == 3){
			r = active_x_3 * scalefactor;				
		}else if (id == 4){
			r = active_x_4 * scalefactor;				
		}else if (id == 5){
			r = active_x_5 * scalefactor;				
		}else if (id == 6){
			r = active_x_6 * scalefactor;				
		}
		return (int) r;
	}
	
	/**
	 * Same pattern for the y offset.
	 */
	public static int getActiveY(int id){
		float r = 1;	
		if (id == 1){
			r = active_y_1 * scalefactor;				
		}else if (id == 2){
			r = active_y_2 * scalefactor;				
		}else if (id == 3){
			r = active_y_3 * scalefactor;				
		}else if (id == 4){
			r = active_y_4 * scalefactor;				
		}else if (id == 5){
			r = active_y_5 * scalefactor;				
		}else if (id == 6){
			r = active_y_6 * scalefactor;				
		}
		return (int) r;
	}	
	
	/**
	 * Stores the geometry under the slot named by Viewid; any other Viewid stores nothing.
	 */
	public void setViewSize(int width, int height, int x, int y){
		if (Viewid.equals("1")){
			active_x_1 = x;
			active_y_1 = y;
			active_width_1 = width;
			active_height_1 = height;
		}
		if (Viewid.equals("2")){
			active_x_2 = x;
			active_y_2 = y;
			active_width_2 = width;
			active_height_2 = height;
		}
		if (Viewid.equals("3")){
			active_x_3 = x;
			active_y_3 = y;
			active_width_3 = width;
			active_height_3 = height;
		}
		if (Viewid.equals("4")){
			active_x_4 = x;
			active_y_4 = y;
			active_width_4 = width;
			active_height_4 = height;
		}
		if (Viewid.equals("5")){
			active_x_5 = x;
			active_y_5 = y;
			active_width_5 = width;
			active_height_5 = height;			
		}
		if (Viewid.equals("6")){
			active_x_6 = x;
			active_y_6 = y;
			active_width_6 = width;
			active_height_6 = height;			
		}		
	}		
	
	@Override
	public void onDestroy(){	
		if (image1 != null){
			image1.setImageBitmap(null);
			image1 = null;
		}
		if (image2 != null){
			image2.setImageBitmap(null);
			image2 = null;
		}
		if (image3 != null){
			image3.setImageBitmap(null);
			image3 = null;
		}
		if (image4 != null){
			image4.setImageBitmap(null);
			image4 = null;
		}
		if (image5 != null){
			image5.setImageBitmap(null);
			image5 = null;
		}	
		if (image6 != null){
			image6.setImageBitmap(null);
			image6 = null;
		}
		frame.removeAllViews();
		KollageDrawable = null;
		rahmen = 24;
		rahmen_innen = rahmen / 2;
		scalefactor = 1.0f;
		an = null;
		aus = null;
		Was = "";
		// Empties the image loader caches and asks the runtime for a garbage collection before the
		// activity finishes tearing down.
		clearImageLoader();
		System.gc();			
		super.onDestroy();
	 }		

	/**
	 * Cancel path taken on a double Back press: the caller gets RESULT_CANCELED with an empty
	 * intent.
	 */
	public void abbruch(){
		Intent i = new Intent();
		setResult(Activity.RESULT_CANCELED, i);
		super.finish();
		
	}

	
	/**
	 * Success path from SaveImage: RESULT_OK with an empty intent, while the collage itself sits
	 * in the cache file.
	 */
	public void ende(){
		Intent i = new Intent();
		setResult(Activity.RESULT_OK, i);
		super.finish();
	}		

	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {           
        boolean result = true;          
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if ((event.getDownTime() - lastPressedTime) < PERIOD) {
        		abbruch();
        	}else{                   
        		Selnonia.myToast(getResources().getString(R.string.ende), 1);                  
        		lastPressedTime = event.getEventTime();
                 }
        }else{
        	result = super.onKeyDown(keyCode, event); 
        }	          
        return result;           
    }       		
}
