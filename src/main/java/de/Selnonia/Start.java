/*
 * Splash screen activity: it loads the background, claim and logo images through the shared image
 * loader, slides the claim in, and fades the logo in 1.5 s later. checkFirst then picks the path.
 * On first run it seeds the S-Pen device table, and after 4 s saveStartSmart writes a default
 * settings row, speichernFirst records the run, and welcome opens the tutorial and finishes.
 * Otherwise the activity finishes after 4 s. Each helper reassigns the static DB field and closes
 * it again before returning.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.JalbeTra.Urlaubsgruss.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.Selnonia.DB.DBHelperStart;
import de.Selnonia.Hilfe.StartTutorial;
import de.Selnonia.Settings.DBHelperSettingsSpen;
import de.Selnonia.Settings.Settings;

public class Start extends Activity
{ 
	/**
	 * Shared by all helper methods; each one opens it, uses it and closes it before returning.
	 */
	public static SQLiteDatabase DB;
	
	public static String tableNameStart = "startcheck";
	public static String tableNameSpen = DBHelperSettingsSpen.tableNameSettingsSpen;
	
	ImageView background, europapark_text, powered_logo;
	
	DisplayImageOptions myOptions;
	
	Animation animationFadeIn1, animationFadeIn2, animationFadeOut;
	
	/**
	 * A background tap calls ende only when this is 1; undweiter sets it to 0.
	 */
	int schneller = 0;
	
	int ok = 0;
	
	BitmapFactory.Options options_start = new BitmapFactory.Options();

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        		
 		// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, and IN_SAMPLE_INT scales down
 		// by an integer sample size, which keeps the full-screen images small in memory.
 		myOptions = new DisplayImageOptions.Builder()
 		.showImageOnLoading(null) 
 		.cacheInMemory(true) 
 		.cacheOnDisk(true) 
 		.considerExifParams(true) 
 		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
 		.bitmapConfig(Bitmap.Config.RGB_565)
 		.build();
		
		animationFadeIn1 = AnimationUtils.loadAnimation(Start.this, R.anim.fadein);
        animationFadeIn2 = AnimationUtils.loadAnimation(Start.this, R.anim.fadein);
        animationFadeOut = AnimationUtils.loadAnimation(Start.this, R.anim.fadeout);

 		
 		// Logo box is half the screen width wide and half that high; a 720 px wide screen gives
 		// 360 x 180, anchored top left.
 		float w1 = Selnonia.display_width / 2;
     	float h1 = w1 / 2f;
     	
     	RelativeLayout.LayoutParams powlogo = new RelativeLayout.LayoutParams((int)w1 , (int)h1);
     	powlogo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
     	powlogo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
     	
     	powered_logo = (ImageView) findViewById(R.id.poweredt_logo);
     	// Hidden until the delayed fade-in reveals it.
     	powered_logo.setVisibility(View.INVISIBLE);
     	powered_logo.setLayoutParams(powlogo);
     	
     	float w2 = Selnonia.display_width;
     	// Claim spans the full width at 30 percent of it in height; 720 px wide gives 720 x 216,
     	// centred.
     	float h2 = w2 * 0.3f;
     	
     	RelativeLayout.LayoutParams europatext = new RelativeLayout.LayoutParams((int)w2, (int)h2);
     	europatext.addRule(RelativeLayout.CENTER_HORIZONTAL);
     	europatext.addRule(RelativeLayout.CENTER_VERTICAL);
     	
     	europapark_text = (ImageView) findViewById(R.id.europapark_text);
     	europapark_text.setVisibility(View.INVISIBLE);
     	europapark_text.setLayoutParams(europatext);
     	
     	
     	background = (ImageView) findViewById(R.id.start_background);
     	
     	Selnonia.myImageLoader.displayImage("drawable://" + R.drawable.start , background, myOptions);
     	
        background.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				if(schneller == 1){ ende(); }
			}
        });
     	
     	Selnonia.myImageLoader.displayImage("drawable://" + R.drawable.start_claim , europapark_text, myOptions);
     	Selnonia.myImageLoader.displayImage("drawable://" + R.drawable.powered_by_urli , powered_logo, myOptions);
     	
     	
     	startanimation();
     	
        
       	// The first-run path is the only one that seeds the device table, so its rows are written
       	// once.
       	if(checkFirst())
       	{
       		speichernSpen();
       	
       		ok = 1;
       		
       		undweiter1();
       	}
       	else
        {
            undweiter();				// Lade normalen Start
        }
    }
    
    
    public void undweiter1()
    {
    	Handler handler = new Handler();
		// Chain after 4000 ms: saveStartSmart, then speichernFirst, then welcome, which starts the
		// tutorial and finishes.
		handler.postDelayed(new Runnable()
		{
		    public void run()
		    {
		    	 saveStartSmart();				// Begrüssung, nach 4 Sekunden zur Hauptseite.
		    }
		}, 4000);						// 4 Sekunden
    }
    
    
    public void undweiter()
    {
    	schneller = 0;
    	
      	Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
		    public void run()
		    {
		    	 ende();				// Begrüssung, nach 4 Sekunden zur Hauptseite.
		    }
		}, 4000);						// 4 Sekunden
    }
    
    
    /**
     * Starttextanimation
     */
    public void startanimation()
    {
        AnimationSet test = new AnimationSet(true);
        
    	Animation animation = new AlphaAnimation(0,1);
    	animation.setDuration(500);
    	test.addAnimation(animation);
    	
    	// Moves from 1.5 times its own width to the right back to its place in 500 ms; only this
    	// translate is started on the claim, not the set.
    	Animation animation1  = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0);
    	animation1.setDuration(500);
    	test.addAnimation(animation1);
    	
        LayoutAnimationController controller = new LayoutAnimationController(test, .25f);
        europapark_text.startAnimation(animation1);
        europapark_text.setVisibility(View.VISIBLE);
        
       	Handler handler1 = new Handler();
    	// Runs 1500 ms after the slide starts, so the logo appears 1 s after the claim has
    	// settled.
    	handler1.postDelayed(new Runnable()
    	{
    	    public void run()
    	    {
    	    	 powered_logo.setVisibility(View.VISIBLE);
    	    	 powered_logo.startAnimation(animationFadeIn1);
    	    }
    	}, 1500);						// 1,5 Sekunden
    }

    
    /**
     * Prüft, ob die App zum ersten Mal gestartet wird.
     */
    public boolean checkFirst()
    {
    	boolean ok = false;
    	
    	DBHelperStart dbHelper = new DBHelperStart(getApplicationContext());
    	// Creates the Selnonia.DBName file if absent and closes it at once, before the helper
    	// opens its own connection.
    	DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);
    	DB.close();
    	DB = dbHelper.getReadableDatabase();
    	
		// SUM over an empty table returns one row holding NULL, which getInt reads as 0, so an
		// empty table means first run.
		String m = "SELECT SUM(_id) FROM " + tableNameStart + ";";
	    Cursor maxi = DB.rawQuery(m, null);
	    int maxxi = 0;
	    if(maxi.moveToFirst()) { maxxi = maxi.getInt(0); };
	    maxi.close();
	    
	    // Float.toString gives "0.0" for 0 and "1.0" for 1; cutting the ".0" leaves "0" or "1".
	    String max1 = Float.toString(maxxi);
	    if(max1.endsWith(".0"))
	    {
	        max1 = max1.substring(0, max1.length() - 2);
	    }

	   	
	   	DB.close();
		dbHelper.close();
	   	
	   	// Only a sum of exactly 0 counts as a first start.
	   	if(max1.equals("0"))
		{
	   		ok = true;
		}
	   		
    	return ok;
    }
    
    
    /**
     * Speichert das der Begrüssungsbidlschirm gelaufen ist, soll nicht öfters als 1 Mal beim erstmaligen Start laufen
     */
    public void speichernFirst()
    {	
    	DBHelperStart dbHelper = new DBHelperStart(getApplicationContext());
    	DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);
    	DB.close();
    	DB = dbHelper.getWritableDatabase();
    	
       	// The single row written here, _id 1 with "OK", makes the later SUM equal 1, so the
       	// welcome path runs only once.
       	String a = "CREATE TABLE IF NOT EXISTS " + tableNameStart + " (_id INTEGER, start VARCHAR);";
		DB.execSQL(a);
		
		int _id = 1;
	    String start = "OK";
		
		
	    // _id is written as the quoted text '1'; SQLite's INTEGER column affinity stores it as the
	    // number 1, which SUM adds up.
	    String b = "INSERT INTO " + tableNameStart + "(_id, start) Values ('"+_id+"','"+start+"');";
	    DB.execSQL(b);
		
		DB.close();
		dbHelper.close();
    	
		welcome();
    }

    
    public void welcome()
    {
		// Finishing right after starting the tutorial takes the splash off the back stack.
		Intent i = new Intent(this, StartTutorial.class);
		startActivity(i);
		
		ende();
    }
    
    
    public void saveStartSmart()
    {
    	
    	// Default settings row with _id 0 and empty Data1; saveStartTablet writes the same row
    	// except that Data1 is "FALSE".
    	int _id = 0;
		String Data1 = "";
		String Data2 = "";
		
    	DB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null);
    	
		String a = "CREATE TABLE IF NOT EXISTS " + Settings.tableNameSettings + " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);";
		DB.execSQL(a);
				
		
		String b = "INSERT INTO " + Settings.tableNameSettings + "(_id, Data1, Data2, Data3, Data4, Data5) Values ('"+_id+"','"+Data1+"','"+Data2+"','','','');";
		DB.execSQL(b);
		
		DB.close();
		
		speichernFirst();
    }
    
    
    public void saveStartTablet()
    {
    	String Data1 = "FALSE";
		String Data2 = "";
		
		int _id = 0;

		DB = openOrCreateDatabase(Settings.DBName, MODE_PRIVATE, null);
    	
       	String a = "CREATE TABLE IF NOT EXISTS " + Settings.tableNameSettings + " (_id INTEGER, Data1 VARCHAR, Data2 VARCHAR, Data3 VARCHAR, Data4 VARCHAR, Data5 VARCHAR);";
		DB.execSQL(a);
				
		
		String b = "INSERT INTO " + Settings.tableNameSettings + "(_id, Data1, Data2, Data3, Data4, Data5) Values ('"+_id+"','"+Data1+"','"+Data2+"','','','');";
		DB.execSQL(b);
		
		DB.close();
		
		
		speichernFirst();
    }

    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Consuming BACK keeps the splash from being dismissed before its timed path runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
   
    
    
    /**
     * Speichern der S-Pen fähigen Geräte
     */
    public void speichernSpen()
    {
    	
    	DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(getApplicationContext());
		DB = openOrCreateDatabase(Selnonia.DBName, MODE_PRIVATE, null);
		DB.close();
		DB = dbHelper.getWritableDatabase();
		
		String a = "CREATE TABLE IF NOT EXISTS " + tableNameSpen + " (_id INTEGER, Device VARCHAR);";
		DB.execSQL(a);

		int _id = 1;
		
		// One INSERT per model, with _id counting up from 1 next to each name.
		for(int i=0; i<SamsungCheck.MODELS.length; i++)
		{
			String devices = SamsungCheck.MODELS[i];
			
			
			String b = "INSERT INTO " + tableNameSpen + "(_id, Device) Values ('"+_id+"','"+devices+"');";
			DB.execSQL(b);
			
			_id++;
		}
		
		DB.close();
		dbHelper.close();
    }
    
    
    @Override
	public void onDestroy()
	{
		
		
		// Each bitmap is recycled to free its pixel memory, then detached from its view so nothing
		// draws a recycled bitmap.
		if(background != null)
		{
			Drawable d = background.getDrawable();
			if( d != null )
				if( d instanceof BitmapDrawable )
					if( ((BitmapDrawable)background.getDrawable()).getBitmap() != null )
				     	((BitmapDrawable)background.getDrawable()).getBitmap().recycle();
			
			background.setImageDrawable(null);
		}
		

		

		
		if(europapark_text != null)
		{
			Drawable d = europapark_text.getDrawable();
			if( d != null )
				if( d instanceof BitmapDrawable )
					if( ((BitmapDrawable)europapark_text.getDrawable()).getBitmap() != null )
				     	((BitmapDrawable)europapark_text.getDrawable()).getBitmap().recycle();
			
			europapark_text.setImageDrawable(null);
		}		
		
		
		if(powered_logo != null)
		{
			Drawable d = powered_logo.getDrawable();
			if( d != null )
				if( d instanceof BitmapDrawable )
					if( ((BitmapDrawable)powered_logo.getDrawable()).getBitmap() != null )
				     	((BitmapDrawable)powered_logo.getDrawable()).getBitmap().recycle();
			
			powered_logo.setImageDrawable(null);
		}
		
		// Only a hint to the VM; collection is not guaranteed.
		System.gc();
		
		Selnonia.clearImageLoader();
		
		super.onDestroy();
	}
    
	
    public void ende()
    {
       	Intent i = new Intent();
       	// The caller gets RESULT_OK with an empty intent on every path that ends here.
       	setResult(RESULT_OK, i);
       	super.finish();
    }
}
