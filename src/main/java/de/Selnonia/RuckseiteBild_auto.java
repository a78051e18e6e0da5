/*
 * Draws a postcard back side into a 750x500 bitmap on a background thread and saves it as a JPEG
 * cache file, showing a progress view while it works. The task reads the greeting, address, font
 * and layout settings from static fields of Selnonia. It draws the address first, in one of five
 * address layouts picked by adressformat. It then rotates the canvas a quarter turn and draws the
 * greeting, either as laid-out text or as a cached image, and places an optional signature bitmap
 * under it. The static font and size fields are shared with getWeite(), so draw() must set them
 * before any width is measured.
 */
package de.Selnonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Util.BitmapScaler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Renders the postcard back side as a 750x500 bitmap off the UI thread and writes it as a JPEG to
 * the backside cache file. Every input is read from static fields of Selnonia when draw() runs,
 * not when the task is created.
 */
public class RuckseiteBild_auto extends AsyncTask<String, Void, Void> {
	
    /**
     * Used only to resolve cache file paths through Path; fonts and images load through
     * Selnonia.mContext and Selnonia.myImageLoader instead.
     */
    Context mContext;

	/**
	 * Holds the greeting text layout from the last text-mode draw. The signature step reads its
	 * height to place the signature just below the text.
	 */
	StaticLayout mTextLayout;
	/**
	 * Greeting alignment, set from the Selnonia.format string at the start of draw().
	 */
	Alignment format;
	Canvas canvas;
	/**
	 * Static so that the static getWeite() can measure address parts in the same font. It holds
	 * whichever font the most recent draw() on any instance loaded.
	 */
	static Typeface tf;
	float spacing;
	/**
	 * Per-draw copies of the Selnonia settings, all overwritten at the start of each draw().
	 */
	String grusstext="", fonttype="", textcolor="", adresscolor ="", datum ="",name ="", zusatz ="", strasse ="",
	 	   plz ="", stadt ="", land ="", ac = "" , textformat="", adressformat="", Alignment_String = "normal";
	/**
	 * Static for the same reason as tf. Before the first draw() both are 0, so getWeite() would
	 * measure with a zero text size.
	 */
	static float textsize, adresssize;
	
	/**
	 * When draw() parses a non-zero SigX, both values are used as an absolute offset from the
	 * greeting's top-left corner. When SigX is 0, draw() recomputes both values from the greeting
	 * height.
	 */
	int SigX = 0, SigY = 0;	//Wert für Absolute Platzierung der Unterschrift
	/**
	 * These offsets are added to the default signature position, the one used when SigX is 0.
	 * Nothing in draw() assigns them, so they stay 0 unless set from outside.
	 */
	int SigVerX = 0, SigVerY = 0;	//Wert für Verschiebung der Unterschrift
	int X = 0, Y = 0;
	int touchobjektcount = 0;
	
	String Textmode = "Textsize";
	int fontcount = 1 ;
	/**
	 * Margin in pixels between the card edge and the greeting, applied after the rotation. It is
	 * also subtracted twice from the greeting width, giving 500 - 2*40 = 420.
	 */
	float textabstandzumrand = 40;
	float textabstandzumclaim = 100;
	/**
	 * Vertical step in pixels between address lines. Half of it, 25, also separates the greeting
	 * from the signature.
	 */
	float abstand = 50;
	/**
	 * Horizontal indent of the address block from the card's vertical center line, giving an x of
	 * 375 + 40 = 415.
	 */
	float nachrechts = 40;
	/**
	 * Upward shift of the address block in the Zusatz, Us and Sonder layouts. The Standard layout
	 * uses textpuffer instead.
	 */
	float nachoben = 18;
	
