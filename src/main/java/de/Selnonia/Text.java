/*
 * The activity takes the current text and date from its launch extras and keeps grusstext in step
 * with the EditText through a TextWatcher. On each edit it shows 450 minus the length and raises a
 * warning at exactly 20 and at exactly 0 left. The action bar either opens the template list,
 * whose choice comes back through the static Grusstextvorlage, or runs check, which asks for
 * confirmation before closing with empty text. A RESULT_OK from the drawing screen also ends the
 * activity, with signatur set to 1.
 */
package de.Selnonia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.ActionBar.ActionBar;
import de.Selnonia.Textvorlagen.DBHelperTextvorlagen;
import de.Selnonia.Textvorlagen.Textvorlagen;
import de.Selnonia.Zeichnen.SurfaceZeichnen;

/**
 * Greeting-text editor with a 450 character counter, text templates and the signature drawing; it
 * hands the text back through Selnonia's static fields.
 */
public class Text extends Activity
{
	/**
	 * Request codes that tell onActivityResult which screen returned.
	 */
	private static final int DRAW = 20;
	private static final int TXTVORLAGE = 86;
	
	
	public static ActionBar actionbar;
	
	public static int TextVorlagenID = 9999;
	/**
	 * Static hand-off for template text; onActivityResult copies it into the editor after a
	 * template result.
	 */
	public static String Grusstextvorlage = "";
	
	Button Font;
	Button Sig;
	EditText Gruss;
	TextView counter;
	
	String warnung1 = "Sie haben nur noch 20 Zeichen zur Verfügung!";
	String warnung2 = "Sie haben nur 450 Zeichen zur Verfügung!";
	
	String grusstext = "";
	String datum = "";
			
