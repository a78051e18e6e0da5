/*
 * Shows the tipdialog layout in the app's dialog theme. Its only action is tip_btn, which just
 * dismisses the dialog, so there is no result and no listener.
 */
package de.Selnonia.Hilfe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * The cart's tip (new card, send date); OK closes it.
 */
public class TipDialog extends Dialog
{
	public TipDialog(Context context)
	{
		super(context, R.style.MyDialogTheme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipdialog);
		findViewById(R.id.tip_btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
}
