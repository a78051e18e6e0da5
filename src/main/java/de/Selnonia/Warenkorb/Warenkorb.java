/*
 * Shows the postcards saved in the Warenkorb table as an expandable list and lets the user edit,
 * delete or copy a card, start a new one, pick a send date, or send the cart. update() fills the
 * list: getGroupResults() and getChildResults() each read every row in query order, and
 * myExpandableAdapter draws one group and one detail child per row. The child's buttons split the
 * matching groups_list entry on '#' to get the row _id, then hand it to bearbeiten(),
 * wirklich_loschen() or copySelnonia() through toLoad, toDelete or copyID. Most exits pass the
 * card state to the caller through static fields of Selnonia and an "AKTION" extra on the result
 * Intent. The static methods weitereSelnonia(), ende_neue() and delete_Termin() use mContext,
 * mActivity and termin, so they only work after onCreate has set those fields.
 */
package de.Selnonia.Warenkorb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.Selnonia.Adresse;
import de.Selnonia.AnimationLayout.AnimationLayoutWk;
import de.Selnonia.AsyncCopyFile;
import de.Selnonia.ConCheck.Connection;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveCopyDataArchiv;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Date.DateSlider;
import de.Selnonia.Date.DefaultDateSlider;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Hilfe.TipDialog;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Settings.Settings;
import de.Selnonia.myMenu;
import de.Selnonia.myMenuAdapter;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * The hosting Activity. It implements the sidebar listener so menuopened follows the sidebar;
 * onKeyDown reads that flag to decide whether a key closes the sidebar or opens the exit dialog.
 */
public class Warenkorb extends Activity implements AnimationLayoutWk.Listener {

	
	//AlleGroupsUndDerenChilds
	private ArrayList<String> groups; 
	/**
	 * One entry per cart row, in the same order as groups. Each entry holds a single child, which
	 * is a list of ten strings at fixed indexes: 0 name, 1 Zusatz, 2 Strasse, 3 city line, 4 Land,
	 * 5 Grusstext, 6 signature path, 7 Zeit, 8 Adressformat, 9 Bildpfadbackside. getChildView
	 * reads them by these indexes, so both sides must change together.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> childs;
	/**
	 * Array copy of the group strings, rebuilt inside getGroupResults. The child button handlers
	 * index it by groupPosition, so it must stay in step with the list the adapter shows.
	 */
	String[] groups_list;
	protected AnimationLayoutWk mLayout;
    protected ListView mList;
    protected String[] mStrings;
    
    /**
     * The one database handle shared by every query method, including the static ones. Each method
     * opens it, uses it and closes it again, so it is never meant to stay open between calls.
     */
    private static SQLiteDatabase DB;
    
	public static final int version = 49;
	public static String tableName_Archiv = "Archiv";
    public static String tableName_Warenkorb = "Warenkorb";
    /**
     * The cart table is in the same database file as the archive, because the name is taken from
     * SaveDataArchiv.
     */
    public static String DBName = SaveDataArchiv.DBName;
	Drawable cal_grun;
	static Drawable cal_weis;
	DisplayImageOptions myOptions;
	static Button termin;
	int RAM;
	/**
	 * Row _id values as text, taken from the first '#' token of a group string. bearbeiten and
	 * del_einzel put them straight into their SQL.
	 */
	String toLoad = "";
	String toDelete = "";
	String Time = "";
	String Person = "";
	String isnochimwarenkorb ="";
	HashMap<String, String> map2 = new HashMap<String, String>();
	static Context mContext;
	static Activity mActivity;
	/**
	 * Tell weitereSelnonia which parts of the newest cart card (picture, text, font, colours,
	 * signature) carry over into a new card. ende_neue resets all five to false after each use.
	 */
	static boolean Bild_ubernehmen=false, Text_ubernehmen=false,
			Schrift_ubernehmen=false, Farbe_ubernehmen=false, Sig_ubernehmen=false;
	Color magenta;
	static int mode = 0;
	static String sofort_verschicken;
	/**
	 * Request codes for startActivityForResult: COPY for the address screen during a copy, SAVE
	 * for the archive save screen. Copymode is 1 only while that address screen is open for a
	 * copy.
	 */
	public static int COPY = 81, SAVE = 82, Copymode = 0;
	
	
	
