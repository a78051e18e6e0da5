/*
 * Inflates the actionbar layout into this bar, then turns each Action into a button from
 * actionbar_item whose icon, text, colour and click all come from that Action. Buttons added
 * through addAction are kept in knoepfe under their Action, so later calls with the same Action
 * can show, hide, reweigh or remove that button. The home button is not kept there. Once
 * setFillParent has run, fillParent gives every later added button an equal share of the width
 * too.
 */
package de.Selnonia.ActionBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A bar with a title, an optional home action and a row of actions, each a button with the
 * action's icon, text and colour.
 */
public class ActionBar extends LinearLayout {

	public interface Action {
		void performAction(View view);
		int getDrawable();
		String getString();
		int getColor();
	}

	LinearLayout home, actions;
	TextView title;
	/**
	 * HashMap goes by the Action's equals and hashCode. Adding the same Action twice leaves both
	 * buttons in the row, but only the newer one can be reached through this map.
	 */
	Map<Action, View> knoepfe = new HashMap<Action, View>();
	/**
	 * Set by setFillParent and never cleared again; addAction reads it to give each new button
	 * weight 1.
	 */
	boolean fillParent = false;

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.actionbar, this);
		home = (LinearLayout) findViewById(R.id.actionbar_home);
		title = (TextView) findViewById(R.id.actionbar_title);
		actions = (LinearLayout) findViewById(R.id.actionbar_actions);
	}

	public void setTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}

	public void setHomeAction(Action action) {
		// Only one home button is shown, so the old one goes before the new one is added.
		home.removeAllViews();
		home.addView(knopf(action, home));
	}

	public void addAction(Action action) {
		View v = knopf(action, actions);
		if (fillParent) {
			// Width 0 with weight 1 lets the LinearLayout split the free width evenly between the
			// buttons.
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		actions.addView(v);
		knoepfe.put(action, v);
	}

	public void removeAction(Action action) {
		// An Action that was never added gives null here, and the call then does nothing.
		View v = knoepfe.remove(action);
		if (v != null) {
			actions.removeView(v);
		}
	}

	public void visibleAction(Action action) {
		View v = knoepfe.get(action);
		if (v != null) v.setVisibility(View.VISIBLE);
	}

	public void invisibleAction(Action action) {
		View v = knoepfe.get(action);
		// GONE rather than INVISIBLE, so the other buttons close up over its space.
		if (v != null) v.setVisibility(View.GONE);
	}

	public void setActionWeight(Action action, int weight) {
		View v = knoepfe.get(action);
		// Example: weights 1, 1 and 2 give the third button half of the row.
		if (v != null) v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, weight));
	}

	/** The actions share the whole width of the bar. */
	public void setFillParent() {
		fillParent = true;
		// The row itself also takes weight 1 in its parent, so it stretches before its buttons
		// share it.
		actions.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		for (View v : knoepfe.values()) {
			v.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}

	/** Shows the bar, growing from the given height to its own over the given time. */
	public void setOriginalHeigth(boolean zeigen, int von, long dauer) {
		// With zeigen false the bar disappears at once, without any animation.
		setVisibility(zeigen ? View.VISIBLE : View.GONE);
		if (zeigen && dauer > 0) {
			// start is the fraction of the full height to grow from: von 30 on a bar 120 high
			// gives 0.25. Before the first layout getHeight() is 0, so the division is skipped and
			// the bar grows from nothing.
			float start = getHeight() > 0 ? (float) von / getHeight() : 0f;
			Animation a = new ScaleAnimation(1f, 1f, start, 1f);
			a.setDuration(dauer);
			startAnimation(a);
		}
	}

	View knopf(final Action action, LinearLayout parent) {
		// The parent only supplies layout params here; the button is not attached, and the caller
		// adds it.
		Button b = (Button) LayoutInflater.from(getContext()).inflate(R.layout.actionbar_item, parent, false);
		b.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
		// A null text shows as an empty label.
		b.setText(action.getString() == null ? "" : action.getString());
		b.setTextColor(action.getColor());
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		return b;
	}
}
