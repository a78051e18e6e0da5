package de.Selnonia.Hilfe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

/**
 * One page of the start tutorial: a picture, a title and a text. They travel as arguments, so a
 * page the system makes again keeps them.
 */
public class StartTutorialFragment extends Fragment {

	/**
	 * Needed by the system to make the page again; the page then gets its saved arguments back.
	 */
	public StartTutorialFragment() {
	}

	public StartTutorialFragment(int bild, String titel, String text) {
		Bundle args = new Bundle();
		args.putInt("bild", bild);
		args.putString("titel", titel);
		args.putString("text", text);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.learn_detail, container, false);
		// Set only by the three-value constructor, or restored with the page.
		Bundle args = getArguments();
		((ImageView) view.findViewById(R.id.learnImage)).setImageResource(args.getInt("bild"));
		((TextView) view.findViewById(R.id.learnText1)).setText(args.getString("titel"));
		((TextView) view.findViewById(R.id.learnText2)).setText(args.getString("text"));
		return view;
	}
}
