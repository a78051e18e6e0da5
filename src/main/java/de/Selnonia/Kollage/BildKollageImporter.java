/*
 * Lets the user pick one picture for the collage slot KollageActivity.Viewid, or a whole collage
 * or a background, and returns the choice to the calling activity. onCreate dispatches on the
 * string KollageActivity.Was to one of several sources: the camera, the system image picker, a
 * shared Selnonia.ImportUri, server template categories and templates, Facebook albums and photos,
 * Instagram recent media, or the bundled collage assets. List sources fill parallel ArrayLists on
 * background tasks and mirror them into String arrays. Those arrays feed a MyGridAdapter, whose
 * click handler either opens the next level or starts a download. Each picture ends in the
 * per-slot cache file: DownloadImageFromWeb or BackupImageFromPath writes it, SaveResizedImage
 * shrinks it to the frame size, and ende returns RESULT_OK with "was" set to "bild", while
 * failures in those steps finish with RESULT_CANCELED and info "OOM".
 */
package de.Selnonia.Kollage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import de.Selnonia.ImageFilePath;
import de.Selnonia.InternetDialog;
import de.Selnonia.JSONfunctions;
import de.Selnonia.MyGridAdapter;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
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

public class BildKollageImporter extends Activity {
	/**
	 * Replaced by a new adapter each time a grid level is built; gridView shows whichever adapter
	 * was set last.
	 */
	MyGridAdapter myGridAdapter; 
	/**
	 * Static, so code outside this activity can reach the spinner. The server, Facebook and
	 * Instagram list flows show it, and their grid builders and the auth callbacks hide it again.
	 */
	public static ProgressBar work;
	GridView gridView;
	/**
	 * First-level grid data: image paths and labels of categories, collage assets or Facebook
	 * albums. Each array mirrors the ArrayList beside it and is rebuilt after every append,
	 * because the adapter and the click handlers index the array by grid position.
	 */
	String[] Gridimages_Kategorien;
	private ArrayList<String> Gridimages_Kategorien_list = new ArrayList<String>();
	String[] Gridtext_Kategorien;
	private ArrayList<String> Gridtext_Kategorien_list = new ArrayList<String>();
	/**
	 * Second-level grid data: templates, Facebook photos or Instagram media. Depending on the
	 * source, GridId_Vorlagen holds template ids, photo size labels or full-size Instagram
	 * addresses.
	 */
	String[] Gridimages_Vorlagen;
	private ArrayList<String> Gridimages_Vorlagen_list = new ArrayList<String>();
	String[] GridId_Vorlagen;
	private ArrayList<String> GridId_Vorlagen_list = new ArrayList<String>();
	/**
	 * Facebook album ids, kept parallel to the album grid so that a clicked position maps to the
	 * album whose photos are requested.
	 */
	String[] Grid_ID_Kategorie;
	private ArrayList<String> Grid_ID_Kategorien_list = new ArrayList<String>();
	
	BitmapFactory.Options opt;
	/**
	 * Base of the Graph API address from which FB_url is built for each album or photo request.
	 */
	private static final String FB_BASE_GRAPH_URL = "https://graph.facebook.com";
	/**
	 * Request code handed to mFacebook.authorize; onActivityResult forwards an OK result carrying
	 * this code to mFacebook.authorizeCallback.
	 */
	static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
	File BackupImage;
	/**
	 * Request codes for a crop and an edit step; an OK result with either one finishes this
	 * activity with "was" set to "bild".
	 */
	private static final int CROP = 31;
	private static final int EDIT = 30;

	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	
	BitmapFactory.Options options;
	int maxH;
	int maxW;
	public static int  maxImageWidth = 1200;
	public static int  maxImageHeight = 800;
	/**
	 * Size folder prefix put in front of a template file name when its full-size version is
	 * downloaded; with "a.jpg" the request asks for "1200-a.jpg" under the template path.
	 */
	public static String VorlagenGroesse = "1200-";
	/**
	 * Request codes for startActivityForResult. They differ from each other and from 0, 30 and 31,
	 * so at most one branch in onActivityResult matches. onCreate picks the flow by the string in
	 * KollageActivity.Was, not by these numbers.
	 */
	private final static int ID_AUFNEHMEN = 1, ID_GALERIE=2, ID_VORLAGE=3, ID_ARCHIV=4, ID_FACEBOOK=5, ID_INSTAGRAM= 6;
	
	/**
	 * Static depth flags read by onKeyDown: KATEGORIE is true while the templates of one category
	 * are shown, FACEBOOKABLUM while the photos of one album are shown.
	 */
	public static boolean KATEGORIE=false;
	public static boolean FACEBOOKABLUM=false;
	
	/**
	 * Permission list asked for when the Facebook login dialog opens.
	 */
	String[] permissions = { "user_photos" };

	double xy;
	
	/**
	 * Static client and request runner, created anew by every loadfacebook_pre call.
	 * onActivityResult uses the client for the login callback and loadFacebookAlbum uses it for
	 * the access token.
	 */
	public static Facebook mFacebook;
    public static AsyncFacebookRunner mAsyncRunner;
    private SessionListener mSessionListener = new SessionListener();
    /**
     * Created in initfacebookAlbum or initfacebookImages. The Graph listeners post their parsed
     * text to this handler, so the grid is built on the looper of the thread that made the request
     * rather than inside the listener callback.
     */
    private Handler m_FB_Handler;
    /**
     * Parameters and address of the current Graph call; each listener appends the parameters to
     * FB_url as a query string and then clears them.
     */
    private Bundle FB_params;
    String FB_url;
    /**
     * Path received from a picker result before it is turned into a download address.
     */
    String httpBildpath="";
    int Bildinfo = 0;

