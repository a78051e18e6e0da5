/*
 * Lets the user pick one picture from the camera, the gallery, a shared link, server-hosted
 * templates or backgrounds, bundled collage assets, or their Facebook or Instagram photos, and
 * returns the choice to the calling screen. onCreate reads the static Selnonia.Was and starts one
 * flow; grid flows load lists on AsyncTasks into parallel arrays, which the item click listeners
 * index by position. Every picture route ends in one shared cache file from Path.getCacheFilePath,
 * which is downloaded or copied into, then shrunk by SaveResizedImage before ende("bild") returns
 * RESULT_OK. Background failures call finishCancle("OOM"), and each onPostExecute checks
 * isFinishing so it does not start the next step after that.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Social.AsyncFacebookRunner;
import de.Selnonia.Social.BaseRequestListener;
import de.Selnonia.Social.Constants;
import de.Selnonia.Social.FBDialogError;
import de.Selnonia.Social.FBSessionEvents;
import de.Selnonia.Social.FBUtil;
import de.Selnonia.Social.Facebook;
import de.Selnonia.Social.FacebookError;
import de.Selnonia.Social.InstagramApp;
import de.Selnonia.Social.SessionStore;
import de.Selnonia.Util.BitmapScaler;
import de.Selnonia.Util.CopyFiles;
import de.Selnonia.Util.InternetTools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bild extends Activity {

	Context mContext;

	/**
	 * Request code passed to the Facebook authorize call and handed back to authorizeCallback in
	 * onActivityResult, but only when the result is RESULT_OK.
	 */
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, and each branch
	 * needs its own value.
	 */
	private static final int ID_AUFNEHMEN = 1, ID_GALERIE = 2, ID_VORLAGE = 3,
			ID_ARCHIV = 4, ID_FACEBOOK = 5, ID_INSTAGRAM = 6;

	/**
	 * Holds the "httpBildpath" extra read back in onActivityResult.
	 */
	String httpBildpath = "";

	int Bildinfo = 0;

	/**
	 * Static so the Facebook session and login listeners can show or hide the spinner; onCreate
	 * rebinds it to the current layout.
	 */
	public static ProgressBar work;

	GridView gridView;

	public static Facebook mFacebook;
	private Handler m_FB_Handler;
	public static AsyncFacebookRunner mAsyncRunner;
	String FB_url;
	private Bundle FB_params;

	private InstagramApp mApp;
	
	double xy;

	int maxW;
	int maxH;

	private static final String FB_BASE_GRAPH_URL = "https://graph.facebook.com";

	/**
	 * Grid data kept as parallel arrays: index i of an image array and index i of its text or id
	 * array describe the same grid cell, so the click listeners can use the clicked position for
	 * both.
	 */
	String[] GridId_Vorlagen, Grid_ID_Kategorie;

	String[] Gridimages_Vorlagen, Gridtext_Kategorien, Gridimages_Kategorien;

	/**
	 * Working lists the arrays are rebuilt from after each add; every loader replaces them with
	 * new lists before filling them, so entries from an earlier load do not carry over.
	 */
	private ArrayList<String> Gridimages_Kategorien_list = new ArrayList<String>();
	private ArrayList<String> Gridtext_Kategorien_list = new ArrayList<String>();
	private ArrayList<String> Gridimages_Vorlagen_list = new ArrayList<String>();
	private ArrayList<String> GridId_Vorlagen_list = new ArrayList<String>();
	private ArrayList<String> Grid_ID_Kategorien_list = new ArrayList<String>();

	/**
	 * Request codes whose OK result simply ends the screen with "bild", the same way a finished
	 * import does.
	 */
	private static final int CROP = 31;
	private static final int EDIT = 30;

	/**
	 * Width limit for imports: SaveResizedImage rescales the cache file when either side is larger
	 * than 1200.
	 */
	public static int maxImageWidth = 1200;
	public static int maxImageHeight = 800;

	/**
	 * Size prefix put in front of a template's file name when the full-size template URL is built.
	 */
	public static String VorlagenGroesse = "1200-";

	/**
	 * Back-navigation flags read by onKeyDown. KATEGORIE means a template list is shown, and
	 * FACEBOOKABLUM means Facebook photos are shown. They are static, so onCreate clears both to
	 * drop values left by an earlier instance.
	 */
	public static boolean KATEGORIE = false, FACEBOOKABLUM = false;

	File BackupImage;

	// ### ANDROID FUNKTIONEN ###
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Dispatches on the static Selnonia.Was set by the caller. The checks are separate ifs but
		// test for distinct strings, so at most one flow starts. "ID_ARCHIV" starts nothing, and
		// an unknown value leaves the screen showing its empty layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bild);
		mContext = getApplicationContext();
		Selnonia.googleScreen("Bild");
		
		work = (ProgressBar) findViewById(R.id.myWorkProzess);
		gridView = (GridView) findViewById(R.id.grid_view);
		// Shared decode options at half sample size: each side is halved, so a 2000x1000 source
		// decodes to 1000x500.
		opt = new BitmapFactory.Options();
		opt.inSampleSize = 2;
		KATEGORIE = false;
		FACEBOOKABLUM = false;

		System.gc();

		if (Selnonia.Was.equals("ID_AUFNEHMEN")) {
			aufnehmen();
		}

		if (Selnonia.Was.equals("ID_GALERIE")) {
			gallerie();
		}

		if (Selnonia.Was.equals("ID_VORLAGE")) {
			vorlage();
		}

		if (Selnonia.Was.equals("ID_ARCHIV")) {

		}

		if (Selnonia.Was.equals("ID_FACEBOOK")) {
			facebook();
		}
		
		if (Selnonia.Was.equals("ID_INSTAGRAM")) {
			instagram();
		}

		if (Selnonia.Was.equals("ID_HINTERGRUNDBILD")) {
			hintergrund();
		}

		if (Selnonia.Was.equals("ID_CHOOSER")) {
			chooser();
		}
		
		if (Selnonia.Was.equals("ID_KOLLAGE")) {
			kollage();
		}

	}

	// ##### ALLE FUNKTIONEN START #####

	public void aufnehmen() {
		// The camera app writes its full-size photo straight into the cache file through
		// EXTRA_OUTPUT, so the result branch ignores the returned intent and only resizes that
		// file.
		Selnonia.googleEvent("Fotowahl", "Kamera", "Fotoauswahl");
		File image;
		image = new File(Path.getCacheFilePath(getApplicationContext()));
		Intent intent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(image));
		startActivityForResult(intent, ID_AUFNEHMEN);
	}

	/**
	 * Opens a system chooser for any image MIME type; the picked content Uri comes back under
	 * ID_GALERIE.
	 */
	public void gallerie() {
		Selnonia.googleEvent("Fotowahl", "Galerie", "Fotoauswahl");
		Intent galleryIntent = new Intent();
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
		galleryIntent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(galleryIntent, getResources()
						.getString(R.string.bildwahl)), ID_GALERIE);
	}
	
	/**
	 * Collage names come from bundled assets, so unlike the other list flows this needs no network
	 * check.
	 */
	public void kollage() {
		Selnonia.googleEvent("Fotowahl", "Kollage", "Kollageauswahl");
		
		new loadKollagen().execute();
	}

	/**
	 * Templates and backgrounds share the category loader; after a category is clicked,
	 * initVorlagenGrid reads Selnonia.Was to decide between downloading the template and returning
	 * only its URL.
	 */
	public void vorlage() {
		Selnonia.googleEvent("Fotowahl", "Vorlage", "Fotoauswahl");
		if (InternetTools.isOnline(this)) {
			work.setVisibility(View.VISIBLE);
			KATEGORIE = false;
			new loadKategorien().execute();
		} else {
			noVerbindung();
		}
	}

	/**
	 * Shows the spinner before the session check, since login or the album request may take a
	 * while.
	 */
	public void facebook() {
		Selnonia.googleEvent("Fotowahl", "Facebook", "Fotoauswahl");
		if (InternetTools.isOnline(this)) {
			work.setVisibility(View.VISIBLE);
			loadfacebook_pre();
		} else {
			noVerbindung();
		}
	}
	
	public void instagram()
	{
		Selnonia.googleEvent("Fotowahl", "Instagram", "Fotoauswahl");
		if (InternetTools.isOnline(this)) {
			work.setVisibility(View.VISIBLE);
			loadinstagram_pre();
		} else {
			noVerbindung();
		}
	}

	/**
	 * Handles an image shared into the app through Selnonia.ImportUri. A resolved path that starts
	 * with "http" is downloaded, and anything else is copied as a local file. Both routes end in
	 * the cache file, and any failure ends the screen with RESULT_OK and "bild" after a toast.
	 */
	public void chooser() {
		try {
			Uri selectedImageUri = Selnonia.ImportUri;
			String selectedImagePath = ImageFilePath.getPath(
					getApplicationContext(), selectedImageUri);

			if (selectedImagePath.startsWith("http")) {
				new DownloadImageFromWeb().execute(selectedImagePath);
			} else {
				new BackupImageFromPath().execute(selectedImagePath);
			}

		} catch (Throwable t) {
			Textfile.logText(t.toString()
					+ "--> Bild.SaveImagePathfromChooserImport");
			myToast(getResources().getString(R.string.sorry), 1);
			ende("bild");
		}
	}

	/**
	 * Same category flow as vorlage, differing only in the analytics event; the branch by
	 * Selnonia.Was happens later, on template click.
	 */
	public void hintergrund() {
		Selnonia.googleEvent("Hintergrund", "Vorlage", "Hintergrund");
		if (InternetTools.isOnline(this)) {
			work.setVisibility(View.VISIBLE);
			KATEGORIE = false;
			new loadKategorien().execute();
		} else {
			noVerbindung();
		}
	}

	/**
	 * Offline branch shared by all network flows; the screen stays open behind the dialog.
	 */
	public void noVerbindung() {
		InternetDialog i = new InternetDialog(this);
		i.show();
	}

	// ### REQUEST RESULTS ###
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED from any child ends this screen with "abbruch". Only RESULT_OK reaches
		// the branches below, which key on the request code.
		super.onActivityResult(requestCode, resultCode, data);
		System.gc();

		if (resultCode == RESULT_CANCELED) {
			System.gc();
			finishCancle("abbruch");
		}

		if (resultCode == RESULT_OK) {

			if (requestCode == AUTHORIZE_ACTIVITY_RESULT_CODE) {
				mFacebook.authorizeCallback(requestCode, resultCode, data);
			}

			if (requestCode == ID_AUFNEHMEN) {
				new SaveResizedImage().execute();
			}

			if (requestCode == ID_GALERIE) {

				if (data != null) {
					String selectedImagePath = null;
					Uri selectedImageUri;
					selectedImageUri = data.getData();

					try {

						// First try reads the MediaStore DATA column. The bounds-only decode below
						// is a cheap probe that loads no pixels, and any Throwable from it or from
						// the path lookup falls back to getPfad2.
						selectedImagePath = getBitmapPathFromImageData(
								selectedImageUri, mContext);

						BitmapFactory.Options o = new BitmapFactory.Options();
						o.inSampleSize = 4;
						o.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(selectedImagePath, o);

						float original_w = o.outWidth;

						if (Selnonia.testingLogs) {
							Log.d("Bild.GetImagePathfromGallery_1",
									"IMPORT-OK W:" + Float.toString(original_w));
						}
					} catch (Throwable t) {
						Textfile.logText(t.toString()
								+ "--> Bild.GetImagePathfromGallery_1");
						// Return here so the loadBitmap call after the try does not run as well.
						getPfad2(selectedImageUri);
						return;
					}

					if (selectedImagePath != null) {
						loadBitmap(selectedImagePath);
					} else {
						Textfile.logText("Path = NULL --> Bild.GetImagePathfromGallery_1_NULL");
						getPfad2(selectedImageUri);
					}

				} else {
					myToast(getResources().getString(R.string.sorry), 1);
					Textfile.logText("NULL --> Bild.GetImagePathfromGallery_NULL");
					ende("bild");
				}

			}

			if (requestCode == ID_VORLAGE) {
				// Keeps only the text after the first 39 characters of the returned path and puts
				// the template base URL and VorlagenGroesse in front of it; the returned string
				// must be longer than 39 characters or substring throws.
				httpBildpath = data.getStringExtra("httpBildpath");
				httpBildpath = httpBildpath.substring(39,
						httpBildpath.length());
				String url = "http://www.cardtemplates.example/vorlagen/"
						+ VorlagenGroesse + httpBildpath;
				new DownloadImageFromWeb().execute(url);
			}

			if (requestCode == ID_FACEBOOK) {
				// An empty "httpBildpath" means nothing was picked, and the screen then stays
				// open.
				httpBildpath = data.getStringExtra("httpBildpath");
				if (!httpBildpath.equals("")) {
					new DownloadImageFromWeb().execute(httpBildpath);
				}
			}
			
			if (requestCode == ID_INSTAGRAM) {
				httpBildpath = data.getStringExtra("httpBildpath");
				if (!httpBildpath.equals("")) {
					new DownloadImageFromWeb().execute(httpBildpath);
				}
			}

			// Both request codes finish straight away with "bild".
			if (requestCode == EDIT) {
				ende("bild");
			}

			if (requestCode == CROP) {
				ende("bild");
			}

		}

	}

	/**
	 * Second way to resolve the Uri, through ImageFilePath. A Throwable or a null path both give
	 * the sorry toast and end the screen with "bild"; a path goes on to loadBitmap.
	 */
	public void getPfad2(Uri selectedImageUri) {
		String selectedImagePath = null;
		try {

			selectedImagePath = ImageFilePath.getPath(getApplicationContext(),
					selectedImageUri);

		} catch (Throwable t) {
			Textfile.logText(t.toString()
					+ "--> Bild.GetImagePathfromGallery_2");
			myToast(getResources().getString(R.string.sorry), 1);
			ende("bild");
		}

		if (selectedImagePath != null) {
			loadBitmap(selectedImagePath);
		} else {
			Textfile.logText("Path = NULL --> Bild.GetImagePathfromGallery_2_NULL");
			myToast(getResources().getString(R.string.sorry), 1);
			ende("bild");
		}
	}

	/**
	 * Splits by prefix: "http" paths go to DownloadImageFromWeb, and other paths are copied by
	 * BackupImageFromPath. Either way the image lands in the cache file before resizing.
	 */
	public void loadBitmap(String selectedImagePath) {
		try {
			if (selectedImagePath.startsWith("http")) {
				new DownloadImageFromWeb().execute(selectedImagePath);
			} else {
				new BackupImageFromPath().execute(selectedImagePath);
			}
		} catch (Throwable t) {
			Textfile.logText(t.toString()
					+ "--> Bild.GetImagePathfromGallery_Loading");
			myToast(getResources().getString(R.string.sorry), 1);
			ende("bild");
		}
	}

	/**
	 * Returns the MediaStore DATA column of the first row. When the resolver gives no cursor it
	 * uses the Uri's own path instead, and a null Uri gives null. The finally closes the cursor
	 * even when the column lookup throws.
	 */
	public String getBitmapPathFromImageData(Uri uri, Context ctx) {
		String s = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = ctx.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					if (Selnonia.testingLogs) {
						Log.d("IMAGEPATH1: ", cursor.getString(column_index));
					}
					s = cursor.getString(column_index);
				} finally {
					cursor.close();
				}
			} else {
				if (Selnonia.testingLogs) {
					Log.d("IMAGEPATH2: ", uri.getPath());
				}
				s = uri.getPath();
			}
		}
		return s;
	}

	/**
	 * The cursor comes from managedQuery, so the activity manages it and it is not closed here.
	 */
	public String getPath4(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String imagePath = cursor.getString(column_index);

		return imagePath;
	}

	// ### GRIDVIEW ###

	MyGridAdapter myGridAdapter;

	public void initKollagenGrid()
	{
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Kategorien, Gridtext_Kategorien, true);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				Selnonia.KollageName =  Gridtext_Kategorien[position];
				ende("kollage");
			}
		});
	}
	
	/**
	 * Clicking a category loads its templates and sets KATEGORIE, so the back key goes back to
	 * this category list instead of leaving.
	 */
	public void initKategorienGrid() {
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Kategorien, Gridtext_Kategorien, true);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				KATEGORIE = true;
				new loadVorlagen().execute(Gridtext_Kategorien[position]);
			}
		});
		work.setVisibility(View.GONE);
	}

	/**
	 * Only the last path segment of the thumbnail URL is kept. For example ".../x/abc.jpg" becomes
	 * "abc.jpg", which builds the base URL plus "1200-abc.jpg" with the default size prefix.
	 * Templates are downloaded and imported, while backgrounds return only the URL through
	 * ende_hintergrund.
	 */
	public void initVorlagenGrid() {
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Vorlagen, GridId_Vorlagen, false);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				String httpBildpath = Gridimages_Vorlagen[position];
				httpBildpath = httpBildpath.substring(httpBildpath.lastIndexOf('/') + 1);
				String url = "http://www.cardtemplates.example/vorlagen/"
						+ VorlagenGroesse + httpBildpath;

				if (Selnonia.Was.equals("ID_VORLAGE")) {
					Selnonia.googleEvent("Vorlagen Name", httpBildpath,
							"Vorlage");
					new DownloadImageFromWeb().execute(url);
				} else if (Selnonia.Was.equals("ID_HINTERGRUNDBILD")) {
					Selnonia.googleEvent("Hintergrund Name", httpBildpath,
							"Hintergrund");
					ende_hintergrund(url);
				}

			}
		});
		work.setVisibility(View.GONE);
	}

	// ### FACEBOOK
	String[] permissions = { "user_photos" };
	
	/**
	 * One listener instance is registered for both auth and logout events so the spinner follows
	 * either.
	 */
	private SessionListener mSessionListener = new SessionListener();

	/**
	 * Makes a fresh Facebook client and runner each time, including when back is pressed from a
	 * photo list. The client restores the saved session, and the album list loads at once when
	 * that session is valid. Otherwise login asks for "user_photos", and
	 * LoginDialogListener.onComplete then loads the albums.
	 */
	public void loadfacebook_pre() {
		mFacebook = new Facebook(Constants.APP_ID());
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.restore(mFacebook, this);
		FBSessionEvents.addAuthListener(mSessionListener);
		FBSessionEvents.addLogoutListener(mSessionListener);

		if (mFacebook.isSessionValid()) {
			initfacebookAlbum();
		} else {
			mFacebook.authorize(this, permissions,
					AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());

			Log.d("FB", "authorize");
		}
	}

	/**
	 * The Handler is made on the calling thread, normally the UI thread, so setText can post the
	 * parsed result back to it from the runner's callback. FB_url records the request URL, and
	 * onComplete appends the encoded parameters to it.
	 */
	public void initfacebookAlbum() {
		m_FB_Handler = new Handler();
		FB_params = new Bundle();
		FB_url = FB_BASE_GRAPH_URL;
		work.setVisibility(View.VISIBLE);
		FB_params.putString("metadata", "1");
		mAsyncRunner.request("me/albums", FB_params,
				new graphApiRequestListener());
		FB_url += "/me/albums";
	}

	/**
	 * Same request setup as the album load, but for the photos of one album id, with results going
	 * to graphApiRequestListenerPhotos.
	 */
	public void initfacebookImages(String AlbumID) {
		m_FB_Handler = new Handler();
		FB_params = new Bundle();
		FB_url = FB_BASE_GRAPH_URL;
		work.setVisibility(View.VISIBLE);
		FB_params.putString("metadata", "1");
		mAsyncRunner.request(AlbumID + "/photos", FB_params,
				new graphApiRequestListenerPhotos());
		FB_url += "/" + AlbumID + "/photos";
	}

	/**
	 * Callback for the album request: it resets the album lists, takes off the "metadata" object,
	 * and passes the JSON, pretty-printed with indent 2, to setText.
	 */
	public class graphApiRequestListener extends BaseRequestListener {

		JSONObject metadataObject;

		@Override
		public void onComplete(String response, final Object state) {
			// New lists here mean this response replaces the earlier album entries instead of
			// adding to them.
			Gridimages_Kategorien_list = new ArrayList<String>();
			Gridtext_Kategorien_list = new ArrayList<String>();
			Grid_ID_Kategorien_list = new ArrayList<String>();

			if (!FB_params.isEmpty()) {
				FB_url += "?" + FBUtil.encodeUrl(FB_params);
			}

			metadataObject = null;
			FB_params.clear();

			try {
				JSONObject json = FBUtil.parseJson(response);
				if (json.has("metadata")) {
					metadataObject = json.getJSONObject("metadata");
					json.remove("metadata");
				} else {
					metadataObject = null;
				}
				setText(json.toString(2));
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> Facebook Album Json <--");
			}
		}

		public void onFacebookError(FacebookError error) {
			work.setVisibility(View.GONE);
			// The error text goes through the same path as a response; it is not valid JSON, so
			// loadFacebookAlbum throws, setText logs it, and the grid is not rebuilt.
			setText(error.getMessage());
			FB_params.clear();
			metadataObject = null;
		}

	}

	/**
	 * Runs the parse on the Handler's thread because loadFacebookAlbum builds grid views. Escaped
	 * slashes ("\/") are turned back into "/" so the URLs read plainly.
	 */
	public void setText(final String txt) {
		m_FB_Handler.post(new Runnable() {
			public void run() {
				String convertedTxt = txt.replace("\\/", "/");
				try {
					loadFacebookAlbum(convertedTxt);
				} catch (Throwable t) {
					Textfile.logText(t.toString()
							+ "--> Facebook-Album setText() <--");
				}

			}
		});
	}

	/**
	 * Builds one grid cell per album: the id for the photo request, the name as caption, and a
	 * cover picture URL that includes the access token. An album with no "cover_photo" gets an
	 * empty id, which gives the base URL plus "//picture?type=album". A missing "id" or "name"
	 * stops the loop, and the albums read so far are still shown.
	 */
	public void loadFacebookAlbum(String jsonString) throws JSONException {
		// ArrayList of all mylist will be stored here
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
		JSONObject object = new JSONObject(jsonString);
		try {

			// Get a reference to the JSON array "data"
			JSONArray inhalt = object.getJSONArray("data");

			for (int i = 0; i < inhalt.length(); i++) {

				// Getting item at position i
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject e = inhalt.getJSONObject(i);
				map.put("id", String.valueOf(i));
				map.put("_id", e.getString("id"));
				map.put("name", e.getString("name"));

				String urlu = "";
				String aid = "";
				if (e.has("cover_photo")) {
					aid = e.getString("cover_photo");
					Bundle params = new Bundle();
					params.putString("access_token", mFacebook.getAccessToken());
					urlu = FB_BASE_GRAPH_URL + "/" + aid
							+ "/picture?type=album&" + FBUtil.encodeUrl(params);
				} else {
					urlu = FB_BASE_GRAPH_URL + "/" + aid
							+ "/picture?type=album";
				}

				map.put("bildpfad", urlu);

				// Adding item to mylist
				mylist.add(map);

				// Setting values to arrays

				String id = map.get("_id");
				getAlbumID(id);

				String n = map.get("name");
				getAlbumName(n);

				String bild = map.get("bildpfad");
				getAlbumBilder(bild);

			}

		} catch (Throwable t) {
			Textfile.logText(t.toString() + "--> Async loadFacebookAlbum() <--");
		}
		initFacebookAlbumGrid();
	}

	/**
	 * The array is rebuilt after every add so it always matches the list and stays index-aligned
	 * with the names and pictures.
	 */
	public void getAlbumID(String strings) {
		Grid_ID_Kategorien_list.add(strings);
		Grid_ID_Kategorie = new String[Grid_ID_Kategorien_list.size()];
		Grid_ID_Kategorie = Grid_ID_Kategorien_list
				.toArray(Grid_ID_Kategorie);
	}

	public void getAlbumBilder(String strings) {
		Gridimages_Kategorien_list.add(strings);
		Gridimages_Kategorien = new String[Gridimages_Kategorien_list.size()];
		Gridimages_Kategorien = Gridimages_Kategorien_list
				.toArray(Gridimages_Kategorien);
	}

	public void getAlbumName(String strings) {
		Gridtext_Kategorien_list.add(strings);
		Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
		Gridtext_Kategorien = Gridtext_Kategorien_list
				.toArray(Gridtext_Kategorien);
	}

	/**
	 * A click loads the photos of the album at that position. FACEBOOKABLUM goes false because the
	 * albums are now the top level for the back key.
	 */
	public void initFacebookAlbumGrid() {
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Kategorien, Gridtext_Kategorien, true);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				initfacebookImages(Grid_ID_Kategorie[position]);
			}
		});
		work.setVisibility(View.GONE);
		FACEBOOKABLUM = false;
	}

	/**
	 * Same handling as the album callback, but it resets the photo lists and passes the result to
	 * setTextPhoto.
	 */
	public class graphApiRequestListenerPhotos extends BaseRequestListener {

		JSONObject metadataObject;

		@Override
		public void onComplete(String response, final Object state) {
			Gridimages_Vorlagen_list = new ArrayList<String>();
			GridId_Vorlagen_list = new ArrayList<String>();

			if (!FB_params.isEmpty()) {
				FB_url += "?" + FBUtil.encodeUrl(FB_params);
			}

			metadataObject = null;
			FB_params.clear();

			try {
				JSONObject json = FBUtil.parseJson(response);
				if (json.has("metadata")) {
					metadataObject = json.getJSONObject("metadata");
					json.remove("metadata");
				} else {
					metadataObject = null;
				}

				setTextPhoto(json.toString(2));
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> Facebook-Biler Json <--");
			}
		}

		public void onFacebookError(FacebookError error) {
			work.setVisibility(View.GONE);
			setTextPhoto(error.getMessage());
			FB_params.clear();
			metadataObject = null;
		}

	}

	/**
	 * Posts to the Handler made in initfacebookImages, with the same slash unescaping as setText.
	 */
	public void setTextPhoto(final String txt) {
		m_FB_Handler.post(new Runnable() {
			public void run() {
				String convertedTxt = txt.replace("\\/", "/");
				try {
					loadFacebookPhotos(convertedTxt);
				} catch (Throwable t) {
					Textfile.logText(t.toString()
							+ "--> Facebook-Bilder setTextPhoto() <--");
				}
			}
		});
	}

	/**
	 * Each cell shows the photo's "source" URL with a caption of height before width, for example
	 * "720 x 960"; a missing size shows "?". A photo without "source" stops the loop, and the
	 * earlier ones stay.
	 */
	public void loadFacebookPhotos(String jsonString) throws JSONException {
		// ArrayList of all mylist will be stored here
		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		JSONObject object = new JSONObject(jsonString);
		try {
			// Get a reference to the JSON array "data"
			JSONArray inhalt = object.getJSONArray("data");

			for (int i = 0; i < inhalt.length(); i++) {
				// Getting item at position i
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject e = inhalt.getJSONObject(i);
				map.put("id", String.valueOf(i));
				map.put("bildpfad", e.getString("source"));

				String TheW = "?";
				if (e.has("width")) {

					TheW = e.getString("width");
				}
				map.put("weite", TheW);

				String TheH = "?";
				if (e.has("height")) {

					TheH = e.getString("height");
				}
				map.put("hoehe", TheH);

				// Adding item to mylist
				mylist.add(map);

				// getting item from array
				String n = map.get("hoehe") + " x " + map.get("weite");
				getPhotosName(n);

				String bild = map.get("bildpfad");
				getPhotosBilder(bild);

			}
		} catch (Throwable t) {
			Textfile.logText(t.toString()
					+ "--> Async loadFacebookPhotos() <--");
		}
		initFacebookPhotoGrid();
	}

	/**
	 * Rebuilt array keeps the images index-aligned with the captions in GridId_Vorlagen.
	 */
	public void getPhotosBilder(String strings) {
		Gridimages_Vorlagen_list.add(strings);
		Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
		Gridimages_Vorlagen = Gridimages_Vorlagen_list
				.toArray(Gridimages_Vorlagen);
	}

	public void getPhotosName(String strings) {
		GridId_Vorlagen_list.add(strings);
		GridId_Vorlagen = new String[GridId_Vorlagen_list.size()];
		GridId_Vorlagen = GridId_Vorlagen_list.toArray(GridId_Vorlagen);
	}

	/**
	 * A click downloads the full "source" URL of that photo. FACEBOOKABLUM goes true so the back
	 * key reloads the album list.
	 */
	public void initFacebookPhotoGrid() {
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Vorlagen, GridId_Vorlagen, false);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				new DownloadImageFromWeb()
						.execute(Gridimages_Vorlagen[position]);
			}
		});
		work.setVisibility(View.GONE);
		FACEBOOKABLUM = true;
	}

	// ### INSTAGRAM
	InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {

		@Override
		public void onSuccess() {
			// The token is kept in the static AccessToken, which loadinstagram_pre checks on later
			// calls and the feed request sends.
			work.setVisibility(View.GONE);
			AccessToken = mApp.getAccessToken();
			
			new loadInstagram().execute();	
		}

		@Override
		public void onFail(String error) {
			work.setVisibility(View.GONE);	
			myToast(error, 2);
			
		}
	};
	
	/**
	 * Static, so a token read in this process is still there for later instances of this screen.
	 */
	public static String SessionId;
	public static String AccessToken;

	/**
	 * A stored token alone is not enough: if the static AccessToken is null, the stored one is
	 * reset and the method calls itself again to run the check anew. With no stored token the user
	 * authorizes, and the listener's onSuccess then starts the load.
	 */
	public void loadinstagram_pre() {
		mApp = new InstagramApp(this, Constants.CLIENT_ID(), Constants.CLIENT_SECRET(), Constants.CALLBACK_URL());
		
		mApp.setListener(listener);
		
		work.setVisibility(View.VISIBLE);
		
		if(mApp.hasAccessToken())
		{	
			if(AccessToken == null)
			{
			mApp.resetAccessToken();
			loadinstagram_pre();
			} else {
				new loadInstagram().execute();		
			}
		} else {
			mApp.authorize();
		}	
	}
	
	/**
	 * For Instagram, GridId_Vorlagen holds the standard-resolution URLs and Gridimages_Vorlagen
	 * the thumbnails, so the grid shows thumbnails and a click downloads the full picture.
	 */
	public void initInstagramGrid() {
		myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item,
				Gridimages_Vorlagen, GridId_Vorlagen, false);
		gridView.setAdapter(myGridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				String httpBildpath = GridId_Vorlagen[position];
				new DownloadImageFromWeb()
						.execute(httpBildpath);
			}
		});
		work.setVisibility(View.GONE);
	}

	// #### ASYNCTASK ####

	// ------- Vorlagen / Hintergrund -------
	private class loadKategorien extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is built when the task is created and is shown in onPreExecute and dismissed
		 * in onPostExecute, so each execute needs a new task instance.
		 */
		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);

		@Override
		protected void onPreExecute() {

			// Lists are reset on the UI thread before doInBackground starts adding, so a reload
			// replaces the entries.
			Gridimages_Kategorien_list = new ArrayList<String>();
			Gridtext_Kategorien_list = new ArrayList<String>();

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
			DialogText.setText(getResources().getString(R.string.dialog_laden));

			dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Each "kategorien" entry gives a caption ("kat") and an image ("bild"), added in step
			// so both arrays stay aligned. A null response or a bad entry throws; the loop stops
			// and the entries read so far are still shown.
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			// Creating JSON Parser instance
			JSONObject jsoNfromURL;

			jsoNfromURL = JSONfunctions
					.getJSONfromURL("http://www.cardtemplates.example/whitelable/client/vorlagen-android.php?typ=kat&lang="
							+ Selnonia.lang);

			// getting JSON string from URL
			try {

				// Get a reference to the JSON array "kategorien"
				JSONArray inhalt = jsoNfromURL.getJSONArray("kategorien");

				for (int i = 0; i < inhalt.length(); i++) {

					// Getting item at position i
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = inhalt.getJSONObject(i);

					map.put("id", String.valueOf(i));
					map.put("_id", e.getString("kat"));

					map.put("bildpfad", e.getString("bild"));

					// Adding item to mylist
					mylist.add(map);

					String id = map.get("_id");
					getKategorieText(id);

					String bild = map.get("bildpfad");
					getKategorieBilder(bild);
				}
			} catch (Throwable t) {
				Textfile.logText(t.toString()
						+ "--> Bild Async loadKategorien() <--");

			}
			return null;
		}

		/**
		 * Rebuilds the shared image array after each add so the grid always gets an array as long
		 * as the list.
		 */
		public void getKategorieBilder(String strings) {
			Gridimages_Kategorien_list.add(strings);
			Gridimages_Kategorien = new String[Gridimages_Kategorien_list
					.size()];
			Gridimages_Kategorien = Gridimages_Kategorien_list
					.toArray(Gridimages_Kategorien);
		}

		public void getKategorieText(String strings) {
			Gridtext_Kategorien_list.add(strings);
			Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
			Gridtext_Kategorien = Gridtext_Kategorien_list
					.toArray(Gridtext_Kategorien);
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Close progressdialog
			dialog.dismiss();

			// Runs on the UI thread after the background fill, so the grid reads the complete
			// arrays.
			initKategorienGrid();
		}
	}
	
	// ------- Kollagen-------
	private class loadKollagen extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {

			// Resets only the lists, not the arrays, and shows no dialog, since the asset listing
			// is local.
			Gridimages_Kategorien_list = new ArrayList<String>();
			Gridtext_Kategorien_list = new ArrayList<String>();

		}

		@Override
		protected Void doInBackground(String... params) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

			String assetfolder = "kollagen";

			try {
				// Each file in the "kollagen" asset folder becomes one collage cell.
				String[] fileNames = getAssets().list(assetfolder);

				for (int i = 0; i < fileNames.length; i++) {
					// Getting item at position i
					HashMap<String, String> map = new HashMap<String, String>();

					
					String t = fileNames[i];
					// The caption drops the first seven and last four characters of the file name,
					// so a name shorter than eleven characters throws. The empty catch then stops
					// the listing, and the earlier entries stay.
					t  = t.substring(7, t.length() - 4);

					map.put("name", t);

					map.put("bildpfad", "assets://" + assetfolder + "/"
							+ fileNames[i]);

					// Adding item to mylist
					mylist.add(map);

					// Setting values to arrays

					String name = map.get("name");
					getKategorieText(name);

					String bild = map.get("bildpfad");
					getKategorieBilder(bild);
				}
			} catch (Throwable e) {
			}

			return null;
		}

		public void getKategorieBilder(String strings) {
			Gridimages_Kategorien_list.add(strings);
			Gridimages_Kategorien = new String[Gridimages_Kategorien_list
					.size()];
			Gridimages_Kategorien = Gridimages_Kategorien_list
					.toArray(Gridimages_Kategorien);
		}

		public void getKategorieText(String strings) {
			Gridtext_Kategorien_list.add(strings);
			Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
			Gridtext_Kategorien = Gridtext_Kategorien_list
					.toArray(Gridtext_Kategorien);
		}

		@Override
		protected void onPostExecute(Void unused) {

			// Builds the grid even when the listing failed; the arrays then hold whatever was
			// added before the failure.
			initKollagenGrid();
		}
	}

	/**
	 * Loads the templates of one category, passed as the first execute argument, into the Vorlagen
	 * arrays; the Facebook and Instagram photo lists use the same arrays.
	 */
	private class loadVorlagen extends AsyncTask<String, Void, Void> {
		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);

		@Override
		protected void onPreExecute() {
			Gridimages_Vorlagen_list = new ArrayList<String>();
			GridId_Vorlagen_list = new ArrayList<String>();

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
			DialogText.setText(getResources().getString(R.string.dialog_laden));

			dialog.setContentView(layout);
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... kategorie) {
			Selnonia.googleEvent("Vorlagen Kategorie", kategorie[0],
					"Kategorieauswahl");
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			JSONObject jsoNfromURL;

			// The category name goes into the query string without URL encoding, together with the
			// language from Selnonia.lang.
			jsoNfromURL = JSONfunctions
					.getJSONfromURL("http://www.cardtemplates.example/whitelable/client/vorlagen-android.php?typ=vorlagen&ukat="
							+ kategorie[0] + "&lang=" + Selnonia.lang);

			try {

				// Get a reference to the JSON array "vorlagen"
				JSONArray inhalt = jsoNfromURL.getJSONArray("vorlagen");

				for (int i = 0; i < inhalt.length(); i++) {

					// Getting item at position i
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject e = inhalt.getJSONObject(i);

					map.put("id", String.valueOf(i));
					map.put("_id", e.getString("id"));

					map.put("bildpfad", e.getString("bildpfad"));

					// Adding item to mylist
					mylist.add(map);

					String id = map.get("_id");
					getVorlagenId(id);

					String bild = map.get("bildpfad");
					getVorlagenBilder(bild);
				}
			} catch (Throwable t) {
				Textfile.logText(t.toString()
						+ "--> Bild Async loadVorlagen() <--");
			}
			return null;
		}

		public void getVorlagenBilder(String strings) {
			Gridimages_Vorlagen_list.add(strings);
			Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
			Gridimages_Vorlagen = Gridimages_Vorlagen_list
					.toArray(Gridimages_Vorlagen);
		}

		public void getVorlagenId(String strings) {
			GridId_Vorlagen_list.add(strings);
			GridId_Vorlagen = new String[GridId_Vorlagen_list.size()];
			GridId_Vorlagen = GridId_Vorlagen_list.toArray(GridId_Vorlagen);
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();

			initVorlagenGrid();
		}
	}

	// ------- SUPPORTLOG -------
	public void supportLog() {
		// Opens the support log screen and finishes this one, so no result is set here.
		Intent i = new Intent(this, SupportLog.class);
		startActivity(i);
		finish();
	}

	// ### BILD FUNKTIONEN ###

	// reads only the bounds of the file, returns { width, height }
	public static int[] getOriginalBitmapSize(String bildpfad) {
		// Returns null only if the bounds decode throws. A file that cannot be decoded still
		// returns an array, and the platform then reports its size fields as -1.
		int[] values = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(bildpfad, options);

			values = new int[2];
			values[0] = options.outWidth;
			values[1] = options.outHeight;
		} catch (Throwable t) {
			Textfile.logText(t.toString()
					+ "--> Bild.setOriginalBitmapSize <--");
		}
		return values;
	}

	// returns the smaller of both factors
	public float max(int max, float w, float h) {
		// Both sides are divided by the same limit; for example max(1200, 2400, 1800) gives 2.0
		// and 1.5 and returns 1.5.
		float one = w / max;
		float two = h / max;

		if (one < two) {
			return one;
		}

		return two;

	}

	/**
	 * Same arithmetic as max with a different parameter name; min(600, 1200, 900) returns 1.5.
	 */
	public float min(int min, float w, float h) {
		float one = w / min;
		float two = h / min;

		if (one < two) {
			return one;
		}

		return two;

	}

	/**
	 * Acts only when width plus height is under 2500; for example 800x600 sums to 1400 and goes to
	 * machBigger, while 2000x1000 does nothing.
	 */
	public void getNewMax(int inWidth, int inHeight) {

		int max = 2500;

		// if it isnt bigger than max, make it bigger
		if ((inWidth + inHeight) < max) {

			machBigger(inWidth, inHeight);

		}
	}

	/**
	 * Integer ratio of the longer side to the shorter one. It multiplies the longer side by that
	 * ratio and adds one to the shorter side; a square input changes nothing, since neither branch
	 * matches.
	 */
	public void machBigger(int inWidth, int inHeight) {
		int NewWidth = 0, NewHeight = 0;

		int factor;

		if (inWidth < inHeight) {
			factor = (inHeight / inWidth);

			NewHeight = (inHeight * factor);
			inHeight = NewHeight;

			NewWidth = (inWidth + 1);
			inWidth = NewWidth;

		}

		if (inWidth > inHeight) {
			factor = (inWidth / inHeight);

			NewHeight = (inHeight + 1);
			inHeight = NewHeight;

			NewWidth = (inWidth * factor);
			inWidth = NewWidth;

		}
	}

	/**
	 * Loops while the sum is under 2500, multiplying the longer side by its integer ratio and
	 * adding one to the shorter side. For example, 100x400 becomes 101x1600 and then 102x24000,
	 * and the method returns 24000. Inputs that already sum to 2500 or more get the fixed else
	 * value.
	 */
	public int getMax2(int inWidth, int inHeight) {

		int max = 2500;
		float MAX = 0;

		int NewWidth, NewHeight;

		// if it isnt bigger than max, make it bigger !!
		if ((inWidth + inHeight) <= max) {

			while ((inWidth + inHeight) < max) {
				int factor;

				if (inWidth <= inHeight) {
					factor = (inHeight / inWidth);

					NewHeight = (inHeight * factor);
					inHeight = NewHeight;
					MAX = inHeight;
					Log.d("MAX", Float.toString(MAX));

					NewWidth = (inWidth + 1);
					inWidth = NewWidth;

				}

				if (inWidth > inHeight) {
					factor = (inWidth / inHeight);

					NewHeight = (inHeight + 1);
					inHeight = NewHeight;

					NewWidth = (inWidth * factor);
					inWidth = NewWidth;

					MAX = inWidth;
					Log.d("MAX", Float.toString(MAX));
				}
			}

			Log.d("MAXENDE2", Float.toString(MAX));
			return (int) MAX;

		} else {
			// Integer division happens first: 2500 / 100 is 25, times 60 gives 1500.
			MAX = max / 100 * 60;
			Log.d("MAXENDE", Float.toString(MAX));
			return (int) MAX;
		}

	}

	// ### ASYNCTASKS ###
	private class BackupImageFromPath extends AsyncTask<String, Integer, String> {

		/**
		 * Not cancelable, so the user cannot dismiss it while the copy runs.
		 */
		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));

			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText
					.setText(getResources().getString(R.string.vorbereitung));
			dialog.setContentView(layout);

			dialog.show();
		}

		// Do the long-running work in here
		protected String doInBackground(String... urls) {
			// Copy the picked file into the cache file
			try {
				// Overwrites the shared cache file with a copy of the picked file so that all
				// later steps work on one known path.
				File file = new File(urls[0]);
				CopyFiles.copy(file, new File(Path.getCacheFilePath(getApplicationContext())), "Copy.ImportUri");
				
			} catch (Throwable t) {
				Textfile.logText(t.toString()
						+ "--> Bild.BackupImageFromPath");
				// Called from the background thread; it sets RESULT_CANCELED with "OOM" and starts
				// finishing, and the isFinishing check in onPostExecute relies on that.
				finishCancle("OOM");
			}
			return null;
		}

		protected void onPostExecute(String unused) {
			// Close progressdialog
			dialog.dismiss();

			// a failed step has already ended the screen with "OOM"
			if (!isFinishing()) {
				new SaveResizedImage().execute();
			}

		}
	}

	/**
	 * Downloads a URL into the cache file with a percentage dialog, then hands over to
	 * SaveResizedImage unless the download already ended the screen.
	 */
	private class DownloadImageFromWeb extends AsyncTask<String, Integer, String> {

		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);
		TextView Info;
		public ProgressBar pd;


		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources()
					.getString(R.string.dialog_laden));

			Info = (TextView) layout
					.findViewById(R.id.ProgressInfo);
			
			pd = (ProgressBar) layout
					.findViewById(R.id.MyProgressBar);
			
			dialog.setContentView(layout);
			dialog.show();
			
			// The bar is set to determinate with a range of 0 to 100 so the percentages from
			// doInBackground fill it directly.
			pd.setIndeterminate(false);
			pd.setMax(100);
		}

		// Do the long-running work in here
		protected String doInBackground(String... urls) {
			// Open a stream from the URL
			InputStream input = null;
			OutputStream output = null;
			try {
				URL url = new URL((urls[0]));

				// The first connection is used only to read the content length; url.openStream
				// below opens a second connection for the data itself. The read timeout is one
				// minute.
				URLConnection conexion = url.openConnection();
				conexion.setReadTimeout(1*60000);
				conexion.connect();
				
				int lenghtOfFile = conexion.getContentLength();

				// download the file
				input = new BufferedInputStream(url.openStream());
				// Writes over the same cache file the other import routes use.
				output = new FileOutputStream(new File(Path.getCacheFilePath(getApplicationContext())));

				byte data[] = new byte[1024];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Percentage of the reported length: 51200 of 204800 bytes gives 25. A server
					// that sends no length reports -1, which makes the values negative.
					publishProgress((int) ((float) total / lenghtOfFile * 100.0f));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			
			} catch (Throwable t) {
				Textfile.logText(t.toString()
						+ "--> Bild.DownloadImageFromWeb_1");
				// Any failure, including an out-of-memory error, ends the screen as canceled with
				// "OOM"; the finally below still closes both streams.
				finishCancle("OOM");
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					if (input != null) {
						input.close();
					}
				} catch (Throwable t) {
					Textfile.logText(t.toString()
							+ "--> Bild.DownloadImageFromWeb_Close");
				}
			}
			return null;
		}
		
		 /**
		  * The int is shown through Float.toString, so 25 becomes "25.0"; the ".0" is then cut to
		  * show "25 %".
		  */
		 protected void onProgressUpdate(Integer... progress) {
	            pd.setProgress(progress[0]);
	    
	            String text = Float.toString(progress[0]);
	            if(text.endsWith(".0"))
	            {
	              text = text.substring(0, (text.length() - 2));
	            }
	            
	            Info.setText(text + " %");

		 }

		protected void onPostExecute(String unused) {
			// Close progressdialog
			dialog.dismiss();

			// a failed step has already ended the screen with "OOM"
			if (!isFinishing()) {
				new SaveResizedImage().execute();
			}

		}
	}

	/**
	 * Final import step: it shrinks the cache file in place when it is too large, then returns
	 * "bild". Every image route runs it last.
	 */
	private class SaveResizedImage extends AsyncTask<String, Integer, String> {

		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);

		@Override
		protected void onPreExecute() {
			dialog.setCancelable(false);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Laden));

			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText
					.setText(getResources().getString(R.string.vorbereitung));
			dialog.setContentView(layout);

			dialog.show();

		}

		@SuppressWarnings("resource")
		protected String doInBackground(String... urls) {
			try {

				

				// drehen and original_ratio are only written to the log. For a 3000x2000 image the
				// ratio is 1.5 with drehen false; 2000x3000 gives 1.5 with drehen true; a square
				// image leaves the ratio at 0.
				boolean drehen = false;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(Path.getCacheFilePath(getApplicationContext()), options);

				float original_ratio = 0;
				float original_w = options.outWidth;
				float original_h = options.outHeight;

				// ########### SIZE CHECK START ###########
				if (original_w > original_h) {
					original_ratio = original_w / original_h;
				} else if (original_w < original_h) {
					original_ratio = original_h / original_w;
					drehen = true;
				}

				Log.d("original_w", Float.toString(original_w));
				Log.d("original_h", Float.toString(original_h));
				Log.d("original_ratio", Float.toString(original_ratio));
				Log.d("drehen", String.valueOf(drehen));

				// Both sides are checked against maxImageWidth, so a 1000x1300 portrait image is
				// rescaled as well.
				if (original_w > maxImageWidth || original_h > maxImageWidth) {

					// Source and target are the same file, and opening the FileOutputStream
					// truncates that cache file before getScaled is called. The result is written
					// as PNG at quality 100, a setting lossless PNG ignores.
					BitmapScaler scaler = new BitmapScaler(new File(Path.getCacheFilePath(getApplicationContext())), maxImageWidth);
					FileOutputStream fos = new FileOutputStream(new File(Path.getCacheFilePath(getApplicationContext())));
					try {
						scaler.getScaled().compress(Bitmap.CompressFormat.PNG,
								100, fos);
						fos.flush();
					} finally {
						fos.close();
					}
				}
			} catch (Throwable t) {
				Textfile.logText(t.toString() + "--> Bild.SaveResizedImage");
				finishCancle("OOM");
			}

			return null;
		}

		/**
		 * Skips ende when the background step already ended the screen with "OOM", so the canceled
		 * result is not replaced by RESULT_OK.
		 */
		protected void onPostExecute(String unused) {
			dialog.dismiss();
			if (!isFinishing()) {
				ende("bild");
			}
		}
	}

	// ### NORMALE FUNKTIONEN ###
	BitmapFactory.Options options;
	/**
	 * Half-sample options set up in onCreate.
	 */
	BitmapFactory.Options opt;

	// onkeydown
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first unwinds the inner lists. From templates it reloads the categories, and from
		// Facebook photos it reloads the albums; both consume the key. At the top level it sets
		// RESULT_CANCELED with "abbruch", and the key still goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (KATEGORIE) {
				KATEGORIE = false;
				new loadKategorien().execute();
				return true;
			} else if (FACEBOOKABLUM) {
				FACEBOOKABLUM = false;
				loadfacebook_pre();
				return true;
			} else {
				finishCancle("abbruch");
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The caller reads the reason from the "info" extra, either "abbruch" for a user cancel or
	 * "OOM" for a failed import.
	 */
	public void finishCancle(String info) {
		Intent i = new Intent();
		i.putExtra("info", info);
		setResult(RESULT_CANCELED, i);
		super.finish();
	}

	/**
	 * RESULT_OK with the "was" extra telling the caller what was chosen: "bild" means the cache
	 * file holds the image, and "kollage" means Selnonia.KollageName holds the name.
	 */
	public void ende(String s) {
		System.gc();

		Intent i = new Intent();
		i.putExtra("was", s);
		setResult(RESULT_OK, i);
		super.finish();
	}

	/**
	 * For backgrounds only the template URL is returned, in the "url" extra; nothing is
	 * downloaded.
	 */
	public void ende_hintergrund(String url) {

		Intent i = new Intent();
		i.putExtra("url", url);
		setResult(RESULT_OK, i);
		super.finish();
	}

	// #### NORMALE FUNKTIONEN ######
	public static Bitmap getImageBitmap(String path) throws IOException {

		// Reads the whole file into a heap buffer of file size, so a large file needs that much
		// memory at once. The file size is cast to int.
		File file = new File(path);

		// Mode "rws" opens the file for reading and writing, so the path must be writable even
		// though the file is only read.
		RandomAccessFile in = new RandomAccessFile(file, "rws");
		FileChannel channel = in.getChannel();
		int fileSize = (int) channel.size();
		byte[] testBytes = new byte[fileSize];
		ByteBuffer buff = ByteBuffer.allocate(fileSize);
		byte buffArray[] = buff.array();
		int offset = buff.arrayOffset();
		channel.position(0);
		channel.read(buff);
		buff.flip();
		buff.get(testBytes);
		in.close();

		// Decodes the ByteBuffer's backing array, which holds the bytes just read from the
		// channel.
		return Bitmap_process(buffArray);

	}

	/**
	 * Full-size decode from bytes with dithering off and a 32 KB scratch buffer; it returns null
	 * when the bytes are not a decodable image.
	 */
	public static Bitmap Bitmap_process(byte buffArray[]) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false; // Disable Dithering mode
		options.inPurgeable = true; // Tell to gc that whether it needs
									// free memory, the Bitmap can be
									// cleared
		options.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap
											// data after being clear, when
											// it will be used in the future
		options.inTempStorage = new byte[32 * 1024];

		return BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length,
				options);
	}

	/**
	 * Same file read as getImageBitmap, but it decodes with opt as the sample size and prints the
	 * decode time to standard output.
	 */
	public static Bitmap getImageBitmapSmall(String path, int opt)
			throws IOException {

		File file = new File(path);

		RandomAccessFile in = new RandomAccessFile(file, "rws");
		FileChannel channel = in.getChannel();
		int fileSize = (int) channel.size();
		byte[] testBytes = new byte[fileSize];
		ByteBuffer buff = ByteBuffer.allocate(fileSize);
		byte buffArray[] = buff.array();
		int offset = buff.arrayOffset();
		channel.position(0);
		channel.read(buff);
		buff.flip();
		buff.get(testBytes);
		in.close();

		// Time the loading of the bitmap
		long start = System.currentTimeMillis();

		// Loading of the Bitmap begins here
		Bitmap bmp = BitmapSmall_process(buffArray, opt);

		long end = System.currentTimeMillis();
		long diff = end - start;

		System.out.println("Time taken to load: " + diff + "ms");

		return bmp;

	}

	public static Bitmap BitmapSmall_process(byte buffArray[], int opt) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false; // Disable Dithering mode
		options.inPurgeable = true; // Tell to gc that whether it needs
									// free memory, the Bitmap can be
									// cleared
		options.inInputShareable = true; // Which kind of reference will be
											// used to recover the Bitmap
											// data after being clear, when
											// it will be used in the future
		options.inTempStorage = new byte[32 * 1024];

		// The sample size shrinks each side by that factor; 4 turns a 2000x1600 image into
		// 500x400, and the decoder rounds values that are not powers of two.
		options.inSampleSize = opt;

		Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0,
				buffArray.length, options);

		return imageBitmap;
	}

	/**
	 * Deletes the entries directly inside the app's temp folder on external storage. It does not
	 * recurse, so a non-empty subfolder stays, and a missing folder is skipped.
	 */
	public void deleteTempDir() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/" + getResources().getString(R.string.appnamepfad) + "/"
				+ getResources().getString(R.string.appnamepfad2)
				+ "/temp/");

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				new File(dir, children[i]).delete();

			}
		}
	}

	/**
	 * Scales proportionally so the longer side becomes maxImageSize. Images whose sides are both
	 * below the limit come back as the same object.
	 */
	public static Bitmap scaleDown(Bitmap bitmap, int maxImageSize) {

		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		if (imgWidth >= maxImageSize || imgHeight >= maxImageSize) {
			float maxWidth = maxImageSize;
			float maxHeight = maxImageSize;

			// The smaller ratio keeps both sides within the limit; 3000x2000 with a limit of 1200
			// gives min(0.4, 0.6) = 0.4, or 1200x800.
			float scaleFactor = Math.min(maxWidth / imgWidth, maxHeight
					/ imgHeight);

			Matrix scale = new Matrix();
			scale.postScale(scaleFactor, scaleFactor);
			Bitmap scaledImage = Bitmap.createBitmap(bitmap, 0, 0, imgWidth,
					imgHeight, scale, false);

			// The input bitmap is recycled when a scaled copy is made, so callers must use only
			// the returned one.
			bitmap.recycle();
			bitmap = scaledImage;
		}
		return bitmap;
	}

	/**
	 * Custom-layout toast at the top of the screen; dur 1 is short and 2 is long, and any other
	 * value keeps the Toast default.
	 */
	public void myToast(String s, int dur) {
		// set the Toast Content
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) findViewById(R.id.myToastLay));

		TextView text = (TextView) layout.findViewById(R.id.myToastText);
		text.setText(s);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);

		if (dur == 1) {
			toast.setDuration(Toast.LENGTH_SHORT);
		}

		if (dur == 2) {
			toast.setDuration(Toast.LENGTH_LONG);
		}

		toast.setView(layout);
		toast.show();
	}

	// ##### FACEBOOK #####
	private final class LoginDialogListener implements
			Facebook.DialogListener {
		/**
		 * A successful login goes straight on to the album request; the three failure callbacks
		 * only report through FBSessionEvents, and the spinner is hidden by
		 * SessionListener.onAuthFail.
		 */
		public void onComplete(Bundle values) {
			FBSessionEvents.onLoginSuccess();
			initfacebookAlbum();
		}

		public void onFacebookError(FacebookError error) {
			FBSessionEvents.onLoginError(error.getMessage());
		}

		public void onError(FBDialogError error) {
			FBSessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			FBSessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Shows the spinner only while a logout runs; both auth outcomes hide it.
	 */
	private class SessionListener implements FBSessionEvents.AuthListener,
			FBSessionEvents.LogoutListener {

		public void onAuthSucceed() {
			work.setVisibility(View.GONE);
		}

		public void onAuthFail(String error) {
			work.setVisibility(View.GONE);
		}

		public void onLogoutBegin() {
			work.setVisibility(View.VISIBLE);
		}

		public void onLogoutFinish() {
			work.setVisibility(View.GONE);
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		/**
		 * Posts onLogoutFinish through a Handler bound to the thread that runs this callback.
		 */
		public void onComplete(String response, final Object state) {
			Handler mHandler = new Handler();
			mHandler.post(new Runnable() {
				public void run() {
					FBSessionEvents.onLogoutFinish();
				}
			});
		}
	}
	
	// ##### INSTAGRAM #####
	private class loadInstagram extends AsyncTask<String, Void, Void> {
		/**
		 * Loads the user's recent Instagram media into the Vorlagen arrays and shows the grid only
		 * if at least one item was read.
		 */
		final Dialog dialog = new Dialog(Bild.this, R.style.MyDialogTheme);
/**
 * Loop counter kept as a field so onPostExecute can see how many items the last parsed line gave.
 */
int i;
		@Override
		protected void onPreExecute() {
			// Resetting the lists here on the UI thread means the Instagram feed replaces any
			// earlier Vorlagen entries.
			Gridimages_Vorlagen_list = new ArrayList<String>();
			GridId_Vorlagen_list = new ArrayList<String>();

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));

			TextView DialogTitle = (TextView) layout
					.findViewById(R.id.myDialogTitle);
			DialogTitle.setText(getResources().getString(R.string.Instagram));

			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			dialog.setContentView(layout);

			dialog.show();
		}

		@Override
		protected Void doInBackground(String... kategorie) {
			ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();
			BufferedReader in = null;

			try
			{
			// The token goes in the query string, and the whole response is read through one
			// BufferedReader.
			URL url=new URL("https://api.instagram.com/v1/users/self/media/recent?access_token="+AccessToken);
			URLConnection tc=url.openConnection();
			in=new BufferedReader(new InputStreamReader(tc.getInputStream()));
			String line;
			while ((line=in.readLine())!=null)
			{
			    // Each line is parsed as a complete JSON object, so the feed is expected as a
			    // single line; a response split across lines throws on its first partial line and
			    // is logged.
			    JSONObject ob = new JSONObject(line);
				JSONArray inhalt = ob.getJSONArray("data");
				
				// Each item needs "images" with both "thumbnail" and "standard_resolution", or the
				// loop stops there with the earlier items kept.
				for(i = 0; i < inhalt.length(); i++)
				{
			    
			    HashMap<String, String> map = new HashMap<String, String>();
			    
			    map.put("id", String.valueOf(i));
				
				JSONObject jo = (JSONObject) inhalt.get(i);
				JSONObject images = jo.getJSONObject("images");
				JSONObject thumbnail = images.getJSONObject("thumbnail");
				JSONObject standardResolution = images.getJSONObject("standard_resolution");
							
				map.put("thumbnail", thumbnail.getString("url"));
							
				map.put("bildpfad", standardResolution.getString("url"));
				
				String TheW = "?";
				if (standardResolution.has("width")) {

					TheW = standardResolution.getString("width");
				}
				map.put("weite", TheW);

				String TheH = "?";
				if (standardResolution.has("height")) {

					TheH = standardResolution.getString("height");
				}
				map.put("hoehe", TheH);
				
				// Adding item to mylist
				mylist.add(map);
				
				// The full-resolution URL goes into the id array and the thumbnail into the image
				// array; initInstagramGrid depends on that split.
				String id = map.get("bildpfad");
				getVorlagenId(id);

				String bild = map.get("thumbnail");
				getVorlagenBilder(bild);
				
				}
			}

			} catch (Throwable t) {
				Textfile.logText(t.toString()
						+ "--> Async loadInstagram() <--");
			} finally {
				try {
					if (in != null) {
						in.close();
					}
				} catch (Throwable t) {
					Textfile.logText(t.toString()
							+ "--> Async loadInstagram() close <--");
				}
			}
			return null;
		}

		public void getVorlagenBilder(String strings) {
			Gridimages_Vorlagen_list.add(strings);
			Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
			Gridimages_Vorlagen = Gridimages_Vorlagen_list
					.toArray(Gridimages_Vorlagen);
		}

		public void getVorlagenId(String strings) {
			GridId_Vorlagen_list.add(strings);
			GridId_Vorlagen = new String[GridId_Vorlagen_list.size()];
			GridId_Vorlagen = GridId_Vorlagen_list.toArray(GridId_Vorlagen);
		}

		@Override
		protected void onPostExecute(Void unused) {
			dialog.dismiss();
			
			// With no items, or a failure before the first one, i stays 0 and the grid keeps its
			// previous content after the dialog closes.
			if(i > 0)
			{
			initInstagramGrid();
			}
		}
	}
	
}
