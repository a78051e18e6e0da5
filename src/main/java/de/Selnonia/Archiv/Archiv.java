/*
 * Shows the archived cards from one SQLite table as an expandable list, and lets the user delete
 * one card or all of them, or load one back. update() runs two queries over the same table. One
 * builds a '#'-joined summary string per row for the group headers. The other builds a ten-field
 * detail list per row for each group's single child, and the adapter pairs the two lists by index.
 * Loading copies the chosen row into static fields of Selnonia, starts copies of its pictures and
 * finishes with RESULT_OK; deleting all rows finishes with RESULT_CANCELED.
 */
package de.Selnonia.Archiv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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

import de.Selnonia.AnimationLayout.AnimationLayoutArchiv;
import de.Selnonia.AsyncCopyFile;
import de.Selnonia.DB.DBHelperArchiv;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.Datum;
import de.Selnonia.myMenu;
import de.Selnonia.myMenuAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Archiv extends Activity implements AnimationLayoutArchiv.Listener {

	public static final int MENU_LOSCHEN = 91;
	/**
	 * Shared database handle; the methods here reassign it and close it again before they return.
	 */
	private SQLiteDatabase DB;
	public static final int version = 49;
	public static String DBName = SaveDataArchiv.DBName;
	private String tableName = SaveDataArchiv.tableName_Archiv;
	/**
	 * Row id, as text, of the entry whose Laden button was pressed; laden() puts it straight into
	 * its WHERE clause.
	 */
	String toLoad = "";
	/**
	 * Row id of the entry picked for deletion, set by the Loschen button and read by del_einzel().
	 */
	String toDelete = "";
	/**
	 * One summary string per row, with the fields id, name, date and picture path joined by '#'.
	 */
	private ArrayList<String> groups;
	/**
	 * Per row, a list that holds one list of ten detail strings, in the order getChildView reads
	 * them.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> childs;
	static Context mContext;
	protected AnimationLayoutArchiv mLayout;
	protected ListView mList;
	protected String[] mStrings;
	DisplayImageOptions myOptions;
	TextView txt;
	String Time = "";
	String Person = "";
	/**
	 * Token map that both button handlers fill with the keys stuck1, stuck2 and so on; it is not
	 * cleared between clicks, so each new click overwrites the same keys.
	 */
	HashMap<String, String> map2 = new HashMap<String, String>();
	/**
	 * Array copy of groups, rebuilt in getGroupResults; the button handlers index it by group
	 * position to find the row id.
	 */
	String[] groups_list;
	/**
	 * The menu below only uses entries 0 and 2 of this array.
	 */
	int[] menuicons = {R.drawable.icon_delete,R.drawable.icon_sync,R.drawable.icon_email};
	/**
	 * Follows the sidebar state through the listener callbacks.
	 */
	boolean menuopened = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.archiv);
		Selnonia.googleScreen("Archiv");
		mContext = getApplicationContext();
		Selnonia.progress.setVisibility(View.GONE);

		LinearLayout menulay = (LinearLayout) findViewById(R.id.animation_layout_sidebar_archiv);
		// The sidebar takes two thirds of the screen width, with the integer division done first:
		// a width of 1080 gives 360 * 2 = 720, and 1000 gives 333 * 2 = 666.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((Selnonia.display_width/3)*2, LinearLayout.LayoutParams.MATCH_PARENT);
		menulay.setLayoutParams(lp); 

		myOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		mStrings = getResources().getStringArray(R.array.menuarchiv);
		
		// Two rows: the delete icon with the first menu string, then the e-mail icon with the
		// third string; the click positions below follow this order, not the order of the string
		// array.
		myMenu [] menudata = new myMenu[]{
				new myMenu(menuicons[0], mStrings[0]),
				new myMenu(menuicons[2], mStrings[2]),
		};
		myMenuAdapter adapter = new myMenuAdapter(this, R.layout.menu_items,menudata);
		
		mLayout = (AnimationLayoutArchiv) findViewById(R.id.animation_layout_archiv);
		mLayout.setListener(this);
		mList = (ListView) findViewById(R.id.sidebar_list_archiv);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 asks before deleting every row. Position 1 tells the sidebar to close
				// and posts the support screen with a 500 ms delay.
				switch (position){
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
					break;
				}
			}
		});

		Button menubt = (Button) findViewById(R.id.menubtn6);
		menubt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayout.toggleSidebar();
			}
		});

		txt = (TextView) findViewById(R.id.Archivisleer);

		// update() and isleer() can each show the empty message; neither one hides it when rows
		// exist.
		update();
		isleer();
	}

	/**
	 * Starts the support screen and passes Selnonia.MEMORY as the MEMORY extra.
	 */
	public void support() {

		Intent i = new Intent(this,Support.class);
		i.putExtra("MEMORY", Selnonia.MEMORY);
		startActivity(i);

	}    


	/**
	 * Counts the table's rows with COUNT(*); a cursor with no row counts as zero. It only ever
	 * shows the empty-archive text and never hides it.
	 */
	public void isleer() {

		DBHelperArchiv dbHelper = new DBHelperArchiv(getApplicationContext());
		// Opens the database file by name, creating it if needed, and closes it at once, then
		// takes a writable handle from the helper; most methods here start with these same three
		// steps.
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB.close();
		DB = dbHelper.getWritableDatabase();

		Cursor check = DB.rawQuery("SELECT COUNT(*) FROM " + tableName + ";", null);

		int isterleer = 0;

		if (check.moveToFirst()) {
			isterleer = check.getInt(0);
		}
		check.close();
		DB.close();

		if (isterleer == 0) {

			txt.setVisibility(View.VISIBLE);
			txt.setText(getResources().getString(R.string.leer));

		}
	}

	
	@Override
	public void onBackPressed() {

		// A Back press while the sidebar is opening or open only closes it; otherwise the screen
		// finishes with the default result.
		if (mLayout.isOpening()) {
			mLayout.closeSidebar();
		} else {
			finish();
		}
	}

	@Override
	public void onSidebarOpened() {
		menuopened = true;
	}

	@Override
	public void onSidebarClosed() {
		menuopened = false;
	}

	/**
	 * A touch on the content while the sidebar is open closes it, and the method reports the touch
	 * as handled by returning true.
	 */
	@Override
	public boolean onContentTouchedWhenOpening() {
		mLayout.closeSidebar();

		return true;
	}

	/**
	 * Rebuilds both lists from the database and sets a new adapter, so the list matches the table
	 * after a single delete.
	 */
	public void update() {

		ExpandableListView l = (ExpandableListView)findViewById(R.id.ExpandableListView);
		loadData();

		if (groups.isEmpty()) {

			txt.setVisibility(View.VISIBLE);
			txt.setText(getResources().getString(R.string.leer));
		}

		myExpandableAdapter adapter = new myExpandableAdapter(this, groups ,childs);
		l.setAdapter(adapter);
	}

	/**
	 * Neither query has an ORDER BY; the adapter assumes that row i of each query is the same
	 * entry.
	 */
	private void loadData() {
		groups = getGroupResults();
		childs = getChildResults();
	}

	
	
	/**
	 * Builds one header string per row as id#name#date#path. StringTokenizer later skips empty
	 * fields, so an empty picture path is stored as one space and an empty name as "...", which
	 * keeps the four fields in fixed positions. Example: id 7 with an empty name and an empty path
	 * gives "7#...#<date>#" followed by a space.
	 */
	private ArrayList<String> getGroupResults() {

		DBHelperArchiv dbHelper = new DBHelperArchiv(getApplicationContext());
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB.close();
		DB = dbHelper.getWritableDatabase();

		ArrayList<String> resultList = new ArrayList<String>();
		String Group = "";

		Cursor c = DB.rawQuery("SELECT _id, Zeit, Bildpfad, Name, Strasse, Plz, Stadt, Land, Grusstext, Adressformat, Thumb FROM " + tableName + ";", null);



		while(c.moveToNext()){

			String Bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
			if (Bildpfad.equals("")){ Bildpfad = " "; }
			String adressformat = c.getString(c.getColumnIndex("Adressformat"));
			// Zeit goes through Datum.getDatum for display; the buttons later cut the last nine
			// characters off this text.
			String date = Datum.getDatum(c.getString(c.getColumnIndex("Zeit")));
			String derName = c.getString(c.getColumnIndex("Name"));
			if(derName.equals("")) {derName = "...";}
			String dieId = c.getString(c.getColumnIndex("_id"));


			// Every format other than "bild" uses the stored name.
			if(!adressformat.equals("bild")){ 
				Group = dieId +"#"+ derName +"#"+ date +"#"+ Bildpfad;
			}

			if(adressformat.equals("bild")){
				// Picture addresses show the shared stift_selnonia label instead of the stored
				// name. The four-field layout stays the same.
				Group = dieId +"#"+ getResources().getString(R.string.stift_selnonia) +"#"+ date +"#"+ Bildpfad;
			} 

			// groups_list is rebuilt after each row, so it keeps the same length and order as
			// resultList.
			try{
				resultList.add(Group);
				groups_list = new String[resultList.size()];
				groups_list = resultList.toArray(groups_list);

			}catch(Exception e) {
				Log.e("DATABASE GET", "Error " + e.toString());
			}
		}  
		c.close();
		DB.close();

		return resultList; 
	}


	/**
	 * Builds the detail list for each row: index 0 is the name, 1 the addition, 2 the street, 3
	 * the city line, 4 the country, 5 the greeting, 6 the signature path, 7 the raw Zeit, 8 the
	 * address format and 9 the text format. Empty values become "..." so that getChildView can
	 * hide them.
	 */
	private ArrayList<ArrayList<ArrayList<String>>> getChildResults() {

		DBHelperArchiv dbHelper = new DBHelperArchiv(getApplicationContext());
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB.close();
		DB = dbHelper.getWritableDatabase();

		ArrayList<ArrayList<ArrayList<String>>> resultList = new ArrayList<ArrayList<ArrayList<String>>>();

		Cursor c = DB.rawQuery("SELECT _id, Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb FROM " + tableName + ";", null);
		// i is the next outer index; it only moves on after all ten strings of the row were added.
		int i = 0;

		while(c.moveToNext()){

			String name = "";
			String zusatz = "";
			String strasse = "";
			String neustadt = "";
			String land = "";
			String grusstext = "";

			String date = c.getString(c.getColumnIndex("Zeit"));
			String signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
			String adressformat = c.getString(c.getColumnIndex("Adressformat"));
			// The text format comes from the Bildpfadbackside column.
			String textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));

			if(!adressformat.equals("bild")){
				name = c.getString(c.getColumnIndex("Name"));
				if(name.equals("")) {name = "...";}
				zusatz = c.getString(c.getColumnIndex("Zusatz"));
				if(zusatz.equals("")) {zusatz = "...";}
				strasse = c.getString(c.getColumnIndex("Strasse"));
				if(strasse.equals("")) {strasse = "...";}
				String plz = c.getString(c.getColumnIndex("Plz"));
				String stadt = c.getString(c.getColumnIndex("Stadt"));
				String ac = c.getString(c.getColumnIndex("Ac"));

				// The city line depends on the format. Us with city "Town", area code "AB" and
				// postcode "12345" gives "Town, AB 12345", while Standard gives "12345 Town". Any
				// other format leaves the line empty, which is not "...", so the view still shows
				// it.
				if(adressformat.equals("Standard")) {neustadt = plz +" "+ stadt;}
				if(adressformat.equals("Zusatz")) {neustadt = plz +" "+ stadt;}
				if(adressformat.equals("Us")) {neustadt = stadt +", "+ ac + " " + plz;}
				if(adressformat.equals("Sonder")) {neustadt = stadt;}

				land = c.getString(c.getColumnIndex("Land"));
				if(land.equals("")) {land = "...";}
			} 

			// For picture addresses every text field is a placeholder, and the name becomes the
			// stift_selnonia label, which getChildView hides.
			if(adressformat.equals("bild")){
				name = getResources().getString(R.string.stift_selnonia);
				zusatz = "...";
				strasse = "...";
				neustadt = "...";
				land = "...";
			}

			// An empty greeting becomes "...". getChildView only hides the greeting when it equals
			// the stift_selnonia label, so "..." is shown.
			if(!textformat.equals("bild")){

				grusstext = c.getString(c.getColumnIndex("Grusstext"));
				if(grusstext.equals("")) {grusstext = "...";}
			} 
			if(textformat.equals("bild")){
				grusstext = getResources().getString(R.string.stift_selnonia);
			}

			// Each row gets exactly one inner list, so each group built here has one child.
			try{
				resultList.add(new ArrayList<ArrayList<String>>());     
				resultList.get(i).add(new ArrayList<String>());
				resultList.get(i).get(0).add(name);
				resultList.get(i).get(0).add(zusatz);
				resultList.get(i).get(0).add(strasse);
				resultList.get(i).get(0).add(neustadt);
				resultList.get(i).get(0).add(land);
				resultList.get(i).get(0).add(grusstext);
				resultList.get(i).get(0).add(signaturbildpfad);
				resultList.get(i).get(0).add(date);
				resultList.get(i).get(0).add(adressformat);
				resultList.get(i).get(0).add(textformat);
				i+=1;

			}catch(Exception e) {
				Log.e("DATABASE GET", "Error " + e.toString());
			}
		}
		c.close();
		DB.close();
		return resultList;

	}


	/**
	 * Deletes the row whose _id equals toDelete, shows a toast and rebuilds the list with
	 * update(). toDelete must already hold the id set by the Loschen button.
	 */
	public void del_einzel() {

		DB = new DBHelperArchiv(getApplicationContext()).getWritableDatabase();
		DB.delete(tableName, toDelete +"=_id" , null);
		DB.close();
		Selnonia.myToast(getResources().getString(R.string.DatenLoeschen), 2);
		update();
	}

	/**
	 * Confirmation dialog for one entry. Back and outside taps cannot cancel it; Ja deletes
	 * through del_einzel(), and Nein only closes the dialog. The middle button is hidden.
	 */
	public void wirklich_loschen() {

		final Dialog dialog = new Dialog(Archiv.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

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

		// Listener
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



	/**
	 * Returns a new bitmap one and a half times the height of the decoded file. The original sits
	 * on top, then a four-pixel strip drawn with a default Paint, then the lower half of the image
	 * flipped upside down. Example: a 200x100 input gives a 200x150 output, with the reflection
	 * starting at y=104.
	 */
	public static Bitmap spiegel(String pathName) {

		Bitmap originalImage = BitmapFactory.decodeFile(pathName);
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);

		// preScale(1, -1) flips the copied rows top to bottom; only the rows from height/2 to
		// height are copied.
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);

		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,(height + (height/2)), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);

		Paint defaultPaint = new Paint();
		canvas.drawRect(0, height, width, height + 4, defaultPaint);

		canvas.drawBitmap(reflectionImage, 0, height + 4, null);

		// The reflection is already drawn into the canvas, so its own pixels can be freed.
		reflectionImage.recycle();

		Paint paint = new Paint();
		// With DST_IN, the pixels already drawn keep their colour, and their alpha is scaled by
		// the gradient. The reflection therefore fades from the first colour's alpha at the bottom
		// edge of the image to the second colour's alpha.
		LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		// Set the Transfer mode to be porter duff and destination in
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);

		return bitmapWithReflection;

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result;

		// The hardware menu key toggles the sidebar; every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			mLayout.toggleSidebar();
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Uses the same dialog layout as wirklich_loschen(), with an empty title; Ja calls delete(),
	 * which empties the table and closes this screen.
	 */
	public void wirklich_alles_loeschen() {

		final Dialog dialog = new Dialog(Archiv.this, R.style.MyDialogTheme);
		dialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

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

		// Listener
		positiv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				delete();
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

	/**
	 * An SQLiteException while opening is only logged. The finally block then runs the DELETE only
	 * when DB is non-null, closes it and finishes with RESULT_CANCELED.
	 */
	public void delete() {

		try {
			DBHelperArchiv dbHelper = new DBHelperArchiv(
					getApplicationContext());

			DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
			DB.close();
			DB = dbHelper.getWritableDatabase();

		} catch (SQLiteException e) {
			Log.e(getClass().getSimpleName(),
					"Could not create or Open the database");
		} finally {
			if (DB != null) {
				// Delete all rows
				DB.execSQL("DELETE FROM" + " " + tableName);
			}
			DB.close();
			this.finish1();
		}
	}    

	/**
	 * Reports RESULT_CANCELED with an empty intent and calls super.finish().
	 */
	public void finish1(){

		Intent archiv = new Intent();
		// Ergebnis an aufrufende Activity melden
		setResult(Activity.RESULT_CANCELED, archiv);
		super.finish();

	}

	/**
	 * Each group view parses its '#' string into a header. Each child view shows the ten detail
	 * fields plus the Laden and Loschen buttons for that entry.
	 */
	public class myExpandableAdapter extends BaseExpandableListAdapter {

		private Context context;
		private ArrayList<String> groups;
		private ArrayList<ArrayList<ArrayList<String>>> children;


		public myExpandableAdapter(Context context, ArrayList<String> groups,  ArrayList<ArrayList<ArrayList<String>>> children) {
			this.context = context;
			this.groups = groups;
			// The children argument is not used; the adapter keeps the activity's childs list as
			// it is at construction time.
			this.children = Archiv.this.childs;
		}

		public ArrayList<String> getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// getChild returns the row's single list of ten strings; the indexes follow
			// getChildResults.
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


			// Rows are reused, so each view's visibility, picture and button listener is set again
			// below on every call.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.archiv_childs, null);
			}

			// The address picture is half the screen width wide and 0.8 of that high: 1080 pixels
			// give 540 x 432. The text picture uses 0.72, which gives 540 x 388 after the int
			// cast.
			float aheight = ((Selnonia.display_width/2)*0.8f);
			LinearLayout.LayoutParams adressbild_lay = new LinearLayout.LayoutParams(Selnonia.display_width/2,(int) aheight);
			adressbild_lay.gravity = Gravity.CENTER_HORIZONTAL;

			float theight = ((Selnonia.display_width/2)*0.72f);
			LinearLayout.LayoutParams textbild_lay = new LinearLayout.LayoutParams(Selnonia.display_width/2,(int) theight);
			textbild_lay.gravity = Gravity.CENTER_HORIZONTAL;

			// The signature is a third of the screen width wide, with a 20-pixel top margin.
			LinearLayout.LayoutParams signatur_lay = new LinearLayout.LayoutParams(Selnonia.display_width/3,LinearLayout.LayoutParams.WRAP_CONTENT);
			signatur_lay.gravity = Gravity.CENTER_HORIZONTAL;
			signatur_lay.setMargins(0, 20,0,0);  

			ImageView adressbildview = (ImageView) convertView.findViewById(R.id.imageViewAdressBild);
			ImageView textbildview = (ImageView) convertView.findViewById(R.id.imageViewTextBild);
			ImageView signaturview = (ImageView) convertView.findViewById(R.id.imageViewSignatur);

			adressbildview.setLayoutParams(adressbild_lay);
			textbildview.setLayoutParams(textbild_lay);
			signaturview.setLayoutParams(signatur_lay);

			// The Path helpers find the picture files by the raw Zeit value at index 7.
			if (adressformat.equals("bild")) {

				adressbildview.setVisibility(View.VISIBLE);

				Selnonia.myImageLoader.displayImage( Path.getOldAdressBildPathForDisplay(mContext, date), adressbildview,Selnonia.myOptions_low);

			} else {
				adressbildview.setVisibility(View.GONE);
			}

			if (textformat.equals("bild")) {

				textbildview.setVisibility(View.VISIBLE);

				Selnonia.myImageLoader.displayImage( Path.getOldTextBildPathForDisplay(mContext, date), textbildview,Selnonia.myOptions_low);

			} else {
				textbildview.setVisibility(View.GONE);
			}


			// The signature only shows when a path is stored and the text was typed; a picture
			// text hides it.
			if (!signaturbildpfad.equals("") && !textformat.equals("bild")) {

				signaturview.setVisibility(View.VISIBLE);

				Selnonia.myImageLoader.displayImage( Path.getOldSignaturPathForDisplay(mContext, date), signaturview,Selnonia.myOptions_low);

			} else {
				signaturview.setVisibility(View.GONE);
			}

			TextView aName = (TextView) convertView.findViewById(R.id.a_detail_nName);
			aName.setText(getResources().getString(R.string.wc_an1));
			TextView nName = (TextView) convertView.findViewById( R.id.a_detail_Name);
			nName.setText(name);
			// The stift_selnonia label marks a picture address, so the name line is hidden.
			if(name.equals(getResources().getString(R.string.stift_selnonia))){
				nName.setVisibility(View.GONE);
			} else {
				nName.setVisibility(View.VISIBLE);  
			}
			TextView Zusatz = (TextView) convertView.findViewById( R.id.a_detail_Zusatz);
			Zusatz.setText(zusatz);
			// "..." is the placeholder from getChildResults; a stored value that is literally
			// "..." is hidden as well.
			if(zusatz.equals("...")){
				Zusatz.setVisibility(View.GONE);
			} else {
				Zusatz.setVisibility(View.VISIBLE);
			}
			TextView Strasse = (TextView) convertView.findViewById( R.id.a_detail_Strasse);
			Strasse.setText(strasse);
			if(strasse.equals("...")){
				Strasse.setVisibility(View.GONE);
			} else {
				Strasse.setVisibility(View.VISIBLE);
			}
			TextView Stadt = (TextView) convertView.findViewById( R.id.a_detail_Stadt);
			Stadt.setText(stadt);
			if(stadt.equals("...")){
				Stadt.setVisibility(View.GONE);
			} else {
				Stadt.setVisibility(View.VISIBLE);
			}
			TextView Land = (TextView) convertView.findViewById( R.id.a_detail_Land);
			Land.setText(land);
			if(land.equals("...")){
				Land.setVisibility(View.GONE);
			} else {
				Land.setVisibility(View.VISIBLE);
			}
			TextView nGrusstext = (TextView) convertView.findViewById( R.id.a_detail_nText);
			nGrusstext.setText(getResources().getString(R.string.wc_text));
			TextView Grusstext = (TextView) convertView.findViewById( R.id.a_detail_Text);
			Grusstext.setText(grusstext);
			if(grusstext.equals(getResources().getString(R.string.stift_selnonia))){
				Grusstext.setVisibility(View.GONE);
			} else {
				Grusstext.setVisibility(View.VISIBLE);
			}

			Button laden = (Button) convertView.findViewById(R.id.Laden);
			// Reads the row id from groups_list, not from the adapter's groups, then loads the
			// row. Example: "7#...#<date>#x" gives stuck1 "7", stuck2 "..." and stuck3 the date.
			laden.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View view) {

					int i = 0;
					StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
					while(st.hasMoreTokens()){
						i = i+1;
						map2.put("stuck"+String.valueOf(i), st.nextToken());
					}


					Time = map2.get("stuck3");
					// Drops the last nine characters of the displayed date; a shorter string
					// throws StringIndexOutOfBoundsException.
					Time = Time.substring(0, Time.length() -9);
					Person = map2.get("stuck2");

					// laden() reads toLoad, so it has to be set before that call.
					toLoad = map2.get("stuck1");

					laden(); 
				}
			});

			Button loschen = (Button) convertView.findViewById(R.id.Loschen);
			loschen.setOnClickListener(new  View.OnClickListener() {
				public void onClick(View view) {

					int i = 0;
					StringTokenizer st = new StringTokenizer(groups_list[groupPosition], "#");
					while(st.hasMoreTokens()){
						i = i+1;
						map2.put("stuck"+String.valueOf(i), st.nextToken());
					}


					Time = map2.get("stuck3");
					Time = Time.substring(0, Time.length() -9);
					Person = map2.get("stuck2");

					// wirklich_loschen() only shows the dialog; the id waits in toDelete until Ja
					// runs del_einzel().
					toDelete = map2.get("stuck1");

					wirklich_loschen(); 
				}
			});




			return convertView;
		}

		/**
		 * Always 1 for the lists built by getChildResults.
		 */
		public int getChildrenCount(int groupPosition) {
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

			// teil1 is the id, teil2 the name or label, teil3 the date and teil4 the picture path.
			HashMap<String, String> map = new HashMap<String, String>();
			String group = getGroup(groupPosition);
			StringTokenizer st = new StringTokenizer(group, "#");
			int i = 0;
			while(st.hasMoreTokens()){
				i = i+1;
				map.put("teil"+String.valueOf(i), st.nextToken());
			}


			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.archiv_group, null);
			}

			TextView aName = (TextView) convertView.findViewById(R.id.a_nName);
			aName.setText(getResources().getString(R.string.wc_an));
			TextView aDatum = (TextView) convertView.findViewById( R.id.a_nDatum);
			aDatum.setText(getResources().getString(R.string.wc_datum));
			TextView grouptxt = (TextView) convertView.findViewById( R.id.a_Name);
			grouptxt.setText(map.get("teil2"));
			TextView grouptxt2 = (TextView) convertView.findViewById( R.id.a_Datum);
			grouptxt2.setText(map.get("teil3"));

			String imgpath = map.get("teil4");
			// an empty image path is stored as " " so the tokenizer keeps the field
			if(!imgpath.trim().equals("")) {
				ImageView image = (ImageView)convertView.findViewById(R.id.a_Bild);					
				// Keeps the path from the app folder name on and reads the file under
				// the external storage. The stored path must contain that folder name, or the substring
				// call fails.
				String result = imgpath.substring(imgpath.lastIndexOf(getResources().getString(R.string.appnamepfad)));
				Selnonia.myImageLoader.displayImage("file://" + Environment.getExternalStorageDirectory() + "/" + result , image,Selnonia.myOptions_low);

			} else {
				// a reused row drops the picture of the entry it showed before
				Selnonia.myImageLoader.displayImage(null, (ImageView)convertView.findViewById(R.id.a_Bild), Selnonia.myOptions_low);
			}


			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		} 

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	}


	/**
	 * Reads one row by toLoad into Selnonia's static fields, copies its pictures to the editor's
	 * cache paths and new-file paths, and finishes with RESULT_OK. The cursor moves to its first
	 * row without a check, so toLoad must name a row that exists.
	 */
	public void laden(){

		DBHelperArchiv dbHelper = new DBHelperArchiv(getApplicationContext());

		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		DB.close();
		DB = dbHelper.getReadableDatabase();

		Cursor c = DB.rawQuery("SELECT _id, Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb FROM " + tableName + " WHERE _id=" +toLoad + ";", null);

		c.moveToFirst();
		String toload_date = c.getString(c.getColumnIndex("Zeit"));
		String toload_bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
		Selnonia.textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));


		String toload_name = c.getString(c.getColumnIndex("Name"));
		// Each doubled single quote becomes a single one; for example "it''s" becomes "it's".
		Selnonia.name = toload_name.replace("''", "'");
		Selnonia.zusatz = c.getString(c.getColumnIndex("Zusatz")).replace("''", "'");
		String toload_strasse = c.getString(c.getColumnIndex("Strasse"));
		Selnonia.strasse = toload_strasse.replace("''", "'");
		String toload_plz = c.getString(c.getColumnIndex("Plz"));
		Selnonia.plz = toload_plz.replace("''", "'");
		String toload_stadt = c.getString(c.getColumnIndex("Stadt"));
		Selnonia.stadt = toload_stadt.replace("''", "'");
		String toload_land = c.getString(c.getColumnIndex("Land"));
		Selnonia.land = toload_land.replace("''", "'");
		String toload_ac = c.getString(c.getColumnIndex("Ac"));
		Selnonia.ac = toload_ac.replace("''", "'");
		String toload_grusstext = c.getString(c.getColumnIndex("Grusstext"));
		Selnonia.grusstext = toload_grusstext.replace("''", "'");
		Selnonia.textcolor = c.getString(c.getColumnIndex("Textcolor"));
		Selnonia.adresscolor = c.getString(c.getColumnIndex("Adresscolor"));
		Selnonia.adressformat = c.getString(c.getColumnIndex("Adressformat"));
		Selnonia.fonttype = c.getString(c.getColumnIndex("Fonttype"));
		Selnonia.textsize = c.getString(c.getColumnIndex("Textsize"));
		Selnonia.format = c.getString(c.getColumnIndex("Format"));
		Selnonia.spacing = c.getString(c.getColumnIndex("Spacing"));
		String toload_signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
		Selnonia.SigX = c.getString(c.getColumnIndex("SigX"));
		Selnonia.SigY = c.getString(c.getColumnIndex("SigY"));
		Selnonia.Bild_Hashcode = c.getString(c.getColumnIndex("Thumb"));


		c.close();
		DB.close();
		dbHelper.close();



		// The loaded card gets the current time as its date, formatted with
		// Selnonia.timeStampFormat.
		Selnonia.datum = Selnonia.timeStampFormat.format(new Date());


		// The front picture is copied twice, once to the cache file and once to a fresh path from
		// Path.getNewImagePath, and Selnonia.bildpfad points at the fresh path. If the file is
		// gone, the path is cleared and any cached front image is removed.
		try {  
			if ( new File(toload_bildpfad).exists() ) {

				new AsyncCopyFile(mContext).execute( toload_bildpfad ,  Path.getFrontImageCacheFilePath(mContext) , "Bildübernehmen") ;
				Selnonia.bildpfad = Path.getNewImagePath(mContext);
				new AsyncCopyFile(mContext).execute( toload_bildpfad ,  Selnonia.bildpfad , "Bildübernehmen2") ;			

			} else {
				Selnonia.myToast(getResources().getString(R.string.bildweg), 2);
				Selnonia.bildpfad = "";
				if (Path.FrontImageCacheFile(mContext)){ new File(Path.getFrontImageCacheFilePath(mContext)).delete(); }

			}

		} catch (Throwable e1) {
			// Any throwable here shows the same message, removes the cached front image and calls
			// ende(), which sets RESULT_OK.
			Selnonia.myToast(getResources().getString(R.string.bildweg), 2);  
			if (Path.FrontImageCacheFile(mContext)){ new File(Path.getFrontImageCacheFilePath(mContext)).delete(); }

			ende();
			
		}


		// An empty stored signature path skips this block, and Selnonia.signaturbildpfad keeps the
		// value it had.
		if (!toload_signaturbildpfad.equals("")) {

			if ( new File(toload_signaturbildpfad).exists() ) {

				new AsyncCopyFile(mContext).execute( toload_signaturbildpfad ,  Path.getSignaturCacheFilePath(mContext) , "Signaturübernehmen") ;
				Selnonia.signaturbildpfad = Path.getNewSignaturPath(mContext);
				new AsyncCopyFile(mContext).execute( toload_signaturbildpfad ,  Selnonia.signaturbildpfad , "Signaturübernehmen2") ;

			} else {

				Selnonia.signaturbildpfad = "";
				if (Path.SignaturCacheFile(mContext)){ new File(Path.getSignaturCacheFilePath(mContext)).delete(); }
			}
		}


		// A picture text whose file under the old date is missing falls back to "text".
		if (Selnonia.textformat.equals("bild")) { 

			if (new File(Path.getOldTextBildPath(mContext, toload_date)).exists() ) { 

				new AsyncCopyFile(mContext).execute( Path.getOldTextBildPath(mContext, toload_date) ,  Path.getSPenTextCacheFilePath(mContext) , "SPen-TextBild-übernehmen") ;
				new AsyncCopyFile(mContext).execute( Path.getOldTextBildPath(mContext, toload_date) ,  Path.getNewTextBildPath(mContext) , "SPen-TextBild-übernehmen2") ;		

			} else {

				Selnonia.textformat = "text";

			}

		}

		// A picture address whose file under the old date is missing falls back to the "Standard"
		// format.
		if (Selnonia.adressformat.equals("bild")) { 

			if (new File(Path.getOldAdressBildPath(mContext, toload_date)).exists() ) { 

				new AsyncCopyFile(mContext).execute( Path.getOldAdressBildPath(mContext, toload_date) ,  Path.getSPenAdresseCacheFilePath(mContext) , "SPen-AdressBild-übernehmen") ;
				new AsyncCopyFile(mContext).execute( Path.getOldAdressBildPath(mContext, toload_date) ,  Path.getNewAdressBildPath(mContext) , "SPen-AdressBild-übernehmen2") ;			

			} else {

				Selnonia.adressformat = "Standard";

			}

		}


		// Returns RESULT_OK so the calling screen can pick up the values set on Selnonia.
		ende();



	}

	/**
	 * Closes DB only if it is still open, since laden() already closes it after reading, then
	 * reports RESULT_OK with an empty intent.
	 */
	public void ende(){

		if (DB.isOpen()){
			DB.close();
		}
		Intent i = new Intent();
		setResult(RESULT_OK, i);
		super.finish();

	}


}
