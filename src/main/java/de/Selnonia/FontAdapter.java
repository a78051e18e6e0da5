/*
 * Supplies one row per font asset path for a list of fonts. Each row shows the same sample text,
 * drawn in that font and in the chosen colour.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

public class FontAdapter extends BaseAdapter
{

	/**
	 * The inflater is static, so each new adapter replaces the one shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	private Activity activity;
	private String text;
	private String[] font;
	private String textcolor;
	
	public FontAdapter(Activity a,String color, String c,String[] sfont) 
	{
		activity = a;
		text = c;
		font = sfont;
		textcolor = color;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		return font.length;
	}

	@Override
	public Object getItem(int position) 
	{
		// The item is just the row index, and FontChooser uses it to index the same font array.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View vi = convertView;
		if(convertView == null)
			vi = inflater.inflate(R.layout.fontitems, null);
		
		// Rows use 20 sp, except paths starting with fonts/HSMARTIN, which get 36 sp; for example,
		// "fonts/HSMARTIN.ttf" gives 36.
		float size = 20;
		TextView txt = (TextView)vi.findViewById(R.id.Text015);
		if(font[position].startsWith("fonts/HSMARTIN")) size = 36;
		
		txt.setTypeface(Typeface.createFromAsset(activity.getApplicationContext().getAssets(), font[position]));
		txt.setTextSize(size);
		
		// Plain black "#000000" is swapped for the app colour textfarbe, and any other value is
		// parsed as a hex colour string.
		if(textcolor.equals("#000000"))
			txt.setTextColor(activity.getResources().getColor(R.color.textfarbe));
		else
			txt.setTextColor(Color.parseColor(textcolor));
		
		txt.setText(text);
		return vi;
	}
}
