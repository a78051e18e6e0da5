/*
 * Renders the back of a postcard into a 750x500 bitmap and shows it in an ImageView. The user can
 * change the greeting's alignment, font and colour, then save the card as a JPEG. onCreate copies
 * the card data from static fields of Selnonia, and start() binds the buttons and draws the first
 * preview. The alignment, font and colour handlers write their choice back to those Selnonia
 * fields and call getBackside() again. getBackside() picks typeface and sizes from the font key,
 * draws the address template and its lines, rotates the canvas 90 degrees for the greeting and an
 * optional signature. SaveTask renders once more off the UI thread and writes the file before the
 * activity finishes.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ColorPicker.Picker;
import de.Selnonia.ColorPicker.PickerDialog;
import de.Selnonia.Hilfe.Textfile;
import de.Selnonia.Util.BitmapScaler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class RuckseiteBild extends Activity {

	
	Context mContext;
	/**
	 * Greeting layout from the most recent render; its height is read later to place the signature
	 * below the text.
	 */
	StaticLayout mTextLayout;
	ImageView view;
	ImageButton save;
	Button links,center,farbe,schrift,textplus,textminus,zeilenplus,zeilenminus;

	
	/**
	 * Reassigned on every render to wrap the new bitmap, so it never outlives one getBackside()
	 * call.
	 */
	Canvas canvas;
	
	//Textvariablen
	String fontContent[] = { "martin", "comic", "century", "sego", "chunk", "euphoria", "quick", "kaushan", "leckerli"};
	/**
	 * Asset paths, index-parallel to fontContent above: the list position picked in createFontList
	 * selects fontContent[i], and getBackside maps that key back to font[i], so both arrays must
	 * keep the same order.
	 */
	String font[] = {	"fonts/HSMARTIN.ttf",
						"fonts/comic.ttf", 
						"fonts/CENT751N.TTF",
						"fonts/segoepr.ttf",
						"fonts/Chunkfive.otf",
						"fonts/EuphoriaScript.otf",
						"fonts/Quicksand.otf",
						"fonts/KaushanScript.otf",
						"fonts/LeckerliOne.otf"};
	
		
	/**
	 * Card data copied from Selnonia in onCreate; textcolor must be a string Color.parseColor
	 * accepts, such as "#336699", or the render fails and returns null.
	 */
	String grusstext = "", fonttype = "", textcolor = "", adresscolor = "", datum = "",
		   name = "", zusatz = "", strasse = "", plz = "", stadt = "", land = "", ac = "";
	
	
	//Signatur Positionen
	String adressformat = "", Alignment_String="normal";
	 /**
	  * Signature offset inside the rotated greeting frame; SigX 0 means no stored position, and
	  * the offset is then derived from the greeting height.
	  */
	 int SigX = 0;
	 int SigY = 0;
	 /**
	  * Extra offsets added to the derived signature position when SigX is 0.
	  */
	 int SigVerX = 0;
	 int SigVerY = 0;
	 int X = 0;
	 int Y = 0;
	
	//Touchobjektzahl
	int touchobjektcount = 0;
	//Sonstiges
	String Textmode = "Textsize";
    /**
     * Holds the colour picker's current paint, passed back in as the start value each time the
     * picker opens.
     */
    private  Paint  paint = new Paint();
	/**
	 * Static so the static getWeite can measure text with the same size as the address lines;
	 * getBackside sets them before any measuring.
	 */
	static float textsize, adresssize;
	/**
	 * Line-spacing multiplier handed to each greeting StaticLayout.
	 */
	float spacing;
    int	fontcount = 1;
    /**
     * Layout constants in bitmap pixels: 40 margin around the greeting, 50 between address lines,
     * 40 right shift of the address block, 18 upward shift for the longer address templates.
     */
    float textabstandzumrand = 40, textabstandzumclaim = 100, abstand = 50, nachrechts = 40, nachoben = 18;
    float textsize_big = 27, textsize_med = 18; //Textgröße

    
	//BMP Definieren
	int width = 750, height = 500;
	
	/**
	 * "bild" switches the greeting from typed text to the handwritten image from the S-Pen cache
	 * file.
	 */
	String textformat = "";
	/**
	 * Per-font vertical correction subtracted from the start height of the "Standard" address
	 * block, e.g. 250 - 7 = 243 for "sego".
	 */
	int textpuffer = 0;
	
	/**
	 * Shared paint for all bitmap draws; its anti-alias and filter flags are set again at the
	 * start of each render.
	 */
	Paint p = new Paint();
	
	/**
	 * Static for the same reason as textsize: getWeite measures with this typeface.
	 */
	static Typeface tf;
	/**
	 * Greeting alignment; only "normal" and "center" in Selnonia.format map to a value here.
	 */
	Layout.Alignment format;
	
	
	
	 
	
	 @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.showbackside);
	    
	   // Set PointerContext
	   mContext = this;
	    
	   //Variables from Selnonia-Class

		fonttype = Selnonia.fonttype; 
		 // Every value is read once here; later changes to Selnonia are only seen for the fields
		 // that the handlers below copy back.
		 textcolor = Selnonia.textcolor;	
		 datum = Selnonia.datum; 
		 adresscolor = Selnonia.adresscolor;
		 adressformat = Selnonia.adressformat; 
		 textformat = Selnonia.textformat;
		 adresscolor = Selnonia.adresscolor;
		 adressformat = Selnonia.adressformat; 
		 name = Selnonia.name; 
		 zusatz = Selnonia.zusatz;  
		 strasse = Selnonia.strasse; 
		 plz = Selnonia.plz; 
		 stadt = Selnonia.stadt;
		 land = Selnonia.land; 
		 ac = Selnonia.ac;
		 grusstext = Selnonia.grusstext;
		 
		 // An empty postcode becomes a single space, so the postcode layout still measures and
		 // draws one character slot.
		 if(plz.equals("")){ plz=" "; }
		 Alignment_String = Selnonia.format;
		 // An empty string and "normal" both give left-aligned text.
		 if(Alignment_String.equals("")){ format = Layout.Alignment.ALIGN_NORMAL; }
		   if(Alignment_String.equals("normal")){ format = Layout.Alignment.ALIGN_NORMAL; }
		   if(Alignment_String.equals("center")){ format = Layout.Alignment.ALIGN_CENTER; }
		 String _spacing = Selnonia.spacing;
		   // An empty stored spacing defaults to 0.75; otherwise the stored text is parsed as a
		   // float, e.g. "1.0" gives 1.0.
		   if(_spacing.equals("")){ spacing = 0.75f; }else{ 
		     spacing = new Float (_spacing);
		   }
		 
		  // Empty strings leave the coordinates at 0, which makes the render place the signature
		  // under the greeting.
		  String x = Selnonia.SigX; if (!x.equals("")) {SigX = Integer.parseInt(x);}
		  String y = Selnonia.SigY; if (!y.equals("")) {SigY = Integer.parseInt(y);}	
	
	    // Binds the views and renders the first preview, so the layout must already be set above.
	    start();
	 
	  }
	
	
		/**
		 * Chooses the template asset by the default locale's display language: "Deutsch" picks the
		 * German file, any other language the "_us" file.
		 */
		public String getSelnoniaBild(){
			String name = null;
			 String iso = Locale.getDefault().getDisplayLanguage();
			
			  if(iso.equals("Deutsch")){
				  name = "assets://system/selnonia_bild.png";
			   }else{
				   name = "assets://system/selnonia_bild_us.png";
			   }					
				return name;
		 }
		
		/**
		 * Same language test as getSelnoniaBild, for the template of the "Standard" address
		 * layout.
		 */
		public String getSelnonia4(){
			String name = null;
			 String iso = Locale.getDefault().getDisplayLanguage();
			
			  if(iso.equals("Deutsch")){
				  name = "assets://system/selnonia4.png";
			   }else{
				   name = "assets://system/selnonia4_us.png";
			   }					
				return name;
		 }
		
		/**
		 * Same language test, for the template shared by the "Zusatz", "Us" and "Sonder" layouts.
		 */
		public String getSelnonia5(){
			String name = null;
			 String iso = Locale.getDefault().getDisplayLanguage();
			
			  if(iso.equals("Deutsch")){
				  name = "assets://system/selnonia5.png";
			   }else{
				   name = "assets://system/selnonia5_us.png";
			   }					
				return name;
		 }
		
		//------------//Starten der Aktivity//------------------//
		 
		  public void start() {
			  		 	 
			   
			  // All views are looked up again from the current content view, which lets
			  // createFontList call start() after swapping the layout back.
			  links = (Button) findViewById(R.id.TextLeft);
			  links.setText(getResources().getString(R.string.Links));
			  links.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  format = Layout.Alignment.ALIGN_NORMAL; 
				  Alignment_String = "normal";
				  // Writing Selnonia.format as well keeps the choice in the shared state for later
				  // screens, not only in this activity.
				  Selnonia.format = "normal";
				  // Redraws the whole card, since alignment is applied while the StaticLayout is
				  // built, not on an existing bitmap.
				  view.setImageBitmap(getBackside());
			  
			    }
			   });
			  

			  center = (Button) findViewById(R.id.TextCenter);
			  center.setText(getResources().getString(R.string.Zentriert));
			  center.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  format = Layout.Alignment.ALIGN_CENTER; 
			      Alignment_String = "center";
			      // Same pattern as the left button: local alignment, shared string, then a full
			      // redraw.
			      Selnonia.format = "center";
			      view.setImageBitmap(getBackside());
			    }
			   });
			  
			   
			  schrift = (Button) findViewById(R.id.Font);
			  schrift.setText(getResources().getString(R.string.Schrift));
			  schrift.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // Replaces the screen with the font list; the preview returns only after a font
				   // is picked.
				   createFontList();
			    }
			   });
			  
			   
			  farbe = (Button) findViewById(R.id.Color);
			  farbe.setText(getResources().getString(R.string.Farbe));
			  farbe.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				  choiceColor();  
			    }
			   });
			  
			   
			   
			  // Hands rendering and saving to SaveTask so the JPEG write runs off the UI thread.
			  Button REhead = (Button) findViewById(R.id.Fertig);
			   REhead.setText(getResources().getString(R.string.Fertig));
			   REhead.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View v) {
			     
			    	new SaveTask().execute(new String[0]);
			    	
			    }
			   });

			   //ImageView
			   view = (ImageView) findViewById(R.id.imageViewBack);
			   // First render; the handlers above also use view, so it must be set before any
			   // click reaches them.
			   view.setImageBitmap(getBackside());
					 
		  }
		  
		  
		//DIALOG-->####################### START ########################
	 		
		  public void choiceColor() {
	            // The picker starts from the current paint and reports a new paint through
	            // colorChanged.
	            new PickerDialog(this, new Picker.OnColorChangedListener() {
	                @Override
	                public void colorChanged(Paint p) {      
	                    paint = p;
	                    // Opaque example: 0xFF336699 gives "ff336699"; dropping the first two
	                    // characters removes the alpha and yields "#336699".
	                    String a = Integer.toHexString(paint.getColor());
	                	textcolor = "#"+a.substring(2);
	                	Selnonia.textcolor = "#"+a.substring(2);
	                	// Requests a collection before the redraw allocates another 750x500
	                	// ARGB_8888 bitmap of 1,500,000 bytes.
	                	System.gc();
	                	view.setImageBitmap(getBackside());
	                }
	            }, paint).show();
	        }
		 

		//####################### ENDE ########################
		
		//_________bmp erzeugen und Transformieren____________________//
		public Bitmap getBackside(){
			// Builds a fresh bitmap each call. The font branch sets tf, textsize, adresssize,
			// spacing and textpuffer, which the address and greeting code below depend on, so the
			// font step must run first.
			Bitmap bmp = null;	
			
			try {
				// create a bitmap object
		 		 bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		 		
		 		 canvas=null;
		 		 canvas = new Canvas(bmp);
		 		 //anti alias and bitfilter smoothe ;-)
		 		 p.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		 		 
		 		 //Textendtypefont
		 		 if (fonttype.equals("")){
		 			   
	 			  // An empty key uses the first font like "martin" but without its 6-pixel
	 			  // textpuffer.
	 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[0]);
	 			  textsize = textsize_big; adresssize = textsize_big;
	 			  spacing = 0.65f;
	 			  textpuffer=0;
		 			
	 		   }else if(fonttype.equals("martin")){
	 			   
			 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[0]);
			 			  textsize = textsize_big; adresssize = textsize_big;
			 			  spacing = 0.65f;
			 			  textpuffer=6;
		 			
	 		   }else if(fonttype.equals("comic")){
	 			  
		 			  // Every font other than "martin" uses the 18-point size instead of 27.
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[1]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 0.75f;
		 			  textpuffer=0;
	 			  
	 		   }else if(fonttype.equals("century")){
	 			  
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[2]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 1.0f;
		 			  textpuffer=4;
	 				  
	 		   }else if(fonttype.equals("sego")){
	 			 
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[3]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 0.6f;
		 			  textpuffer=7;
	 				  
	 		   }else if(fonttype.equals("chunk")){
	 			 
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[4]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 1.0f;
		 			  textpuffer=0;
				
	 		   }else if(fonttype.equals("euphoria")){
				  
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[5]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 0.75f;
		 			  textpuffer=7;
		 				  
	 		   }else if(fonttype.equals("quick")){
	 			 
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[6]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 1.0f;
		 			  textpuffer=0;
		 				  
	 		   }else if(fonttype.equals("kaushan")){
	 			
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[7]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 0.75f;
		 			  textpuffer=5;
		 				  
	 		   }else if(fonttype.equals("leckerli")){
	 			 
		 			  tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[8]);
		 			  textsize = textsize_med; adresssize = textsize_med;
		 			  spacing = 0.75f;
		 			  textpuffer=0;
		 				  
	 		   }else{
	 			 
	 				 // Unknown keys fall back to the settings of "martin".
	 				 tf = Typeface.createFromAsset(Selnonia.mContext.getAssets(), font[0]);
		 			  textsize = textsize_big; adresssize = textsize_big;
		 			  spacing = 0.65f;
		 			  textpuffer=6;	 
	 		   }
	 		   
	 		   //S-Pen-Text als Bild laden
	 		   BitmapScaler scaler_SPenText = null;
	 		   // The handwritten greeting image is loaded once per render and reused by whichever
	 		   // address branch runs; the size argument is the canvas height minus 60, 440 for
	 		   // 500.
	 		   if(textformat.equals("bild")) {
	 			   try{
	 			   // A failed load is only logged; the scaler stays null and each draw below skips
	 			   // it.
	 			   scaler_SPenText = new BitmapScaler(new File(Path.getSPenTextCacheFilePath(mContext)), canvas.getHeight()-60);
	 		   }catch(Throwable t){Textfile.logText(t.toString()+"--> RückseiteBild.SPenText .BitmapScaler()");} 
	 		   }
		 
		 // Handwritten-address layout: a white card with the address image in the right half, the
		 // template on top and the greeting on the left.
		 if(adressformat.equals("bild")){
			 canvas.drawColor(Color.WHITE);
			 //S-Pen-Adresse
			 canvas.translate(canvas.getWidth()/2, (canvas.getHeight()/10)*4);
			
			 BitmapScaler scaler_SPenAdresse = null;
		 	 try{
		 		// Scaled with half the card width, 375, as the size argument.
		 		scaler_SPenAdresse = new BitmapScaler(new File(Path.getSPenAdresseCacheFilePath(mContext)), canvas.getWidth()/2);
		 	 }catch(Throwable t){Textfile.logText(t.toString()+"--> RückseiteBild.SPenAdresse .BitmapScaler()");}
		 	 
		 	//Drucken S-Pen-Adresse
		 	if(scaler_SPenAdresse != null) canvas.drawBitmap(scaler_SPenAdresse.getScaled(), 0,0, p);
		 	// Reverses the translation above, returning the origin to (0, 0) before the template
		 	// is drawn at the corner.
		 	canvas.translate(-(canvas.getWidth()/2), -(canvas.getHeight()/10)*4);
		 	//ENDE S-Pen-Adresse
		
		 	//Drucken Rückseite			
			canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnoniaBild(), Selnonia.myOptions_low), 0, 0, p); 
			 
			//S-Pen-Text-Bilddarstellung				
			canvas.translate(canvas.getWidth()/2, 0);
			
			// Android rotates clockwise for positive angles, so after this x runs down the card
			// and y runs to the left, and the greeting lines stack leftward from the centre line.
			canvas.rotate(90);
			 
			 if(textformat.equals("bild")){
				 canvas.translate(textabstandzumrand, textabstandzumrand);
				 if(scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0,0,p);
			 }
			
		 	 //S-Pen-Text-Ende
		
			 //Textlayout	 	 	 		 	
		     if(!textformat.equals("bild")){
		    	 
	 	 	       TextPaint textPaint = new TextPaint();
	 	 		   textPaint.setColor(Color.parseColor(textcolor));
	 	 		   // This layout draws the greeting at half the font size, e.g. 27 / 2 = 13.5 for
	 	 		   // "martin"; the other layouts use the full size.
	 	 		   textPaint.setTextSize(textsize/2);
	 	 		   textPaint.setTypeface(tf);
	 	 		   textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	 	 		   // Width is the card height minus both margins, 500 - 80 = 420, because the
	 	 		   // rotated text runs along the card's height.
	 	 		   mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false);
	 			
	 	 		    //Textposition in canvas festlegen und zeichnen
		 	 		canvas.translate(textabstandzumrand, textabstandzumrand);	
					// The margin translation puts the text 40 pixels in from the top and from the
					// centre line.
					mTextLayout.draw(canvas); 
		     }
		}   
		 
		// Printed-address layout with name, street, postcode plus city, and country.
		if(adressformat.equals("Standard")){
	 	  
		 //Drucken Rückseite 4   		 
		 canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia4(), Selnonia.myOptions_low), 0, 0, p); 
		
		 
		 //Textpaint defnieren
			TextPaint adressPaint = new TextPaint();
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
	    //Adressblock	 		 	
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			// Moves to (375 + 40, 250 - textpuffer), the top left of the address block; each later
			// line moves 50 pixels down.
			canvas.translate(canvas.getWidth()/2+nachrechts, canvas.getHeight()/2-textpuffer);
			nameLayout.draw(canvas);
	 		
			// Name and street may wrap at half the card width, 375.
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(0, abstand);
			strLayout.draw(canvas);
			
			// The postcode layout is as wide as its measured text plus 20, and the city is then
			// shifted right by that same amount so both share one line.
			StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(0, abstand);
			plzLayout.draw(canvas);
			
			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(getWeite(plz)+20, 0);
			stadtLayout.draw(canvas);
			
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			// Returns to the block's left edge and moves down one more line for the country.
			canvas.translate(-(getWeite(plz)+20), abstand);
			landLayout.draw(canvas);
		
		
		//Textblock drehen
			canvas.translate(-nachrechts, -(canvas.getHeight()/2-textpuffer+abstand*3));
			canvas.rotate(90);
		 
			 if(textformat.equals("bild")){
				 canvas.translate(textabstandzumrand, textabstandzumrand);
				 if(scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0,0,p);
			 }
		
			 //Textlayout	 	 	 		 	
		     if(!textformat.equals("bild")){
		    	 
	 	 	       TextPaint textPaint = new TextPaint();
	 	 		   textPaint.setColor(Color.parseColor(textcolor));
	 	 		   // Full font size here, unlike the handwritten-address layout.
	 	 		   textPaint.setTextSize(textsize);
	 	 		   textPaint.setTypeface(tf);
	 	 		   textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	 	 		   mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false);
	 			
		 	 		canvas.translate(textabstandzumrand,textabstandzumrand);
					mTextLayout.draw(canvas); 
		     }  
		}
		
		
		   
		// Layout with an additional line (zusatz) under the name, starting 18 pixels above the
		// card's middle.
		if(adressformat.equals("Zusatz")){ 
		  //Drucken Rückseite 5  		 
		   canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p); 
		  //Textpaint defnieren
			TextPaint adressPaint = new TextPaint();
			adressPaint.setColor(Color.parseColor(textcolor));
			adressPaint.setTextSize(adresssize);
			adressPaint.setTypeface(tf);
			adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			
		//Adressblock	 		 	
			StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			// Start point is (415, 232); zusatz, street, postcode and country each add 50 pixels.
			canvas.translate(canvas.getWidth()/2+nachrechts, canvas.getHeight()/2-nachoben);
			nameLayout.draw(canvas);
	 
			StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(0, abstand);
			zusatzLayout.draw(canvas);
	 		
			StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(0, abstand);
			strLayout.draw(canvas);
			
			StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(0, abstand);
			plzLayout.draw(canvas);
			
			StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(getWeite(plz)+20, 0);
			stadtLayout.draw(canvas);
			
			StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
			canvas.translate(-(getWeite(plz)+20), abstand);
			landLayout.draw(canvas);
		
		//Textblock drehen
			canvas.translate(-nachrechts, -(canvas.getHeight()/2-nachoben+abstand*4));
			canvas.rotate(90);
			
			if(textformat.equals("bild")){
					 canvas.translate(textabstandzumrand, textabstandzumrand);
					 if(scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0,0,p);
			 }
			
			if(!textformat.equals("bild")){  	 
		 	 		   TextPaint textPaint = new TextPaint();
		 	 		   textPaint.setColor(Color.parseColor(textcolor));
		 	 		   textPaint.setTextSize(textsize);
		 	 		   textPaint.setTypeface(tf);
		 	 		   textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 	 		   mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false);
		 			
		 	 		canvas.translate(textabstandzumrand,textabstandzumrand);
						mTextLayout.draw(canvas); 
			     }
		}
		 
		
		 // Same template as "Zusatz", but the third line is city, then ac, then postcode, each
		 // placed after the measured width of the one before.
		 if(adressformat.equals("Us")){  
			 //Drucken Rückseite 5  		 
			 canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p); 
				 
			 //Textpaint defnieren
					TextPaint adressPaint = new TextPaint();
					adressPaint.setColor(Color.parseColor(textcolor));
					adressPaint.setTextSize(adresssize);
					adressPaint.setTypeface(tf);
					adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
					
				//Adressblock	 		 	
					StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(canvas.getWidth()/2+nachrechts, canvas.getHeight()/2-nachoben);
					nameLayout.draw(canvas);
			 
					StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0, abstand);
					zusatzLayout.draw(canvas);
			 		
					StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0, abstand);
					strLayout.draw(canvas);
					
					StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0,(abstand));
					stadtLayout.draw(canvas); 
					
					StaticLayout acLayout = new StaticLayout(ac, adressPaint, getWeite(ac)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					// Each shift is the previous item's width plus 10, while the layouts are 20
					// wider than their text, so an item's layout reaches past the start of the
					// next.
					canvas.translate(getWeite(stadt)+10, 0);
					acLayout.draw(canvas);
					
					StaticLayout plzLayout = new StaticLayout(plz, adressPaint, getWeite(plz)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(getWeite(ac)+10, 0);
					plzLayout.draw(canvas); 	
					
					StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					// The two 10-pixel gaps and both widths are taken back, so the country starts
					// at the block's left edge again.
					canvas.translate(-(getWeite(ac)+getWeite(stadt)+20), (abstand));
					landLayout.draw(canvas);
				
				//Textblock drehen
					canvas.translate(-nachrechts, -(canvas.getHeight()/2-nachoben+abstand*4));
					canvas.rotate(90);
				 
					if(textformat.equals("bild")){
							 canvas.translate(textabstandzumrand, textabstandzumrand);
							 if(scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0,0,p);
					 }
				
					if(!textformat.equals("bild")){  	 
				 	 		   TextPaint textPaint = new TextPaint();
				 	 		   textPaint.setColor(Color.parseColor(textcolor));
				 	 		   textPaint.setTextSize(textsize);
				 	 		   textPaint.setTypeface(tf);
				 	 		   textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				 	 		   mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false);
				 			
				 	 		canvas.translate(textabstandzumrand,textabstandzumrand);
								mTextLayout.draw(canvas); 
					     } 	
		 }
		
		 
		 // Same template and row order as "Zusatz", but the third row holds only the city; no
		 // postcode or ac is drawn.
		 if(adressformat.equals("Sonder")){ 		 
			 //Drucken Rückseite 5  		 
			 canvas.drawBitmap(Selnonia.myImageLoader.loadImageSync(getSelnonia5(), Selnonia.myOptions_low), 0, 0, p); 
				 
			 //Textpaint defnieren
					TextPaint adressPaint = new TextPaint();
					adressPaint.setColor(Color.parseColor(textcolor));
					adressPaint.setTextSize(adresssize);
					adressPaint.setTypeface(tf);
					adressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
					
				//Adressblock	 		 	
					StaticLayout nameLayout = new StaticLayout(name, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(canvas.getWidth()/2+nachrechts, canvas.getHeight()/2-nachoben);
					nameLayout.draw(canvas);
			 
					StaticLayout zusatzLayout = new StaticLayout(zusatz, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0, abstand);
					zusatzLayout.draw(canvas);
			 		
					StaticLayout strLayout = new StaticLayout(strasse, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0, abstand);
					strLayout.draw(canvas);
					
					StaticLayout stadtLayout = new StaticLayout(stadt, adressPaint, getWeite(stadt)+20, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0,(abstand));
					stadtLayout.draw(canvas); 
					
					StaticLayout landLayout = new StaticLayout(land, adressPaint, canvas.getWidth()/2, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);		
					canvas.translate(0, abstand);
					landLayout.draw(canvas);
				
				//Textblock drehen
					canvas.translate(-nachrechts, -(canvas.getHeight()/2-nachoben+abstand*4));
					canvas.rotate(90);
				 
					if(textformat.equals("bild")){
							 canvas.translate(textabstandzumrand, textabstandzumrand);
							 if(scaler_SPenText != null) canvas.drawBitmap(scaler_SPenText.getScaled(), 0,0,p);
					 }
				
					if(!textformat.equals("bild")){  	 
				 	 		   TextPaint textPaint = new TextPaint();
				 	 		   textPaint.setColor(Color.parseColor(textcolor));
				 	 		   textPaint.setTextSize(textsize);
				 	 		   textPaint.setTypeface(tf);
				 	 		   textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				 	 		   mTextLayout = new StaticLayout(grusstext, textPaint, getTextWidth(canvas.getHeight()), format, spacing, 0, false);
				 			
				 	 		canvas.translate(textabstandzumrand,textabstandzumrand);
								mTextLayout.draw(canvas); 
					     } 	
		 }
		 
				
		   // The signature is placed only under typed text, because its position comes from
		   // mTextLayout, which the handwritten greeting does not build.
		   if(!textformat.equals("bild")){		
			   
		   //SIGMAX
			 if(SigX == 0){ SigY = mTextLayout.getHeight()+SigVerY; SigX = SigVerX+0;}
			
			 // Drawn only when this check on the signature cache file reports true.
			 if(Path.SignaturCacheFile(mContext)){
			   // The offset is in the rotated frame after the greeting margins, so it moves along
			   // and beside the text, with half a line step (25) of extra space.
			   canvas.translate(SigX, SigY+abstand/2);
			   
			   BitmapScaler scaler_Signatur = null; 
			    try{
			   	 // Scaled with a third of the card height, 166 for 500, as the size argument; a
			   	 // failure here is logged and the card is kept without signature.
			   	 scaler_Signatur = new BitmapScaler(new File(Path.getSignaturCacheFilePath(mContext)), canvas.getHeight()/3);
			   	 
			   	 //Drucken Signatur
				 canvas.drawBitmap(scaler_Signatur.getScaled(), 0,0, null);
			     }catch(Throwable e){Textfile.logText(e.toString()+"--> RückseiteBild.Signatur .BitmapScaler()");}
			 }
		   }
			
		}catch(Throwable t) {
	 		// This covers errors in every branch, including an invalid colour string passed to
	 		// Color.parseColor.
	 		Textfile.logText(t.toString()+"--> RückseiteBild.returnBMP()");
	 		bmp = null;
	 	}
	 	      // Any Throwable in the drawing is logged and null is returned, so no partly drawn
	 	      // card reaches the preview or the saved file.
	 	      return bmp;
		    
		}
		
		/**
		 * Usable line width for the rotated greeting: the given height minus both margins, e.g.
		 * 500 - 80 = 420, truncated to int.
		 */
		public int getTextWidth(int canvasheight){
			int t = 0;
			float x = canvasheight-(textabstandzumrand*2);
			Log.d("FLOAT_X",Float.toString(x));
			
			t = (int)x;
			Log.d("INT_X",Float.toString(t));
			return t;
		}
		
		/**
		 * Measured pixel width of s with the current address typeface and size; getBackside must
		 * have set tf and adresssize first. An empty string is measured as a single space.
		 */
		public static int getWeite(String s){
			if(s.equals("")){s=" ";}
			Paint p = new Paint();
			Rect bounds = new Rect();
			p.setTextSize(adresssize);
			p.setTypeface(tf);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			p.getTextBounds(s, 0, s.length(), bounds);
			
			return bounds.width();
		}

	//FONT-TYPE erstellen//
	public void createFontList(){
		// The list layout replaces the preview screen, so the preview's views are gone until
		// start() runs again.
		setContentView(R.layout.go_list_fonts);

		String txt =  getResources().getString(R.string.textprobe);
        ListView fontList = (ListView) findViewById(R.id.list);
        fontList.setDivider(null);
        // Each row gets a font path plus the current text colour and sample text.
        FontAdapter adapter = new FontAdapter(this,textcolor, txt, font);
        fontList.setAdapter(adapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	try{
            	// The tapped position indexes fontContent, so rows must appear in the same order
            	// as the font array.
            	fonttype = fontContent[position];
            	// Stored in Selnonia too, so the choice stays in the shared state for later
            	// screens.
            	Selnonia.fonttype = fontContent[position];
            	}catch(Throwable t) {
   	        		 Textfile.logText(t.toString()+"--> RückseiteBild("+fonttype+").createFontList()");
   	        	}
            	// Restores the preview layout; start() then finds the new views, rebinds the
            	// buttons and renders with the new font.
            	setContentView(R.layout.showbackside);
            	
            	
             start();
            }
        });}					
	 
		
		//ende gibt das ermittelte Ergebnis zurück
		public void ende(){
			
				// Returns RESULT_OK with an empty intent; the saved image is only passed through
				// its cache file.
				Intent i = new Intent();
		     	setResult(Activity.RESULT_OK, i);
		     	super.finish();		
			
		}
		
		
		 /**
		  * This shows a non-cancelable dialog, renders the card again off the UI thread, writes it
		  * as JPEG at quality 50, and then finishes with RESULT_OK, or after a toast with
		  * RESULT_CANCELED if saving failed.
		  */
		 private class SaveTask extends AsyncTask<String, Void, Void>{
		   	 
			 /**
			  * Created when the task is constructed, which happens in the click handler on the UI
			  * thread.
			  */
			 Dialog dialog = new Dialog(RuckseiteBild.this,R.style.MyDialogTheme);
			 /**
			  * Set by doInBackground and read in onPostExecute to choose the result code.
			  */
			 boolean fehler = false;
			 
		      @Override
		      protected void onPreExecute() {
		    	  dialog.setCancelable(false);
				  // The dialog layout is inflated with the activity's myDialogLay view as parent,
				  // if present.
				  LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			      View layout = inflater.inflate(R.layout.myprogressdialogsimple,(ViewGroup) findViewById(R.id.myDialogLay));
			        
			      TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
			      DialogTitle.setText(getResources().getString(R.string.back_title));
			      TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
			      DialogText.setText(getResources().getString(R.string.back_dialog));
			      
			      dialog.setContentView(layout); 
			      dialog.show();
		      }
		      
		      @Override
		      protected Void doInBackground(String... params) {
		       
		    	//Speichern des Postkartenrückseitenbildes im Cachespeicher
					 FileOutputStream fos = null;
					 try{
			   		     
			   		     // The stream is closed in the finally, also when drawing or writing fails.
			   		     fos =new FileOutputStream(new File(Path.getBacksideImageCacheFilePath(getApplicationContext())));
			   			 // A null render makes this call throw, which sets fehler, so a failed
			   			 // drawing is reported like a failed write.
			   			 getBackside().compress(Bitmap.CompressFormat.JPEG,50,fos);
			   			 fos.flush();
			   		 }catch(Throwable t){Textfile.logText(t.toString()+"--> Backside.SaveBackImage"); fehler = true;}
			   		 finally{
			   			 try{ if(fos != null) fos.close(); }catch(Throwable t){Textfile.logText(t.toString()+"--> Backside.CloseOutput");}
			   		 }
		        return null;
		       
		      }
		     
		      @Override
		      protected void onPostExecute(Void unused) {
		       dialog.dismiss();
		       
		       // On failure the user sees a toast and the caller gets RESULT_CANCELED instead of
		       // the RESULT_OK from ende().
		       if(fehler){
		    	   Selnonia.myToast(getResources().getString(R.string.sorry), 2);
		    	   setResult(Activity.RESULT_CANCELED, new Intent());
		    	   finish();
		       }else{
		       ende();
		       }
		      }
		     }
						
}
