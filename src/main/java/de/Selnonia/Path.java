package de.Selnonia;

import android.content.Context;
import android.os.Environment;

import com.JalbeTra.Urlaubsgruss.R;

import java.io.File;

/**
 * Every method is static and reads resource strings from the given Context on each call, so a null
 * Context throws a NullPointerException before any path is built.
 */
public class Path {

	public static String getCacheFilePath(Context context){
		// Creating the file is a side effect of asking for the path, so a caller can get back a
		// zero-length file that was never written. The existence checks further down then report
		// true for it.
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33000";
		createFileIfNotExist(context, pfad);
		return pfad;
	}

	public static String getFrontImageCacheFilePath(Context context){
		// This getter and the nine after it follow the same pattern as getCacheFilePath and differ
		// only in the fixed file name under the base folder.
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33005";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getBacksideImageCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK34006";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getHintergrundImageCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "HG34001";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getEffekteImageCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34002";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getSPenImageCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34003";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getSPenBackgroundImageCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34004";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getSPenTextCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34001";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	public static String getSPenAdresseCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34002";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	
	public static String getEffekteThumbCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34004";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	
	
	public static String getSignaturCacheFilePath(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "S30000";
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	
	
	public static String getCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33000";
	}
	public static String getFrontImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33005";
	}
	public static String getBacksideImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK34006";
	}
	public static String getHintergrundImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "HG34001";
	}
	public static String getEffekteImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34002";
	}
	public static String getSPenImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34003";
	}
	public static String getSPenBackgroundImageCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34004";
	}
	public static String getSPenTextCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34001";
	}
	public static String getSPenAdresseCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34002";
	}
	
	
	public static String getEffekteThumbCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34004";
	}
	
	

	public static String getSignaturCacheFilePathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "S30000";
	}
	
	
	
	public static String getKollageCacheFile(Context context, String nr){
		// The nr argument is appended right after "Bild100". For example, nr "3" gives
		// ".../Files/Kollage/Bild1003", and nr "" gives ".../Files/Kollage/Bild100".
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/Files/Kollage/" + "Bild100" + nr;
		createKollageFilesAndFolderIfNotExist(context, pfad);
		return pfad;
	}
		
	
	/**
	 * This must build the same name as getKollageCacheFile, including the "Bild100" prefix, for
	 * both to point at the same file. It creates nothing.
	 */
	public static String getKollageCacheFileForDisplay(Context context, String nr){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/Files/Kollage/" + "Bild100" + nr;
	}
	
	
	public static void createKollageFilesAndFolderIfNotExist(Context context, String pfad){
		// The Kollage folder is checked under app_name, not appnamepfad, so it lies in a different
		// base folder whenever the two resources differ. The folder is made before createNewFile
		// runs, because that call fails when the parent is missing.
		if(!(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/Files/Kollage")).exists()){
			(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.app_name) + "/Files/Kollage")).mkdirs();
		}
		
		File file = new File(pfad);
		if(!file.exists()){
			try {
				// Any failure here is swallowed without a trace, and the caller still gets the
				// path back. Unlike the other creators, this one does not call
				// Selnonia.auswertung.
				file.createNewFile();
			} catch (Throwable t) {
			}
		}
		
	}
	
	
	/**
	 * Only tests for existence and creates nothing. Because getCacheFilePath creates the file,
	 * this returns true after any earlier call to that getter, even if no data was ever written.
	 */
	public static boolean ImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33000";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean FrontImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK33005";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean BacksideImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "BK34006";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean HintergrundImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "HG34001";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean EffekteImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34002";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean SPenImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34003";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean SPenBackgroundImageCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34004";
		return (new File(pfad)).exists(); 
	}
	
	public static boolean SPenTextCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34001";
		return (new File(pfad)).exists(); 
	}
	public static boolean SPenAdresseCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "SP34002";
		return (new File(pfad)).exists(); 
	}
	
	
	public static boolean SignaturCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "S30000";
		return (new File(pfad)).exists(); 
	}

	public static boolean EffekteThumbCacheFile(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + "EF34004";
		return (new File(pfad)).exists(); 
	}
	
	
	
	
	
	
	/**
	 * Returns the base folder without the trailing slash and without creating it.
	 * createFileIfNotExist uses it to make sure the folder exists.
	 */
	public static String getUrlaubsgrussFolder(Context context){
		String pfad = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad);
		return pfad;
	}
	
	
	/**
	 * The name depends on the static Selnonia.datum, so every call with the same datum returns
	 * and reuses the same file. The folder is created before the file, because createNewFile fails
	 * when the parent is missing.
	 */
	public static String getNewImagePath(Context context){
		String Folder = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + context.getResources().getString(R.string.appnamepfad2);
		if(!(new File(Folder)).exists()){(new File(Folder)).mkdirs();}
		
		String datei = Folder + "/" + context.getResources().getString(R.string.appnamepfad3) + Selnonia.datum + ".png";
		File file = new File(datei);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Throwable t) {
				// The exception text is passed to Selnonia.auswertung with the tag "Path create",
				// and the path is returned even though the file may not exist.
				Selnonia.auswertung(t.toString(), "Path create");
			}
		}
		return datei;
	}
	
	/**
	 * Makes the folder but not the file, so the returned path may point at nothing. The file name
	 * is built the same way as in getNewImagePath, using the given datum in place of
	 * Selnonia.datum.
	 */
	public static String getOldImagePath(Context context, String datum){
		String Folder = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/" + context.getResources().getString(R.string.appnamepfad2);
		if(!(new File(Folder)).exists()){(new File(Folder)).mkdirs();}
		String datei = Folder + "/" + context.getResources().getString(R.string.appnamepfad3) + datum + ".png";
		return datei;
	}
	
	
	
	
	public static String getNewTextBildPath(Context context){
		// getFolderTextBildPath ends with "/" and creates the Text folder first. For example,
		// datum "42" gives ".../Files/Text/Text42.png".
		String pfad = getFolderTextBildPath(context) + "Text" + Selnonia.datum + ".png";
		// The Text folder is already there at this point, so this call mainly creates the empty
		// file. It also makes the Adresse folder as a side effect.
		createSpenFoldersAndFileIfNotExist(context, pfad);
		return pfad;
	}
	
	/**
	 * The folder is created through getFolderTextBildPath, but the file is not.
	 */
	public static String getOldTextBildPath(Context context, String datum){
		String pfad = getFolderTextBildPath(context) + "Text" + datum +  ".png";
		return pfad;
	}
	
	public static String getFolderTextBildPath(Context context){
		String path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Text/";
		if(!(new File(path)).exists()){(new File(path)).mkdirs();}
		return path;
	}
	public static String getFolderTextBildPathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Text/";
	}
	

	public static String getNewAdressBildPath(Context context){
		// Same scheme as getNewTextBildPath, with the Adresse folder and the "Adresse" prefix.
		// Both folders that createSpenFoldersAndFileIfNotExist makes cover this path's parent.
		String pfad = getFolderAdressBildPath(context) + "Adresse" + Selnonia.datum + ".png";
		createSpenFoldersAndFileIfNotExist(context, pfad);
		return pfad;
	}
	
	public static String getOldAdressBildPath(Context context, String datum){
		String pfad = getFolderAdressBildPath(context) + "Adresse" + datum +  ".png";
		return pfad;
	}
	
	public static String getOldTextBildPathForDisplay(Context context, String datum){
		String pfad = getFolderTextBildPathForDisplay(context) + "Text" + datum +  ".png";
		return pfad;
	}
	
	public static String getOldAdressBildPathForDisplay(Context context, String datum){
		String pfad = getFolderAdressBildPathForDisplay(context) + "Adresse" + datum +  ".png";
		return pfad;
	}
	
	public static String getFolderAdressBildPath(Context context){
		String path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Adresse/";
		if(!(new File(path)).exists()){(new File(path)).mkdirs();}
		return path;
	}
	public static String getFolderAdressBildPathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Adresse/";
	}
	
	
	
	public static String getNewSpenBildPath(Context context){
		String pfad = getFolderSpenBilderPath(context) + "SPenBild" + Selnonia.datum + ".png";
		// createFileIfNotExist makes only the base folder, so creating the file works here only
		// because getFolderSpenBilderPath has already made Files/SPenBilder.
		createFileIfNotExist(context, pfad);
		return pfad;
	}
	
	public static String getOldSpenBildPath(Context context, String datum){
		String pfad = getFolderSpenBilderPath(context) + "SPenBild" + datum +  ".png";
		return pfad;
	}
	
	public static String getFolderSpenBilderPath(Context context){
		String path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/SPenBilder/";
		if(!(new File(path)).exists()){(new File(path)).mkdirs();}
		return path;
	}
	public static String getFolderSpenBilderPathForDisplay(Context context){
		// The display folder keeps the trailing slash, so callers can append a file name such as
		// "SPenBild" + datum + ".png" directly.
		String path = "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/SPenBilder/";
		return path;
	}
	
	
	public static String getNewSignaturPath(Context context){
		// getFolderSignaturPath makes Files/Signatur before the file is created below. If that
		// folder cannot be made, createNewFile fails, and the failure only reaches
		// Selnonia.auswertung.
		String pfad = getFolderSignaturPath(context) + "Signatur" +Selnonia.datum + ".png";
		File file = new File(pfad);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Throwable t) {
				Selnonia.auswertung(t.toString(), "Path create");
			}
		}
		return pfad;
	}
	
	/**
	 * Builds only the path string. Whether a file exists for that datum is left to the caller.
	 */
	public static String getOldSignaturPath(Context context, String datum){
		String pfad = getFolderSignaturPath(context) + "Signatur" + datum +  ".png";
		return pfad;
	}
	
	public static String getOldSignaturPathForDisplay(Context context, String datum){
		String pfad = getFolderSignaturPathForDisplay(context) + "Signatur" + datum +  ".png";
		return pfad;
	}
	
	public static String getFolderSignaturPath(Context context){
		String path = Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Signatur/";
		if(!(new File(path)).exists()){(new File(path)).mkdirs();}
		return path;
	}
	public static String getFolderSignaturPathForDisplay(Context context){
		return "file://" + Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Signatur/";
	}
	
	
	
	/**
	 * Creates both the Adresse and Text folders on every call, whichever one pfad is in. For any
	 * pfad outside those two folders, the file can be created only if its parent already exists.
	 */
	public static void createSpenFoldersAndFileIfNotExist(Context context, String pfad){
		if(!(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Adresse")).exists()){
		(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Adresse")).mkdirs();
		}
		if(!(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Text")).exists()){
		(new File(Environment.getExternalStorageDirectory() + "/" + context.getResources().getString(R.string.appnamepfad) + "/Files/Text")).mkdirs();
		}
		File file = new File(pfad);
		// createNewFile does nothing and returns false when the file is already there. The exists
		// check just skips that call, and a file left by an earlier run is kept untouched.
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Throwable t) {
				Selnonia.auswertung(t.toString(), "Path create");
			}
		}
		
	}
	
	
	public static void createFileIfNotExist(Context context, String pfad){
		// Only the base folder is ensured here. If pfad lies in a deeper subfolder that does not
		// exist, createNewFile throws an IOException, which is caught and logged below, and the
		// file stays missing.
		if(!(new File(getUrlaubsgrussFolder(context))).exists()){(new File(getUrlaubsgrussFolder(context))).mkdirs();}
		File file = new File(pfad);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (Throwable t) {
				Selnonia.auswertung(t.toString(), "Path create");
			}
		}
	}
	
	
	/**
	 * Each getter first creates the base folder and an empty file if they are missing, and the
	 * file is then deleted at once, so every one of the eleven fixed cache files ends up absent.
	 * The results of delete are ignored. Collage files and the dated PNGs in the Files subfolders
	 * are not removed.
	 */
	public static void deleteAllCacheFiles(Context context){
		(new File(getCacheFilePath(context))).delete();
		(new File(getFrontImageCacheFilePath(context))).delete();
		(new File(getBacksideImageCacheFilePath(context))).delete();
		(new File(getHintergrundImageCacheFilePath(context))).delete();
		(new File(getEffekteImageCacheFilePath(context))).delete();
		(new File(getSPenImageCacheFilePath(context))).delete();
		(new File(getSPenBackgroundImageCacheFilePath(context))).delete();
		(new File(getSPenTextCacheFilePath(context))).delete();
		(new File(getSPenAdresseCacheFilePath(context))).delete();
		(new File(getEffekteThumbCacheFilePath(context))).delete();
		(new File(getSignaturCacheFilePath(context))).delete();
	}
}
