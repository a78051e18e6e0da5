package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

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

import de.Selnonia.Archiv.Archiv;
import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.DB.SavePostcardOnTheRun;
import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Kollage.BildauswahlDialog;
import de.Selnonia.Kollage.KollageActivity;
import de.Selnonia.Login.Kundenkonto;
import de.Selnonia.SPen.SpenAdresse;
import de.Selnonia.SPen.SpenText;
import de.Selnonia.Settings.Settings;
import de.Selnonia.SundB.Bezahlen;
import de.Selnonia.SundB.Senden;
import de.Selnonia.Warenkorb.Warenkorb;
import de.Selnonia.Zeichnen.SurfaceZeichnen;
import de.Selnonia.layer.DragActivity;

/**
 * Main screen: holds the app's state in static fields and starts every screen.
 */
public class Selnonia extends Activity
{
	// request codes of the screens the main activity starts
	static final int START = 1, BILD = 2, KOLLAGE = 3, DRAG = 4, TEXT = 5, ADRESSE = 6, SIGNATUR = 7, RUCKSEITE = 8,
			WARENKORB = 9, ARCHIV = 10, SENDEN = 11, BEZAHLEN = 12, FERTIG = 13, INSWARENKORB = 14, ARCHIVIEREN = 15;

	/**
	 * Set in starten() to the application context, which outlives this activity; myToast and the
	 * preview paths use it from static code.
	 */
	public static Context mContext;
	public static View progress;
	public static int display_width, display_height;

	public static ImageLoader myImageLoader;
	public static DisplayImageOptions myOptions_low, myOptions_high;

	public static String lang = "en";
	public static String appname = "", device = "android", clientApiVersion = "", MEMORY = "", logpath = "";
	public static boolean googleauswertung = false, testingLogs = false;
	public static String DBName = "Selnonia.db", DBPath = "";
	/**
	 * Fourteen digits from year down to second, so datum strings sort in time order; two cards
	 * made in the same second get the same datum.
	 */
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
	static ImageView rueckansicht;
	static String backpaint = "#FFFFFF"; // the editor's background colour, as it last returned it
	/**
	 * One icon per entry of R.array.menu, in the same order; menu() indexes this array by the
	 * entry's position, so the menu array may have at most 7 entries.
	 */
	int[] menuicons = {R.drawable.icon_shoppingcart, R.drawable.icon_load, R.drawable.icon_save, R.drawable.icon_kundenkonto,
			R.drawable.icon_settings, R.drawable.icon_info, R.drawable.icon_email};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// starten() runs before any view or screen, so the context, the image loader and a fresh
		// card are ready when they are first read.
		starten();
		setContentView(R.layout.selnonia);
		progress = findViewById(R.id.progress);
		menu();
		warenkorb();
		rueckseite();
		bildquellen();

		Intent intent = getIntent();
		ImportUri = null; // a later start without a shared picture must not open the last one again
		if(Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null)
		{
			ImportUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}
		// opened from the notification of a paid order: show its text, then clear it
		if(intent.getStringExtra("extendedTitle") != null)
		{
			meldung(intent.getStringExtra("extendedTitle"), intent.getStringExtra("extendedText"));
			startActivity(notificator("clear"));
		}

		// Only on a fresh start; after a restore the Start screen is not shown again.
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

		// LIFO loads the most recently requested picture first; the lowered thread priority keeps
		// decoding behind the UI thread.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		myImageLoader = ImageLoader.getInstance();
		// The loader is one instance per process, so a recreated activity keeps the configuration
		// set the first time.
		if(!myImageLoader.isInited())
		{
			myImageLoader.init(config);
		}
		// Low: cached in memory and on disk, subsampled by powers of two, 2 bytes per pixel.
		myOptions_low = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		// High: full size, 4 bytes per pixel and no caching, so a cache file rewritten at the same
		// path is read fresh each time vorschau() loads it.
		myOptions_high = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();

