/*
 * Stores address-book entries in the table adressbuch of Postkarten.db and copies them between
 * that table and the static fields of Adresse and Selnonia. The table is created through
 * Context.openOrCreateDatabase, while reads and deletes go through SQLiteOpenHelper on the same
 * file name. Since onCreate and onUpgrade are empty, the helper only stamps its version on the
 * file. saveData opens DB and chooses insert or update, and those two write the statics as quoted
 * SQL literals before closing DB. loadAdresse does the reverse, copying one row back into the same
 * statics.
 */
package de.Selnonia.Adressbuch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Adresse;
import de.Selnonia.Selnonia;

public class DBHelperAdressbuch extends SQLiteOpenHelper {
    public static String tableName = "adressbuch";
    public static String DBName = "Postkarten.db";
    public static final int version = 49; 
    /**
     * Shared handle: saveData opens it and leaves it open for saveNewEntry or updateEntry, which
     * close it; loadAdresse and deleteAdresse reassign and close it themselves.
     */
    public SQLiteDatabase DB;
    public Context currentContext;

    public DBHelperAdressbuch(Context context) {
        super(context,DBName, null, version);
        currentContext = context;
        // Runs on every construction, so any new helper has the table in place before its first
        // query; IF NOT EXISTS makes repeated runs harmless.
        createDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates a new table in the DB if table doesn't exists yet
     */
    private void createDatabase(){

        DB = currentContext.openOrCreateDatabase(DBName,Context.MODE_PRIVATE,null);
        DB.execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR," +
                        "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, Option1 VARCHAR," +
                        "Option2 VARCHAR,Option3 VARCHAR,Option4 VARCHAR,Option5 VARCHAR);");
        DB.close();
    }

    /**
     * Saves data into one Row with specific rowid if exists, if not saves data into new row
     * @param currentRowID rowid which be written
     */
    public void saveData(int currentRowID){
        DB = currentContext.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
        DB.execSQL(
                "CREATE TABLE IF NOT EXISTS "
                        + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name VARCHAR, Zusatz VARCHAR, Strasse VARCHAR," +
                        "Plz VARCHAR, Stadt VARCHAR, Land VARCHAR, Ac VARCHAR, Option1 VARCHAR," +
                        "Option2 VARCHAR,Option3 VARCHAR,Option4 VARCHAR,Option5 VARCHAR);");
        Cursor c = DB.rawQuery("SELECT _id FROM "+ tableName + " WHERE _id= '" + currentRowID + "'", null);
        // No matching row means insert, and the inserted row takes the next AUTOINCREMENT id
        // rather than currentRowID; a match means update in place.
        if (c.getCount()==0){
            saveNewEntry();
        } else {
            updateEntry(currentRowID);
        }
        c.close();
    }

    private static String replaceToInsert(String insertString) {
        // Doubles each single quote so a value cannot end its quoted SQL literal early: it's
        // becomes it''s in the statement and is stored as it's.
        return insertString.replace("'", "''");
    }

    /**
     * A stored value comes back as typed: SQLite undoes the literal's doubled quotes on insert, so
     * two quotes the user typed stay two.
     */
    private String replaceToGetData(String getthis) {
        return getthis;
    }

    /**
     * saves a new entry
     */
    public void saveNewEntry(){
        // Expects DB to be open, as saveData leaves it; closes DB after the insert and before the
        // toast.
        DB.execSQL("INSERT INTO "
                + tableName
                + "(Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Option1, Option2, Option3,Option4,Option5) " +
                "Values ('" + replaceToInsert( Adresse.name ) + "','" + replaceToInsert( Adresse.zusatz ) + "','" + replaceToInsert( Adresse.strasse ) + "'," +
                "'" + replaceToInsert( Adresse.plz ) + "','"+ replaceToInsert( Adresse.stadt ) +"','"+ replaceToInsert( Adresse.land ) + "'," +
                "'"+ replaceToInsert( Adresse.ac ) + "','" + Selnonia.Option1 + "','" + Selnonia.Option2 + "','" + Selnonia.Option3 + "','" + Selnonia.Option4 + "','" + Selnonia.Option5 + "');"
        );
        DB.close();
        Selnonia.myToast(currentContext.getResources().getString(R.string.adressbuch_gespeichert),Toast.LENGTH_LONG);
    }

