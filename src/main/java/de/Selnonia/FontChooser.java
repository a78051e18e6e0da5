/*
 * Lists the fonts in DragActivity.font as previews in the current paint colour. On a tap, it loads
 * the chosen font into DragActivity.typeface, calls DragActivity.setTypeface to apply it and
 * finishes.
 */
package de.Selnonia;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.JalbeTra.Urlaubsgruss.R;

import de.Selnonia.layer.DragActivity;

public class FontChooser extends Activity 
{ 
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.go_list_fonts);
	    String txt = getResources().getString(R.string.textprobe);
	    
	    String hex = Integer.toHexString(DragActivity.paint.getColor());
	    // Drops the first two hex digits, the alpha byte, to get an #RRGGBB string; for example,
	    // 0xFF3366CC gives "ff3366cc" and then "#3366cc".
	    String textcolor = "#"+hex.substring(2);
	    
	    ListView fontList = (ListView)findViewById(R.id.list);
	    fontList.setDivider(null);
	    FontAdapter adapter = new FontAdapter(this,textcolor, txt,DragActivity.font);
	    fontList.setAdapter(adapter);

	    fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	    	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
			{
	    		setContentView(R.layout.dragfrontseite);
				// position indexes the same array the adapter was built from, so row order and
				// font order match.
				DragActivity.typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), DragActivity.font[position]);
				DragActivity.setTypeface(); 
				ende();
			}
	    });
	  }
	  
	  public void ende(){
		  this.finish();
		  super.finish();
	  }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	ende();
	        // Back closes the chooser without changing the typeface.
	        return true;
	    }

	    return super.onKeyDown(keyCode, event);
	  }
}
