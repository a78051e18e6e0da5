package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JalbeTra.Urlaubsgruss.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.Selnonia.Kollage.BildauswahlDialog;
import de.Selnonia.Kollage.KollageActivity;
import de.Selnonia.Settings.Settings;

/**
 * Main screen: holds the app's state in static fields and starts every screen.
 */
public class Selnonia extends Activity
{
	// request codes of the screens the main activity starts
	static final int START = 1, BILD = 2, KOLLAGE = 3, DRAG = 4, TEXT = 5, ADRESSE = 6, SIGNATUR = 7, RUCKSEITE = 8,
			WARENKORB = 9, ARCHIV = 10, SENDEN = 11, BEZAHLEN = 12, FERTIG = 13;

	public static Context mContext;
	public static View progress;
	public static int display_width, display_height;

	public static ImageLoader myImageLoader;
	public static DisplayImageOptions myOptions_low, myOptions_high;

	public static String lang = "en";
	public static String appname = "", device = "android", clientApiVersion = "", MEMORY = "", logpath = "";
	public static boolean googleauswertung = false, testingLogs = false;
	public static String DBName = "Selnonia.db", DBPath = "";
	public static DateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public static String Was = "";
	public static Uri ImportUri;
	public static String KollageName = "";
	public static boolean EDITMODE = false, InsArchivSpeichern = false, lowMem = false, checkbild = false;
	public static String Versandtermin = "", authcode = "";
	public static String Option1 = "", Option2 = "", Option3 = "", Option4 = "", Option5 = "";
	public static int Paintcolor, shareimage, texthilfecount;

	// the card
	public static String datum = "", bildpfad = "", Bild_Hashcode = "", grusstext = "";
	public static String name = "", zusatz = "", strasse = "", plz = "", stadt = "", land = "", ac = "";
	public static String textformat = "text", adressformat = "Standard", textcolor = "#000000", adresscolor = "#000000";
	public static String fonttype = "martin", format = "", textsize = "", spacing = "", signaturbildpfad = "", SigX = "", SigY = "";

	ListView menuliste;
	int[] menuicons = {R.drawable.icon_shoppingcart, R.drawable.icon_load, R.drawable.icon_save, R.drawable.icon_kundenkonto,
			R.drawable.icon_settings, R.drawable.icon_info, R.drawable.icon_email};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		starten();
		setContentView(R.layout.selnonia);
		progress = findViewById(R.id.progress);
		menu();
		bildquellen();

		Intent intent = getIntent();
		ImportUri = null; // a later start without a shared picture must not open the last one again
		if(Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)
		{
			ImportUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}