  	public static String SessionId;
	/**
	 * Static Instagram token. The OAuth listener sets it and loadInstagram reads it for the media
	 * request; loadinstagram_pre discards the app's stored token whenever this field is null.
	 */
	public static String AccessToken;
	/**
	 * Created fresh by each loadinstagram_pre call and used by the OAuth listener to read the
	 * token.
	 */
	private InstagramApp mApp;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.bild);
        
        Selnonia.googleScreen("Bildimport-Kollage");
        
        work=(ProgressBar) findViewById(R.id.myWorkProzess);
  	  	gridView = (GridView) findViewById(R.id.grid_view);  
  	 
  	 	opt=new BitmapFactory.Options();
        opt.inSampleSize=2;
        // the level flags are static, so a new import starts at the top level
        KATEGORIE=false;
        FACEBOOKABLUM=false;
        System.gc();
        
        // Each known string starts one flow, and the strings differ, so only one check matches.
        // "ID_ARCHIV" starts nothing, and a value not listed here leaves an empty screen until
        // Back is pressed.
        if(KollageActivity.Was.equals("ID_AUFNEHMEN"))
        aufnehmen();
        if(KollageActivity.Was.equals("ID_GALERIE"))
        gallerie();
        if(KollageActivity.Was.equals("ID_VORLAGE"))
        vorlage();
        if(KollageActivity.Was.equals("ID_ARCHIV"))
        {}
        if(KollageActivity.Was.equals("ID_FACEBOOK"))
    	facebook();
        if(KollageActivity.Was.equals("ID_INSTAGRAM"))
    	instagram();
        if(KollageActivity.Was.equals("ID_HINTERGRUNDBILD"))
    		hintergrund();
        if(KollageActivity.Was.equals("ID_CHOOSER"))
        	chooser();
        if(KollageActivity.Was.equals("ID_KOLLAGE"))
        	kollage();
    }
    
    /**
     * The camera writes its full picture straight into the slot's cache file through EXTRA_OUTPUT.
     * onActivityResult therefore only has to resize that file, and no image data comes back in the
     * result intent.
     */
    public void aufnehmen()
    {
    	Selnonia.googleEvent("Fotowahl", "Kamera", "Fotoauswahl");

		File image = new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid));
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		startActivityForResult(intent, ID_AUFNEHMEN);    	
    }
    
    public void gallerie()
    {
		Selnonia.googleEvent("Fotowahl", "Galerie", "Fotoauswahl");

		Intent galleryIntent = new Intent();
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(galleryIntent, getResources().getString(R.string.bildwahl)),ID_GALERIE);
    }
    
    /**
     * Lists the bundled collages from the app's assets, so unlike the network flows no
     * connectivity check is made.
     */
    public void kollage()
	{
		Selnonia.googleEvent("Fotowahl", "Kollage", "Kollageauswahl");
		
		new loadKollagen().execute();
	}

    private class loadKollagen extends AsyncTask<String, Void, Void> {      
        @Override
        protected void onPreExecute() {        	
        	// Fresh lists for each run, so items from an earlier grid level are not carried over.
        	Gridimages_Kategorien_list = new ArrayList<String>();
            Gridtext_Kategorien_list = new ArrayList<String>();
        }
        @Override
        protected Void doInBackground(String... params) {
            ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();      
            HashMap<String,String> map;
            
            String assetfolder = "kollagen";     
    		try
    		{
    			String[] fileNames = getAssets().list(assetfolder);
    			for(int i=0;i<fileNames.length;i++)
    			{
    				map = new HashMap<String,String>(); 
    				String t = fileNames[i];
    				t = t.substring(7, t.length()-4);

    				map.put("name",t);
    				map.put("bildpfad","assets://" + assetfolder + "/" + fileNames[i]);
    				mylist.add(map);
    				String name=map.get("name");
    				getKategorieText(name);
    				String bild=map.get("bildpfad");
    				getKategorieBilder(bild);
    			}
    			return null;
    		}
    		catch (Throwable e) {}
            return null;
        }
        /**
         * Appends one value and rebuilds the array at the new size, so after every call the array
         * equals the list in the same order. Labels and images are appended in the same loop pass,
         * which keeps them aligned by index.
         */
        public void getKategorieBilder(String strings) {
        	Gridimages_Kategorien_list.add(strings);
        	Gridimages_Kategorien = new String[Gridimages_Kategorien_list.size()];
        	Gridimages_Kategorien = Gridimages_Kategorien_list.toArray(Gridimages_Kategorien);
        }
        public void getKategorieText(String strings) {
        	Gridtext_Kategorien_list.add(strings);
        	Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
        	Gridtext_Kategorien = Gridtext_Kategorien_list.toArray(Gridtext_Kategorien);
        }
        
        @Override
        protected void onPostExecute(Void unused) {
            // onPostExecute runs on the UI thread, which the adapter and grid calls require.
            initKollagenGrid();
        }
    }
    
    
	/**
	 * Resets KATEGORIE so that the category list counts as the top level for Back. Without a
	 * connection only the connectivity dialog is shown and the activity stays open.
	 */
	public void vorlage()
    {	
		Selnonia.googleEvent("Fotowahl", "Vorlage", "Fotoauswahl");
		
		if(InternetTools.isOnline(BildKollageImporter.this))
		{
			work.setVisibility(View.VISIBLE);
			KATEGORIE=false;
			new loadKategorien().execute();
		}
		else
		{
			noVerbindung();
		}
    }
	
	/**
	 * Shows the spinner before the session check, since both the album request and the login path
	 * end in network traffic.
	 */
	public void facebook()
    {	
		Selnonia.googleEvent("Fotowahl", "Facebook", "Fotoauswahl");
		
		if(InternetTools.isOnline(BildKollageImporter.this))
		{
			work.setVisibility(View.VISIBLE);
			loadfacebook_pre();
		}
		else
		{
			noVerbindung();
		}
	}
	
	public void instagram()
    {	
		Selnonia.googleEvent("Fotowahl", "Instagram", "Fotoauswahl");
		
		if(InternetTools.isOnline(BildKollageImporter.this))
		{
			work.setVisibility(View.VISIBLE);
			loadinstagram_pre();
		}
		else
		{
			noVerbindung();
		}

	}
	
	/**
	 * Uses the URI another entry point stored in Selnonia.ImportUri. A resolved path starting with
	 * "http" is downloaded and any other value is copied as a local file. A null path makes
	 * startsWith throw; the catch then shows a short toast and finishes with RESULT_OK and "was"
	 * set to "bild".
	 */
	public void chooser()
	{
		
		try
    	{
			Uri selectedImageUri = Selnonia.ImportUri;
			String selectedImagePath = ImageFilePath.getPath(getApplicationContext(), selectedImageUri);
			
			if(selectedImagePath.startsWith("http"))
				{new DownloadImageFromWeb().execute(selectedImagePath);}
			else
				{new BackupImageFromPath().execute(selectedImagePath);}
    	}
    	catch (Throwable t) 
    	{
			Textfile.logText(t.toString()+"--> Bild.SaveImagePathfromChooserImport");
			myToast(getResources().getString(R.string.sorry), 1);
			ende("bild");
    	}
	}
	
	/**
	 * Uses the same category loader as vorlage. The two flows part only in initVorlagenGrid, where
	 * Was decides whether a template is downloaded or only its address is returned.
	 */
	public void hintergrund()
    {	
		Selnonia.googleEvent("Hintergrund", "Vorlage", "Hintergrund");
		
		if(InternetTools.isOnline(BildKollageImporter.this))
		{
			work.setVisibility(View.VISIBLE);
			KATEGORIE=false;
			new loadKategorien().execute();
		}
		else
		{
			noVerbindung();
		}
    }
	
	/**
	 * Shows the InternetDialog on top of this activity without finishing it.
	 */
	public void noVerbindung()
	{
		final Dialog dialog = new InternetDialog(BildKollageImporter.this);
		dialog.show();
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	System.gc();
        
        // A cancelled result for any request code finishes as cancelled with info "abbruch".
        // RESULT_CANCELED is not RESULT_OK, so none of the branches below run for it.
        if(resultCode == Activity.RESULT_CANCELED){
        	System.gc();
        	finishCancle("abbruch");}
        
       if (resultCode == RESULT_OK) 
       {

    	   // Completes the Facebook login that loadfacebook_pre started with request code 0.
    	   if (requestCode == AUTHORIZE_ACTIVITY_RESULT_CODE)
           {			   
	           mFacebook.authorizeCallback(requestCode, resultCode, data);
	       }
           
           if (requestCode == ID_AUFNEHMEN)
    	   {
    		   // The camera has already filled the cache file, so only the resize step remains.
    		   new SaveResizedImage().execute();
    	   }
           
    	   if (requestCode == ID_GALERIE)
    	   {    		   
        	   if(data== null){myToast(getResources().getString(R.string.sorry), 1);Textfile.logText("NULL --> Bild.SaveImagePathfromGalleryNeu_ab_2.764");ende("bild");}
        	   
           		try
            	{
        			Uri selectedImageUri = data.getData();
        			// The resolved path decides the route: a value starting with "http" is
        			// downloaded into the cache file and anything else is copied there, and both
        			// routes then resize. A null URI or path throws into the catch below.
        			String selectedImagePath = ImageFilePath.getPath(getApplicationContext(), selectedImageUri);
        			
        			if(selectedImagePath.startsWith("http"))
        				{new DownloadImageFromWeb().execute(selectedImagePath);}
        			else
        				{new BackupImageFromPath().execute(selectedImagePath);}
            	}
            	catch (Throwable t) 
            	{
        			Textfile.logText(t.toString()+"--> Bild.SaveImagePathfromGalleryNeu_ab_2.8");
        			myToast(getResources().getString(R.string.sorry), 1);
        			ende("bild");
            	}

           }

    	   if (requestCode == ID_VORLAGE)
    	   {
    		  // Drops the first 39 characters of the returned path and appends the rest to the
    		  // template base plus VorlagenGroesse, forming the full-size download address.
    		  httpBildpath = data.getStringExtra("httpBildpath");
    		  httpBildpath = httpBildpath.substring(39, httpBildpath.length());
    		  String url = "http://www.cardmaker.example/vorlagen/" + VorlagenGroesse + httpBildpath;
    		  new DownloadImageFromWeb().execute(url);
    	   }    	  
    	   if (requestCode == ID_FACEBOOK)
    	   {
    		   httpBildpath = data.getStringExtra("httpBildpath");
    		   // An empty path downloads nothing and leaves this activity open.
    		   if(!httpBildpath.equals("")){new DownloadImageFromWeb().execute(httpBildpath);}
    	   }    	   
    	   if (requestCode == ID_INSTAGRAM)
    	   {
    		   httpBildpath = data.getStringExtra("httpBildpath");
    		   if(!httpBildpath.equals("")){new DownloadImageFromWeb().execute(httpBildpath);}
    	   }   
    	   
    	   if (requestCode == EDIT) {
    		   ende("bild");
    		   }
    	   
    	   if (requestCode == CROP) {
    		   ende("bild");
    		   }
       	}
    }
    
    
    /**
     * Builds the grid of bundled collages. A click downloads nothing: it finishes at once with
     * "was" set to "kollage".
     */
    public void initKollagenGrid() {
    	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Kategorien, Gridtext_Kategorien, true);
    	  gridView.setAdapter(myGridAdapter);
    	  
    	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	  @Override
    	   public void onItemClick(AdapterView<?> parent, View v, int position,
    	     long id) {
    	    
    		  // The chosen collage is passed on through the static Selnonia.KollageName rather
    		  // than the result intent.
    		  Selnonia.KollageName = Gridtext_Kategorien[position];
      		  ende("kollage");
    	    }
    	  });
    	 }

    
    
    /**
     * Fetches the category list for Selnonia.lang and fills the first-level arrays. Each entry's
     * "kat" value is both the shown label and the key later sent to loadVorlagen, and "bild" is
     * its picture. Any fetch or parse failure is logged, and the grid is built from the entries
     * added before it.
     */
    private class loadKategorien extends AsyncTask<String, Void, Void> {
		final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);        
        @Override
        protected void onPreExecute() {
        	Gridimages_Kategorien_list = new ArrayList<String>();
            Gridtext_Kategorien_list = new ArrayList<String>();
            // requestWindowFeature must come before setContentView, so the title is removed before
            // the layout is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup)findViewById(R.id.myDialogLay));
            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.Laden));
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.dialog_laden));
            dialog.setContentView(layout);
            dialog.show();
           }
        
        @Override
        protected Void doInBackground(String... params) {
            ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();      
            JSONObject json=JSONfunctions.getJSONfromURL("http://www.cardmaker.example/mobileapps/vorlagen-android.php?typ=kat&lang="+Selnonia.lang);      
            HashMap<String,String> map;
            try{           
            JSONArray inhalt = json.getJSONArray("kategorien");        
            for(int i=0;i<inhalt.length();i++)
            {
            	map = new HashMap<String,String>(); 
            	JSONObject e = inhalt.getJSONObject(i);            	
            	map.put("id",  String.valueOf(i));
            	map.put("_id", e.getString("kat"));
            	map.put("bildpfad",e.getString("bild"));            	
            	mylist.add(map);
            	String id=map.get("_id");
            	getKategorieText(id);
            	String bild=map.get("bildpfad");
            	getKategorieBilder(bild);
            }
            return null;
            }
            catch (Throwable t) 
            {Textfile.logText(t.toString()+"--> Bild Async loadKategorien() <--");
            return null;}
        }
        public void getKategorieBilder(String strings) {
        	Gridimages_Kategorien_list.add(strings);
        	Gridimages_Kategorien = new String[Gridimages_Kategorien_list.size()];
        	Gridimages_Kategorien = Gridimages_Kategorien_list.toArray(Gridimages_Kategorien);
        }
        public void getKategorieText(String strings) {
        	Gridtext_Kategorien_list.add(strings);
        	Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
        	Gridtext_Kategorien = Gridtext_Kategorien_list.toArray(Gridtext_Kategorien);
        }
        
        @Override
        protected void onPostExecute(Void unused) {
        	dialog.dismiss();
        	initKategorienGrid();
        }
    }
    
    /**
     * Fetches the templates of one category, whose label arrives as kategorie[0], and fills the
     * second-level arrays with each template's "id" and "bildpfad". The ids become the grid
     * labels; the image paths are later cut to their file names for the full-size download.
     */
    private class loadVorlagen extends AsyncTask<String, Void, Void> { 
		final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);           
        @Override
        protected void onPreExecute() {
        	Gridimages_Vorlagen_list = new ArrayList<String>();
            GridId_Vorlagen_list = new ArrayList<String>();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup)findViewById(R.id.myDialogLay));
            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.Laden));
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.dialog_laden));
            dialog.setContentView(layout);
            dialog.show();
           }
        
        @Override
        protected Void doInBackground(String... kategorie) {
        	// Reports the chosen category to analytics from the background thread before the
        	// request is sent.
        	Selnonia.googleEvent("Vorlagen Kategorie", kategorie[0], "Kategorieauswahl");
        	
            ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();      
            JSONObject json=JSONfunctions.getJSONfromURL("http://www.cardmaker.example/mobileapps/vorlagen-android.php?typ=vorlagen&ukat="+kategorie[0]+ "&lang=" + Selnonia.lang); 
            HashMap<String,String> map;
            try{           
            JSONArray inhalt = json.getJSONArray("vorlagen");        
            for(int i=0;i<inhalt.length();i++)
            {
            	map = new HashMap<String,String>(); 
            	JSONObject e = inhalt.getJSONObject(i);            	
            	map.put("id",  String.valueOf(i));
            	map.put("_id", e.getString("id"));
            	map.put("bildpfad",e.getString("bildpfad"));            	
            	mylist.add(map);
            	String id=map.get("_id");
            	getVorlagenId(id);
            	String bild=map.get("bildpfad");
            	getVorlagenBilder(bild);
            }
            return null;
            }
            catch (Throwable t) 
            {Textfile.logText(t.toString()+"--> Bild Async loadVorlagen() <--");
            return null;}
        }
        public void getVorlagenBilder(String strings) {
        	Gridimages_Vorlagen_list.add(strings);
        	Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
        	Gridimages_Vorlagen = Gridimages_Vorlagen_list.toArray(Gridimages_Vorlagen);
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
    
    /**
     * Builds the category grid. A click sets KATEGORIE so that Back reloads this level, then loads
     * the templates for the clicked label.
     */
    public void initKategorienGrid() {
  	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Kategorien, Gridtext_Kategorien, true);
  	  gridView.setAdapter(myGridAdapter);

  	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  	  @Override
  	   public void onItemClick(AdapterView<?> parent, View v, int position,
  	     long id) {
  		
  			KATEGORIE=true;
  			new loadVorlagen().execute(Gridtext_Kategorien[position]);

  	    }
  	  });
  	  work.setVisibility(View.GONE);
  	 }
    
    /**
     * Builds the template grid. With Was "ID_VORLAGE" a click downloads the full-size file into
     * the cache and resizes it. With "ID_HINTERGRUNDBILD" it only returns the address through
     * ende_hintergrund. With any other Was value the click does nothing.
     */
    public void initVorlagenGrid() {
      	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Vorlagen, GridId_Vorlagen, false);
      	  gridView.setAdapter(myGridAdapter);
      	  
      	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	  @Override
        	   public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        		  String httpBildpath = Gridimages_Vorlagen[position];
        		  // The file name after the last '/' is fetched again from the VorlagenGroesse size
        		  // folder.
        		  httpBildpath = httpBildpath.substring(httpBildpath.lastIndexOf('/') + 1);
        		  // Example: a thumbnail path ending in "/x/a.jpg" yields "a.jpg", and the
        		  // download address becomes the base plus "1200-a.jpg".
        		  String url = "http://www.cardmaker.example/vorlagen/" + VorlagenGroesse + httpBildpath;
        		  if(KollageActivity.Was.equals("ID_VORLAGE")){
        			  Selnonia.googleEvent("Vorlagen Name", httpBildpath, "Vorlage");
        			  new DownloadImageFromWeb().execute(url);
        			  }
        		  else if(KollageActivity.Was.equals("ID_HINTERGRUNDBILD")){
        			  Selnonia.googleEvent("Hintergrund Name", httpBildpath, "Hintergrund");
        			  ende_hintergrund(url);
        			  }
        	    }
        	  });
      	  work.setVisibility(View.GONE);
      	 }
    
    
    /**
     * Creates the Facebook client, restores a saved session and registers mSessionListener for
     * login and logout events. With a valid session the album list is requested right away.
     * Otherwise the login dialog opens, and LoginDialogListener.onComplete requests the albums
     * after a successful login.
     */
    public void loadfacebook_pre()
	{
		mFacebook = new Facebook(Constants.APP_ID());
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restore(mFacebook, this);
		FBSessionEvents.addAuthListener(mSessionListener);
		FBSessionEvents.addLogoutListener(mSessionListener);
		
		if (mFacebook.isSessionValid()) {
			initfacebookAlbum();
        } else {
           mFacebook.authorize(this, permissions, AUTHORIZE_ACTIVITY_RESULT_CODE, new LoginDialogListener());
           Log.d("FB","authorize");
        }
	}
	
	/**
	 * Requests the user's albums with metadata=1; graphApiRequestListener receives the reply.
	 */
	public void initfacebookAlbum()
	{
		m_FB_Handler = new Handler(); 
	    FB_params = new Bundle();
	    FB_url = FB_BASE_GRAPH_URL;
	    work.setVisibility(View.VISIBLE);
	    FB_params.putString("metadata", "1");
        mAsyncRunner.request("me/albums", FB_params, new graphApiRequestListener()); 
        // FB_url is extended after the call is queued; the listener adds the encoded parameters as
        // a query and then clears FB_params.
        FB_url += "/" + "me/albums";   
	}
	
	/**
	 * Works like initfacebookAlbum but requests the photos of one album, whose id comes from
	 * Grid_ID_Kategorie; graphApiRequestListenerPhotos receives the reply.
	 */
	public void initfacebookImages(String AlbumID)
	{
		m_FB_Handler = new Handler();
	    FB_params = new Bundle();
	    FB_url = FB_BASE_GRAPH_URL;
	    work.setVisibility(View.VISIBLE);
	    FB_params.putString("metadata", "1");
        mAsyncRunner.request(AlbumID + "/photos", FB_params, new graphApiRequestListenerPhotos()); 
        FB_url += "/" + AlbumID + "/photos";  
	}
	
	/**
	 * Posts the album JSON text to m_FB_Handler. Escaped slashes "\/" are turned into "/" before
	 * parsing, and any parse or grid error is only logged.
	 */
	public void setText(final String txt)
	{
	      m_FB_Handler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  String convertedTxt = txt.replace("\\/", "/");
	        	  try 
	        	  {
	        		  loadFacebookAlbum(convertedTxt);
	        	  }
	        	  
	        	  catch (Throwable t) {Textfile.logText(t.toString()+"--> Facebook-Album setText() <--");}
	          }
	        });
	}
	
	/**
	 * Photo counterpart of setText, posting the text to m_FB_Handler and ending in
	 * loadFacebookPhotos.
	 */
	public void setTextPhoto(final String txt)
	{
	      m_FB_Handler.post(new Runnable() {
	          @Override
	          public void run() {
	        	  String convertedTxt = txt.replace("\\/", "/"); 
	        	  try 
	        	  {
	        		  loadFacebookPhotos(convertedTxt);
	        	  }
	        	  
	        	  catch (Throwable t) {Textfile.logText(t.toString()+"--> Facebook-Bilder setTextPhoto() <--");}
	          }
	        });
	}
	
    /**
     * Reports each login outcome to FBSessionEvents; only onComplete goes on to request the
     * albums.
     */
    private final class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            FBSessionEvents.onLoginSuccess();
            initfacebookAlbum();
        }
        @Override
        public void onFacebookError(FacebookError error) {
            FBSessionEvents.onLoginError(error.getMessage());
        }   
        @Override
        public void onError(FBDialogError error) {
            FBSessionEvents.onLoginError(error.getMessage());
        }
        @Override
        public void onCancel() {
            FBSessionEvents.onLoginError("Action Canceled");
        }
    }

    /**
     * Handles the album reply: clears the three album lists and strips the "metadata" object. It
     * then pretty-prints the rest with an indent of 2 and hands the text to setText, which parses
     * it again on the handler's thread.
     */
    public class graphApiRequestListener extends BaseRequestListener {
        JSONObject metadataObject;

        @Override
        public void onComplete(final String response, final Object state) {
        	Gridimages_Kategorien_list = new ArrayList<String>();
            Gridtext_Kategorien_list = new ArrayList<String>();
            Grid_ID_Kategorien_list = new ArrayList<String>();
            
        	if (!FB_params.isEmpty()) {
	            FB_url += "?" + FBUtil.encodeUrl(FB_params);
	        }
        	metadataObject = null;
        	FB_params.clear();
        	try {
	            JSONObject jsonObj = FBUtil.parseJson(response);	            
	            if (jsonObj.has("metadata")) {
	                metadataObject = jsonObj.getJSONObject("metadata");
	                jsonObj.remove("metadata");
	            }	            
	            setText(jsonObj.toString(2));
	        } catch (final Throwable t) {Textfile.logText(t.toString()+"--> Facebook Album Json <--");}
        }
        
	    /**
	     * An error message is not JSON, so the JSONObject constructor in loadFacebookAlbum throws,
	     * setText logs the error, and no grid is built.
	     */
	    public void onFacebookError(FacebookError e) {
	            work.setVisibility(View.GONE);
	            setText(e.getMessage());
	            FB_params.clear();
	            metadataObject = null;
	        }
    }
    
    /**
     * Handles the photo reply the same way, clearing the second-level lists first.
     */
    public class graphApiRequestListenerPhotos extends BaseRequestListener {
        JSONObject metadataObject;

        @Override
        public void onComplete(final String response, final Object state) {
        	Gridimages_Vorlagen_list = new ArrayList<String>();
            GridId_Vorlagen_list = new ArrayList<String>();
        	if (!FB_params.isEmpty()) {
	            FB_url += "?" + FBUtil.encodeUrl(FB_params);
	        }
        	metadataObject = null;
        	FB_params.clear();
        	try {
	            JSONObject jsonObj = FBUtil.parseJson(response);	            
	            if (jsonObj.has("metadata")) {
	                metadataObject = jsonObj.getJSONObject("metadata");
	                jsonObj.remove("metadata");
	            }	            
	            setTextPhoto(jsonObj.toString(2));
	        } catch (final Throwable t) {Textfile.logText(t.toString()+"--> Facebook-Biler Json <--");}
        }
        
	    public void onFacebookError(FacebookError e) {
	            work.setVisibility(View.GONE);
	            setTextPhoto(e.getMessage());
	            FB_params.clear();
	            metadataObject = null;
	        }
    }

    /**
     * new Handler() binds to the looper of the thread that calls onComplete, so onLogoutFinish
     * runs on that thread.
     */
    private class LogoutRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(String response, Object state) {
            Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                       FBSessionEvents.onLogoutFinish();
                }
            });
        }
    }
    
    /**
     * Builds one grid item per album from its id, name and a cover picture address. With a cover
     * photo, the address carries the current access token as an encoded query; without one, the id
     * segment of the address is empty. The constructor sits outside the try, so malformed text
     * throws to setText. Errors inside the loop are logged, and the grid is still built from the
     * albums added so far.
     */
    public void loadFacebookAlbum(String Json)throws JSONException
    {
    	ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();      
        JSONObject json = new JSONObject(Json);
        HashMap<String,String> map;
        
        try{
    	JSONArray inhalt = json.getJSONArray("data");        
        for(int i=0;i<inhalt.length();i++)
        {
        	map = new HashMap<String,String>(); 
        	JSONObject e = inhalt.getJSONObject(i); 
        	
        	map.put("id",  String.valueOf(i));
        	map.put("_id", e.getString("id"));
        	map.put("name", e.getString("name"));
        	
        	String aid = "";
        	if(e.has("cover_photo"))
        	{
        		aid = e.getString("cover_photo");
        		Bundle params = new Bundle();
                params.putString("access_token", mFacebook.getAccessToken());
        		aid = "https://graph.facebook.com/" + aid + "/picture?type=album&"+ FBUtil.encodeUrl(params);
        	}
        	else{aid = "https://graph.facebook.com/" + aid + "/picture?type=album";}
        	
        	map.put("bildpfad",aid);           	
        	mylist.add(map);
        	
        	String id = map.get("_id");
        	getAlbumID(id);
        	String n = map.get("name");
        	getAlbumName(n);
        	String bild = map.get("bildpfad");
        	getAlbumBilder(bild);
        	}
        } catch (Throwable t) {Textfile.logText(t.toString()+"--> Async loadFacebookAlbum() <--");}
        initFacebookAlbumGrid();
    }

    /**
     * Each album helper appends one value and rebuilds the matching array. loadFacebookAlbum calls
     * all three in each pass, which keeps ids, names and images aligned by index.
     */
    public void getAlbumID(String strings) {
    	Grid_ID_Kategorien_list.add(strings);
    	Grid_ID_Kategorie = new String[Grid_ID_Kategorien_list.size()];
    	Grid_ID_Kategorie = Grid_ID_Kategorien_list.toArray(Grid_ID_Kategorie);

    }
    public void getAlbumBilder(String strings) {
    	Gridimages_Kategorien_list.add(strings);
    	Gridimages_Kategorien = new String[Gridimages_Kategorien_list.size()];
    	Gridimages_Kategorien = Gridimages_Kategorien_list.toArray(Gridimages_Kategorien);

    }
    public void getAlbumName(String strings) {
    	Gridtext_Kategorien_list.add(strings);
    	Gridtext_Kategorien = new String[Gridtext_Kategorien_list.size()];
    	Gridtext_Kategorien = Gridtext_Kategorien_list.toArray(Gridtext_Kategorien);

    }
    
    /**
     * Builds the album grid, where a click requests that album's photos. FACEBOOKABLUM is cleared
     * because the album list is now the top level.
     */
    public void initFacebookAlbumGrid() {
    	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Kategorien, Gridtext_Kategorien, true);
    	  gridView.setAdapter(myGridAdapter);

    	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	  @Override
    	   public void onItemClick(AdapterView<?> parent, View v, int position,
    	     long id) {
    		
    		  	initfacebookImages(Grid_ID_Kategorie[position]);
    			
    			
    	    }
    	  });
    	  work.setVisibility(View.GONE);
    	  FACEBOOKABLUM = false;
    	 }
    
    /**
     * Builds one grid item per photo from its "source" address, which serves as both thumbnail and
     * download address. The label is "height x width", with "?" for a missing size, so width 720
     * and height 960 give "960 x 720".
     */
    public void loadFacebookPhotos(String Json)throws JSONException
    {
    	ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();      
        JSONObject json = new JSONObject(Json);
        HashMap<String,String> map;
        
        try{
    	JSONArray inhalt = json.getJSONArray("data");        
        for(int i=0;i<inhalt.length();i++)
        {
        	map = new HashMap<String,String>(); 
        	JSONObject e = inhalt.getJSONObject(i);            	
        	map.put("id",  String.valueOf(i));
        	map.put("bildpfad", e.getString("source"));
        	String TheW = "?";
        	if(e.has("width")){TheW =  e.getString("width");}
        	map.put("weite",TheW);
        	String TheH = "?";
        	if(e.has("height")){TheH =  e.getString("height");}
        	map.put("hoehe",TheH);      	
        	mylist.add(map);
        	String n = map.get("hoehe") + " x " + map.get("weite");
        	getPhotosName(n);
        	String bild = map.get("bildpfad");
        	getPhotosBilder(bild);
        	}
        } catch (Throwable t) {Textfile.logText(t.toString()+"--> Async loadFacebookPhotos() <--");}
        initFacebookPhotoGrid();
    }

    public void getPhotosBilder(String strings) {
    	Gridimages_Vorlagen_list.add(strings);
    	Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
    	Gridimages_Vorlagen = Gridimages_Vorlagen_list.toArray(Gridimages_Vorlagen);

    }
    public void getPhotosName(String strings) {
    	GridId_Vorlagen_list.add(strings);
    	GridId_Vorlagen = new String[GridId_Vorlagen_list.size()];
    	GridId_Vorlagen = GridId_Vorlagen_list.toArray(GridId_Vorlagen);
    }
    
    /**
     * A click downloads the full photo into the cache. FACEBOOKABLUM is set so that Back returns
     * to the albums through loadfacebook_pre.
     */
    public void initFacebookPhotoGrid() {
  	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Vorlagen, GridId_Vorlagen, false);
  	  gridView.setAdapter(myGridAdapter);

  	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  	  @Override
  	   public void onItemClick(AdapterView<?> parent, View v, int position,
  	     long id) {
  		 
  		new DownloadImageFromWeb().execute(Gridimages_Vorlagen[position]);
  		
    			
    	}
    	 });
  	  work.setVisibility(View.GONE);
  	  FACEBOOKABLUM = true;
  	 }

    
	/**
	 * With a stored token and a non-null AccessToken, the media list loads at once. If the app
	 * holds a token but AccessToken is null, the token is reset and this method runs again.
	 * Without a token the Instagram login opens, and the listener continues after success.
	 */
	public void loadinstagram_pre()
	    {
	    	mApp =  new InstagramApp(this, Constants.CLIENT_ID(),
	    			Constants.CLIENT_SECRET(), Constants.CALLBACK_URL());
	        mApp.setListener(listener);
	        work.setVisibility(View.VISIBLE);
	        
	        if (mApp.hasAccessToken())
	        {
	        	if(AccessToken == null)
	        	{
	        		mApp.resetAccessToken();
	        		loadinstagram_pre();}
	        	else{
	        		new loadInstagram().execute();
	        	}
	        }	            
	        else{mApp.authorize();}
	    }

	    /**
	     * onSuccess copies the new token into AccessToken before loading, since loadInstagram
	     * reads only the static field. onFail shows the error as a long toast and leaves the
	     * activity open.
	     */
	    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {
	        @Override
	        public void onSuccess() {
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
	     * Requests the user's recent media. It fills the second-level arrays with thumbnail
	     * addresses as images and standard-resolution addresses as labels, and a click later
	     * downloads the latter. The loop counter i is a field so that onPostExecute sees how many
	     * items the last line held; with i at 0 no grid is built.
	     */
	    private class loadInstagram extends AsyncTask<String, Void, Void> {
	    	final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);
	    	int i;
			@Override
	        protected void onPreExecute() {
				Gridimages_Vorlagen_list = new ArrayList<String>();
	            GridId_Vorlagen_list = new ArrayList<String>();
	            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
	            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup)findViewById(R.id.myDialogLay));
	            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
	            DialogTitle.setText(getResources().getString(R.string.Instagram));
	            TextView view = (TextView) layout.findViewById(R.id.myDialogText);
	            dialog.setContentView(layout);
	            dialog.show();
	        }
	        @Override
	        protected Void doInBackground(String... kategorie){
	        	ArrayList<HashMap<String,String>> mylist=new ArrayList<HashMap<String,String>>();
	        	BufferedReader in = null;
	        	try
	    		{
	    			URL url = new URL("https://api.instagram.com/v1/users/self/media/recent?access_token=" + AccessToken);
	    			URLConnection tc = url.openConnection();
	    			in = new BufferedReader(new InputStreamReader(tc.getInputStream()));
	    			String line;
	    			// Each line of the reply is parsed as one complete JSON object holding a
	    			// "data" array.
	    			while ((line = in.readLine()) != null) {
	    				JSONObject ob= new JSONObject(line);
	    				JSONArray inhalt = ob.getJSONArray("data");	    			
		    			HashMap<String,String> map = null;
		    			for(i = 0;i<inhalt.length();i++)
		    			{
		    				map = new HashMap<String,String>();
		    					map.put("id",  String.valueOf(i));
		    					JSONObject jo = (JSONObject) inhalt.get(i);
		    					
		    					 JSONObject images = jo.getJSONObject("images");
		    					 JSONObject thumbnail = images.getJSONObject("thumbnail");
		    					 JSONObject standardResolution = images.getJSONObject("standard_resolution");
		    					 map.put("thumbnail",thumbnail.getString("url"));
		    					 map.put("bildpfad",standardResolution.getString("url"));
		    					 String TheW = "?";
		    					 if(standardResolution.has("width")){TheW =  standardResolution.getString("width");}
		    					 map.put("weite",TheW);
		    					 String TheH = "?";
		    					 if(standardResolution.has("height")){TheH =  standardResolution.getString("height");}
		    					 map.put("hoehe",TheH);
		    					 mylist.add(map); 
		    					 String id=map.get("bildpfad");
		    					 getVorlagenId(id);
		    					 String bild=map.get("thumbnail");
		    					 getVorlagenBilder(bild);
		    			}
	    			}
	    		} 
	    		catch (Throwable t) {Textfile.logText(t.toString()+"--> Async loadInstagram() <--");}
	        	finally {
	        		// Closes the reader whether the request succeeded or not; errors while closing
	        		// are only logged.
	        		try {if (in != null) {in.close();}}
	        		catch (Throwable t) {Textfile.logText(t.toString()+"--> Async loadInstagram() close <--");}
	        	}
				return null;
	        }

	        public void getVorlagenBilder(String strings) {
	        	Gridimages_Vorlagen_list.add(strings);
	        	Gridimages_Vorlagen = new String[Gridimages_Vorlagen_list.size()];
	        	Gridimages_Vorlagen = Gridimages_Vorlagen_list.toArray(Gridimages_Vorlagen);
	        }
	        public void getVorlagenId(String strings) {
	        	GridId_Vorlagen_list.add(strings);
	        	GridId_Vorlagen = new String[GridId_Vorlagen_list.size()];
	        	GridId_Vorlagen = GridId_Vorlagen_list.toArray(GridId_Vorlagen);
	        }
	        
	        @Override
	        protected void onPostExecute(Void unused) {
	        	dialog.dismiss();
	        	if(i > 0){
	        	initInstagramGrid();}
	        }
	    }
	    
	    /**
	     * Builds the Instagram grid. A click reads the standard-resolution address from
	     * GridId_Vorlagen and downloads it into the cache.
	     */
	    public void initInstagramGrid() {
	    	  myGridAdapter = new MyGridAdapter(this, R.layout.gridview_item, Gridimages_Vorlagen, GridId_Vorlagen, false);
	    	  gridView.setAdapter(myGridAdapter);

	    	  gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
	    		  String httpBildpath = GridId_Vorlagen[position];
	    		  new DownloadImageFromWeb().execute(httpBildpath);
	    	    }
	    	  });
	    	  work.setVisibility(View.GONE);
	    	 }
	

    /**
     * Decodes only the file header, so no pixels are allocated, and returns {width, height}.
     * BitmapFactory sets both to -1 when the file can't be decoded; null is returned only if an
     * exception is thrown before the array exists.
     */
    public static int[] getOriginalBitmapSize(String bildpfad)
    {
        int p[] = null;  
    	try
    	{
    		BitmapFactory.Options options;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(bildpfad, options);
            p = new int[2];
            p[0]= options.outWidth;
            p[1]= options.outHeight;           	
    	}
    	catch (Throwable t) {Textfile.logText(t.toString()+"--> Bild.setOriginalBitmapSize <--");}
        return p;
    }
    
    /**
     * Opens SupportLog and closes this activity without setting a result.
     */
    public void supportLog()
	{
		Intent i = new Intent(this, SupportLog.class);
		startActivity(i);
		finish();
	}
    
    // Returns the smaller of the two scale factors relative to max
    public float max(int max, float w, float h)
	{
		// Example: max 1000, w 1200 and h 800 give 1.2 and 0.8, so 0.8 is returned.
		float xB = w / max;
		float yB = h / max;
		if (!(xB < yB)) xB = yB;
		
		return xB;
	}
	
	/**
	 * Same computation as max, with min as the divisor: min 400, w 1200 and h 800 give 3.0 and
	 * 2.0, so 2.0 is returned.
	 */
	public float min(int min, float w, float h)
	{
		float xB = w / min;
		float yB = h / min;
		if (!(xB < yB)) xB = yB;
		
		return xB;
	}

    public void getNewMax(int w,int h)
	{
    	if((w + h) < 2500){machBigger(w, h);}
	}
    
    public void machBigger(int w,int h)
	{
    	int a = w;
        int b = h;
        int c;
		if(a < b)
    	{
    		c = b/a;
    		b = b * c;
    		a = a + 1;
    	}
        if(a > b)
    	{
        	c = a/b;
    		b = b + 1;
    		a = a * c;
    	}
	}
    
    /**
     * Returns 1500 when w + h exceeds 2500, and 0 when the sum is exactly 2500, since the loop
     * then never runs. Otherwise newH is the longer side after the last pass. Example: w 100 and h
     * 300 give ratio 3, so 900 and 101. The next pass gives ratio 900/101 = 8, so 7200 and 102;
     * the sum now passes 2500 and 7200 is returned. A zero side throws ArithmeticException in the
     * integer division.
     */
    public int getMax2(int w,int h)
	{
    	int newH = 0;
    	if((w + h) <= 2500)
    	{
       		// Each pass multiplies the longer side by the integer ratio of long to short side and
       		// adds 1 to the shorter side. Equal sides take the first branch (ratio 1), so they
       		// grow by 1 each and the loop ends for them too.
       		while((w + h) < 2500){
    		int a = w;
            int b = h;
            int c;
            
    		if(a <= b)
        	{
        		c = b/a;
        		b = b * c;
        		a = a + 1;
        		newH = b;
        		Log.d("MAX",Float.toString(newH));
        	}
            if(a > b)
        	{
            	c = a/b;
        		b = b + 1;
        		a = a * c;
        		newH = a;
        		Log.d("MAX",Float.toString(newH));
        	}
        	w= a;
        	h= b;
    		}
       		Log.d("MAXENDE2",Float.toString(newH));
       		return newH;
    	}
    	else
    	{
    		newH = 1500;
    		Log.d("MAXENDE",Float.toString(newH));
    		return newH;
    	}
	}
    
	/**
	 * Back walks up one level. From templates it reloads the categories, and from an album's
	 * photos it reruns loadfacebook_pre to fetch the albums again. Anywhere else it finishes as
	 * cancelled with "abbruch".
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if(KATEGORIE)
        	{KATEGORIE=false;new loadKategorien().execute();return true;}
        	else if(FACEBOOKABLUM)
        	{FACEBOOKABLUM=false;loadfacebook_pre();return true;}
        	else{finishCancle("abbruch");}
      }
        // Going up a level returns above, so the default finish runs only for the cancel.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Finishes with RESULT_CANCELED and puts the reason under "info": "abbruch" for a user cancel,
     * "OOM" for a failed copy, download or resize.
     */
    public void finishCancle(String info){		
		  Intent i = new Intent();
		  i.putExtra("info", info);
		  setResult(RESULT_CANCELED, i);
		  super.finish();		
	  }
    
    /**
     * Finishes with RESULT_OK. "was" set to "bild" means the slot's cache file holds the picture;
     * "kollage" means Selnonia.KollageName holds the chosen collage.
     */
    public void ende(String s) {
    	System.gc();
	  Intent i = new Intent();
	  i.putExtra("was", s);
	  setResult(RESULT_OK, i);
	  super.finish();
	}
    
    /**
     * Returns a background's download address under "url", without any "was" extra; nothing is
     * downloaded here.
     */
    public void ende_hintergrund(String url) {
    	Intent i = new Intent();
    	i.putExtra("url", url);
    	setResult(RESULT_OK, i);
    	super.finish();
    }

    /**
     * Reads the whole file into one heap buffer sized by the channel and decodes it. buffArray is
     * the backing array of buff, so channel.read fills it directly and it is the array that gets
     * decoded. Mode "rws" opens the file for writing as well, so write access is needed.
     */
    public static Bitmap getImageBitmap(String url) throws IOException {
    	File file = new File(url);
    	RandomAccessFile in = new RandomAccessFile(file, "rws");
    	FileChannel channel = in.getChannel();

    	int fileSize = (int) channel.size();
    	byte[] testBytes = new byte[fileSize];
    	ByteBuffer buff = ByteBuffer.allocate(fileSize);
    	byte[] buffArray = buff.array();
    	channel.position(0);
    	channel.read(buff);
    	buff.flip();
    	buff.get(testBytes);
    	in.close();
    	return Bitmap_process(buffArray);
	}
    
    /**
     * Decodes a full-size bitmap from memory with no dithering and a 32 KB scratch buffer. The
     * purgeable and shareable flags let the decoder keep a reference to the input array instead of
     * copying it.
     */
    public static Bitmap Bitmap_process(byte[] buffArray) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inDither = false;
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	options.inTempStorage = new byte[32 * 1024];
    	return BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
    }

    /**
     * Reads the file the same way as getImageBitmap but decodes with inSampleSize opt. Example:
     * opt 2 gives half the width and height, a quarter of the pixels. The decode time is printed
     * to standard output.
     */
    public static Bitmap getImageBitmapSmall(String url, int opt) throws IOException {    	
        Bitmap bm = null;
    	File file = new File(url);
    	RandomAccessFile in = new RandomAccessFile(file, "rws");
    	FileChannel channel = in.getChannel();

    	int fileSize = (int) channel.size();
    	byte[] testBytes = new byte[fileSize];
    	ByteBuffer buff = ByteBuffer.allocate(fileSize);
    	byte[] buffArray = buff.array();
    	channel.position(0);
    	channel.read(buff);
    	buff.flip();
    	buff.get(testBytes);
    	in.close();
    	
    	long time1 = System.currentTimeMillis();
    	bm = BitmapSmall_process(buffArray,opt);
    	long time2 = System.currentTimeMillis();
    	System.out.println("Time taken to load: "+ (time2 - time1)  + "ms");  
    	
    	return bm;      
	}
    
    public static Bitmap BitmapSmall_process(byte[] buffArray, int opt) {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inDither = false;
    	options.inPurgeable = true;
    	options.inInputShareable = true;
    	options.inTempStorage = new byte[32 * 1024];
    	options.inSampleSize=opt;
    	return BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length, options);
    }
    
    /**
     * Deletes each entry directly inside the app's temp folder on external storage. File.delete
     * does not remove a subfolder that still holds files, and the isDirectory check skips a
     * missing folder.
     */
    public void deleteTempDir(){
		File dir = new File(Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.appnamepfad)+"/"+getResources().getString(R.string.appnamepfad2)+"/" + "temp/");
		
		if (dir.isDirectory()) 
		{
		    String[] children = dir.list();
		    for (int i = 0; i < children.length; i++)
		    {
		        new File(dir, children[i]).delete();
		    }
		}
	}
    
    /**
     * When either side is at least max, scales so that the longer side becomes max. Example: 2400
     * x 1600 with max 1200 gives ratios 0.5 and 0.75, so 0.5 and a 1200 x 800 result. The input
     * bitmap is recycled in that case, so callers must use only the returned one; smaller bitmaps
     * come back unchanged.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int max) {
    	int imgWidth = bitmap.getWidth();
    	int imgHeight = bitmap.getHeight();

    	if (imgWidth >= max || imgHeight >= max) {
    		float bitmapRatio = 1F;
    		float wRatio = (float)max / (float)imgWidth;
    		float hRatio = (float)max / (float)imgHeight;

    		bitmapRatio = Math.min(wRatio, hRatio);
    		Matrix scale = new Matrix();
    		scale.postScale(bitmapRatio, bitmapRatio);
    		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, imgWidth, imgHeight, scale, false);
    		bitmap.recycle();
    		return newBitmap;  
    	}
    	return bitmap;
    }
    
	/**
	 * Places the toast at the top of the screen. dur 1 is short and 2 is long; any other value
	 * keeps the Toast's default duration.
	 */
	public void myToast(String s, int dur)
	{		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast, (ViewGroup) findViewById(R.id.myToastLay));
		TextView text = (TextView) layout.findViewById(R.id.myToastText);
		text.setText(s);
		
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		if(dur == 1){toast.setDuration(Toast.LENGTH_SHORT);}
		if(dur == 2){toast.setDuration(Toast.LENGTH_LONG);}
		toast.setView(layout);
		toast.show();
	}
    
    /**
     * Downloads aurl[0] into the slot's cache file in 1024-byte chunks while a dialog shows the
     * percentage, then hands the file to SaveResizedImage.
     */
    private class DownloadImageFromWeb extends AsyncTask<String, Integer, String> {
    	final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);
        TextView Info;
    	public ProgressBar pd;
        
        @Override
        protected void onPreExecute() {
        	// Not cancellable, so Back can't close the dialog while bytes are still being written.
        	dialog.setCancelable(false);
        	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup)findViewById(R.id.myDialogLay));
   			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
   			DialogTitle.setText(getResources().getString(R.string.Laden));
   			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
   			DialogText.setText(getResources().getString(R.string.dialog_laden));
   			
   			Info = (TextView) layout.findViewById(R.id.ProgressInfo);
   			pd = (ProgressBar) layout.findViewById(R.id.MyProgressBar);
   				
   			dialog.setContentView(layout);
   			dialog.show();
   			
  			// Switches the bar to determinate with a range of 0 to 100, matching the percentages
  			// published from doInBackground.
  			pd.setIndeterminate(false);
  			pd.setMax(100);
        }
        @Override
        protected String doInBackground(String... aurl) {
       	    int count;
       	    InputStream input = null;
       	    OutputStream output = null;
       	    try {
       	    	          
       	            URL url = new URL(aurl[0]);
       	            URLConnection conexion = url.openConnection();
       	            conexion.setReadTimeout(60 * 1000);
       	            conexion.connect();

       	            // getContentLength gives -1 when the server sends no length, and the published
       	            // progress values then turn negative.
       	            int lenghtOfFile = conexion.getContentLength();

       	            // The bytes come from url.openStream, a stream separate from the connection
       	            // the length was read from.
       	            input = new BufferedInputStream(url.openStream());

       	            output = new FileOutputStream(new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)));

       	            byte data[] = new byte[1024];

       	            long total = 0;

       	            while ((count = input.read(data)) != -1) {
       	                total += count;
       	                // Example: 51200 of 204800 bytes gives 0.25 and so 25 percent.
       	                publishProgress((int) ((total / (float) lenghtOfFile) * 100));
       	                output.write(data, 0, count);
       	            }

       	            output.flush();
       	            output.close();
       	            input.close();
       	        } catch (Throwable t) {
       	        		Textfile.logText(t.toString()+"--> Bild.DownloadImageFromWeb_1");
       	        		// On failure the activity is finished as cancelled with "OOM", and
       	        		// onPostExecute then starts no SaveResizedImage.
       	        		finishCancle("OOM");
       	        } finally {
       	        	try {
       	        		if (output != null) {output.close();}
       	        		if (input != null) {input.close();}
       	        	} catch (Throwable t) {Textfile.logText(t.toString()+"--> Bild.DownloadImageFromWeb_Close");}
       	        }
		return null;
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
        	pd.setProgress(progress[0]);
        	String a=Float.toString(progress[0]);
        	// Float.toString(25) gives "25.0"; the trailing ".0" is cut so that the label reads
        	// "25 %".
        	if (a.endsWith(".0")) {a = a.substring(0, a.length() - 2);}
        	Info.setText(a+" %");
        	
        }
        @Override
        protected void onPostExecute(String unused) {
        	dialog.dismiss();
        	// Resizing follows a download, but not a failed one, which has ended the activity.
        	if (!isFinishing()) {new SaveResizedImage().execute();}
        }
    }
    
    /**
     * Shrinks the picture in the slot's cache file to the real size of the active collage frame,
     * then finishes with "was" set to "bild". Only the header is decoded first, so a picture that
     * already fits is neither loaded nor rewritten.
     */
    private class SaveResizedImage extends AsyncTask<String, Integer, String> {
    	final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);
        @Override
        protected void onPreExecute() {
        	dialog.setCancelable(false);
        	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup)findViewById(R.id.myDialogLay));
   			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
   			DialogTitle.setText(getResources().getString(R.string.Laden));
   			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
   			DialogText.setText(getResources().getString(R.string.vorbereitung));
   			dialog.setContentView(layout);
   			dialog.show();
        }
        @Override
        protected String doInBackground(String... aurl) {
    		try
    		{    			
				BitmapFactory.Options options=new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid),options);
		        float original_w = options.outWidth;
		        float original_h = options.outHeight;
		        
		        // Real size of the active collage frame in output pixels
		        float scalefactor_w = (float) KollageActivity.kollage_width/ (float) KollageActivity.absolute_width;
		        float realwidth = KollageActivity.getActiveWidth() * scalefactor_w;
		        
		        float scalefactor_h = (float) KollageActivity.kollage_height/ (float) KollageActivity.absolute_height;
		        float realheight = KollageActivity.getActiveHeight() * scalefactor_h;
		        
		        if(original_w > realwidth || original_h > realheight){
		        	// A landscape picture passes the real width to BitmapScaler; any other picture
		        	// passes the real height. The scaled result is written over the same cache
		        	// file as a PNG at quality 100.
		        	if(original_w > original_h)
		  		  	{
		  		  		BitmapScaler scaler = new BitmapScaler(new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)), (int) realwidth);
		  		  		FileOutputStream fos = new FileOutputStream(new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)));
		  		  		try {
		  		  			scaler.getScaled().compress(Bitmap.CompressFormat.PNG, 100 , fos);
		  		  			fos.flush();
		  		  		} finally {fos.close();}
		  			}
		  			else
		  		  	{
		  		  		BitmapScaler scaler = new BitmapScaler(new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)), (int) realheight);
		  		  		FileOutputStream fos = new FileOutputStream(new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)));
		  		  		try {
		  		  			scaler.getScaled().compress(Bitmap.CompressFormat.PNG, 100 , fos);
		  		  			fos.flush();
		  		  		} finally {fos.close();}
		  			}
		        }
    			
    		}
    		catch (Throwable t) 
    		{
    			Textfile.logText(t.toString()+"--> Bild.SaveResizedImage");
    			// Any failure, including running out of memory while decoding, ends the activity
    			// with RESULT_CANCELED and info "OOM"; onPostExecute then leaves that result.
    			finishCancle("OOM");
    		}
		return null;
        }
        @Override
        protected void onPostExecute(String unused) {
        	dialog.dismiss();
        	// ende runs only while the activity is not already finishing through finishCancle.
        	if (!isFinishing()) {ende("bild");}
        }
    } 
    
    /**
     * Copies a local file into the slot's cache file, then resizes it like a download. A failed
     * copy finishes as cancelled with "OOM", and onPostExecute then starts no resize.
     */
    private class BackupImageFromPath extends AsyncTask<String, Integer, String> {
       	final Dialog dialog = new Dialog(BildKollageImporter.this, R.style.MyDialogTheme);
           @Override
           protected void onPreExecute() {
        	   dialog.setCancelable(false);
           	LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
   			View layout = inflater.inflate(R.layout.myprogressdialogsimple, (ViewGroup)findViewById(R.id.myDialogLay));
      			TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
      			DialogTitle.setText(getResources().getString(R.string.Laden));
      			TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
      			DialogText.setText(getResources().getString(R.string.vorbereitung));

   			dialog.setContentView(layout);
   			dialog.show();
           }
           @Override
           protected String doInBackground(String... aurl) {
       		try
        	{
        		File source = new File(aurl[0]);
        		CopyFiles.copy(source, new File(Path.getKollageCacheFile(getApplicationContext(), KollageActivity.Viewid)), "Copy.ImportUri");
        	}
        	catch (Throwable t) 
        	{
	        	Textfile.logText(t.toString()+"--> Bild.BackupImageFromPath");
	        	finishCancle("OOM");
        	}
  		return null;
           }
           @Override
           protected void onPostExecute(String unused) {
           	dialog.dismiss();
           	if (!isFinishing()) {new SaveResizedImage().execute();}
           }
       }
    
	 /**
	  * Keeps the spinner in step with Facebook session events: hidden after a login succeeds or
	  * fails, shown while a logout runs, hidden when it ends.
	  */
	 private class SessionListener implements FBSessionEvents.AuthListener, FBSessionEvents.LogoutListener {
		 
        @Override
        public void onAuthSucceed() {
        	work.setVisibility(View.GONE);
        }

        @Override
        public void onAuthFail(String error) {
        	work.setVisibility(View.GONE);
        }
		@Override
		public void onLogoutBegin() {
			work.setVisibility(View.VISIBLE);
		}
		@Override
		public void onLogoutFinish() {
			work.setVisibility(View.GONE);
		}
    }
}
