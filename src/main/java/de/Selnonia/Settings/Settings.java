package de.Selnonia.Settings;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.SamsungCheck;
import de.Selnonia.Selnonia;

/**
 * Settings: the S-Pen status of this device and its model list, which can be seeded again.
 * Also holds the settings table (one row, _id 0) that Start writes.
 */
public class Settings extends Activity
{
	/**
	 * A separate file from Selnonia.DBName, where the S-Pen table lies.
	 */
	public static String DBName = "SelnoniaSettings.db";
	public static String tableNameSettings = "settings";

	TextView status;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		Selnonia.googleScreen("Einstellungen");

		status = (TextView) findViewById(R.id.set_txt_status);
		zeigeStatus();

		((Button) findViewById(R.id.spensyncbtn)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				speichernSpen();
				zeigeStatus();
			}
		});

		((Button) findViewById(R.id.SetOk)).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}


	void zeigeStatus()
	{
		String ja = getString(SamsungCheck.isSpen(this) ? R.string.Ja : R.string.Nein);
		status.setText(getString(R.string.spengeraet) + ": " + ja + "\n\n" + TextUtils.join(", ", SamsungCheck.Spenlist(this)));
	}


	/**
	 * Writes each model of SamsungCheck.MODELS that the table lacks.
	 */
	void speichernSpen()
	{
		DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(this);
		SQLiteDatabase DB = dbHelper.getWritableDatabase();
		String t = DBHelperSettingsSpen.tableNameSettingsSpen;
		for(int i=0; i<SamsungCheck.MODELS.length; i++)
		{
			// Inserts a model only if the table does not already hold it, so pressing sync again
			// adds no duplicates. _id is the model's index plus 1, so MODELS[0] gets 1.
			DB.execSQL("INSERT INTO " + t + " (_id, Device) SELECT ?, ? WHERE NOT EXISTS (SELECT 1 FROM " + t + " WHERE Device = ?);",
					new Object[]{i + 1, SamsungCheck.MODELS[i], SamsungCheck.MODELS[i]});
		}
		DB.close();
		dbHelper.close();
	}


	/**
	 * True unless the setting's column holds "FALSE"; Start writes "" for every column.
	 */
	public static boolean checkSettings(Context context, String column)
	{
		SQLiteDatabase DB = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
		// column goes into the SQL as it stands and must be one of the table's column names. No
		// row, or any value other than "FALSE" (including "" and null), means on.
		Cursor c = DB.rawQuery("SELECT " + column + " FROM " + tableNameSettings + " WHERE _id=0;", null);
		boolean an = !(c.moveToFirst() && "FALSE".equals(c.getString(0)));
		c.close();
		DB.close();
		return an;
	}
}