	int signatur = 0;		// Standard keine Unterschrift;
	int choiceFont = 0;	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text);
        
        Selnonia.googleScreen("Grusstext");
        
        
        actionbar = (ActionBar) findViewById(R.id.ActionBar);
		
		ActionBar.Action load = new ActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				Textvorlagen();
			}

			@Override
			public int getDrawable() { return R.drawable.icon_load_20; }

			@Override
			public String getString() { return getResources().getString(R.string.textvorlage); }

			@Override
			public int getColor() { return getResources().getColor(R.color.beschriftung); }
		};
		actionbar.addAction(load);
		
		
		ActionBar.Action ok = new ActionBar.Action()
		{
			@Override
			public void performAction(View view)
			{
				check();
			}

			@Override
			public int getDrawable() { return R.drawable.icon_ok_weiss_20; }

			@Override
			public String getString() { return getResources().getString(R.string.Fertig); }

			@Override
			public int getColor() { return getResources().getColor(R.color.beschriftung); }
		};
		actionbar.addAction(ok);
		
		actionbar.setOriginalHeigth(true, 0, 600);
        
        Button text_sp1 = (Button) findViewById(R.id.textspeichern1);
        text_sp1.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View arg0)
			{
				saveDataToTextVorlagen();
			}
        });
        
        TextView Counter1 = (TextView) findViewById(R.id.counter1);
		Counter1.setText(getResources().getString(R.string.TextCount1) + " ");
		
		TextView Counter2 = (TextView) findViewById(R.id.counter2);
		Counter2.setText(" " + getResources().getString(R.string.TextCount2));
		
		counter = (TextView) findViewById(R.id.counter);
		counter.setText(" 450 ");
        
        
        Bundle extras = getIntent().getExtras();
		// "grusstext" must be present and non-null, since equals is called on it below.
		grusstext = extras.getString("grusstext");
		datum = extras.getString("datum");
        
        Gruss = (EditText) findViewById(R.id.Grussedit1);
    	
		// An empty text leaves the field empty so the hint shows.
		if(!grusstext.equals(""))
		{
			Gruss.setText(grusstext);
		}
		
		String hint = getResources().getString(R.string.GrusstextHint);
		Gruss.setHint(hint);
		  
		
		Gruss.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Keeps the field current, so check and ende see what was typed.
				grusstext = Gruss.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// For 430 characters c is 20; Float.toString gives "20.0", trimmed to "20", which
				// triggers the first warning. At 460 characters the counter shows -10.
				int c = 450 - s.length();
				
				String c1 = Float.toString(c);
				if(c1.endsWith(".0"))
	            {
	            	c1 = c1.substring(0, c1.length() - 2);
	            }
				
				counter.setText(c1);
				
				// Exact matches only, so a paste that jumps past 20 or 0 shows no toast.
				if(c1.equals("20"))
				{
					Selnonia.myToast(warnung1, Toast.LENGTH_LONG);
				}
				
				if(c1.equals("0"))
				{
					Selnonia.myToast(warnung2, Toast.LENGTH_LONG);
				}
			}
		});
    }
    
    
    @Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(resultCode == RESULT_OK)
        {
        	if(requestCode == DRAW)
            {
        		// A saved signature ends the editor at once.
        		signatur = 1;
        		ende();
            }
            
            if(requestCode == TXTVORLAGE)
            {
            	grusstext = Grusstextvorlage;	
            	// setText fires the watcher, which updates both the counter and grusstext.
            	Gruss.setText(grusstext);
            }
        }
    }
    
    
    public void Textvorlagen()
    {
		Intent i = new Intent(this, Textvorlagen.class);
		startActivityForResult(i, TXTVORLAGE);
    }
    
    
    /**
     * Speichert den aktuellen Klartext in eine Tabelle, welche anschliessend über die Textvorlagen als Liste angesehen werden kann.
     */
    public void saveDataToTextVorlagen()
    {	
    	// Set before saveData, which receives only the id.
    	Grusstextvorlage = grusstext;
    	
    	DBHelperTextvorlagen dbHelper = new DBHelperTextvorlagen(this);
    	dbHelper.saveData(TextVorlagenID);
    }
    
    
    public void signatur()
    {
		Intent i = new Intent(this, SurfaceZeichnen.class);
		i.putExtra("datum", datum);
		startActivityForResult(i, DRAW);
    }
    
    
   
    public void check()
    {
    	// Only an empty string triggers the prompt; a text of spaces passes.
    	if(grusstext.equals(""))
    	{
    		textmeldung();
    	}
    	else
    	{
    		ende(); 
    	}
    }
    
    
    public void textmeldung()
    {
    	final Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
		dialog.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.myDialogLay));

		TextView DialogTitle = (TextView) layout.findViewById(R.id.myDialogTitle);
		DialogTitle.setText(getResources().getString(R.string.texttitel));

		TextView DialogText = (TextView) layout.findViewById(R.id.myDialogText);
		DialogText.setText(Html.fromHtml(getResources().getString(R.string.text_vergessen)));
		
		Button positiv = (Button) layout.findViewById(R.id.button1);
		Button neutral = (Button) layout.findViewById(R.id.button2);
		Button negativ = (Button) layout.findViewById(R.id.button3);
		
		positiv.setVisibility(View.VISIBLE);
		neutral.setVisibility(View.GONE);
		negativ.setVisibility(View.VISIBLE);

		positiv.setText(getResources().getString(R.string.Ja));
		neutral.setText("");
		negativ.setText(getResources().getString(R.string.Nein));
	
		dialog.setContentView(layout);

		positiv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// "Yes" closes with a single space as the text; "No" just dismisses and leaves the
				// editor open.
				grusstext = " ";
				dialog.dismiss();
				ende();
			}
		});

		// Hidden button; its listener does nothing.
		neutral.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { }
		});

		negativ.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) { dialog.dismiss(); }
		});

		dialog.show();
    }
    
    public void ende()
    {
    	// Results travel through Selnonia's static fields because the result intent carries no
    	// extras.
    	Selnonia.grusstext = grusstext;
    	Selnonia.textformat = "text";
    	Selnonia.texthilfecount = 6;
    	
    	Intent i = new Intent();
       	setResult(RESULT_OK, i);
       	super.finish();
    }
}
