package de.Selnonia.Settings;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.Selnonia.Selnonia;

/**
 * The table of S-Pen capable models. It is made in the constructor, because SamsungCheck reads it
 * before anything may have written it.
 */
public class DBHelperSettingsSpen extends SQLiteOpenHelper {
    public static String tableNameSettingsSpen = "spengeraete";
    /**
     * Shares the database file Selnonia.DBName; onCreate and onUpgrade do nothing, so the table
     * comes only from the constructor.
     */
    public static final int version = 49;

    public DBHelperSettingsSpen(Context context) {
        super(context, Selnonia.DBName, null, version);
        SQLiteDatabase DB = context.openOrCreateDatabase(Selnonia.DBName, Context.MODE_PRIVATE, null);
        // IF NOT EXISTS keeps an existing table and its rows on every construction.
        DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableNameSettingsSpen + " (_id INTEGER, Device VARCHAR);");
        DB.close();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