	/**
	 * _id of the cart row that the copy button picked. loadTheRestData reads the row with this id.
	 */
	public static String copyID;
	/**
	 * Values of the copied card, kept public and static so other classes can read them once
	 * loadTheRestData has filled them. Only some of them are set in this class.
	 */
	public static String copy_name="", copy_zusatz="", copy_strasse="", copy_plz="", copy_stadt="",
		copy_land="", copy_ac="", copy_grusstext="", copy_bildpfad="", copy_textformat="", copy_textcolor="",
		copy_adresscolor="", copy_adressformat="", copy_fonttype="", copy_textsize="", copy_format="",
		copy_spacing="", copy_signaturbildpfad="", copy_SigX="", copy_SigY="", copy_thumb="", copy_new_thumb="", copy_datum="";
	/**
	 * The answer from the insArchiv dialog. When the SAVE result comes back, it decides whether
	 * the archive toast is shown.
	 */
	public static boolean InsArchivSpeichern=false;
	int[] menuicons = {
		R.drawable.icon_delete,
		R.drawable.icon_sync,
		R.drawable.icon_email
	};
	boolean menuopened = false;
	int hilfetextwarenkorb = 0;
	public static final int MENU_LOSCHEN = 91;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warenkorb);
		Selnonia.googleScreen("Warenkorb");
		LinearLayout menulay = (LinearLayout) findViewById(R.id.animation_layout_sidebar_wk);
		// The sidebar takes two thirds of the display width, with integer division done first: a
		// width of 1080 gives 1080/3*2 = 720, and a width of 1000 gives 333*2 = 666.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Selnonia.display_width / 3 * 2, LinearLayout.LayoutParams.FILL_PARENT);
		menulay.setLayoutParams(lp);
		myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon)
    	.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The application context stays valid after this Activity finishes. The static methods
		// below use it for database access and file paths.
		mContext = this.getApplicationContext();
		mActivity = Warenkorb.this;
		mStrings = getResources().getStringArray(R.array.menuwk);
		// The sidebar gets two entries, built from the first two icons and the first two strings
		// of R.array.menuwk. Their positions map to the switch in the click handler.
		myMenu[] data2 = new myMenu[] {
				new myMenu(menuicons[0], mStrings[0]), 
				new myMenu(menuicons[1], mStrings[1])
	    };
	    myMenuAdapter adapter = new myMenuAdapter(this, R.layout.menu_items, data2);
	    mLayout = (AnimationLayoutWk) findViewById(R.id.animation_layout_wk);
	    mLayout.setListener(this);
	    mList = (ListView) findViewById(R.id.sidebar_list_wk);
	    mList.setAdapter(adapter);
	    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 asks for confirmation before the whole cart is deleted. Position 1
				// closes the sidebar and posts the support screen to the main thread 500 ms later,
				// so the close animation starts before the new Activity covers it.
				switch(position) {
	    		case 0:
	    			wirklich_alles_loeschen();
	    			break;
	    		case 1:
    	    		mLayout.closeSidebar();
    	    		Handler handler2 = new Handler();
    	    		handler2.postDelayed(new Runnable() {
    	    			public void run() {
    								support();
    		            }
    		    	}, 500);        		
	    		case 2:
	    			break;
    		}
			}
	    });
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(0);
		df.setMinimumFractionDigits(0);
		df.setGroupingUsed(false);
		// Gets the maximum heap in whole MB, e.g. 64 for a heap of 67108864 bytes. Integer
		// division already rounds down, so the format only drops the ".0"; without grouping, so
		// that a heap of 1000 MB or more still parses.
		String MEMORY = df.format(new Double(Runtime.getRuntime().maxMemory()/(1024*1024)));
		RAM = Integer.parseInt(MEMORY);
		
		// Kept in a static field so that the static delete_Termin can restore the "send now" label
		// without resources from an Activity instance.
		sofort_verschicken = getResources().getString(R.string.termin)+"   "+getResources().getString(R.string.termin_sofort);
		
		cal_weis = getResources().getDrawable(R.drawable.icon_cal_weis);
        cal_grun = getResources().getDrawable(R.drawable.icon_cal_grun);
        // Static so that delete_Termin and the date listener can change the button's icon, text
        // and colour.
        termin = (Button) findViewById(R.id.Termin);
        termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_weis, null, null);
        termin.setText(getResources().getString(R.string.termin)
    		+"   "+getResources().getString(R.string.termin_sofort));
        termin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Starts the managed dialog with id 0, which onCreateDialog builds as the date
				// slider.
				showDialog(DEFAULTDATESELECTOR_ID);
			}
		});
        
        // Clears the cache files held by Path when the cart opens, so that the file copies made by
        // bearbeiten and weitereSelnonia start from an empty cache.
        Path.deleteAllCacheFiles(mContext);
        
        Button senden = (Button) findViewById(R.id.Senden);
        senden.setText(getResources().getString(R.string.kartesenden));
        senden.setOnClickListener(new View.OnClickListener() {
       	 public void onClick(View v) {
       		wlan();
           }
        });
        Button neue = (Button) findViewById(R.id.Neue);
        neue.setText(getResources().getString(R.string.neuekarte));
        neue.setOnClickListener(new View.OnClickListener() {
       	 public void onClick(View v) {
       		// With more than 33 MB of heap the new-card dialog opens directly. Below 33 MB,
       		// warnung shows the heap size first and sets the low-memory flag; its Weiter button
       		// still leads to weitere.
       		if(RAM>33) {
       			weitere();
       		}
       		if(RAM<33) {
       			warnung();
       		}
           }
        });
        
        Log.d("BOOLEAN", String.valueOf(Settings.checkSettings(mContext, "Data3")));
        // The tip dialog appears only while setting Data3 reads as true. saveSettings then
        // rewrites the settings row with Data3 set to "FALSE", and the log line after it shows the
        // new value.
        if(Settings.checkSettings(mContext, "Data3")) {
        	tip();
        }
        saveSettings();
        Log.d("BOOLEAN", String.valueOf(Settings.checkSettings(mContext, "Data3")));
        update();
	}
	/** Update Warenkorb */
	public void update() {
		// Reloads both lists from the database and puts a new adapter on the list. When the cart
		// is empty, finish1 ends the screen with RESULT_CANCELED; the adapter is still attached to
		// the empty list before the Activity goes away.
		ExpandableListView l = (ExpandableListView) findViewById(R.id.ExpandableListView);
		loadData();
		if(groups.isEmpty()) finish1();
		myExpandableAdapter adapter = new myExpandableAdapter(this, groups, childs);
		l.setAdapter(adapter);
	}
	@Override
	public void onBackPressed() {
		// Closes the sidebar if it is open and otherwise finishes without setting a result.
		if(mLayout.isOpening()) 
			mLayout.closeSidebar();
		else finish();
	}
	@Override
	public void onSidebarOpened() {
		menuopened = true;
	}
	@Override
	public void onSidebarClosed() {
		menuopened = false;
	}
	@Override
	public boolean onContentTouchedWhenOpening() {
		mLayout.closeSidebar();
		return true;
	}
	
	/**  Support */
	public void support() {
		Intent i = new Intent(Warenkorb.this, Support.class);
		i.putExtra("MEMORY", Selnonia.MEMORY);
        startActivity(i);
	}
	private void loadData() {
		// Both lists come from separate queries with no ORDER BY. Group i and child i belong to
		// the same row only because both queries read the same table in the same order.
		groups = getGroupResults();
		childs = getChildResults();
	}
	/**
	 * Sets Copymode and clears the static Adresse fields, so the address screen opens empty for
	 * the copy instead of showing the last address. The result comes back under the COPY request
	 * code.
	 */
	public void copySelnonia() {
		Copymode=1;
		Adresse.name="";
		Adresse.zusatz="";
		Adresse.strasse="";
		Adresse.plz="";
		Adresse.stadt="";
		Adresse.land="";
		Adresse.ac="";
		Intent i = new Intent(Warenkorb.this, Adresse.class);
      	startActivityForResult(i, COPY);
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Copymode is reset whenever the COPY screen returns, including on cancel. Only RESULT_OK
    	// goes on to the archive question.
    	if(requestCode == COPY) Copymode=0;
    	if (resultCode == RESULT_OK) {
    		if(requestCode == COPY) {
    			// dialog.show() does not block, so loadTheRestData runs and fills the copy_*
    			// fields while the archive question is still on screen. Whichever button the user
    			// presses then starts SaveCopyDataArchiv with those values already in place.
    			insArchiv();
    			loadTheRestData();
    		}
    		if(requestCode == SAVE) {
    			// After the save screen returns OK, a toast appears only if the user chose the
    			// archive. The list is reloaded in every OK case, so the copied card shows up.
    			if(InsArchivSpeichern) Selnonia.myToast(getResources().getString(R.string.DatenSpeichern), 1);
    			update();
    		}
    	}
    }
    /** Archiv methoden bei Copy */
    public void insArchiv() {
    	// Asks whether the copy should also go to the archive. The dialog cannot be cancelled; Ja
    	// and Nein both set InsArchivSpeichern and start Speichern, and the neutral button stays
    	// hidden.
    	final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
    	dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)
 		getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
 		View layout = inflater.inflate(R.layout.mydialog,
 		    (ViewGroup) findViewById(R.id.myDialogLay));
 		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.Archiv));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.InsArchiv));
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
 		positiv.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				dialog.dismiss();
 				InsArchivSpeichern=true;
 				Speichern();
 			}
 		});
 		neutral.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				dialog.dismiss();
 			}
 		});
 		negativ.setOnClickListener(new View.OnClickListener() {
 			public void onClick(View v) {
 				InsArchivSpeichern=false;
 				Speichern();
 				dialog.dismiss();
 			}
 		});
 		dialog.show();
    }
    public void Speichern() {
    	// Starts the save screen with request code SAVE; onActivityResult handles its answer.
    	Intent i = new Intent(Warenkorb.this, SaveCopyDataArchiv.class);
    	startActivityForResult(i, SAVE);
    }
    public void loadTheRestData() {
    	DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
  		// Opening and closing through openOrCreateDatabase creates the database file if it is
  		// missing; the writable handle then comes from DBHelperWarenkorb. The same three steps
  		// start every query method in this class.
  		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
  		DB.close();
  		DB = dbHelper.getWritableDatabase();
  		String to_copy_date="", to_copy_bildpfad="", to_copy_signaturbildpfad="";
  		Cursor c = null;
  		// copyID must name an existing row, because the cursor is read after moveToFirst without
  		// checking its result.
  		c = DB.rawQuery("SELECT " +
    			BaseColumns._ID+", "+"Zeit"+", "+"Bildpfad"+", "+"Name"+", "+"Zusatz"+", " +
    				"Strasse"+", "+"Plz"+", "+"Stadt"+", " +
    				"Land"+", "+"Ac"+", "+"Grusstext"+", "+"Textcolor"+", "+"Adresscolor"+", " +
    				"Adressformat"+", "+"Fonttype"+", "+"Bildpfadbackside"+", "+"Textsize"+", " +
    				"Format"+", "+"Spacing"+", "+"Signaturbildpfad"+", "+"SigX"+", " +
    				"SigY"+", "+"Thumb" +
    				" FROM "+tableName_Warenkorb+ " " +
    					"WHERE "+BaseColumns._ID+"="+copyID+";", null);
    	c.moveToFirst();
  		to_copy_date = c.getString(c.getColumnIndex("Zeit"));
  		to_copy_bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
		to_copy_signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
		copy_thumb = c.getString(c.getColumnIndex("Thumb"));
		// The Bildpfadbackside column holds the text format of the back side, where "bild" means
		// the greeting is stored as an image file. The check further down depends on that value.
		copy_textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
		// Stored text has each single quote doubled, as in SQL string literals. Replacing "''"
		// with "'" restores the text the user typed.
		copy_grusstext = c.getString(c.getColumnIndex("Grusstext")).replace("''","'");
		copy_textcolor = c.getString(c.getColumnIndex("Textcolor"));
		copy_adresscolor = c.getString(c.getColumnIndex("Adresscolor"));
		copy_fonttype = c.getString(c.getColumnIndex("Fonttype"));
		copy_textsize = c.getString(c.getColumnIndex("Textsize"));
		copy_format = c.getString(c.getColumnIndex("Format"));
		copy_spacing = c.getString(c.getColumnIndex("Spacing"));
		copy_SigX = c.getString(c.getColumnIndex("SigX"));
		copy_SigY = c.getString(c.getColumnIndex("SigY"));
		c.close();
		DB.close();
		// The copy gets a fresh timestamp. The same string goes into Selnonia.datum and
		// copy_datum, so the new text-image path below and the saved card refer to the same time.
		Selnonia.datum=Selnonia.timeStampFormat.format(new Date());
		copy_datum=Selnonia.datum;
		copy_bildpfad=Path.getNewImagePath(mContext);
		// AsyncCopyFile copies in the background. The new picture path is stored at once, but the
		// file may not exist yet when this method returns.
		new AsyncCopyFile(mContext).execute(
				new String[]{to_copy_bildpfad, copy_bildpfad, "CopyPostcard.Bild"});
		// A card without a signature has an empty path, so there is nothing to copy and
		// copy_signaturbildpfad keeps its previous value.
		if(!to_copy_signaturbildpfad.equals("")) {
			copy_signaturbildpfad=Path.getNewSignaturPath(mContext);
			new AsyncCopyFile(mContext).execute(
					new String[]{to_copy_signaturbildpfad, copy_signaturbildpfad, "CopyPostcard.Signatur"});
		}
		if(copy_textformat.equals("bild")) {
			// The handwritten text image is found through the old card's timestamp and copied to
			// the path for the new timestamp.
			new AsyncCopyFile(mContext).execute(
					new String[]{Path.getOldTextBildPath(mContext, to_copy_date), Path.getNewTextBildPath(mContext),
							"CopyPostcard.TextBild"});
		}
    }
    /** Erzeuge Group-Array */ 
	private ArrayList<String> getGroupResults() {	
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
  		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
  		DB.close();
  		DB = dbHelper.getWritableDatabase();
		
  		ArrayList<String> resultList = new ArrayList<String>();
  		Cursor c = null;
  		// Each group string is "_id#label#Zeit#Bildpfad". For example, a row with id 7 and no
  		// picture gives "7#<name>#<Zeit># ". The label must not contain '#', because every
  		// consumer splits the string on it.
  		c = DB.rawQuery("SELECT " +
  			BaseColumns._ID+", "+"Zeit"+", "+"Bildpfad"+", "+"Name"+", "+"Strasse"+", " +
  				"Plz"+", "+"Stadt"+", "+"Land"+", "+"Grusstext"+", "+"Adressformat"+", "+"Thumb" +
  				" FROM "+tableName_Warenkorb + ";", null);
  		while (c.moveToNext()) {
  			String Bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
  			// StringTokenizer skips empty tokens. An empty fourth field would leave getGroupView
  			// without "teil4", and imgpath.trim() would then run on null. A single space keeps the
  			// token and still counts as "no picture" after trim.
  			if(Bildpfad.equals("")) Bildpfad = " ";
  			String adressformat = c.getString(c.getColumnIndex("Adressformat"));
  			String Group = "";
  			// Cards whose address was drawn as an image have no usable Name. They show the
  			// stift_selnonia string instead, and getChildView hides the name field when it sees
  			// that string.
  			if(!adressformat.equals("bild")) {
  				Group = c.getString(c.getColumnIndex("_id")) + "#" + c.getString(c.getColumnIndex("Name")) + 
  					"#" + c.getString(c.getColumnIndex("Zeit")) + "#" + Bildpfad;
  			}
  			if(adressformat.equals("bild")) {
  				Group = c.getString(c.getColumnIndex("_id")) + "#" + 
  					getResources().getString(R.string.stift_selnonia) + 
  					"#" + c.getString(c.getColumnIndex("Zeit")) + "#" + Bildpfad;
  			}
  			try {
  		    	resultList.add(Group);
  		    	// The array is rebuilt after every added row. When the loop ends it matches
  		    	// resultList entry for entry.
  		    	groups_list = new String[resultList.size()];
  		    	groups_list = resultList.toArray(groups_list);
  	        } catch (Exception e) {
  	        	Log.e("DATABASE GET", "Error " + e.toString());
  	        }
  		}
  		c.close();
  		DB.close();
	    return resultList;
	}
	/** Erzeuge Child-Array */ 
	private ArrayList<ArrayList<ArrayList<String>>> getChildResults() {	
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
  		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
  		DB.close();
  		DB = dbHelper.getWritableDatabase();
		
  		ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();
	  	Cursor c = null;
	  	c = DB.rawQuery("SELECT " +
	  		BaseColumns._ID+", "+"Zeit"+", "+"Name"+", "+"Zusatz"+", "+"Strasse"+", "+"Plz"+", " +
	  			"Stadt"+", "+"Land"+", "+"Ac"+", "+"Adressformat"+", "+"Bildpfadbackside"+", " +
	  			"Grusstext"+", " +"Thumb"+", "+"Signaturbildpfad"+" FROM "+tableName_Warenkorb + ";", null);
	  	// i follows the index of the entry just appended, so resultList.get(i) reaches the new
	  	// row's single child.
	  	int i=0;
	  	String Name="", Zusatz="", Strasse="", Neustadt="", Land="", Grusstext="", date="", signaturbildpfad="", 
				adressformat="", textformat="";
	  	while (c.moveToNext()) {
	  		date = c.getString(c.getColumnIndex("Zeit"));
	  		signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
	  		adressformat = c.getString(c.getColumnIndex("Adressformat"));
  			textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
  			Name="";
  			Zusatz="";
  			Strasse="";
  			Neustadt="";
  			Land="";
  			Grusstext="";
  			// Empty address parts become "...", which getChildView treats as "hide this field".
  			// The city line gets no placeholder, so an empty one shows as a blank line.
  			if(!adressformat.equals("bild")) {
  				Name = c.getString(c.getColumnIndex("Name"));
  				if(Name.equals("")) Name = "...";
  				Zusatz = c.getString(c.getColumnIndex("Zusatz"));
  				if(Zusatz.equals("")) Zusatz = "...";
  				Strasse = c.getString(c.getColumnIndex("Strasse"));
  				if(Strasse.equals("")) Strasse = "...";
  				String Plz = c.getString(c.getColumnIndex("Plz"));
  				String Stadt = c.getString(c.getColumnIndex("Stadt"));
  				String ac = c.getString(c.getColumnIndex("Ac"));
  				Neustadt = "";
  				// How the city line is built depends on the format. Standard and Zusatz give "Plz
  				// Stadt", e.g. "10115 Berlin"; Us gives "Stadt, ac Plz", e.g. "Austin, TX 78701";
  				// Sonder gives Stadt only. Any other format leaves the line empty.
  				if(adressformat.equals("Standard")) {
  					Neustadt = Plz + " " + Stadt;
					}
  				if(adressformat.equals("Zusatz")) {
  					Neustadt = Plz + " " + Stadt;
					}
  				if(adressformat.equals("Us")) {
  					Neustadt = Stadt + ", " + ac + " " + Plz;
					}
  				if(adressformat.equals("Sonder")) {
  					Neustadt = Stadt;
					}
  				Land = c.getString(c.getColumnIndex("Land"));
  				if(Land.equals("")) Land = "...";
  			}
  			// Drawn addresses show only the label; the placeholders hide every other address line
  			// in the detail view.
  			if(adressformat.equals("bild")) {
  				Name = getResources().getString(R.string.stift_selnonia);
  				Zusatz = "...";
  				Strasse = "...";
  				Neustadt = "...";
  				Land = "...";
  			}
  			if(!textformat.equals("bild")) {
	  			Grusstext = c.getString(c.getColumnIndex("Grusstext"));
	  			if(Grusstext.equals("")) Grusstext = "...";
  			}
  			// A greeting drawn as an image is replaced by the label, which getChildView hides
  			// while it shows the text image instead.
  			if(textformat.equals("bild")) {
  				Grusstext = getResources().getString(R.string.stift_selnonia);
  			}
	        try {
	        	resultList.add(new ArrayList<ArrayList<String>>());
	        	resultList.get(i).add(new ArrayList<String>());
	            resultList.get(i).get(0).add(Name);
		    	resultList.get(i).get(0).add(Zusatz);
		    	resultList.get(i).get(0).add(Strasse);
		    	resultList.get(i).get(0).add(Neustadt);
		    	resultList.get(i).get(0).add(Land);
		    	resultList.get(i).get(0).add(Grusstext);
		    	resultList.get(i).get(0).add(signaturbildpfad);
		    	resultList.get(i).get(0).add(date);
		    	resultList.get(i).get(0).add(adressformat);
		    	resultList.get(i).get(0).add(textformat);
		    	i++;
	    	} catch (Exception e) {
	        	Log.e("DATABASE GET", "Error " + e.toString());
	        }
	  	}
	  	c.close();
	  	DB.close();
		return resultList;
	}
	/**  Einzelne Karte aus dem Warenkorb loeschen */
	public void del_einzel() {
		// Deletes the row whose _id equals toDelete. update then reloads the list, and deleting
		// the last card ends the screen through finish1.
		DB = new DBHelperWarenkorb(getApplicationContext()).getWritableDatabase();
		DB.delete(tableName_Warenkorb, toDelete+"=_id", null);
		DB.close();
		Selnonia.myToast(getResources().getString(R.string.DatenLoeschen), 2);
		update();
	}
	/**  Wollen sie ??? */
	public void wirklich_loschen() {
		// Asks for confirmation before a single card is deleted. Only Ja reaches del_einzel; the
		// neutral button is hidden.
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog,
            (ViewGroup) findViewById(R.id.myDialogLay));
        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.app_name));
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.DatenWirklichLoeschen));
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
		positiv.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        		del_einzel();
	        	}
	    });
		neutral.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    });
		negativ.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        	}
	    });
		dialog.show();
	}
