package de.Selnonia;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * Tells that there is no internet connection; its button closes it.
 */
public class InternetDialog extends Dialog {

	public InternetDialog(Context context) {
		super(context, R.style.MyDialogTheme);
		// The layout is set in the constructor, so its views exist before show.
		setContentView(R.layout.internetdialog);
		findViewById(R.id.internet_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
