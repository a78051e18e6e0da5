/*
 * Shows the final screen with an HTML-formatted message and ends itself with RESULT_OK when its
 * button is pressed. The back key is swallowed, so that button is the only way out.
 */
package de.Selnonia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

public class Fertig  extends Activity {
    
	  @Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.fertig);
	    
	    TextView txt = (TextView)findViewById(R.id.textView1);
		 // Html.fromHtml turns the markup in the string resource into styled text, so the resource
		 // may hold tags such as bold or line breaks.
		 Spanned html = Html.fromHtml(getResources().getString(R.string.ganzamende));
		 txt.setText(html);
	    
	    Button ende = (Button)findViewById(R.id.EndeOk);
	    ende.setOnClickListener(new View.OnClickListener() {  

			@Override
			public void onClick(View v) {
				ende();
			}
	    	});
	  }
	  
	  public void ende(){
		  Intent i = new Intent();
		  setResult(Activity.RESULT_OK, i);
		  super.finish();
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	  {
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	  }
}
