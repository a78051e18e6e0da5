/*
 * Each time a helper is built, opens the file directly and runs CREATE TABLE IF NOT EXISTS for
 * both tables, so an existing file keeps its rows. onCreate and onUpgrade are empty, so a change
 * of version does not alter the tables.
 */
package de.Selnonia.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SelnoniaArchiv.db with its two tables, Warenkorb (the cart) and Archiv. Both are made in the
 * constructor, because the callers read them before anything may have written them.
 */
public class DBHelperWarenkorb extends SQLiteOpenHelper {
    public static String DBName = "SelnoniaArchiv.db";
    public static final int version = 49;

    /**
     * One column list for both tables keeps their columns the same and in the same order; every
     * value is stored as VARCHAR.
     */
    static final String SPALTEN = "Zeit VARCHAR, Bildpfad VARCHAR, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR, "
            + "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, Grusstext VARCHAR, Textcolor VARCHAR, Adresscolor VARCHAR, "
            + "Adressformat VARCHAR, Fonttype VARCHAR, Bildpfadbackside VARCHAR, Textsize VARCHAR, Format VARCHAR, Spacing VARCHAR, "
            + "Signaturbildpfad VARCHAR, SigX VARCHAR, SigY VARCHAR, Thumb VARCHAR";

    public DBHelperWarenkorb(Context context) {
        super(context, DBName, null, version);
        SQLiteDatabase DB = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
        DB.execSQL("CREATE TABLE IF NOT EXISTS Warenkorb (_id INTEGER, " + SPALTEN + ");");
        // Only Archiv numbers its rows itself; in Warenkorb, _id is whatever the caller writes.
        DB.execSQL("CREATE TABLE IF NOT EXISTS Archiv (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + SPALTEN + ");");
        DB.close();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