		if(savedInstanceState == null)
		{
			startActivityForResult(new Intent(this, Start.class), START);
		}
	}


	/**
	 * Fills the static state before any screen reads it.
	 */
	void starten()
	{
		mContext = getApplicationContext();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		display_width = metrics.widthPixels;
		display_height = metrics.heightPixels;

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		myImageLoader = ImageLoader.getInstance();
		if(!myImageLoader.isInited())
		{
			myImageLoader.init(config);
		}
		myOptions_low = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		myOptions_high = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

		lang = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";
		appname = getString(R.string.app_name);
		try
		{
			clientApiVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Throwable t) {
			clientApiVersion = "";
		}
		MEMORY = Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024));

		File logdir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.appnamepfad) + "/Log");
		logdir.mkdirs();
		logpath = logdir + "/log.txt";
		DBPath = getDatabasePath(DBName).getPath();

		datum = timeStampFormat.format(new Date());
		bildpfad = ""; Bild_Hashcode = ""; grusstext = ""; checkbild = false;
		name = ""; zusatz = ""; strasse = ""; plz = ""; stadt = ""; land = ""; ac = "";
		fonttype = "martin"; textcolor = "#000000"; adresscolor = "#000000";
		adressformat = "Standard"; textformat = "text"; format = "";
		textsize = ""; spacing = ""; signaturbildpfad = ""; SigX = ""; SigY = "";
		Was = ""; Versandtermin = "";
	}


	/**
	 * Shows the app's toast (1 short, 2 long); it may be called from worker threads.
	 */
	public static void myToast(final String s, final int dur)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				View layout = LayoutInflater.from(mContext).inflate(R.layout.mytoast, null);
				((TextView) layout.findViewById(R.id.myToastText)).setText(s);

				Toast toast = new Toast(mContext);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.setDuration(dur == 1 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			}
		});
	}


	// Analytics stand-in: the events are only logged here.
	public static void googleEvent(String kategorie, String aktion, String label)
	{
		Log.i("Auswertung", kategorie + " / " + aktion + " / " + label);
	}

	public static void googleScreen(String screen)
	{
		Log.i("Auswertung", "Screen " + screen);
	}

	public static void auswertung(String text, String ort)
	{
		Log.i("Auswertung", ort + ": " + text);
	}


	/**
	 * Empties the image loader's caches; the loader stays ready.
	 */
	public static void clearImageLoader()
	{
		myImageLoader.clearMemoryCache();
		myImageLoader.clearDiskCache();
	}


	/**
	 * The menu button shows and hides the menu list; each entry opens its screen.
	 */
	void menu()
	{
		String[] titel = getResources().getStringArray(R.array.menu);
		myMenu[] menudata = new myMenu[titel.length];
		for(int i=0; i<titel.length; i++)
		{
			menudata[i] = new myMenu(menuicons[i], titel[i]);
		}
		menuliste = (ListView) findViewById(R.id.sidebar_list);
		menuliste.setAdapter(new myMenuAdapter(this, R.layout.menu_items, menudata));
		menuliste.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				menuliste.setVisibility(View.GONE);
				switch(position)
				{
				case 4:
					startActivity(new Intent(Selnonia.this, Settings.class));
					break;
				}
			}
		});
		findViewById(R.id.menubtn5).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				menuliste.setVisibility(menuliste.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}


	/**
	 * Camera, gallery, templates and collage open Bild with their source; Import offers the sources
	 * in a dialog, whose buttons come back to bild().
	 */
	void bildquellen()
	{
		int[] knoepfe = {R.id.Kamera, R.id.Gallerie, R.id.Vorlagen, R.id.Kollage};
		String[] quellen = {"ID_AUFNEHMEN", "ID_GALERIE", "ID_VORLAGE", "ID_KOLLAGE"};
		for(int i=0; i<knoepfe.length; i++)
		{
			final String quelle = quellen[i];
			findViewById(knoepfe[i]).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					bild(quelle);
				}
			});
		}
		findViewById(R.id.Import).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				new BildauswahlDialog(Selnonia.this).show();
			}
		});
	}

	public void bild(String quelle)
	{
		Was = quelle;
		startActivityForResult(new Intent(this, Bild.class), BILD);
	}

	/**
	 * Shows the chosen picture (Path's cache file) in the front preview.
	 */
	void vorschau()
	{
		myImageLoader.displayImage(Path.getCacheFilePathForDisplay(this), (ImageView) findViewById(R.id.ImageView01), myOptions_high);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case START:
			if(ImportUri != null)
			{
				bild("ID_CHOOSER");
			}
			break;
		case BILD:
			if(resultCode == RESULT_OK && data != null && "kollage".equals(data.getStringExtra("was")))
			{
				startActivityForResult(new Intent(this, KollageActivity.class), KOLLAGE);
			}
			else if(resultCode == RESULT_OK && data != null && "bild".equals(data.getStringExtra("was")))
			{
				vorschau();
			}
			else if(resultCode == RESULT_CANCELED && data != null && "OOM".equals(data.getStringExtra("info")))
			{
				myToast(getString(R.string.bildproblem), 2);
			}
			break;
		case KOLLAGE:
			if(resultCode == RESULT_OK)
			{
				vorschau();
			}
			break;
		}
	}
}