	/**
	 * The three branches that use HSMARTIN.ttf, including the empty and unknown font names, use
	 * 27. Every other font uses 18. The same size goes to both the greeting and the address.
	 */
	float textsize_big = 27, textsize_med = 18;
	int textpuffer = 0;	//Pufferwert damit Adressdruck bei jeder Schrift gleich hoch am "Poststrich" ansetzt
	/**
	 * Bitmap size in pixels. Every position below is derived from the canvas built with it, for
	 * example the center line at 750/2 = 375.
	 */
	int width = 750, height = 500;
	
	/**
	 * Shared paint for the bitmap draws. draw() sets anti-alias and bitmap filtering on it before
	 * the first use.
	 */
	Paint p = new Paint();	

    public RuckseiteBild_auto(Context context) {  //Constructor
        mContext = context;
		
    }
    
    /**
     * Runs on the UI thread before doInBackground, so Selnonia.progress must already exist when
     * execute() is called.
     */
    @Override
    protected void onPreExecute() {
        // display a progress indicator
    	Selnonia.progress.setVisibility(View.VISIBLE);
    }

	/**
	 * The String arguments are ignored; every input comes from Selnonia fields read inside draw().
	 */
	@Override
	protected Void doInBackground(String... arg0) {
		  // Any failure, including draw() returning null, ends up in the catch and is only logged;
		  // the finally closes the stream. onPostExecute still runs either way.
		  FileOutputStream out = null;
		  try {
	        	   //Zum Speichern (File).jpg
		    	  out = new FileOutputStream(new File(Path.getBacksideImageCacheFilePath(mContext)));
		    	  Bitmap bmp = draw();
		    	  // Quality 50 trades detail for a smaller file. JPEG stores no alpha channel.
		    	  bmp.compress(CompressFormat.JPEG, 50, out);
		          out.flush();
		    	
	        	}	catch (Throwable t) {
	        		Textfile.logText(t.toString()+"--> " +"BacksideAuto.SaveBackImage");
	        	} finally {
	        		try {
	        			if (out != null) out.close();
	        		} catch (Throwable t) {
	        			Textfile.logText(t.toString()+"--> " +"BacksideAuto.CloseOutput");
	        		}
	        	}
		return null;
	}

    /**
     * Runs on the UI thread after doInBackground, whether or not the image was written. Selnonia
     * is notified first and then the progress view is hidden.
     */
    @Override
    protected void onPostExecute(Void result) {
        // hide progress indicator and update ui
    	Selnonia.ruckseite_auto_fertig();
    	Selnonia.progress.setVisibility(View.GONE);
    	
    }
    
