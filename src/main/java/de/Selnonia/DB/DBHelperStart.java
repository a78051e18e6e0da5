package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.Selnonia.Selnonia;

/**
 * The start check table: one row once the first start has run. It is made in the constructor,
 * because Start reads it before it writes it.
 */
public class DBHelperStart extends SQLiteOpenHelper {
    /**
     * Raising this migrates nothing because onUpgrade is empty. The table comes from the
     * constructor.
     */
    public static final int version = 49;

    public DBHelperStart(Context context) {
        super(context, Selnonia.DBName, null, version);
        SQLiteDatabase DB = context.openOrCreateDatabase(Selnonia.DBName, Context.MODE_PRIVATE, null);
        // Run on every construction; IF NOT EXISTS keeps an existing table and its row.
        DB.execSQL("CREATE TABLE IF NOT EXISTS startcheck (_id INTEGER, start VARCHAR);");
        DB.close();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
