/*
 * Decides whether the running device counts as S-Pen capable: the SDraw library must report the
 * model as supported, and Build.MODEL must equal, ignoring case, one of the device names stored in
 * the S-Pen settings table. MODELS is the seed list that Start writes into that table on first
 * run. isSpen and Spenlist both read the table into the shared static devices array, so each call
 * replaces the previous result. Any Throwable from the library or Build lookups is caught and
 * turned into false.
 */
package de.Selnonia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.samsung.sdraw.SDrawLibrary;

import de.Selnonia.Settings.DBHelperSettingsSpen;

public class SamsungCheck
{
	/**
	 * Last list read from the table; each reader replaces it with a new array sized to the row
	 * count.
	 */
	private static String[] devices;
	
	/**
	 * Start.speichernSpen inserts these 20 names in this order with _id 1 to 20.
	 */
	public static String[] MODELS = {"SGH-I717" , "GT-N7000" , "GT-N7100" , "GT-N7105" , "GT-N8000" , "SGH-I717R" , "SGH-I717M" ,
   									 "GT-I9220" , "GT-N7000B" , "SGH-T879" , "GT-N7005" , "SC-05D" , "SHV-E160L" ,
   									 "SHV-E160K" , "SCH-I889" , "SGH-I717D" , "SHV-E160S" , "GT-I9228" , "GT-N5110" , "GT-N5100"};
	
	public static boolean isSamsung()
	{
		boolean isTrue = false;
		
		try {
			// Matches "samsung" in any letter case.
			isTrue = Build.MANUFACTURER.equalsIgnoreCase("samsung");
		} catch (Throwable e) {
			isTrue = false;
		}
		
		return(isTrue);
	}
	
	
	public static boolean isSpen1()
	{
		boolean SPen1 = false;
		
		try
		{
			// Catching Throwable also covers an Error such as a missing SDraw class at runtime,
			// which catching Exception would not.
			SPen1 = SDrawLibrary.isSupportedModel();
		} catch (Throwable e) {
			SPen1 = false;
		}
		
		return(SPen1);
	}
	
	
	public static boolean isSpen(Context context)
	{
		String a = "SELECT _id, Device FROM " + DBHelperSettingsSpen.tableNameSettingsSpen + ";";
		
		DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(context);
		SQLiteDatabase DB = dbHelper.getWritableDatabase();
		
		Cursor c = DB.rawQuery(a, null);
		// Sized from the cursor count and filled in cursor order, so every slot gets a value.
		devices = new String[c.getCount()];
		
		int i = 0;
		while(c.moveToNext())
		{
			String geraete = c.getString(c.getColumnIndex("Device"));
			devices[i] = geraete;
			i++;
		}
		
		c.close();
		DB.close();
		
		return isANote(devices);
	}
	
	
	public static String[] Spenlist(Context context)
	{
		String a = "SELECT _id, Device FROM " + DBHelperSettingsSpen.tableNameSettingsSpen + ";";
		
		DBHelperSettingsSpen dbHelper = new DBHelperSettingsSpen(context);
		SQLiteDatabase DB = dbHelper.getWritableDatabase();
		
		Cursor c = DB.rawQuery(a, null);
		devices = new String[c.getCount()];
		
		int i = 0;
		while(c.moveToNext())
		{
			String geraete = c.getString(c.getColumnIndex("Device"));
			devices[i] = geraete;
			i++;
		}
		
		c.close();
		DB.close();
		
		return devices;
	}
	
	
	public static boolean isANote(String[] list)
	{
		boolean isSpen = false;
		
		try
		{
			if(SDrawLibrary.isSupportedModel())
			{
				String currentModel = Build.MODEL;
				// Keeps scanning after a hit; the result is true if any entry matches, and false
				// for an empty list.
				for(String model : list)
				{
					if(model.equalsIgnoreCase(currentModel))
					{
						isSpen = true;
					}
				}
			}
		} catch (Throwable e) {
			isSpen = false;
		}
		
		return(isSpen);
	}
}
