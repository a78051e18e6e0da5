/*
 * Activity that stores the postcard from Selnonia's static fields as a single Archiv row in the
 * local SQLite database, then finishes with RESULT_OK. onCreate doubles single quotes in the
 * free-text fields, because save() joins the values into the SQL text. If the card image file is
 * missing, saveImage first copies the front-image cache file to that path behind a progress
 * dialog. A failed copy is only logged, and save() runs either way.
 */
package de.Selnonia.DB;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Path;
import de.Selnonia.Selnonia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SavePostcardOnTheRun extends Activity {
	public String DBPath = Selnonia.DBPath;	
	public static String DBName = "SelnoniaArchiv.db";
	public static String tableName_Archiv = "Archiv";

	public SQLiteDatabase DB;
	
	public static final int version = 49;

	String name = "";
	String zusatz = "";
	String strasse = "";
	String plz = "";
	String stadt = "";
	String land = "";
	String ac = "";
	String grusstext = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// escape single quotes for the SQL string literals
		grusstext = Selnonia.grusstext.replace("'","''");
		name = Selnonia.name.replace("'","''");
		zusatz = Selnonia.zusatz.replace("'","''");
		strasse=Selnonia.strasse.replace("'","''");
		plz=Selnonia.plz.replace("'","''");
		stadt=Selnonia.stadt.replace("'","''");
		land=Selnonia.land.replace("'","''");
		ac=Selnonia.ac.replace("'","''");
		
		// new File throws NullPointerException on a null path, so bildpfad must be set before this
		// activity starts.
		File imagefile = new File(Selnonia.bildpfad);

		// copy the cached front image first if the card image is missing
		if (!imagefile.exists()) {
			// save() then runs later, from onPostExecute on the main thread.
			new saveImage().execute(imagefile);
		} else {
			save();
		}
	}

	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * save() has already closed DB, so only the result is set, with RESULT_OK and an empty Intent.
	 */
	public void ende() {
		if (DB.isOpen()) {
			DB.close();
		}
		Intent back = new Intent();		
		setResult(RESULT_OK, back);
		finish();
	}
	

	public void save() {

		// MODE_PRIVATE keeps the file in the app's own database directory under DBName.
		DB = openOrCreateDatabase(DBName, MODE_PRIVATE, null);
		// Created on first use; AUTOINCREMENT gives each inserted card a new _id.
		DB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName_Archiv
				+ " "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR, "
				+ "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, "
				+ " Grusstext VARCHAR, Textcolor VARCHAR, "
				+ "Adresscolor VARCHAR, "
				+ " Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, "
				+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR);");

		// _id is left out so SQLite assigns it. Values sit inline inside quotes: only the eight
		// escaped fields are doubled, the rest go in as they are, and Bild_Hashcode fills Thumb.
		DB.execSQL("INSERT INTO " + tableName_Archiv+ "(Zeit, Bildpfad, Name, Zusatz, Strasse, "
				+ "Plz, Stadt, Land, Ac, "
				+ "Grusstext, Textcolor, Adresscolor, "
				+ "Adressformat, Fonttype, Bildpfadbackside, "
				+ "Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) Values ('" + Selnonia.datum + "','"
				+ Selnonia.bildpfad + "','" + name + "','"
				+ zusatz + "','" + strasse	+ "','"
				+ plz + "','" + stadt + "','" 
				+ land + "','" + ac + "','" 
				+ grusstext + "','" + Selnonia.textcolor	+ "','" 
				+ Selnonia.adresscolor + "','"	+ Selnonia.adressformat + "','"	
				+ Selnonia.fonttype + "','" + Selnonia.textformat + "','" 	
				+ Selnonia.textsize + "','" + Selnonia.format + "','" 
				+ Selnonia.spacing + "','" + Selnonia.signaturbildpfad + "','" + Selnonia.SigX + "','" + Selnonia.SigY + "','"
				+ Selnonia.Bild_Hashcode	
				+ "');");
		
		// Closed here, so ende() finds it closed and only sets the result.
		DB.close();		
		ende();
	}
	
	/**
	 * Copies the front-image cache file to the missing card image path while a progress dialog is
	 * shown.
	 */
	private class saveImage extends AsyncTask<File, Void, Void> {
		
		final Dialog dialog = new Dialog(SavePostcardOnTheRun.this,
				R.style.MyDialogTheme);

		protected void onPreExecute() {

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.myprogressdialog,
					(ViewGroup) findViewById(R.id.myDialogLay));
			TextView DialogText = (TextView) layout
					.findViewById(R.id.myDialogText);
			DialogText.setText(getResources().getString(
					R.string.postkartespeichern_dialog));
			dialog.setContentView(layout);

			dialog.show();
		}

		@Override
		protected Void doInBackground(File... imagefile) {
			FileChannel src = null, dst = null;
			try {

				File input = new File(Path.getFrontImageCacheFilePath(getApplicationContext()));
				// createNewFile returns false without error if the file already exists; an
				// IOException, for example from a missing parent directory, goes to the catch.
				imagefile[0].createNewFile();
				src = new FileInputStream(input).getChannel();
				dst = new FileOutputStream(imagefile[0])
						.getChannel();
				// One call copies up to src.size() bytes, starting at offset 0 of the target file.
				if (dst != null && src != null)
					dst.transferFrom(src, 0, src.size());
			} catch (Throwable t) {
				// Any failure, including a missing cache file, is only logged. A target file that
				// was already created stays in place.
				Textfile.logText(t.toString()+"--> SaveOnTheRun Async <--");
			} finally {
				try {
					if (src != null)
						src.close();
					if (dst != null)
						dst.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

		/**
		 * Runs on the main thread after doInBackground, whether or not the copy worked, so the row
		 * is always saved.
		 */
		protected void onPostExecute(Void v) {
			dialog.dismiss();
			save();
		}
	}
}