/**  Bild gespiegelt */
public static Bitmap spiegel(Bitmap originalImage) {
	
	// This will not scale but will flip on the Y axis
    Matrix matrix = new Matrix();
    // preScale(1, -1) mirrors the rows top to bottom without scaling.
    matrix.preScale(1, -1);
    
	// Create a Bitmap with the flip matrix applied to it
    int width = originalImage.getWidth();
    int height = originalImage.getHeight();
    // Takes the lower half of the picture, mirrored. For a height of 200 that is rows 100 to 199,
    // so reflectionImage is 100 rows tall.
    Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
    
    // Create a new bitmap with same width but taller to fit reflection
    Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_4444);

    // Create a new Canvas with the bitmap that's big enough for
    // the image plus gap plus reflection
    Canvas canvas = new Canvas(bitmapWithReflection);

    // Draw in the original image
    canvas.drawBitmap(originalImage, 0, 0, null);

    // Draw a horizontal line between the original and reflection
    Paint defaultPaint = new Paint();
    // A Paint with default settings fills the 4-row gap with opaque black. The reflection starts
    // at row height + 4, so with height 200 it covers rows 204 to 303 and the last four rows fall
    // outside the 300-row bitmap.
    canvas.drawRect(0, height, width, height + 4, defaultPaint);

    // Draw in the reflection
    canvas.drawBitmap(reflectionImage,0, height + 4, null);
    // The mirrored half is already drawn into the canvas, so its pixels are released right away.
    reflectionImage.recycle();

    // Create a shader that is a linear gradient that covers the reflection
    Paint paint = new Paint();
    // The gradient goes from alpha 0x70 at the bottom of the original to alpha 0 at the bottom.
    // With DST_IN, the pixels already in the bitmap keep their colour and have their alpha scaled
    // by the gradient, which fades the reflection out.
    LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
            bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
    // Set the paint to use this shader (linear gradient)
    paint.setShader(shader);
    // Set the Transfer mode to be porter duff and destination in
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    // Draw a rectangle using the paint with our linear gradient
    canvas.drawRect(0, height, width, 
            bitmapWithReflection.getHeight() + 4, paint);
    
	return bitmapWithReflection;
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the sidebar is open, any key first closes it and is then passed on to super. Back
		// with the sidebar closed opens a dialog to end or go back and consumes the key.
		if(menuopened) {
	    	mLayout.closeSidebar();
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK) {
			final Dialog dialog = new Dialog(Warenkorb.this, R.style.MyDialogTheme);
    		dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater)
             getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
     		View layout = inflater.inflate(R.layout.mydialog,
     		    (ViewGroup) findViewById(R.id.myDialogLay));
     		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
    		DialogTitle.setText(getResources().getString(R.string.app_name));
    		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
    		DialogText.setText(getResources().getString(R.string.ende_dialog_warenkorb));
     		Button positiv = (Button) layout.findViewById(R.id.button1);
     		Button neutral = (Button) layout.findViewById(R.id.button2);
     		Button negativ = (Button) layout.findViewById(R.id.button3);
     		positiv.setVisibility(View.VISIBLE); 
     		neutral.setVisibility(View.GONE);
     		negativ.setVisibility(View.VISIBLE);
     		positiv.setText(getResources().getString(R.string.Ende)); 
     		neutral.setText("");
     		negativ.setText(getResources().getString(R.string.Zuruck));
     		dialog.setContentView(layout);

     		positiv.setOnClickListener(new View.OnClickListener() {
     	        	public void onClick(View v) {
     	        		dialog.dismiss();
     	        		// Ende leaves through ende(), which returns AKTION "ENDE" to the caller.
     	        		ende();
     	        	}
     	    });
     		neutral.setOnClickListener(new View.OnClickListener() {
     	    		public void onClick(View v) {
     	    			dialog.dismiss();
     	    		}
     	    });
     		negativ.setOnClickListener(new View.OnClickListener() {
     	        	public void onClick(View v) {
     	        		dialog.dismiss();
     	        	}
     	    });
     		dialog.show();
     		return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void ende() {
		// Every exit that passes on an action sets RESULT_OK with an "AKTION" extra and then calls
		// super.finish(); the extra tells the caller what to do next.
		Intent warenkorb = new Intent();
		warenkorb.putExtra("AKTION", "ENDE");
		setResult(RESULT_OK, warenkorb);
		super.finish();
	}
	public void finish1() {
		Intent warenkorb = new Intent();
		// Empty-cart exit: RESULT_CANCELED with no action extra. update and deleteall both use it.
		setResult(RESULT_CANCELED, warenkorb);
		super.finish();
	}
	public void senden() {
		Intent warenkorb = new Intent();
		warenkorb.putExtra("AKTION", "SENDEN");
		setResult(RESULT_OK, warenkorb);
		super.finish();
	}
	public void weitere() {
		// Opens the dialog for a new card; weitereSelnonia below works from the five carry-over
		// flags.
		new WeitereSelnoniaDialog(this).show();
	}
	public static void weitereSelnonia() {
		// Static, so it runs on mContext and mActivity from the last onCreate. It reads the row
		// with the highest _id, so the cart must not be empty: the cursor's first row is read
		// without checking moveToFirst.
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(mContext.getApplicationContext());
  		DB = mContext.openOrCreateDatabase(DBName, MODE_PRIVATE, null);
  		DB.close();
  		DB = dbHelper.getWritableDatabase();
  		Cursor aCursor = DB.rawQuery("SELECT " +
  				BaseColumns._ID+" FROM "+tableName_Warenkorb+" " +
  				"ORDER BY " +BaseColumns._ID+" DESC " +
  				"limit 1;", null);
		aCursor.moveToFirst();
		int id = aCursor.getInt(aCursor.getColumnIndex("_id"));
		aCursor.close();
  		Cursor c = DB.rawQuery("SELECT " +
  			BaseColumns._ID+", "+"Zeit"+", "+"Bildpfad"+", "+"Name"+", "+"Zusatz"+", " +
  				"Strasse"+", "+"Plz"+", "+"Stadt"+", " +
  				"Land"+", "+"Ac"+", "+"Grusstext"+", "+"Textcolor"+", "+"Adresscolor"+", " +
  				"Adressformat"+", "+"Fonttype"+", "+"Bildpfadbackside"+", "+"Textsize"+", " +
  				"Format"+", "+"Spacing"+", "+"Signaturbildpfad"+", "+"SigX"+", " +
  				"SigY"+", "+"Thumb" +
  				" FROM "+tableName_Warenkorb+ " " +
  					"WHERE "+BaseColumns._ID+"="+id+";", null);
		c.moveToFirst();
  		String neue_bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
  		String neue_date = c.getString(c.getColumnIndex("Zeit"));
  		String neue_textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
  		String neue_grusstext = c.getString(c.getColumnIndex("Grusstext")).replace("''","'").toString();
  		String neue_textcolor = c.getString(c.getColumnIndex("Textcolor"));
  		String neue_adresscolor = c.getString(c.getColumnIndex("Adresscolor"));
  		String neue_fonttype = c.getString(c.getColumnIndex("Fonttype"));
  		String neue_format = c.getString(c.getColumnIndex("Format"));
  		String neue_signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
  		String neue_HashCode = c.getString(c.getColumnIndex("Thumb"));
  		c.close();
  		DB.close();
  		dbHelper.close();
  		// The new card gets its own timestamp before any path that depends on it is created.
  		Selnonia.datum=Selnonia.timeStampFormat.format(new Date());
  		// The picture goes to two places: the front-image cache and a new image path stored in
  		// Selnonia.bildpfad. The Thumb value goes along as the image hash. Without the picture,
  		// the hash and cache file are cleared and checkbild is set to false.
  		if (Bild_ubernehmen==true) {
	  		Selnonia.checkbild=true;
			new AsyncCopyFile(mContext).execute(
					new String[]{neue_bildpfad, Path.getFrontImageCacheFilePath(mContext),
							"Bild\u00fcbernehmen"});
			Selnonia.bildpfad=Path.getNewImagePath(mContext);
			new AsyncCopyFile(mContext).execute(
					new String[]{neue_bildpfad, Selnonia.bildpfad, "Bild\u00fcbernehmen2"});
			Selnonia.Bild_Hashcode = neue_HashCode;
		}
		else {
			Selnonia.checkbild=false;
			Selnonia.Bild_Hashcode="";
			if(Path.FrontImageCacheFile(mContext)) {
				new File(Path.getFrontImageCacheFilePath(mContext)).delete();
			}
		}
		// If nothing is carried over, the font is reset to "martin" and both colours to "#000000".
		if(Schrift_ubernehmen==true) {
			Selnonia.fonttype = neue_fonttype;
		}
		else Selnonia.fonttype = "martin";
		if(Farbe_ubernehmen==true) {
			Selnonia.textcolor = neue_textcolor;
			Selnonia.adresscolor = neue_adresscolor;
		}
		else {
			Selnonia.textcolor = "#000000";
			Selnonia.adresscolor = "#000000";
		}
		if(Sig_ubernehmen==true) {
			// A signature is copied only if the source card has one. When Sig_ubernehmen is true
			// but the path is empty, Selnonia.signaturbildpfad keeps its previous value.
			if(!neue_signaturbildpfad.equals("")) {
				new AsyncCopyFile(mContext).execute(
						new String[]{neue_signaturbildpfad, Path.getSignaturCacheFilePath(mContext),
								"Signatur\u00fcbernehmen"});
				Selnonia.signaturbildpfad=Path.getNewSignaturPath(mContext);
				new AsyncCopyFile(mContext).execute(
						new String[]{neue_signaturbildpfad, Selnonia.signaturbildpfad,
								"Signatur\u00fcbernehmen2"});
			}
		}
		else {
			Selnonia.signaturbildpfad ="";
			if(Path.SignaturCacheFile(mContext)) {
				new File(Path.getSignaturCacheFilePath(mContext)).delete();
			}
		}
		// A new card always starts without an address, whatever the flags say. The drawn-address
		// cache file is deleted for the same reason.
		Selnonia.name="";
		Selnonia.zusatz="";
		Selnonia.strasse="";
		Selnonia.plz="";
		Selnonia.stadt="";
		Selnonia.land="";
		Selnonia.ac="";
		Selnonia.adressformat = "Standard";
		if(Path.SPenAdresseCacheFile(mContext)) {
			new File(Path.getSPenAdresseCacheFilePath(mContext)).delete();
		}
		if(Text_ubernehmen==true) {
			// A handwritten greeting is copied as files into the text cache and a new text-image
			// path, keyed by the old card's Zeit. Typed text carries its string, format and text
			// format instead.
			if(neue_textformat.equals("bild")) {
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldTextBildPath(mContext, neue_date),
								Path.getSPenTextCacheFilePath(mContext), "SPen-TextBild-\u00fcbernehmen"});
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldTextBildPath(mContext, neue_date),
								Path.getNewTextBildPath(mContext), "SPen-TextBild-\u00fcbernehmen2"});
			}
			else {
				Selnonia.grusstext=neue_grusstext;
				Selnonia.format = neue_format;
				Selnonia.textformat = neue_textformat;
			}
		}
		else {
			// Without the text, every text field goes back to its default and text format "text",
			// and the handwritten-text cache is removed.
			if(Path.SPenTextCacheFile(mContext)) {
				new File(Path.getSPenTextCacheFilePath(mContext)).delete();
			}
			Selnonia.grusstext="";
			Selnonia.textsize = "";
			Selnonia.format = "Standard";
			Selnonia.spacing = "";
			Selnonia.textformat = "text";
		}
		// The result action tells the caller whether a picture came along: "NEUE_MIT" with one,
		// "NEUE_OHNE" without.
		if(Bild_ubernehmen==true) {
			ende_neue("NEUE_MIT");
		}
		else {
			ende_neue("NEUE_OHNE");
		}
	}
	/**
	 * Resets all five carry-over flags before finishing, so the next call starts clear, then
	 * finishes the Activity stored in mActivity with the given action.
	 */
	public static void ende_neue(String ende) {
		Bild_ubernehmen=false;
		Text_ubernehmen=false;
		Schrift_ubernehmen=false;
		Farbe_ubernehmen=false;
		Sig_ubernehmen=false;
		Intent warenkorb = new Intent();
		warenkorb.putExtra("AKTION", ende);
		mActivity.setResult(RESULT_OK, warenkorb);
		mActivity.finish();
	}
	public void bearbeiten() {
		// Loads cart row toLoad into the Selnonia fields for editing and removes it from the cart;
		// the edited card is saved again elsewhere. It then copies its files into the cache and
		// new paths, and finishes with action "BEARBEITEN".
		DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
  		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
  		DB.close();
  		DB = dbHelper.getWritableDatabase();
  		String toload_date="", toload_bildpfad="", toload_signaturbildpfad="", 
  			toload_name="", toload_zusatz="", toload_strasse="", toload_plz="", 
  			toload_stadt="", toload_land="", toload_ac="", toload_grusstext="";
  		Cursor c = DB.rawQuery("SELECT " +
  			BaseColumns._ID+", "+"Zeit"+", "+"Bildpfad"+", "+"Name"+", "+"Zusatz"+", " +
  				"Strasse"+", "+"Plz"+", "+"Stadt"+", " +
  				"Land"+", "+"Ac"+", "+"Grusstext"+", "+"Textcolor"+", "+"Adresscolor"+", " +
  				"Adressformat"+", "+"Fonttype"+", "+"Bildpfadbackside"+", "+"Textsize"+", " +
  				"Format"+", "+"Spacing"+", "+"Signaturbildpfad"+", "+"SigX"+", " +
  				"SigY"+", "+"Thumb" +
  				" FROM "+tableName_Warenkorb+ " WHERE "+BaseColumns._ID+"="+toLoad+";", null);
  		c.moveToFirst();
  		toload_date = c.getString(c.getColumnIndex("Zeit"));
  		toload_bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
  		Selnonia.textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
  		toload_name = c.getString(c.getColumnIndex("Name"));
  		Selnonia.name = toload_name.replace("''", "'").toString();
  		Selnonia.zusatz = c.getString(c.getColumnIndex("Zusatz")).replace("''", "'").toString();
  		toload_strasse = c.getString(c.getColumnIndex("Strasse"));
  		Selnonia.strasse = toload_strasse.replace("''", "'").toString();
  		toload_plz = c.getString(c.getColumnIndex("Plz"));
  		Selnonia.plz = toload_plz.replace("''", "'").toString();
  		toload_stadt = c.getString(c.getColumnIndex("Stadt"));
  		Selnonia.stadt = toload_stadt.replace("''", "'").toString();
  		toload_land = c.getString(c.getColumnIndex("Land"));
  		Selnonia.land = toload_land.replace("''", "'").toString();
  		toload_ac = c.getString(c.getColumnIndex("Ac"));
  		Selnonia.ac = toload_ac.replace("''", "'").toString();
  		
  		toload_grusstext = c.getString(c.getColumnIndex("Grusstext"));
  		Selnonia.grusstext = toload_grusstext.replace("''", "'").toString();
  		
  		Selnonia.textcolor = c.getString(c.getColumnIndex("Textcolor"));
  		Selnonia.adresscolor = c.getString(c.getColumnIndex("Adresscolor"));
  		Selnonia.adressformat = c.getString(c.getColumnIndex("Adressformat"));
  		Selnonia.fonttype = c.getString(c.getColumnIndex("Fonttype"));
  		Selnonia.textsize = c.getString(c.getColumnIndex("Textsize"));
  		Selnonia.format = c.getString(c.getColumnIndex("Format"));
  		Selnonia.spacing = c.getString(c.getColumnIndex("Spacing"));
  		toload_signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
  		Selnonia.SigX = c.getString(c.getColumnIndex("SigX"));
  		Selnonia.SigY = c.getString(c.getColumnIndex("SigY"));
  		Selnonia.Bild_Hashcode = c.getString(c.getColumnIndex("Thumb"));
  		c.close();
  		// The row is deleted only after all its columns are read and the cursor is closed, because
  		// the values come only from that cursor.
  		DB.delete(tableName_Warenkorb, toLoad+"=_id", null);
  		DB.close();
  		dbHelper.close();
  		Selnonia.datum=Selnonia.timeStampFormat.format(new Date());
  		try {
	  		// A missing picture file does not stop the edit: the user sees a toast, and the
	  		// picture path and front cache are cleared.
	  		if (new File(toload_bildpfad).exists()) {
	  			new AsyncCopyFile(mContext).execute(
						new String[]{toload_bildpfad, Path.getFrontImageCacheFilePath(mContext),
								"Bild\u00fcbernehmen"});	
				Selnonia.bildpfad=Path.getNewImagePath(mContext);
				new AsyncCopyFile(mContext).execute(
						new String[]{toload_bildpfad, Selnonia.bildpfad, "Bild\u00fcbernehmen2"});
			}
			else {
				Selnonia.myToast(getResources().getString(R.string.bildweg), 2);
				Selnonia.bildpfad="";
				if(Path.FrontImageCacheFile(mContext)) {
					new File(Path.getFrontImageCacheFilePath(mContext)).delete();
				}
			}
  		} catch (Throwable e) {
  			Selnonia.myToast(getResources().getString(R.string.bildweg), 2);
  			if(Path.FrontImageCacheFile(mContext)) {
				new File(Path.getFrontImageCacheFilePath(mContext)).delete();
			}
  			ende();
  		}
		// An empty signature path skips this block, so Selnonia.signaturbildpfad keeps whatever
		// value it had before.
		if(!toload_signaturbildpfad.equals("")) {
			if (new File(toload_signaturbildpfad).exists()) {
				new AsyncCopyFile(mContext).execute(
						new String[]{toload_signaturbildpfad, Path.getSignaturCacheFilePath(mContext),
								"Signatur\u00fcbernehmen"});	
				Selnonia.signaturbildpfad=Path.getNewSignaturPath(mContext);
				new AsyncCopyFile(mContext).execute(
						new String[]{toload_signaturbildpfad, Selnonia.signaturbildpfad,
								"Signatur\u00fcbernehmen2"});
			} else {
				Selnonia.signaturbildpfad ="";
				if(Path.SignaturCacheFile(mContext)) {
					new File(Path.getSignaturCacheFilePath(mContext)).delete();
				}
			}
		}
		// A handwritten greeting whose image file no longer exists falls back to text format
		// "text", so the editor does not look for that file.
		if(Selnonia.textformat.equals("bild")) {
			if (new File(Path.getOldTextBildPath(mContext, toload_date)).exists()) {
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldTextBildPath(mContext, toload_date),
								Path.getSPenTextCacheFilePath(mContext), "SPen-TextBild-\u00fcbernehmen"});
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldTextBildPath(mContext, toload_date),
								Path.getNewTextBildPath(mContext), "SPen-TextBild-\u00fcbernehmen2"});
			} else {
				Selnonia.textformat = "text";
			}
		}
		// The same applies to a drawn address: if its image is gone, the format falls back to
		// "Standard".
		if(Selnonia.adressformat.equals("bild")) {
			if (new File(Path.getOldAdressBildPath(mContext, toload_date)).exists()) {
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldAdressBildPath(mContext, toload_date),
								Path.getSPenAdresseCacheFilePath(mContext), "SPen-AdressBild-\u00fcbernehmen"});
				new AsyncCopyFile(mContext).execute(
						new String[]{Path.getOldAdressBildPath(mContext, toload_date),
								Path.getNewAdressBildPath(mContext), "SPen-AdressBild-\u00fcbernehmen2"});
			} else {
				Selnonia.adressformat = "Standard";
			}
		}
		EndeBearbeiten();
	}
	public void EndeBearbeiten() {
		// Edit exit: RESULT_OK with action "BEARBEITEN", after bearbeiten has filled all Selnonia
		// fields.
		Intent i = new Intent();
		i.putExtra("AKTION", "BEARBEITEN");
		setResult(RESULT_OK, i);
		super.finish();
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean handled=false;
    	// The hardware Menu key opens or closes the sidebar. Every other key goes to the default
    	// handling.
    	if(keyCode == KeyEvent.KEYCODE_MENU) {
            mLayout.toggleSidebar();
            handled = true;
    	}
    	else handled = super.onKeyUp(keyCode, event);
    	return handled;
    }
	public void warnung() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		// Sets the low-memory flag as soon as the warning opens, whether or not the user goes on.
		// The text shows the heap size in MB from onCreate.
		Selnonia.lowMem=true;
		LayoutInflater inflater = (LayoutInflater)
             getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
     		View layout = inflater.inflate(R.layout.mydialog,
     		    (ViewGroup) findViewById(R.id.myDialogLay));
     		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
    		DialogTitle.setText(getResources().getString(R.string.texttitel)); 
    		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
    		DialogText.setText(getResources().getString(R.string.speicherwarnung1)+
				" "+RAM+"MB App-Speicher! "+getResources().getString(R.string.speicherwarnung2));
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
     	        		weitere();
     	        	}
     	    });
     		
     		neutral.setOnClickListener(new View.OnClickListener() {
     	    		public void onClick(View v) {
     	    			dialog.dismiss();
     	    		}
     	    });
     		negativ.setOnClickListener(new View.OnClickListener() {
     	        	public void onClick(View v) {
     	        		dialog.dismiss();
     	        	}
     	    });

     		dialog.show();
    }
	
	
	/**  Wollen sie alle loeschen ???*/
	public void wirklich_alles_loeschen() {
		// Asks before deleting every cart row. Only Ja reaches deleteall.
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog,
            (ViewGroup) findViewById(R.id.myDialogLay));
        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText("");
		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(getResources().getString(R.string.DatenWirklichAlleLoeschen));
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
		
		positiv.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        		deleteall();
	        	}
	    });
		neutral.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    });
		negativ.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        	}
	    });
		dialog.show();
	}
	public void deleteall() {
		try
		{
			DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(getApplicationContext());
	  		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
	  		DB.close();
	  		DB = dbHelper.getWritableDatabase();
		} catch(SQLiteException se )
		{
	        Log.e(getClass().getSimpleName(), "Could not create or Open the database");
	    } finally
	    {
	        if(DB != null) {
	        	// Deletes every row, then finish1 returns RESULT_CANCELED, the same answer the
	        	// caller gets for an empty cart.
	        	DB.execSQL("DELETE FROM " + tableName_Warenkorb);
			}
	        DB.close();
	        finish1();
	    }
	}
	
	/**
     * Datumsauswahl fuer den Versandtermin.
     */
    static final int DEFAULTDATESELECTOR_ID = 0;
    /**
     * Managed dialogs are built once per id and then reused by the Activity. The slider therefore
     * starts at the time it was first opened, not at the time of later openings.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Calendar c = Calendar.getInstance();
        switch (id) {
        case DEFAULTDATESELECTOR_ID:
    			dialog = new DefaultDateSlider(this, mDateSetListener, c);
            break;
        }
        return dialog;
    }
    /**
     * Setzt den Versandtermin auf sofortigen Versand zurueck.
     */
    static public void delete_Termin() {
		// Puts the button back to the white icon, the "send now" text and the normal text colour.
		// It also clears Selnonia.Versandtermin, which the date listener fills.
		termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_weis, null, null);
		termin.setText(sofort_verschicken);
		termin.setTextColor(mContext.getResources().getColor(R.color.beschriftung));
        Selnonia.Versandtermin = "";
	}
    private DateSlider.OnDateSetListener mDateSetListener = new DateSlider.OnDateSetListener() {
            @Override
            public void onDateSet(DateSlider view, Calendar selectedDate) {
            	  Date myDate = selectedDate.getTime();
                  Timestamp myTimeStamp = new Timestamp( myDate.getTime() );
              	  // The chosen time is stored as whole seconds since the epoch, in text form. For
              	  // example, 90061000 ms gives "90061", and any leftover milliseconds are dropped.
              	  Long l = selectedDate.getTimeInMillis();
              	  l /= 1000;
                  String versandtermin = l.toString();
              	  Selnonia.Versandtermin = versandtermin;
                  // The label shows day, full month name and year, all three taken from the chosen
                  // Calendar. The green icon and magenta text mark that a date has been set.
                  termin.setText(getResources().getString(R.string.termin)
                 		 +"   "+ String.format( "%te. %tB %tY",selectedDate, selectedDate, selectedDate));
                 termin.setCompoundDrawablesWithIntrinsicBounds(null, cal_grun, null, null);
		         termin.setTextColor(getResources().getColor(R.color.magenta));
            }
    };  

    //Senden
    private void wlan() {
    	// Branches on the status string from Connection. "null" shows a notice with only OK and
    	// sends nothing. "mobil" and "conmanisnull" warn first and send on Weiter. "kein3g" offers
    	// the Settings screen. Any other value sends at once.
    	String t = Connection.ConnectionStatus(getApplicationContext());
    	
    	if(t.equals("null")) {
			final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater)
	                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.mydialog,
	            (ViewGroup) findViewById(R.id.myDialogLay));
	        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(""); 
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(R.string.internetverbindung));
	        Button positiv = (Button) layout.findViewById(R.id.button1);
	        Button neutral = (Button) layout.findViewById(R.id.button2);
	        Button negativ = (Button) layout.findViewById(R.id.button3);
	        positiv.setVisibility(View.VISIBLE);
	        neutral.setVisibility(View.GONE);
	        negativ.setVisibility(View.GONE);
	        positiv.setText(getResources().getString(R.string.Ok)); 
	        neutral.setText("");
	        negativ.setText("");        
	        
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
		    });
			negativ.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		dialog.dismiss();
		        	}
		    });

			dialog.show();
    	}
    	else if(t.equals("mobil")) {
    		internetverbindung_mobil();
    	}
    	else if(t.equals("conmanisnull")) {
    		internetverbindung_keineahnung();
    	}
    	else if(t.equals("kein3g")) {
    		wlanbitteausschalten();
    	}
    	else senden();
    }
    public void wlanbitteausschalten() {
    	final Dialog dialog1 = new Dialog(this, R.style.MyDialogTheme);
		dialog1.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater)
	     mContext.getSystemService(LAYOUT_INFLATER_SERVICE);
	        View layout = inflater.inflate(R.layout.mydialog,
	            (ViewGroup) findViewById(R.id.myDialogLay));
	        TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.dreigproblem_titel)); 
			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			DialogText.setText(Html.fromHtml(getResources().getString(R.string.dreigproblem_txt)));
	        Button positiv = (Button) layout.findViewById(R.id.button1);
	        Button neutral = (Button) layout.findViewById(R.id.button2);
	        Button negativ = (Button) layout.findViewById(R.id.button3);
	        positiv.setVisibility(View.VISIBLE);
	        neutral.setVisibility(View.GONE);
	        negativ.setVisibility(View.VISIBLE);
	        positiv.setText(getResources().getString(R.string.Weiter)); 
	        neutral.setText("");
	        negativ.setText(getResources().getString(R.string.Zuruck));        
	        
			dialog1.setContentView(layout);
			
			positiv.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		dialog1.dismiss();
		        		Settings();
		        	}
		    });
			neutral.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			dialog1.dismiss();
		    		}
		    });
			negativ.setOnClickListener(new View.OnClickListener() {
		        	public void onClick(View v) {
		        		dialog1.dismiss();
		        	}
		    });
			dialog1.show();
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP: if Settings is already in the task, the activities above it are
     * finished and that instance is used.
     */
    public void Settings() {
    	Intent i = new Intent(Warenkorb.this, Settings.class);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    public void internetverbindung_mobil() {
    	final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog,
            (ViewGroup) findViewById(R.id.myDialogLay));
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
	        		senden();
	        	}
	    });
		neutral.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    });
		negativ.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        	}
	    });

		dialog.show();
    }
    public void internetverbindung_keineahnung() {
    	final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);
		LayoutInflater inflater = (LayoutInflater)
                getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.mydialog,
            (ViewGroup) findViewById(R.id.myDialogLay));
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
	        		senden();
	        	}
	    });
		neutral.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View v) {
	    			dialog.dismiss();
	    		}
	    });
		negativ.setOnClickListener(new View.OnClickListener() {
	        	public void onClick(View v) {
	        		dialog.dismiss();
	        	}
	    });

		dialog.show();
    }
    /** Tip und Settings */
    public void tip() {
    	new TipDialog(Warenkorb.this).show();
    }
    
    public void saveSettings() {
		// Rewrites settings row 0: it deletes the row, creates the table if needed and inserts a
		// new one. Data2 and Data3 become "FALSE", Data4 and Data5 become empty, and Data1 is
		// "FALSE" only when the Data1 setting already reads false; otherwise it is empty.
		String data1 ="", data2 = "FALSE", data3 = "FALSE", data4 ="", data5  ="";
		if(Settings.checkSettings(this, "Data1")==false) {
			data1 = "FALSE";
		}
		int id = 0;
    	SQLiteDatabase SDB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null);
		SDB.delete(Settings.tableNameSettings, +id+"=_id", null);
		SDB.execSQL("CREATE TABLE IF NOT EXISTS "+Settings.tableNameSettings+
				" (" +BaseColumns._ID+" INTEGER, " +
		    			"Data1"+" VARCHAR, " +
		    			"Data2"+" VARCHAR, " +
		    			"Data3"+" VARCHAR, " +
		    			"Data4"+" VARCHAR, " +
		    			"Data5"+" VARCHAR);");
		SDB.execSQL("INSERT INTO "+Settings.tableNameSettings+
				"("+BaseColumns._ID+", Data1, Data2, Data3, Data4, Data5)" +
						" Values ('"+id+"','"+data1+"','"+data2+"','"+data3+"','"+data4+"','"+data5+"');");
		SDB.close();
    }
      
    /** ExpandableListView */
    public class myExpandableAdapter extends BaseExpandableListAdapter {

    	/**
    	 * The adapter stores the lists it is given and does not copy them. update builds a new
    	 * adapter after each reload.
    	 */
    	private Context context;
    	private ArrayList<String> groups;
    	private ArrayList<ArrayList<ArrayList<String>>> children;
    
    	public myExpandableAdapter(Context context, ArrayList<String> groups,
    	ArrayList<ArrayList<ArrayList<String>>> children) {
    		this.context = context;
    		this.groups = groups;
    		this.children = childs;
    	}
    
    	public boolean areAllItemsEnabled() {
    		return true;
    	}
    
    	/**
    	 * Returns the ten-field list for a row. childPosition is 0 for every row that
    	 * getChildResults builds.
    	 */
    	public ArrayList<String> getChild(int groupPosition, int childPosition) {
    		return children.get(groupPosition).get(childPosition);
    	}
    
    	public long getChildId(int groupPosition, int childPosition) {
    		return childPosition;
    	}
    
    	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    		String name = getChild(groupPosition, childPosition).get(0);
    		String zusatz = getChild(groupPosition, childPosition).get(1);
			String strasse = getChild(groupPosition, childPosition).get(2);
			String stadt = getChild(groupPosition, childPosition).get(3);
			String land = getChild(groupPosition, childPosition).get(4);
			String grusstext = getChild(groupPosition, childPosition).get(5);
			String signaturbildpfad = getChild(groupPosition, childPosition).get(6);
			String date = getChild(groupPosition, childPosition).get(7);
			String adressformat = getChild(groupPosition, childPosition).get(8);
			String textformat = getChild(groupPosition, childPosition).get(9);
			if (convertView == null) {
    			LayoutInflater infalInflater = (LayoutInflater)
    			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			convertView = infalInflater.inflate(R.layout.warenkorb_childs, null);
    		}
			// Image sizes follow half the display width, with integer division done first. A width
			// of 1080 gives 540 by 432 for the drawn address, 540 by 388 for the drawn text (540 *
			// 0.72 = 388.8, truncated by intValue) and a signature 360 wide.
			Float aheight = (Selnonia.display_width/2)*0.8f;
			LinearLayout.LayoutParams adressbild_lay = new LinearLayout.LayoutParams(Selnonia.display_width/2, aheight.intValue());
			adressbild_lay.gravity = Gravity.CENTER_HORIZONTAL;
			Float theight = (Selnonia.display_width/2)*0.72f;
			LinearLayout.LayoutParams textbild_lay = new LinearLayout.LayoutParams(Selnonia.display_width/2, theight.intValue());
			textbild_lay.gravity = Gravity.CENTER_HORIZONTAL;
			LinearLayout.LayoutParams signatur_lay = new LinearLayout.LayoutParams(Selnonia.display_width/3, LinearLayout.LayoutParams.WRAP_CONTENT);
			signatur_lay.gravity = Gravity.CENTER_HORIZONTAL;
			signatur_lay.setMargins(0,20,0,0);
			ImageView adressbildview = (ImageView) convertView.findViewById(R.id.imageViewAdressBild);
			ImageView textbildview = (ImageView) convertView.findViewById(R.id.imageViewTextBild);
			ImageView signaturview = (ImageView) convertView.findViewById(R.id.imageViewSignatur);
			adressbildview.setLayoutParams(adressbild_lay);
			textbildview.setLayoutParams(textbild_lay);
			signaturview.setLayoutParams(signatur_lay);
			if(adressformat.equals("bild")) {
				adressbildview.setVisibility(View.VISIBLE);
			      Selnonia.myImageLoader.displayImage(
	        		    Path.getOldAdressBildPathForDisplay(mContext, date), adressbildview, Selnonia.myOptions_low);
			}
			else adressbildview.setVisibility(View.GONE);
			if(textformat.equals("bild")) {
				textbildview.setVisibility(View.VISIBLE);
			      Selnonia.myImageLoader.displayImage(
	        		    Path.getOldTextBildPathForDisplay(mContext, date), textbildview, Selnonia.myOptions_low);
			}
			else textbildview.setVisibility(View.GONE);
			// The signature shows only beside typed text. With a handwritten greeting, the text
			// image stands in for both the text and the signature.
			if(!signaturbildpfad.equals("") && !textformat.equals("bild")) {
				signaturview.setVisibility(View.VISIBLE);
			      Selnonia.myImageLoader.displayImage(
	        		    Path.getOldSignaturPathForDisplay(mContext, date), signaturview, Selnonia.myOptions_low);
			}
			else signaturview.setVisibility(View.GONE);
    		TextView aName = (TextView) convertView.findViewById(R.id.a_detail_nName);
    		aName.setText(getResources().getString(R.string.wc_an1));
    		TextView nName = (TextView) convertView.findViewById(R.id.a_detail_Name);
    		nName.setText(name);
    		// Name and greeting are hidden when they hold the label string. That string marks a
    		// drawn address or drawn text, which the images above already show.
    		if (name.equals(getResources().getString(R.string.stift_selnonia))) {
    			nName.setVisibility(View.GONE);
    		} else {
    			nName.setVisibility(View.VISIBLE);
    		}
    		TextView Zusatz = (TextView) convertView.findViewById(R.id.a_detail_Zusatz);
    		Zusatz.setText(zusatz);
    		if (zusatz.equals("...")) {
    			Zusatz.setVisibility(View.GONE);
    		} else {
    			Zusatz.setVisibility(View.VISIBLE);
    		}
    		TextView Strasse = (TextView) convertView.findViewById(R.id.a_detail_Strasse);
    		Strasse.setText(strasse);
    		if (strasse.equals("...")) {
    			Strasse.setVisibility(View.GONE);
    		} else {
    			Strasse.setVisibility(View.VISIBLE);
    		}
    		TextView Stadt = (TextView) convertView.findViewById(R.id.a_detail_Stadt);
    		Stadt.setText(stadt);
    		if (stadt.equals("...")) {
    			Stadt.setVisibility(View.GONE);
    		} else {
    			Stadt.setVisibility(View.VISIBLE);
    		}
    		TextView Land = (TextView) convertView.findViewById(R.id.a_detail_Land);
    		Land.setText(land);
    		if (land.equals("...")) {
    			Land.setVisibility(View.GONE);
    		} else {
    			Land.setVisibility(View.VISIBLE);
    		}
    		TextView nGrusstext = (TextView) convertView.findViewById(R.id.a_detail_nText);
    		nGrusstext.setText(getResources().getString(R.string.wc_text));
    		TextView Grusstext = (TextView) convertView.findViewById(R.id.a_detail_Text);
    		Grusstext.setText(grusstext);
    		if (grusstext.equals(getResources().getString(R.string.stift_selnonia))) {
    			Grusstext.setVisibility(View.GONE);
    		} else {
    			Grusstext.setVisibility(View.VISIBLE);
    		}
    		Button laden = (Button) convertView.findViewById(R.id.Laden);
    		laden.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Splits this row's group string into map2 under "stuck1" to "stuck4" (id,
					// label, Zeit, path) and takes the id from "stuck1" for bearbeiten. map2 is
					// shared by all buttons, and each click overwrites the keys it sets.
					StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
					int i = 0;
					while ( st.hasMoreTokens() ) {
		    	    	i++;
        				map2.put("stuck"+String.valueOf(i), st.nextToken());
        			}
					Time = map2.get("stuck3");
					Time = Time.substring(0, Time.length() -9);
        	        Person = map2.get("stuck2");
        	        toLoad = map2.get("stuck1");
        			bearbeiten();
				}
			});
    		Button loschen = (Button) convertView.findViewById(R.id.Loschen);
    		loschen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Same split as the load button; the id goes to toDelete, and deletion waits
					// for the confirmation dialog.
					StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
					int i = 0;
					while ( st.hasMoreTokens() ) {
		    	    	i++;
        				map2.put("stuck"+String.valueOf(i), st.nextToken());
        			}
					Time = map2.get("stuck3");
					Time = Time.substring(0, Time.length() -6);
        	        Person = map2.get("stuck2");
        	        toDelete = map2.get("stuck1");
    				wirklich_loschen();
				}
			});
    		Button anweiterebtn = (Button) convertView.findViewById(R.id.anweiterebtn);
    		anweiterebtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the id is needed for a copy: loadTheRestData reads the rest of the row
					// later using copyID.
					StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
					int i = 0;
					while ( st.hasMoreTokens() ) {
		    	    	i++;
        				map2.put("stuck"+String.valueOf(i), st.nextToken());
        			}
        	        copyID = map2.get("stuck1");
        	        copySelnonia();
				}
			});
    		return convertView;
    	}
    
    	public int getChildrenCount(int groupPosition) {
    		// 1 for every row, since getChildResults adds a single child to each entry.
    		return children.get(groupPosition).size();
    	}
    
    	public String getGroup(int groupPosition) {
    		return groups.get(groupPosition);
    	}
    
    	public int getGroupCount() {
    		return groups.size();
    	}
    
    	public long getGroupId(int groupPosition) {
    		return groupPosition;
    	}
    
    		public View getGroupView(int groupPosition, boolean isExpanded,
    				View convertView, ViewGroup parent) {
    			// Splits the group string into "teil1" to "teil4": id, label, Zeit and picture
    			// path. Only the label and the path are used here.
    			HashMap<String, String> map = new HashMap<String, String>();
	    		String group = getGroup(groupPosition);
	    		StringTokenizer st = new StringTokenizer(group, "#");
	    		int i = 0;
	    		while ( st.hasMoreTokens() ) {
	    	    	i++;
    				map.put("teil"+String.valueOf(i), st.nextToken());
	    		}
	    		if (convertView == null) {
	    			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    			convertView = inflater.inflate(R.layout.warenkorb_group, null);
	    		}
	    		TextView aName = (TextView) convertView.findViewById(R.id.a_nName);
	    		aName.setText(getResources().getString(R.string.wc_an));
	    		TextView grouptxt = (TextView) convertView.findViewById(R.id.a_Name);
	    		grouptxt.setText(map.get("teil2"));
	    		String imgpath = map.get("teil4");
	    		// A card without a picture has the single-space path, which is empty after trim.
	    		if(!imgpath.trim().equals(""))
	    		{
	    			ImageView image = (ImageView) convertView.findViewById(R.id.a_Bild);
	    			// Takes the path from the app folder name onward and shows it under
	    			// the external storage. If Bildpfad does not contain that folder name, lastIndexOf
	    			// returns -1 and substring throws. The single-space placeholder of a card
	    			// without a picture skips this branch.
	    			String result=imgpath.substring(imgpath.lastIndexOf(getResources().getString(R.string.appnamepfad)));
		        	  
			        Selnonia.myImageLoader.displayImage(
	        		    "file://" + Environment.getExternalStorageDirectory() + "/" + result, image, Selnonia.myOptions_low);
	    		} else {
	    			// a reused row drops the picture of the card it showed before
	    			Selnonia.myImageLoader.displayImage(null, (ImageView) convertView.findViewById(R.id.a_Bild), Selnonia.myOptions_low);
	    		}
	    		return convertView;
    		}
    		public boolean hasStableIds() {
    			return true;
    		}
    		public boolean isChildSelectable(int arg0, int arg1) {
    			return true;
    		}
    	}		
}