    /**
     * getDisplayLanguage() names the language in the default locale's own language. Only a German
     * default locale yields "Deutsch"; every other locale gets the _us asset. The same rule
     * applies to getSelnonia4() and getSelnonia5().
     */
    public String getSelnoniaBild(){
    	String bild;
    	if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")){
    	 	bild ="assets://system/selnonia_bild.png";
    	 }else{
    	 	bild ="assets://system/selnonia_bild_us.png";
    	 }
    	return bild;
   }
    
    public String getSelnonia4(){
    	String bild;
    	if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")){
    	 	bild ="assets://system/selnonia4.png";
    	 }else{
    	 	bild ="assets://system/selnonia4_us.png";
    	 }
    	return bild;
   }
    
    public String getSelnonia5(){
    	String bild;
    	if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")){
    	 	bild ="assets://system/selnonia5.png";
    	 }else{
    	 	bild ="assets://system/selnonia5_us.png";
    	 }
    	return bild;
   }
    
    /**
     * Builds the back side on a fresh bitmap. The canvas transform is never saved or restored, so
     * every translate and rotate stacks on top of the previous ones. Each address branch therefore
     * undoes its own offsets before rotating for the greeting. Any exception is logged, and null
     * is returned rather than a partly drawn card.
     */
    public Bitmap draw(){//Variablen global
	    Bitmap bmp = null;
		  try {
		    		// The settings are read here, on the background thread, at the moment drawing
		    		// starts.
		    		grusstext = Selnonia.grusstext;
		    		fonttype = Selnonia.fonttype;
		    		textcolor = Selnonia.textcolor;
		    		datum = Selnonia.datum;
		    		adresscolor = Selnonia.adresscolor;
		    		adressformat = Selnonia.adressformat;
		    		textformat = Selnonia.textformat;
		    		
			    	name = Selnonia.name;
			    	zusatz = Selnonia.zusatz;
			    	strasse = Selnonia.strasse;
			    	plz = Selnonia.plz;
			    	stadt = Selnonia.stadt;
			    	land = Selnonia.land;
			    	ac = Selnonia.ac;
			    	//Fix für leeres aber (wegen CENTER) notwenige PLZ
			    	if (plz.equals("")){
		    			plz=" ";
		    		}
			    	
		    		Alignment_String = Selnonia.format;
		    		
		    		// The three checks are independent ifs, not an else chain. Any other value
		    		// leaves format as it was after an earlier draw() on this instance, which is
		    		// null on a fresh instance.
		    		if (Alignment_String.equals("")){
						format = Alignment.ALIGN_NORMAL;
					}if (Alignment_String.equals("normal")){
						format = Alignment.ALIGN_NORMAL;
					}if (Alignment_String.equals("center")){
						format = Alignment.ALIGN_CENTER;
					}
		    		
		    		//bei altem Handy Programm ohne spacing wird sonst "" underreicht
		    		String _spacing = Selnonia.spacing;
			    		if (_spacing.equals("")){
			    			spacing = 0.75f;
			    		}else{
			    			// A string that is not a number throws here. The outer catch then
			    			// makes draw() return null.
			    			spacing = new Float (_spacing);
			    		}
					
					//Wert für absolute Platzierung der Unterschrift
					String x = Selnonia.SigX;
			    		// An empty string keeps the previous SigX, which is 0 on a fresh instance.
			    		// A non-numeric string throws and makes draw() return null.
			    		if (!x.equals("")){
			    			SigX = Integer.parseInt(x);
			    		}
			    		
			    	//Wert für absolute Platzierung der Unterschrift
					String y = Selnonia.SigY;
			    		if (!y.equals("")){
			    			SigY = Integer.parseInt(y);
			    		}
			    		
						//Erzeuge Bitmap in der Größe der Selnonia
			    		bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
						//Leinwand
						canvas = null;
						canvas = new Canvas(bmp);
						//----> Gehe den Weg folgend als wäre die Leinwand das Querformat
						
						//Einstellungen für Text
						p.setFlags(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
						
						//---------------------------------------------------------------Schriftart festlegen
						if (fonttype.equals("")){
				    		// Each branch sets the font, both text sizes, line spacing and
				    		// textpuffer together. The spacing chosen here is what every greeting
				    		// StaticLayout uses. The empty name and "martin" load the same font
				    		// but differ in textpuffer (0 versus 6), and an unknown name behaves
				    		// like "martin". A missing asset throws, and draw() returns null.
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/HSMARTIN.ttf");
				    		textsize = textsize_big;
				    		adresssize = textsize_big;
				    		spacing = 0.65f;
				    		textpuffer = 0;
				    	}else if (fonttype.equals("martin")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/HSMARTIN.ttf");
				    		textsize = textsize_big;
				    		adresssize = textsize_big;
				    		spacing = 0.65f;
				    		textpuffer = 6;
				    	}else if (fonttype.equals("comic")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/comic.ttf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 0.75f;
				    		textpuffer = 0;
				    	}else if (fonttype.equals("century")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/CENT751N.TTF");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 1f;
				    		textpuffer = 4;
				    	}else if (fonttype.equals("sego")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/segoepr.ttf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 0.6f;
				    		textpuffer = 7;
				    	}else if (fonttype.equals("chunk")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/Chunkfive.otf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 1f;
				    		textpuffer = 0;
				    	}else if (fonttype.equals("euphoria")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/EuphoriaScript.otf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 0.75f;
				    		textpuffer = 7;
				    	}else if (fonttype.equals("quick")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/Quicksand.otf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 1f;
				    		textpuffer = 0;
				    	}else if (fonttype.equals("kaushan")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/KaushanScript.otf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 0.75f;
				    		textpuffer = 5;
				    	}
				    	else if (fonttype.equals("leckerli")){
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/LeckerliOne.otf");
				    		textsize = textsize_med;
				    		adresssize = textsize_med;
				    		spacing = 0.75f;
				    		textpuffer = 0;
				    	}
				    	else{//Standard für unbekannte Schriftart
				    		tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), "fonts/HSMARTIN.ttf");
				    		textsize = textsize_big;
				    		adresssize = textsize_big;
				    		spacing = 0.65f;
				    		textpuffer = 6;
				    	}
						
						//-----------------------------------------------------------------------------------
						//Schreibe Text
						BitmapScaler scaler_SPenText = null;
						// The greeting image is prepared once here and reused by whichever address
						// branch runs below.
						if (textformat.equals("bild")){
					    	try {
					    		// The target size is canvas height - 60 = 440. The greeting image
					    		// lies along the short side after the 90 degree rotation. If this
					    		// fails, scaler_SPenText stays null and the card is drawn without
					    		// the greeting image.
					    		scaler_SPenText = new BitmapScaler(new File(Path.getSPenTextCacheFilePath(mContext)),
			    	    		canvas.getHeight()-60);
							} catch (Throwable t) {
						        		Textfile.logText(t.toString()+"--> " +"RückseiteBild_Auto.SPenText "+".BitmapScaler()");
							}
						}
                        
                        //Hinweise: Adressen werden unter dem Text gedruckt. Nach oben ist die Druckrichtung untere Poststrich
                        //nach unten die Richtung Poststrich oben
                        
                        //Bild mit Poststich unten
                        if (adressformat.equals("bild") ){
							// Only this layout clears the bitmap to white. The other layouts start
							// by drawing a full background image.
							canvas.drawColor(Color.WHITE);
              					// With integer division this moves to (375, 200), since 500/10 =
              					// 50 and 50*4 = 200. The handwritten address image is drawn with
              					// its top-left corner there, and 375 is passed as its target size.
              					canvas.translate(canvas.getWidth()/2 , canvas.getHeight()/10*4);
              					
              					try {
	                        		BitmapScaler scaler_SPenAdresse = new BitmapScaler(new File(Path.getSPenAdresseCacheFilePath(mContext)),
		                    				canvas.getWidth()/2 );
	                        		canvas.drawBitmap(scaler_SPenAdresse.getScaled(), 0, 0, p);
              					} catch (Throwable t) {
			                        		Textfile.logText(t.toString()+"--> " +"RückseiteBild_Auto.SPenAdresse "+".BitmapScaler()");
              					}
              					
              					// The same integer values are subtracted, which returns the origin
              					// exactly to (0, 0).
              					canvas.translate(- canvas.getWidth()/2 , - canvas.getHeight()/10*4);
              					
              					// The frame image is drawn after the address image, so it lies on
              					// top of it.
              					canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnoniaBild(), Selnonia.myOptions_low), 0, 0, p);
			                    
			                    //Richtung Poststrich oben 			                    
			                    canvas.translate(canvas.getWidth()/2, 0);
			                    
			                    //Rotiere 90 Grad nach rechts
			                    canvas.rotate(90);
			                    
			                    if (textformat.equals("bild")){
				                    // After this shift the greeting image starts at screen point
				                    // (375 - 40, 40) = (335, 40).
				                    canvas.translate(textabstandzumrand, textabstandzumrand); //Textabstand bild zum Rand
				                    if (scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0, 0, p);
			                    }
			                    
			                    if (!textformat.equals("bild")){
								    TextPaint textPaint = new TextPaint();
								    textPaint.setColor(Color.parseColor(textcolor));
									// Only this layout halves the text size, for example 27 to
									// 13.5 or 18 to 9.
									textPaint.setTextSize(textsize/2);
									textPaint.setTypeface(tf);
									textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
								
                                    // The wrap width comes from the card height because after the
                                    // rotation a text line runs down the card. For a height of 500
                                    // it is 420.
                                    mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false );
                                    canvas.translate(textabstandzumrand, textabstandzumrand);
                                    mTextLayout.draw(canvas);
								    //Zeichnet grusstext
							    }

							
                        }
                        
                        //Adresse drucken bei Standard Poststrich
                        if (adressformat.equals("Standard") ){
							
							//Hintergrund bild
                    		canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia4(), Selnonia.myOptions_low), 0, 0, p);
			                                    		                    
	        				    TextPaint adressPaint = new TextPaint();
							    adressPaint.setColor(Color.parseColor(textcolor));
								adressPaint.setTextSize(adresssize);
								adressPaint.setTypeface(tf);
								adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	                    			
	                    			// Address lines wrap at half the card width, 375 pixels.
	                    			StaticLayout StaticLayoutname = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			// For "martin" this puts the first line at (375 + 40, 250 - 6)
	                    			// = (415, 244). Each later line moves down by 50 from there.
	                    			canvas.translate(canvas.getWidth()/2 + nachrechts, canvas.getHeight()/2 - textpuffer);
	                    			StaticLayoutname.draw(canvas);
	                    			//Zeichnet name
	                    			
	                    			StaticLayout StaticLayoutstr = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			canvas.translate(0, abstand);
	                    			StaticLayoutstr.draw(canvas);
	                    			//Zeichnet strasse
	                    			
	                    			StaticLayout StaticLayoutplz = new StaticLayout(plz, adressPaint, getWeite(plz) + 20, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			canvas.translate(0, abstand);
	                    			StaticLayoutplz.draw(canvas);
	                    			//Zeichnet plz
	                    				
	                    			StaticLayout StaticLayoutpstadt = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			// This moves right past the postcode and its 20 pixel gap. The
	                    			// next translate moves back by the same amount, so the land
	                    			// line lines up with the other lines again.
	                    			canvas.translate(getWeite(plz) + 20, 0);
	                    			StaticLayoutpstadt.draw(canvas);
	                    			//Zeichnet stadt
	                    				
	                    			StaticLayout StaticLayoutland = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                     			canvas.translate(-(getWeite(plz) + 20), abstand);
	                     			StaticLayoutland.draw(canvas);
	                     			//Zeichnet land
                       				
									//-----------------       Start für das gedrehte Bild---------------//
									//Drehe in die Startposition für das Text-> Rückseite mit "Poststrich" unten
									
									canvas.translate(-nachrechts, -(canvas.getHeight()/2 - textpuffer + abstand*3));
									// This rotation stacks on the translation above, so the
									// greeting is drawn exactly as in the "bild" layout but at
									// full text size.
									canvas.rotate(90);
                       				
                       				if (textformat.equals("bild")){
									    canvas.translate(textabstandzumrand, textabstandzumrand);
									    if (scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0, 0, p);
                       				}
	                    
			                    if (!textformat.equals("bild")){
								    TextPaint textPaint = new TextPaint();
								    textPaint.setColor(Color.parseColor(textcolor));
									textPaint.setTextSize(textsize);
									textPaint.setTypeface(tf);
									textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
								
                     				    mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false );
                     				    canvas.translate(textabstandzumrand, textabstandzumrand);
	                     				mTextLayout.draw(canvas);
								    //Zeichnet grusstext
							    }
									

							
                        }
                        
                        //Adresse drucken bei Zusatz Poststrich
                        if (adressformat.equals("Zusatz") ){
                        	//Zusatzbildummer5
					    		canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p);
					    			                    		                    
		        				    TextPaint adressPaint = new TextPaint();
								    adressPaint.setColor(Color.parseColor(textcolor));
									adressPaint.setTextSize(adresssize);
									adressPaint.setTypeface(tf);
									adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		                    			//nachoben
		                    			StaticLayout StaticLayoutname = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			// The first line starts at (415, 250 - 18) = (415, 232),
		                     			// and textpuffer is not used. Five lines follow, so there
		                     			// are four steps of 50.
		                     			canvas.translate(canvas.getWidth()/2 + nachrechts, canvas.getHeight()/2 - nachoben);
		                     			StaticLayoutname.draw(canvas);
		                     			//Zeichnet name
		                    			
		                    			StaticLayout StaticLayoutzusatz = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			canvas.translate(0, abstand);
		                     			StaticLayoutzusatz.draw(canvas);
		                     			//Zeichnet zusatz
		                    			
		                    			StaticLayout StaticLayoutstr = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(0, abstand);
		                    			StaticLayoutstr.draw(canvas);
		                    			//Zeichnet strasse
		                    			
		                    			StaticLayout StaticLayoutplz = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(0, abstand);
		                    			StaticLayoutplz.draw(canvas);
		                    			//Zeichnet plz
		                    				
		                    			StaticLayout StaticLayoutpstadt = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(getWeite(plz)+20, 0);
		                    			StaticLayoutpstadt.draw(canvas);
		                    			//Zeichnet stadt
		                    				
		                    			StaticLayout StaticLayoutland = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			canvas.translate(-(getWeite(plz)+20), abstand);
		                     			StaticLayoutland.draw(canvas);
		                     			//Zeichnet land
	                    			
									//-----------------       Start für das gedrehte Bild---------------//
                       				//Start um den Text zu drucken
									canvas.translate(-nachrechts, -(canvas.getHeight()/2 - nachoben + abstand*4));
									canvas.rotate(90);
                       				if (textformat.equals("bild")){
									    canvas.translate(textabstandzumrand, textabstandzumrand);
									    if (scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0, 0, p);
                       				}
	                    
			                    if (!textformat.equals("bild")){
								    TextPaint textPaint = new TextPaint();
								    textPaint.setColor(Color.parseColor(textcolor));
									textPaint.setTextSize(textsize);
									textPaint.setTypeface(tf);
									textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
								
                                    mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false );
                                    canvas.translate(textabstandzumrand, textabstandzumrand);
	                                mTextLayout.draw(canvas);
								    //Zeichnet grusstext
							    }
									

	                        
                        }
                        
                      //Adresse drucken bei US Poststrich
                        if (adressformat.equals("Us") ){
                        	//Zusatzbildummer5
					    		canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p);
					    			                    		                    
		        				    TextPaint adressPaint = new TextPaint();
								    adressPaint.setColor(Color.parseColor(textcolor));
									adressPaint.setTextSize(adresssize);
									adressPaint.setTypeface(tf);
									adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		                    			//nachoben
		                    			StaticLayout StaticLayoutname = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			canvas.translate(canvas.getWidth()/2 + nachrechts, canvas.getHeight()/2 - nachoben);
		                     			StaticLayoutname.draw(canvas);
		                     			//Zeichnet name
		                    			
		                    			StaticLayout StaticLayoutzusatz = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			canvas.translate(0, abstand);
		                     			StaticLayoutzusatz.draw(canvas);
		                     			//Zeichnet zusatz
		                    			
		                    			StaticLayout StaticLayoutstr = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(0, abstand);
		                    			StaticLayoutstr.draw(canvas);
		                    			//Zeichnet strasse
		                    				
		                    			StaticLayout StaticLayoutpstadt = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(0, abstand);
		                    			StaticLayoutpstadt.draw(canvas);
		                    			//Zeichnet stadt
		                    			
		                    			StaticLayout StaticLayoutac = new StaticLayout(ac, adressPaint, getWeite(ac)+20, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			// The area code starts 10 pixels after the city's measured
		                    			// width, and the postcode starts 10 pixels after the area
		                    			// code's width.
		                    			canvas.translate(getWeite(stadt)+10, 0);
		                    			StaticLayoutac.draw(canvas);
		                    			//Zeichnet ac
		                    			
		                    			StaticLayout StaticLayoutplz = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                    			canvas.translate(getWeite(ac)+10, 0);
		                    			StaticLayoutplz.draw(canvas);
		                    			//Zeichnet plz
		                    				
		                    			
		                    			StaticLayout StaticLayoutland = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
		                     			// The two rightward moves were stadt + 10 and ac + 10.
		                     			// Moving back by ac + stadt + 20 gives a net horizontal
		                     			// change of 0 before the land line.
		                     			canvas.translate(-(getWeite(ac)+getWeite(stadt) +20), abstand);
		                     			StaticLayoutland.draw(canvas);
		                     			//Zeichnet land
	                    			
									//-----------------       Start für das gedrehte Bild---------------//
                       				//Start um den Text zu drucken
									canvas.translate(-nachrechts, -(canvas.getHeight()/2 - nachoben + abstand*4));
									canvas.rotate(90);
                       				if (textformat.equals("bild")){
									    canvas.translate(textabstandzumrand, textabstandzumrand);
									    if (scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0, 0, p);
                       				}
	                    
			                    if (!textformat.equals("bild")){
								    TextPaint textPaint = new TextPaint();
								    textPaint.setColor(Color.parseColor(textcolor));
									textPaint.setTextSize(textsize);
									textPaint.setTypeface(tf);
									textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
								
                                    mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false );
                                    canvas.translate(textabstandzumrand, textabstandzumrand);
	                                mTextLayout.draw(canvas);
								    //Zeichnet grusstext
							    }
									

	                        
                        }
                        
                        //Adresse drucken bei Sonder Poststrich
                        if (adressformat.equals("Sonder") ){
                        	// This layout has no postcode or area code. Name, addition, street,
                        	// city and land each take one line, four steps of 50 apart.
                        	canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p);
			                    
			                    TextPaint adressPaint = new TextPaint();
							    adressPaint.setColor(Color.parseColor(textcolor));
								adressPaint.setTextSize(adresssize);
								adressPaint.setTypeface(tf);
								adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	                    			//nachoben
	                    			StaticLayout StaticLayoutname = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                     			canvas.translate(canvas.getWidth()/2 + nachrechts, canvas.getHeight()/2 - nachoben);
	                     			StaticLayoutname.draw(canvas);
	                     			//Zeichnet name
	                    			
	                    			StaticLayout StaticLayoutzusatz = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                     			canvas.translate(0, abstand);
	                     			StaticLayoutzusatz.draw(canvas);
	                     			//Zeichnet zusatz
	                    			
	                    			StaticLayout StaticLayoutstr = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			canvas.translate(0, abstand);
	                    			StaticLayoutstr.draw(canvas);
	                    			//Zeichnet strasse
	                    				
	                    			StaticLayout StaticLayoutpstadt = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                    			canvas.translate(0, abstand);
	                    			StaticLayoutpstadt.draw(canvas);
	                    			//Zeichnet stadt
	                    				
	                    			StaticLayout StaticLayoutland = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Alignment.ALIGN_NORMAL, 1f, 0, false );
	                     			canvas.translate(0, abstand);
	                     			StaticLayoutland.draw(canvas);
	                     			//Zeichnet land
                    			
								//-----------------       Start für das gedrehte Bild---------------//
								//Start um den Text zu drucken
								//Verschiebe zurück an den Rand
								canvas.translate(-nachrechts, -(canvas.getHeight()/2 - nachoben + abstand*4));
								//Rotiere die Schreibfläche
								canvas.rotate(90);
                       				if (textformat.equals("bild")){
									    canvas.translate(textabstandzumrand, textabstandzumrand);
									    if (scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0, 0, p);
                       				}
	                    
			                    if (!textformat.equals("bild")){
								    TextPaint textPaint = new TextPaint();
								    textPaint.setColor(Color.parseColor(textcolor));
									textPaint.setTextSize(textsize);
									textPaint.setTypeface(tf);
									textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
								
                                    mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false );
                                    canvas.translate(textabstandzumrand, textabstandzumrand);
	                                mTextLayout.draw(canvas);
								    //Zeichnet grusstext
							    }
                        }
                        
                        
                        //Unterschrift nur drucken, wenn der Grußtext kein Bild ist
                       if (!textformat.equals("bild")){
	                    	   //Standardplatzierung der Unterschrift unter dem Text
	                    	   if (SigX==0){
		                    	   SigY = mTextLayout.getHeight() + SigVerY;
		                    	   SigX = 0 + SigVerX;
	                    	   }
	                    		
								    // The signature is drawn only when Path.SignaturCacheFile
								    // reports true. Otherwise the card is saved without one.
								    if (Path.SignaturCacheFile(mContext)){
	                       			canvas.translate(SigX, SigY + abstand/2);
		    	    					
	                       				try {
			    	    	        		// The target size is 500/3 = 166 with integer
			    	    	        		// division.
			    	    	        		BitmapScaler scaler_Signatur = new BitmapScaler(new File(Path.getSignaturCacheFilePath(mContext)),
						    				canvas.getHeight()/3);
			    	    	        		// A null paint means no anti-alias or filtering flags
			    	    	        		// are used for this bitmap, unlike the others.
			    	    	        		canvas.drawBitmap(scaler_Signatur.getScaled(), 0, 0, null);
	                       				} catch (Throwable t) {
					                        		Textfile.logText(t.toString()+"--> " +"RückseiteBild_Auto.Signatur "+".BitmapScaler()");
	                       				}
									}
                       
                       }
                       
                     //Ganze Methode try
			     }  catch (Throwable t) {
					   		// This catches failures anywhere in draw(), including bad color
					   		// strings passed to Color.parseColor.
					   		Textfile.logText(t.toString()+"--> " +"RückseiteBild_Auto"+".returnBMP()");
					   		bmp = null;
				 } 
               
			// This is null if any step failed, never a partly drawn card.
			return bmp;
		   }
		
		 //Rechnet für StaticLayout mit Zeilenumbruch den Text aus---> Textbreite -2* Rand

		   public int getTextWidth(int canvasheight){
			   // The margin applies on both sides: 500 - 2*40 = 420.0. The cast truncates any
			   // fraction.
			   float x = canvasheight - textabstandzumrand*2;
			   Log.d("FLOAT_X", Float.toString(x));
			   Log.d("INT_X", Float.toString((int)x));
			   return (int)x;
		   
		   }
		   
		   /**
		    * Returns the width in pixels of the tight bounds around the string's drawn pixels. It
		    * uses the static tf and adresssize, so it measures in the font and size set by the
		    * most recent draw().
		    */
		   public static int getWeite(String s){
		    	// Empty strings are measured as a single space so that getTextBounds always gets
		    	// at least one character.
		    	if (s.equals("")){
		    		s=" ";
		    	}

		    		// A new Paint is made on each call, so the shared paint p is left unchanged.
		    		Paint p = new Paint();
		    		Rect bounds = new Rect();
		    		    
			        p.setTextSize(adresssize);
			        p.setTypeface(tf);
			        p.setFlags(Paint.ANTI_ALIAS_FLAG);
		    	    p.getTextBounds(s, 0, s.length(), bounds);
		    	    return bounds.width();
		    				
		    }

}