    /**
     * updates a existent entry
     */
    public void updateEntry(int currentRowID){
        // Same precondition as saveNewEntry: DB must already be open. Overwrites every column of
        // the row whose _id matches; an id with no row changes nothing.
        DB.execSQL("UPDATE " + tableName + " SET "

                + " 'Name' = " + "'" + replaceToInsert( Adresse.name ) + "', "
                + " 'Zusatz' = " + "'" + replaceToInsert( Adresse.zusatz ) + "', "
                + " 'Strasse' = " + "'" + replaceToInsert( Adresse.strasse ) + "', "
                + " 'Plz' = " + "'" + replaceToInsert( Adresse.plz ) + "', "
                + " 'Stadt' = " + "'" + replaceToInsert( Adresse.stadt ) + "', "
                + " 'Land' = " + "'" + replaceToInsert( Adresse.land ) + "', "
                + " 'Ac' = " + "'" + replaceToInsert( Adresse.ac ) + "', "
               
                + " 'Option1' = " + "'" + Selnonia.Option1 + "', "
                + " 'Option2' = " + "'" + Selnonia.Option2 + "', "
                + " 'Option3' = " + "'" + Selnonia.Option3 + "', "
                + " 'Option4' = " + "'" + Selnonia.Option4 + "', "
                + " 'Option5' = " + "'" + Selnonia.Option5 + "'"

                + " WHERE _id=" + currentRowID + ";");
        DB.close();
        Selnonia.myToast(currentContext.getResources().getString(R.string.adressbuch_gespeichert),Toast.LENGTH_LONG);
    }

    /**
     * loads an address from a row specified by currentRowID
     * @param currentRowID rowid to be loaded
     */
    public void loadAdresse(int currentRowID){

        // Opens the same file through the helper; the table was created by this object's
        // constructor.
        DB = this.getReadableDatabase();

        Cursor c = DB.rawQuery("SELECT _id, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Option1, Option2, Option3," +
                "Option4,Option5" +
                " FROM " + tableName + " WHERE _id=" + currentRowID + ";",null );
        // _id is the primary key, so the first row is the only row for that id.
        c.moveToFirst();
        
        // Fills the static Adresse and Selnonia fields that saveNewEntry and updateEntry read
        // back.
        Adresse.name = replaceToGetData( c.getString(c.getColumnIndex("Name")));
        Adresse.zusatz = replaceToGetData( c.getString(c.getColumnIndex("Zusatz")));
        Adresse.strasse = replaceToGetData( c.getString(c.getColumnIndex("Strasse")));
        Adresse.plz = replaceToGetData( c.getString(c.getColumnIndex("Plz")));
        Adresse.stadt = replaceToGetData( c.getString(c.getColumnIndex("Stadt")));
        Adresse.land = replaceToGetData( c.getString(c.getColumnIndex("Land")));
        Adresse.ac = replaceToGetData( c.getString(c.getColumnIndex("Ac")));
       

        // The Option columns are copied as stored, without passing through replaceToGetData.
        Selnonia.Option1 = c.getString(c.getColumnIndex("Option1"));
        Selnonia.Option2 = c.getString(c.getColumnIndex("Option2"));
        Selnonia.Option3 = c.getString(c.getColumnIndex("Option3"));
        Selnonia.Option4 = c.getString(c.getColumnIndex("Option4"));
        Selnonia.Option5 = c.getString(c.getColumnIndex("Option5"));
        c.close();
        DB.close();
    }


    public void deleteAdresse(int currentRowID){

        // Deletes by a where clause built from the id, e.g. 7 gives "7=_id".
        DB = this.getWritableDatabase();
        //loeschen
        DB.delete(tableName, currentRowID+"=_id", null);
        DB.close();
        // Rebuilds the list through the static Adressbuch screen, so this needs that screen to be
        // alive.
        Adressbuch.update();
    }


}
