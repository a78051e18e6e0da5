/*
 * Moves text templates between one SQLite table and the static field Text.Grusstextvorlage.
 * saveData writes the field as a new row or over an existing one, loadTextvorlage reads a row back
 * into the field, and deleteTextvorlage removes a row and rebuilds the Textvorlagen list. The
 * shared field DB is reopened by each entry point before use.
 */
package de.Selnonia.Textvorlagen;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.Selnonia;
import de.Selnonia.Text;

public class DBHelperTextvorlagen extends SQLiteOpenHelper { 

	public Context currentContext;     
	public static String DBName = "Postkarten.db";          
	public static final int version = 49;
	public SQLiteDatabase DB;
	public static String tableName="textvorlagen";

	public DBHelperTextvorlagen(Context context) {
		super(context, DBName, null, version);
		currentContext = context;
		// The helper's onCreate adds nothing, so the table is created here, in the same database
		// file opened by name.
		createDatabase();
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {   
	}
	private void createDatabase() {
		DB = currentContext.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);		
		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + 
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, Text VARCHAR);");
		DB.close(); 
	}   
	/**
	 * Rows are matched by _id. When none matches, a fresh row with a new autoincrement id is
	 * inserted, not a row with this id.
	 */
	public void saveData(int id){
		DB = currentContext.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
		DB.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, Text VARCHAR);");
			Cursor c = DB.rawQuery("SELECT _id FROM " + tableName + " WHERE _id= '" + id + "'",
		    		null);
		    if(c.getCount()==0){
		    	saveNewEntry();
		    }
		    else if(c.getCount()!=0){
		    	updateEntry(id);
		    }
		    c.close();
	}   
	/**
	 * Doubles each single quote so the text fits inside a SQL string literal, e.g. it's becomes
	 * it''s.
	 */
	private static String replaceToInsert(String text){
		return text.replace("'", "''");
	}
	private String replaceToGetData(String text){
		// SQLite stores the text as typed (the literal's doubled quotes are undone on insert), so
		// it comes back unchanged; two quotes the user typed stay two.
		return text;
	}
	/**
	* Adds a new entry to the database.
	*/
	public void saveNewEntry() {		
		// Relies on DB having been opened by saveData, and closes it after the insert. updateEntry
		// has the same precondition.
		DB.execSQL("INSERT INTO " + tableName + "(Text) Values ('" + replaceToInsert(Text.Grusstextvorlage) + "');");
		DB.close();
		Selnonia.myToast(currentContext.getResources().getString(R.string.textvorlage_gespeichert), 1);
	}
	
	public void updateEntry(int id) {
		DB.execSQL("UPDATE " + tableName + " SET " + " 'Text' = '" + replaceToInsert(Text.Grusstextvorlage) + "'" +
				" WHERE _id=" + id + ";");
		DB.close();
		Selnonia.myToast(currentContext.getResources().getString(R.string.textvorlage_gespeichert), 1);
	}

	public void loadTextvorlage(int id){	
		DB = this.getReadableDatabase(); 		
		Cursor c = DB.rawQuery("SELECT _id, Text FROM " + tableName + " WHERE _id=" + id + ";",
	    		null);
		// Expects a row with this id to exist. Its text replaces the shared template field.
		c.moveToFirst();
    	Text.Grusstextvorlage = replaceToGetData(c.getString(c.getColumnIndex("Text")));
		c.close();
		DB.close();
	}
	public void deleteTextvorlage(int id){	
		DB = this.getWritableDatabase();
		// The where clause reads like 7=_id for id 7.
		DB.delete(tableName, id + "=_id", null);
		DB.close();
		// Rebuilds the on-screen list so the removed template disappears at once.
		Textvorlagen.update();
	}
}
