/*
 * Activity that, as soon as it is created, saves the card held in Warenkorb's copy_ static fields
 * to the local SQLite database and finishes with RESULT_OK. save() opens SelnoniaArchiv.db and
 * adds an Archiv row when Warenkorb.InsArchivSpeichern is true. It then always adds a Warenkorb
 * row whose _id is counted by hand. Every value passes through textArgs and is bound as a ?
 * argument, so quotes in the text need no escaping here. The activity shows no screen of its own.
 */
package de.Selnonia.DB;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import de.Selnonia.Selnonia;
import de.Selnonia.Warenkorb.Warenkorb;

public class SaveCopyDataArchiv extends Activity {
	public String DBPath = Selnonia.DBPath;	
	public static String DBName = "SelnoniaArchiv.db";
	public static String tableName_Archiv = "Archiv";
	public static String tableName_Warenkorb = "Warenkorb";	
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
		save();
	}
	
	public void onCreate(SQLiteDatabase db) {
	}
	
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }
	
	
	/**
	 * save() has already closed DB, so the close is skipped there; the activity ends with
	 * RESULT_OK and an empty Intent.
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
		// Only the archive row depends on this flag; the cart row below is written either way.
		if (Warenkorb.InsArchivSpeichern != false) {
		// Same columns as the Warenkorb table, except that _id here is AUTOINCREMENT and filled by
		// SQLite.
		DB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName_Archiv
				+ " "
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR, "
				+ "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, "
				+ " Grusstext VARCHAR, Textcolor VARCHAR, "
				+ "Adresscolor VARCHAR, "
				+ " Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, "
				+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR, SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR);");
		
		// 22 columns and 22 placeholders; the textArgs values must stay in exactly this column
		// order.
		DB.execSQL("INSERT INTO " + tableName_Archiv
				+ "(Zeit, Bildpfad, Name, Zusatz, Strasse, "
				+ "Plz, Stadt, Land, Ac, "
				+ "Grusstext, Textcolor, Adresscolor, "
				+ "Adressformat, Fonttype, Bildpfadbackside, "
				+ "Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) Values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				textArgs(Warenkorb.copy_datum,
				Warenkorb.copy_bildpfad, Warenkorb.copy_name,
				Warenkorb.copy_zusatz, Warenkorb.copy_strasse,
				Warenkorb.copy_plz, Warenkorb.copy_stadt,
				Warenkorb.copy_land, Warenkorb.copy_ac,
				Warenkorb.copy_grusstext, Warenkorb.copy_textcolor,
				Warenkorb.copy_adresscolor,
				Warenkorb.copy_adressformat,
				Warenkorb.copy_fonttype, Warenkorb.copy_textformat,
				Warenkorb.copy_textsize, Warenkorb.copy_format,
				Warenkorb.copy_spacing, Warenkorb.copy_signaturbildpfad, Warenkorb.copy_SigX, Warenkorb.copy_SigY,
				Warenkorb.copy_thumb));
		}
		
		// Warenkorb: made before its next id is read
		DB.execSQL("CREATE TABLE IF NOT EXISTS "
				+ tableName_Warenkorb
				+ " "
				+ "(_id INTEGER, Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR, "
				+ "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, "
				+ " Grusstext VARCHAR, Textcolor VARCHAR, "
				+ "Adresscolor VARCHAR, "
				+ " Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, "
				+ " Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, Signaturbildpfad VARCHAR,  SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR);");

		// next free cart id: highest existing _id plus one
		Cursor anzahl = DB.rawQuery("SELECT _id FROM " + tableName_Warenkorb
				+ " ORDER BY _id DESC LIMIT 1;", null);
		// Stays 0 when the table has no rows or the top _id is NULL, so the first cart row gets 1;
		// a highest _id of 7 gives 8.
		int Menge = 0;

		if (anzahl.moveToFirst()) {
			if (anzahl.isNull(0)) {
				Menge = 0;
			} else {
				Menge = anzahl.getInt(0);
			}
		}
		Menge++;
		anzahl.close();
		// Logged as a float, so an id of 8 appears as 8.0.
		Log.d("ID", Float.toString(Menge));

		// 23 values: Menge first, then the same 22 values as the archive row, in the same order.
		DB.execSQL("INSERT INTO "
				+ tableName_Warenkorb
				+ "(_id, Zeit, Bildpfad, Name, Zusatz, Strasse, "
				+ "Plz, Stadt, Land, Ac, "
				+ "Grusstext, Textcolor, Adresscolor, "
				+ "Adressformat, Fonttype, Bildpfadbackside, "
				+ "Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) Values "
				+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
				textArgs(Menge, Warenkorb.copy_datum, Warenkorb.copy_bildpfad,
				Warenkorb.copy_name, Warenkorb.copy_zusatz,
				Warenkorb.copy_strasse, Warenkorb.copy_plz,
				Warenkorb.copy_stadt, Warenkorb.copy_land,
				Warenkorb.copy_ac, Warenkorb.copy_grusstext,
				Warenkorb.copy_textcolor, Warenkorb.copy_adresscolor,
				Warenkorb.copy_adressformat, Warenkorb.copy_fonttype,
				Warenkorb.copy_textformat, Warenkorb.copy_textsize,
				Warenkorb.copy_format, Warenkorb.copy_spacing,
				Warenkorb.copy_signaturbildpfad, Warenkorb.copy_SigX, Warenkorb.copy_SigY, Warenkorb.copy_thumb));
		// Closed here, so ende() finds it closed and only sets the result.
		DB.close();
		ende();
	}

	/**
	 * String.valueOf turns each value into text, so a null becomes the text "null" rather than SQL
	 * NULL. Menge 8 becomes "8", which the INTEGER affinity of _id stores as the number 8.
	 */
	private static Object[] textArgs(Object... values) {
		Object[] args = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}
}
