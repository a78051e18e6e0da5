/*
 * Uploads every postcard stored in the Warenkorb table to a server in one multipart POST and hands
 * the server's reply back to the calling activity. onCreate collects device details, opens the
 * database and starts Postkartesenden. That task reads each row, adds numbered text and file
 * parts, posts them while a dialog shows percent progress, and finally calls ende. The fields
 * authcode and fehler carry the outcome from the background work to ende. The static helpers hash
 * files or strings and turn image files into byte arrays.
 */
package de.Selnonia.SundB;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;
import de.Selnonia.Util.HashUtil;
import de.Selnonia.Util.InternetTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Senden extends Activity {
	
	/**
	 * Endpoint that doInBackground posts the assembled multipart entity to.
	 */
	String httpurl="https://www.postcards.example/whitelable/park/getpostcards-android.php";
	/**
	 * Filled in onCreate and sent in the "model" and "devid" parts; authcode receives the response
	 * body, and ende passes it to the caller.
	 */
	String authcode="", verbindung="", AndroidVersion, Brand, Model, phoneNumber, serial, clientApiVersion, deviceId, locale, zeilen="";
	/**
	 * Running card index used as the suffix of every per-card part name; it grows only when a row
	 * finishes without a throwable.
	 */
	int i=0;
	/**
	 * HashCheck holds the hash of the last front image attached; it starts null, so the first row
	 * that reaches the comparison always attaches its image.
	 */
	String si, HashCheck=null, adressformat="", plz="",ac="",stadt="", neustadt="";
	/**
	 * Kept as the text "FALSE" or "TRUE", not a boolean; any throwable while packing or sending
	 * sets "TRUE".
	 */
	String fehler = "FALSE";
	int zusatz_mode = 0;
	private SQLiteDatabase DB;
	public static String tableName = "Warenkorb";
	public static String DBName = "SelnoniaArchiv.db";
	TextView DialogText;
	HashMap<String, String> map;
	// text parts go as UTF-8, so umlauts in names and greetings arrive intact
	static final Charset UTF8 = Charset.forName("UTF-8");
	
    /**
     * Device info is gathered and the database opened before the task starts, because
     * doInBackground reads these fields and DB directly.
     */
    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setContentView(R.layout.senden);  
      
      Selnonia.googleEvent("Postkarten", "Senden", "Senden");
      
      AndroidVersion = android.os.Build.VERSION.RELEASE;
	  Brand = android.os.Build.BRAND;
	  Model = android.os.Build.MODEL;
      // The ANDROID_ID value ends up in the "devid" part.
      serial = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
      
      locale = Locale.getDefault().getDisplayLanguage();
      
  	  // Only a label for the "model" part: "Wlan" when InternetTools reports Wi-Fi, otherwise
  	  // "Mobil".
  	  if(InternetTools.isWlan(this)){
  		  verbindung = "Wlan";
  	  }else{
  		  verbindung = "Mobil";
  	  }
      
      PackageManager pm = getPackageManager();
      PackageInfo packageInfo = null;
      try {
          packageInfo = pm.getPackageInfo(getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
      }
      // versionName is appended as the app version inside the "model" part.
      clientApiVersion = packageInfo.versionName;
      
      DBHelperWarenkorb dbHelper = new DBHelperWarenkorb(this.getApplicationContext());
  	  
      DB = this.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);		      
      DB.close();
	  // This helper-opened database stays open for the task, which closes it once all rows are
	  // read.
	  DB = dbHelper.getWritableDatabase();
      
      // Started last so every field the task reads is already set.
      new Postkartesenden().execute();      
    }    
    
    /**
     * MD5 of the file's contents through HashUtil; any exception, such as a missing file, yields
     * "" instead of throwing.
     */
    public String HashFromFile(File file1) {
        InputStream in1;
		String hash = "";
		
		try {                  
			in1 = new FileInputStream(file1);
			hash = HashUtil.md5(in1);
			in1.close();
		} catch (Exception e) {			
		}
		return hash;
    }

    /**
     * Null or empty input gives null. Characters are encoded as ISO-8859-1, one byte each, so
     * length() equals the byte count passed to update; the digest comes back as lowercase hex, or
     * null on any exception.
     */
    public final String getHashFromString(String stringToHash) {
        String hash = null;

        if (stringToHash == null || stringToHash.length() == 0) {
                return null;
        }

        try {
                java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
                digest.update(stringToHash.getBytes("iso-8859-1"), 0, stringToHash.length());
                byte[] md5hash = digest.digest();
                hash = convertToHex(md5hash);
        } catch (Exception e) {
        }

        return hash;
    }

	/**
	 * Two lowercase hex digits per byte, high nibble first; for example the byte 0xA5 gives 10
	 * then 5, written as "a5". Null or empty input gives null.
	 */
	private static final String convertToHex(byte[] data) {
        if (data == null || data.length == 0) { return null; }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
                // >>> acts on the sign-extended int, so the mask is what keeps only the four high
                // bits of the byte.
                int halfbyte = (data[i] >>> 4) & 0x0F;
                int two_halfs = 0;
                do {
                        if ((0 <= halfbyte) && (halfbyte <= 9))
                                buf.append((char) ('0' + halfbyte));
                        else
                                buf.append((char) ('a' + (halfbyte - 10)));
                        // Second pass takes the low nibble; the do-while runs exactly twice
                        // because two_halfs++ < 1 is true only when two_halfs is 0.
                        halfbyte = data[i] & 0x0F;
                } while (two_halfs++ < 1);
        }
        return buf.toString();
	}
	
 	/**
 	 * Reads the whole file into a heap buffer sized from the channel and returns that buffer's
 	 * backing array; testBytes receives a copy that is not returned.
 	 */
 	public static byte[] getImageArray(String filename) throws IOException {
        File file = new File(filename);
        RandomAccessFile f = new RandomAccessFile(file,"rws");
        FileChannel ch = f.getChannel();
        int sz = (int)ch.size();
        byte[] testBytes = new byte[sz];

        ByteBuffer buff = ByteBuffer.allocate(sz);
        byte[] buffArray = buff.array();
        int offset = buff.arrayOffset();
        ch.position(0);
        ch.read(buff);
        
        buff.flip();
        buff.get(testBytes);
        f.close();
        
        return buffArray;
    }
	 
	/**
	 * Decodes at full resolution (sample size 1) with a 32 KB scratch buffer; BitmapFactory
	 * returns null when the bytes are not a decodable image.
	 */
	public static Bitmap Bitmap_process(byte[] buffArray) {		
		BitmapFactory.Options options = new BitmapFactory.Options();	
		options.inDither = false;	
		options.inPurgeable = true;	
		options.inInputShareable = true;	
		options.inTempStorage = new byte[32 * 1024];
		options.inSampleSize = 1;
		Bitmap imageBitmap = BitmapFactory.decodeByteArray(buffArray, 0, buffArray.length,options);
		
		return imageBitmap;
	}

	/**
	 * Decodes the file and re-encodes it as JPEG at quality 100; the bitmap is recycled only after
	 * compress has written all bytes into the stream.
	 */
	public static byte[] jpgBild(String Bild) {		
		
		Bitmap bmp = BitmapFactory.decodeFile(Bild);
		ByteArrayOutputStream bao1 = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bao1);
		bmp.recycle();
		
		return bao1.toByteArray();
	}

	public static byte[] pngBild(String Bild) {		
		
		Bitmap bmp = BitmapFactory.decodeFile(Bild);              
		ByteArrayOutputStream bao1 = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored*/, bao1);
		bmp.recycle();
		
		return bao1.toByteArray();
	}        
    	
    /**
     * Returns RESULT_OK even when fehler is "TRUE", so the caller has to check the fehler extra as
     * well as authcode.
     */
    public void ende(){
   	  	Intent i = new Intent();
	    i.putExtra("authcode", authcode);
	    i.putExtra("fehler", fehler);
	    setResult(RESULT_OK, i);
	    super.finish();    
   	}
    
    /**
     * Cancels without extras, so the caller receives neither authcode nor fehler.
     */
    public void abbruch(){
    	  	Intent i = new Intent();
   	    setResult(RESULT_CANCELED, i);
   	    super.finish();    
      	}
    
    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground builds and posts the
     * entity, onProgressUpdate writes the percent, and onPostExecute closes the dialog and calls
     * ende.
     */
    public class Postkartesenden extends AsyncTask<Void, Integer, String> {     	  	
      	final Dialog dialog = new Dialog(Senden.this, R.style.MyDialogTheme);
      	TextView Info;
        public ProgressBar pd;
        /**
         * Set from the entity's content length just before the request; transferred() divides by
         * it.
         */
        long totalSize;
        String fehlerLog = "";
        
    	protected void onPreExecute() {     		    		
    	    // The user cannot dismiss the dialog; only onPostExecute closes it.
    	    dialog.setCancelable(false);
    	    
    	    LayoutInflater inflater = (LayoutInflater) Senden.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.myprogressdialog, (ViewGroup) findViewById(R.id.myDialogLay));

            TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
            DialogTitle.setText(getResources().getString(R.string.senden_title)); 
            
            TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
            DialogText.setText(getResources().getString(R.string.senden_dialog));

    	    Info = (TextView)layout.findViewById(R.id.ProgressInfo);
    	    pd = (ProgressBar)layout.findViewById(R.id.MyProgressBar);        		        
            
            dialog.setContentView(layout);
            dialog.show();
            
            // Determinate scale of 0 to 100 so the percent from transferred() maps straight onto
            // it.
            pd.setIndeterminate(false); 
            pd.setMax(100);
		}  
    	protected String doInBackground(Void...unused) {
    		try {    	        	  
    			CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {								 
    		@Override
    		public void transferred(long num) {
    		  // Bytes written so far as a percent of the whole body, e.g. 512000 of 2048000 gives
    		  // 0.25 * 100 = 25.
    		  publishProgress((int) ((num/(float) totalSize) * 100));
    		}});
    			    		
    		// Request-wide parts, sent once and without the card suffix.
    		entity.addPart("device", new StringBody(Selnonia.device, UTF8));
    		entity.addPart("app", new StringBody(getResources().getString(R.string.appnamepfad), UTF8));
    		entity.addPart("model", new StringBody(Brand + " " + Model + " Android:" + AndroidVersion + " ; RAM: " + Selnonia.MEMORY + "MB; Netz: " + verbindung + " ; Abs.:"  + Locale.getDefault().getISO3Country().toString() + " ; APP: " + getResources().getString(R.string.appnamepfad) + " v. " + clientApiVersion, UTF8));
    		entity.addPart("devid", new StringBody(serial, UTF8));        		    		
    		entity.addPart("termin", new StringBody(Selnonia.Versandtermin, UTF8)); 
    		entity.addPart("hashaktiv", new StringBody("true", UTF8)); 
    		
    		// No ORDER BY, so "the previous card" in the image check means the previous row in
    		// cursor order.
    		Cursor c = DB.rawQuery("SELECT _id, Zeit, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Adressformat, Grusstext, Bildpfad, Fonttype, Bildpfadbackside, Textcolor, Signaturbildpfad, Format, Thumb FROM " + tableName + ";", null);
    		    				    			    		     
    		// Each row has its own try, so a failing row is logged and the loop moves on to the
    		// next one.
    		while (c.moveToNext()){
    			try{
            		// card index as text, without the trailing ".0"
            		si = Float.toString(i);
            		// For example, i = 12 gives "12.0", cut to "12", so that card's parts are
            		// named name12, stadt12 and so on.
            		si = si.substring(0, si.length()-2);
            		
            		String bildpfad = c.getString(c.getColumnIndex("Bildpfad"));
            		
            		// Thumb holds the image hash; a path on the external storage means it must be computed
            		String sdkarte = Environment.getExternalStorageDirectory() + "/" + Selnonia.mContext.getResources().getString(R.string.appnamepfad);
            		String hashcode = c.getString(c.getColumnIndex("Thumb"));
            		// A null Thumb throws here, and the catch below skips that row.
            		if(hashcode.startsWith(sdkarte)){
            			hashcode = "";
            		}
            		// Either no stored hash or a path was stored, so the image file itself is
            		// hashed.
            		if(hashcode.equals("")){            			
            			hashcode = HashFromFile(new File(bildpfad));
            		}

            		// the front image is only sent when it differs from the previous card
            			if(!hashcode.equals(HashCheck)){
            			// Rows that reuse the previous card's picture carry no hash or image part
            			// of their own.
            			HashCheck = hashcode;
        				entity.addPart("hash"+si, new StringBody(HashCheck, UTF8));
        				entity.addPart("image"+si, new FileBody(new File(bildpfad))); 
    				}
    				
    				String signaturbildpfad = c.getString(c.getColumnIndex("Signaturbildpfad"));
					
					String datadatum = c.getString(c.getColumnIndex("Zeit"));
					adressformat = c.getString(c.getColumnIndex("Adressformat"));
					
					plz = c.getString(c.getColumnIndex("Plz"));
					stadt = c.getString(c.getColumnIndex("Stadt"));
					ac = c.getString(c.getColumnIndex("Ac"));
					
					// Text addresses get a signature flag and address lines; "bild" addresses are
					// sent as an image below.
					if(!adressformat.equals("bild")){
						if(signaturbildpfad.equals("")){
							entity.addPart("signaturcheck"+si, new StringBody("false", UTF8));
						}else{
							entity.addPart("signaturcheck"+si, new StringBody("true", UTF8)); 
							entity.addPart("signatur"+si, new FileBody(new File(signaturbildpfad)));
						}
						
						// neustadt and zeilen are fields, so a format matching none of the four
						// keeps the values from the previous row.
						if(adressformat.equals("Standard")){
							neustadt = plz + " " + stadt;
							zeilen = "4";
						}
						
						if(adressformat.equals("Zusatz")){
							neustadt = plz + " " + stadt;
							zeilen = "5";
						}
						
						if(adressformat.equals("Us")){
							// For example, Stadt "Springfield", Ac "IL", Plz "62701" gives
							// "Springfield, IL 62701".
							neustadt = stadt + ", " + ac + " " + plz;
							zeilen = "5";
						}
						
						if(adressformat.equals("Sonder")){
							neustadt = stadt;
							zeilen = "5";
						}

						entity.addPart("name"+si, new StringBody(c.getString(c.getColumnIndex("Name")), UTF8));
						entity.addPart("zusatz"+si, new StringBody(c.getString(c.getColumnIndex("Zusatz")), UTF8));
						entity.addPart("strasse"+si, new StringBody(c.getString(c.getColumnIndex("Strasse")), UTF8));
						entity.addPart("stadt"+si, new StringBody(neustadt, UTF8));
						entity.addPart("land"+si, new StringBody(c.getString(c.getColumnIndex("Land")), UTF8));
						entity.addPart("zeilen"+si, new StringBody(zeilen, UTF8));
					}
					
					if(adressformat.equals("bild")){
						// The address image is located from the row's Zeit value.
						File Adressfile = new File(Path.getOldAdressBildPath(Selnonia.mContext, datadatum));
						entity.addPart("adressbild"+si, new FileBody(Adressfile));
						entity.addPart("land"+si, new StringBody(c.getString(c.getColumnIndex("Land")), UTF8));
					}
					
					// This column decides whether the greeting goes as text or as an image file
					// found from Zeit.
					String textformat = c.getString(c.getColumnIndex("Bildpfadbackside"));
										
					if(!textformat.equals("bild")){
						entity.addPart("grusstext"+si, new StringBody(c.getString(c.getColumnIndex("Grusstext")), UTF8));						
					}
					
					if(textformat.equals("bild")){
						File Textfile = new File(Path.getOldTextBildPath(Selnonia.mContext, datadatum));						
						entity.addPart("textbild"+si, new FileBody(Textfile));
					}
					
					// Sent for every card, whichever address and text formats it uses.
					entity.addPart("fonttype"+si, new StringBody(c.getString(c.getColumnIndex("Fonttype")), UTF8));
					entity.addPart("textcolor"+si, new StringBody(c.getString(c.getColumnIndex("Textcolor")), UTF8));															
					entity.addPart("format"+si, new StringBody(c.getString(c.getColumnIndex("Format")), UTF8));
					
					i++;
            	} catch (Throwable e) {
            		Textfile.logText(e.toString() + "--> Senden.PaketPacken");
                    Log.d("SENDEN", e.toString());
                    fehlerLog = "OOM";
                    
                    fehler = "TRUE";
            	}
    		}      	    	
    		c.close();
    		// The database is closed here, so the activity must be restarted before it can send
    		// again.
    		DB.close();
    		
            HttpPost httppost = new HttpPost(httpurl);
            
            	// 300 * 1000 ms = 5 minutes, both for connecting and for each wait on incoming
            	// data.
            	int timeoutConnection = 300 * 1000;
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket2 = 300 * 1000;
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket2);

            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);               	                   
            
            // Read only after every part has been added, so the percentages refer to the complete
            // body.
            totalSize = entity.getContentLength();
            httppost.setEntity(entity);                  

            // BasicResponseHandler returns the body as a string and throws on a status of 300 or
            // above; the outer catch then sets fehler.
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            try {
            authcode = httpClient.execute(httppost, responseHandler);
            } finally {
            // Runs even when execute throws, so the connection manager is always released.
            httpClient.getConnectionManager().shutdown();             
            }
    			
    			totalSize = 0;        	           	        	      	        	     
    			} catch (Throwable e) {
    				Textfile.logText(e.toString() + "--> Senden.SendData");
	                Log.d("SENDEN", e.toString());
	                fehlerLog = "OOM";
	                
	                fehler = "TRUE";
    		}
    			
                return null;
          }
             
        
        /**
         * For example, a progress of 42 becomes "42.0", is trimmed to "42" and shown as "42 %".
         */
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress(progress[0]);
            String a = Float.toString(progress[0]);
            
            if(a.endsWith(".0")){
    			a = a.substring(0, a.length()-2);
    		}
            
            Info.setText(a + " %");  
        }
        
        protected void onPostExecute(String sResponses) {
      	          	       	      	  
        	// The dialog is closed first, then ende sets the result and finishes the activity.
        	dialog.dismiss();
      	  	System.gc();
      	  	
      	  	ende();
         }
      }          
    
}