		// Only "de" or "en"; every other language falls back to English.
		lang = Locale.getDefault().getLanguage().equals("de") ? "de" : "en";
		appname = getString(R.string.app_name);
		try
		{
			// An unreadable version leaves clientApiVersion empty instead of stopping the start.
			clientApiVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Throwable t) {
			clientApiVersion = "";
		}
		// Heap limit in whole megabytes; 268435456 bytes gives "256".
		MEMORY = Long.toString(Runtime.getRuntime().maxMemory() / (1024 * 1024));

		File logdir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.appnamepfad) + "/Log");
		logdir.mkdirs();
		logpath = logdir + "/log.txt";
		DBPath = getDatabasePath(DBName).getPath();

		// Static fields outlive the activity within the process, so every start resets the card
		// explicitly.
		neueKarte();
	}


	/**
	 * A fresh card: now as its date, every other field empty or at its default.
	 */
	static void neueKarte()
	{
		// datum names the card's files, so each new card gets a new timestamp. EDITMODE, authcode,
		// backpaint and the Option fields are left as they are.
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
		// Posted to the main looper so the toast is built and shown on the UI thread, whichever
		// thread calls.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				View layout = LayoutInflater.from(mContext).inflate(R.layout.mytoast, null);
				((TextView) layout.findViewById(R.id.myToastText)).setText(s);

				Toast toast = new Toast(mContext);
				toast.setGravity(Gravity.TOP, 0, 0);
				// 1 is short; any other value, including 0, is long.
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
	 * The order is paid (Bezahlen): its authcode is no longer needed.
	 */
	public static void delete_authcode()
	{
		authcode = "";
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
				// The list closes before the chosen screen starts.
				menuliste.setVisibility(View.GONE);
				// Positions follow R.array.menu and menuicons; only the cart, the archive and
				// archiving report a result back here.
				switch(position)
				{
				case 0:
					startActivityForResult(new Intent(Selnonia.this, Warenkorb.class), WARENKORB);
					break;
				case 1:
					startActivityForResult(new Intent(Selnonia.this, Archiv.class), ARCHIV);
					break;
				case 2:
					startActivityForResult(new Intent(Selnonia.this, SavePostcardOnTheRun.class), ARCHIVIEREN);
					break;
				case 3:
					startActivity(new Intent(Selnonia.this, Kundenkonto.class));
					break;
				case 4:
					startActivity(new Intent(Selnonia.this, Settings.class));
					break;
				case 5:
					new InfoDialog(Selnonia.this).show();
					break;
				case 6:
					startActivity(new Intent(Selnonia.this, SupportLog.class));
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
	 * gWarenkorb: an incomplete card shows what it lacks; else the card, after the question
	 * whether it also goes into the archive, is saved and the cart opens.
	 */
	void warenkorb()
	{
		findViewById(R.id.gWarenkorb).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// All three are required: a saved front (checkbild), a greeting text and a
				// recipient name.
				if(!checkbild || grusstext.equals("") || name.equals(""))
				{
					new CheckDialog(Selnonia.this).show();
					return;
				}
				final Dialog dialog = new Dialog(Selnonia.this, R.style.MyDialogTheme);
				View layout = getLayoutInflater().inflate(R.layout.mydialog, null);
				((TextView) layout.findViewById(R.id.myDialogTitle)).setText(R.string.Archiv);
				((TextView) layout.findViewById(R.id.myDialogText)).setText(R.string.InsArchiv);
				layout.findViewById(R.id.button2).setVisibility(View.GONE);
				View.OnClickListener antwort = new View.OnClickListener()
				{
					public void onClick(View b)
					{
						dialog.dismiss();
						// Either answer goes on to SaveDataArchiv; the only difference is
						// InsArchivSpeichern.
						InsArchivSpeichern = b.getId() == R.id.button1;
						startActivityForResult(new Intent(Selnonia.this, SaveDataArchiv.class), INSWARENKORB);
					}
				};
				((TextView) layout.findViewById(R.id.button1)).setText(R.string.Ja);
				((TextView) layout.findViewById(R.id.button3)).setText(R.string.Nein);
				layout.findViewById(R.id.button1).setOnClickListener(antwort);
				layout.findViewById(R.id.button3).setOnClickListener(antwort);
				dialog.setContentView(layout);
				dialog.show();
			}
		});
	}


	/**
	 * Camera, gallery, templates and collage open Bild with their source; Import offers the sources
	 * in a dialog, whose buttons come back to bild(). EditTheView01 opens the saved front again.
	 */
	void bildquellen()
	{
		// knoepfe and quellen are parallel: button i opens Bild with source i.
		int[] knoepfe = {R.id.Kamera, R.id.Gallerie, R.id.Vorlagen, R.id.Kollage};
		String[] quellen = {"ID_AUFNEHMEN", "ID_GALERIE", "ID_VORLAGE", "ID_KOLLAGE"};
		for(int i=0; i<knoepfe.length; i++)
		{
			// Copied into a final local so each listener keeps its own source.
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
		findViewById(R.id.EditTheView01).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				bearbeiten(true);
			}
		});
	}


	/**
	 * The back of the card: greeting text, address and signature redraw the back preview, which
	 * opens the back-side screen; Revert turns the preview between front and back.
	 */
	void rueckseite()
	{
		rueckansicht = (ImageView) findViewById(R.id.ImageView02);
		rueckansicht.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The result goes to the RUCKSEITE case, which reloads the stored back picture.
				startActivityForResult(new Intent(Selnonia.this, RuckseiteBild.class), RUCKSEITE);
			}
		});
		findViewById(R.id.Revert).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				((ViewFlipper) findViewById(R.id.viewFlipper)).showNext();
			}
		});
		findViewById(R.id.gText).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(Selnonia.this, Text.class);
				i.putExtra("grusstext", grusstext);
				i.putExtra("datum", datum);
				stiftOderTastatur(SpenText.class, i, TEXT);
			}
		});
		findViewById(R.id.gAdresse).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// the form shows the card's address
				Adresse.name = name; Adresse.zusatz = zusatz; Adresse.strasse = strasse; Adresse.plz = plz;
				Adresse.stadt = stadt; Adresse.land = land; Adresse.ac = ac;
				stiftOderTastatur(SpenAdresse.class, new Intent(Selnonia.this, Adresse.class), ADRESSE);
			}
		});
		findViewById(R.id.gSignatur).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				startActivityForResult(new Intent(Selnonia.this, SurfaceZeichnen.class), SIGNATUR);
			}
		});
	}


	/**
	 * Shows the front (BK33005) and back (BK34006) cache files in the previews, the placeholder
	 * for an empty one. Queued as an AsyncTask, it runs after the file copies queued before it.
	 */
	void vorschau()
	{
		new AsyncTask<Void, Void, Bitmap[]>()
		{
			// Both files are decoded off the UI thread; a missing or unreadable file yields null
			// and so the placeholder.
			protected Bitmap[] doInBackground(Void... v)
			{
				return new Bitmap[]{myImageLoader.loadImageSync("file://" + Path.getFrontImageCacheFilePath(mContext), myOptions_high),
						myImageLoader.loadImageSync("file://" + Path.getBacksideImageCacheFilePath(mContext), myOptions_high)};
			}

			protected void onPostExecute(Bitmap[] b)
			{
				int[] views = {R.id.ImageView01, R.id.ImageView02};
				for(int i=0; i<2; i++)
				{
					ImageView iv = (ImageView) findViewById(views[i]);
					if(b[i] != null) iv.setImageBitmap(b[i]);
					else iv.setImageResource(R.drawable.selnonia_holder);
				}
			}
		}.execute();
	}


	/**
	 * On an S-Pen device the user first chooses between pen and keyboard.
	 */
	void stiftOderTastatur(final Class<?> stift, final Intent tastatur, final int code)
	{
		// Without an S-Pen the keyboard screen opens directly, with no dialog.
		if(!SamsungCheck.isSpen(this))
		{
			startActivityForResult(tastatur, code);
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		View layout = LayoutInflater.from(this).inflate(R.layout.mydialog, null);
		((TextView) layout.findViewById(R.id.myDialogTitle)).setText(R.string.stift_text_titel);
		((TextView) layout.findViewById(R.id.myDialogText)).setText(R.string.stift_text_dialog);
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		layout.findViewById(R.id.button2).setVisibility(View.GONE);
		positiv.setText(R.string.stift_stift);
		negativ.setText(R.string.stift_tastatur);
		positiv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				// Pen and keyboard report under the same request code, so onActivityResult treats
				// both alike.
				startActivityForResult(new Intent(Selnonia.this, stift), code);
			}
		});
		negativ.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
				startActivityForResult(tastatur, code);
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}


	/**
	 * Called by RuckseiteBild_auto once the back picture (BK34006) is written.
	 */
	public static void ruckseite_auto_fertig()
	{
		// Static so RuckseiteBild_auto can call it; the file is read again from disk, and
		// BitmapFactory returns null for a missing file, which empties the preview.
		rueckansicht.setImageBitmap(BitmapFactory.decodeFile(Path.getBacksideImageCacheFilePath(mContext)));
	}


	/**
	 * Bild with the picture's source (Was); also called by the Import dialog's buttons.
	 */
	public void bild(String quelle)
	{
		// Was must be set before Bild starts: ID_CHOOSER after a share, otherwise the button's
		// source.
		Was = quelle;
		startActivityForResult(new Intent(this, Bild.class), BILD);
	}

	/**
	 * The picture editor, on the chosen picture (Path's cache file) or on the saved front (EDITMODE).
	 */
	void bearbeiten(boolean front)
	{
		// true: the editor opens the saved front; false: the newly chosen picture.
		EDITMODE = front;
		Intent i = new Intent(this, DragActivity.class);
		i.putExtra("Backpaint", backpaint);
		startActivityForResult(i, DRAG);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// This first switch handles its cases whatever the resultCode; every later case needs
		// RESULT_OK.
		switch(requestCode)
		{
		case START:
			// A shared picture opens Bild only after the Start screen has closed.
			if(ImportUri != null)
			{
				bild("ID_CHOOSER");
			}
			return;
		case BILD:
			if(resultCode == RESULT_OK && data != null && "kollage".equals(data.getStringExtra("was")))
			{
				// a new collage starts with empty slots
				for(int i=1; i<=6; i++) new File(Path.getKollageCacheFile(this, "" + i)).delete();
				startActivityForResult(new Intent(this, KollageActivity.class), KOLLAGE);
			}
			else if(resultCode == RESULT_OK && data != null && "bild".equals(data.getStringExtra("was")))
			{
				bearbeiten(false);
			}
			else if(resultCode == RESULT_CANCELED && data != null && "OOM".equals(data.getStringExtra("info")))
			{
				myToast(getString(R.string.bildproblem), 2);
			}
			return;
		case FERTIG:
			// After the closing screen, whatever its result, the next card starts empty and both
			// previews show the placeholder.
			neueKarte();
			((ImageView) findViewById(R.id.ImageView01)).setImageResource(R.drawable.selnonia_holder);
			((ImageView) findViewById(R.id.ImageView02)).setImageResource(R.drawable.selnonia_holder);
			return;
		}
		// A cancelled screen leaves the card as it was.
		if(resultCode != RESULT_OK)
		{
			return;
		}
		switch(requestCode)
		{
		case KOLLAGE:
			bearbeiten(false);
			break;
		case DRAG:
			// the saved front: its picture file gets its hash, the preview shows it
			backpaint = data.getStringExtra("Backpaint");
			checkbild = true;
			// Queued before vorschau(); with execute() the two tasks run one after the other on
			// the same serial executor.
			new AsyncHashFile(this).execute(new File(bildpfad));
			vorschau();
			break;
		// the card back: the screens have set the statics; redraw the back preview
		case ADRESSE:
			name = Adresse.name; zusatz = Adresse.zusatz; strasse = Adresse.strasse; plz = Adresse.plz;
			stadt = Adresse.stadt; land = Adresse.land; ac = Adresse.ac;
			// and redraw the back as after the text and the signature
		case TEXT:
		case SIGNATUR:
			new RuckseiteBild_auto(this).execute();
			break;
		case RUCKSEITE:
			ruckseite_auto_fertig();
			break;
		case ARCHIVIEREN:
			// the archived entry keeps its files: the card's next files are named after a new date
			datum = timeStampFormat.format(new Date());
			break;
		case INSWARENKORB:
			startActivityForResult(new Intent(this, Warenkorb.class), WARENKORB);
			break;
		case WARENKORB:
			// ENDE closes the app, SENDEN sends the cart, BEARBEITEN or any value starting with
			// NEUE shows the card the cart has set; other values do nothing.
			String aktion = data.getStringExtra("AKTION");
			if(aktion.equals("ENDE"))
			{
				finish();
			}
			else if(aktion.equals("SENDEN"))
			{
				startActivityForResult(new Intent(this, Senden.class), SENDEN);
			}
			else if(aktion.equals("BEARBEITEN") || aktion.startsWith("NEUE"))
			{
				// an edited card has its picture unless the cart found the file gone (bildpfad "")
				if(aktion.equals("BEARBEITEN")) checkbild = !bildpfad.equals("");
				vorschau();
				new RuckseiteBild_auto(this).execute();
			}
			break;
		case ARCHIV:
			// A card loaded from the archive counts as having a front only if it has a picture
			// path; EDITMODE makes the editor open that front.
			checkbild = !bildpfad.equals("");
			EDITMODE = true;
			vorschau();
			new RuckseiteBild_auto(this).execute();
			break;
		case SENDEN:
			// Only the exact string "TRUE" counts as a failure; a missing extra goes on to
			// payment.
			if("TRUE".equals(data.getStringExtra("fehler")))
			{
				meldung(getString(R.string.send_fail_title), getString(R.string.send_fail_dialog));
			}
			else
			{
				// Kept for Bezahlen and emptied by delete_authcode() once the order is paid.
				authcode = data.getStringExtra("authcode");
				startActivityForResult(new Intent(this, Bezahlen.class), BEZAHLEN);
			}
			break;
		case BEZAHLEN:
			// paid: the cart is emptied, the notification posted and the closing screen shown
			if("ok".equals(data.getStringExtra("aktion")))
			{
				// Deletes every row of the Warenkorb table, then closes the helper.
				DBHelperWarenkorb warenkorb = new DBHelperWarenkorb(this);
				warenkorb.getWritableDatabase().delete("Warenkorb", null, null);
				warenkorb.close();
				// "go" posts the notification; onCreate sends "clear" when the app is opened from
				// it.
				startActivity(notificator("go"));
				startActivityForResult(new Intent(this, Fertig.class), FERTIG);
			}
			break;
		}
	}


	Intent notificator(String aktion)
	{
		Intent i = new Intent(this, StatusbarNotificator.class);
		i.putExtra("title", getString(R.string.noti_titel));
		i.putExtra("text", getString(R.string.noti_text));
		i.putExtra("detail", getString(R.string.noti_detail));
		i.putExtra("aktion", aktion);
		// Both "go" and "clear" carry the same id, 1.
		i.putExtra("NOTFICATION_ID", 1);
		return i;
	}


	/**
	 * A dialog with a title, a text and an OK button (layout mydialog).
	 */
	void meldung(String titel, String text)
	{
		final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		View layout = getLayoutInflater().inflate(R.layout.mydialog, null);
		((TextView) layout.findViewById(R.id.myDialogTitle)).setText(titel);
		((TextView) layout.findViewById(R.id.myDialogText)).setText(text);
		Button ok = (Button) layout.findViewById(R.id.button1);
		ok.setText(getString(R.string.Ok));
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		// Only OK stays; the other two buttons of mydialog are hidden.
		layout.findViewById(R.id.button2).setVisibility(View.GONE);
		layout.findViewById(R.id.button3).setVisibility(View.GONE);
		dialog.setContentView(layout);
		dialog.show();
	}
}
