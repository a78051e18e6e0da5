/*
 * Robolectric tests of the address form, which is opened from the main screen. One test types an
 * address, saves it to the address book, loads it back, deletes it, and confirms it on the main
 * screen and on the rendered back side. The other test selects each of the four formats in the
 * spinner and measures the lines of ink that each format prints. The static helpers type into
 * fields, read them back, open the address book from the form, and read the newest help pop-up.
 */
package de.Selnonia;

import static de.Selnonia.RueckseiteTest.naechste;
import static de.Selnonia.RueckseiteTest.tinte;
import static de.Selnonia.RueckseiteTest.zurueck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import de.Selnonia.Adressbuch.Adressbuch;

/** The address form from the main screen, its address book, and the four address formats on the back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class AdresseTest {

	/**
	 * setText puts the whole text in at once, so no key events are sent.
	 */
	static void tippe(Adresse a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String feld(Adresse a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call to buch sets these two fields, and a second call overwrites them. The test reads
	 * them afterwards to hand the book's result back to the form.
	 */
	static Intent buchIntent;
	static Adressbuch buch;

	/**
	 * Clicks the form's address book button, takes the intent that the click started, builds and
	 * sets up that activity, and returns its expandable list.
	 */
	static ExpandableListView buch(Adresse a) {
		a.findViewById(R.id.AdressBook).performClick();
		buchIntent = naechste(a, Adressbuch.class);
		buch = Robolectric.buildActivity(Adressbuch.class, buchIntent).setup().get();
		return buch.findViewById(R.id.ExpandableListView);
	}

	/**
	 * The newest pop-up of the application must still be showing. The returned text is that of the
	 * first child in its tracks container.
	 */
	static String hilfe() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return ((TextView) ((ViewGroup) p.getContentView().findViewById(R.id.tracks)).getChildAt(0)).getText().toString();
	}

	@Test
	public void addressTypedSavedToTheBookLoadedBackDeletedAndPrinted() throws Exception {
		Selnonia hub = StartTest.starteApp();
		hub.findViewById(R.id.gAdresse).performClick();
		Intent i = naechste(hub, Adresse.class);
		Adresse a = Robolectric.buildActivity(Adresse.class, i).setup().get();

		// the help pop-ups: one at the address book button, then one at the save button
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// Idling 600 ms brings up the first help pop-up. After 4000 ms more it must be closed and
		// replaced by a different pop-up.
		PopupWindow erste = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Take an address from your address book.", hilfe());
		ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
		assertFalse(erste.isShowing());
		assertNotSame(erste, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertEquals("Keep this address in your address book.", hilfe());

		tippe(a, R.id.Name, "Tom O'Neil");
		tippe(a, R.id.Strasse, "Via Roma 1");
		tippe(a, R.id.Plz, "00100");
		tippe(a, R.id.Stadt, "Rom");
		tippe(a, R.id.Land, "Italien");
		a.findViewById(R.id.adressespeichern1).performClick();
		// Name and city are emptied after the save, so the later load proves that they come back
		// from the book and not from the form.
		tippe(a, R.id.Name, "");
		tippe(a, R.id.Stadt, "");

		ExpandableListView l = buch(a);
		assertEquals(1, l.getExpandableListAdapter().getGroupCount());
		assertEquals("Tom O'Neil", ((TextView) l.getExpandableListAdapter().getGroupView(0, false, null, l)).getText().toString());
		// Clicking Laden finishes the book. Its result code and intent are handed to the form by
		// hand through receiveResult.
		l.getExpandableListAdapter().getChildView(0, 0, true, null, l).findViewById(R.id.Laden).performClick();
		assertTrue(buch.isFinishing());
		shadowOf(a).receiveResult(buchIntent, shadowOf(buch).getResultCode(), shadowOf(buch).getResultIntent());
		assertEquals("Tom O'Neil", feld(a, R.id.Name));
		assertEquals("Rom", feld(a, R.id.Stadt));

		// A new book is opened here, and deleting its only entry must leave no groups at all.
		l = buch(a);
		l.getExpandableListAdapter().getChildView(0, 0, true, null, l).findViewById(R.id.Loschen).performClick();
		assertEquals(0, ((ExpandableListView) buch.findViewById(R.id.ExpandableListView)).getExpandableListAdapter().getGroupCount());

		// The format stays Standard because the spinner was never touched.
		a.findViewById(R.id.AdresseOk).performClick();
		Bitmap back = zurueck(hub, i, a);
		assertEquals("Tom O'Neil", Selnonia.name);
		assertEquals("00100", Selnonia.plz);
		assertEquals("Italien", Selnonia.land);
		assertEquals("Standard", Selnonia.adressformat);
		assertTrue(tinte(back, false) > 300);
		assertEquals(0, tinte(back, true));
	}

	/** Rows of the address half with ink, as [first row, last row, leftmost column, rightmost column] per line. */
	static ArrayList<int[]> zeilen(Bitmap b) {
		// Scans each picture row from column 380 to the right edge, and a pixel counts as ink when
		// hell gives less than 100. Rows of ink that follow one another grow one entry. A row
		// without ink sets z to null, so the next row with ink opens a new entry. For example, ink
		// on rows 50 to 62, nothing on 63, and ink on 70 to 80 gives two entries, [50, 62, …] and
		// [70, 80, …].
		ArrayList<int[]> zeilen = new ArrayList<int[]>();
		int[] z = null;
		for (int y = 0; y < b.getHeight(); y++) {
			int links = -1, rechts = -1;
			for (int x = 380; x < b.getWidth(); x++)
				if (RueckseiteTest.hell(b.getPixel(x, y)) < 100) {
					if (links < 0) links = x;
					rechts = x;
				}
			if (links < 0) { z = null; continue; }
			if (z == null) { z = new int[] {y, y, links, rechts}; zeilen.add(z); }
			z[1] = y; z[2] = Math.min(z[2], links); z[3] = Math.max(z[3], rechts);
		}
		return zeilen;
	}

	@Test
	public void eachAddressFormatPrintsItsLines() throws Exception {
		Selnonia hub = StartTest.starteApp();
		ArrayList<ArrayList<int[]>> formate = new ArrayList<ArrayList<int[]>>();
		// Only round 0 types the address. The later rounds open the form again without typing and
		// still expect five lines, so the values carry over from one round to the next.
		for (int f = 0; f < 4; f++) {
			hub.findViewById(R.id.gAdresse).performClick();
			Intent i = naechste(hub, Adresse.class);
			Adresse a = Robolectric.buildActivity(Adresse.class, i).setup().get();
			if (f == 0) {
				tippe(a, R.id.Name, "Anna");
				tippe(a, R.id.Zusatz, "c/o Hotel");
				tippe(a, R.id.Strasse, "Main St 5");
				tippe(a, R.id.Plz, "10001");
				tippe(a, R.id.Stadt, "York");
				tippe(a, R.id.Ac, "NY");
				tippe(a, R.id.Land, "USA");
			}
			((Spinner) a.findViewById(R.id.Adress_format)).setSelection(f);
			a.findViewById(R.id.AdresseOk).performClick();
			formate.add(zeilen(zurueck(hub, i, a)));
			assertEquals(Adresse.FORMATE[f], Selnonia.adressformat);
		}
		// The lists are indexed by spinner position 0 to 3. In Standard the city line is at index
		// 2, and in the other formats it is at index 3, because the extra line comes before it.
		ArrayList<int[]> standard = formate.get(0), zusatz = formate.get(1), us = formate.get(2), sonder = formate.get(3);
		// Standard: name, street, postcode and city, country; the others add the second line
		assertEquals(4, standard.size());
		assertEquals(5, zusatz.size());
		assertEquals(5, us.size());
		assertEquals(5, sonder.size());
		// each a single line of text: nothing wraps into the next
		for (ArrayList<int[]> format : formate)
			for (int[] z : format) assertTrue(z[1] - z[0] < 30);
		// the city line: postcode and city; US city, state and postcode; other countries the city alone
		int breiteStandard = standard.get(2)[3] - standard.get(2)[2];
		// The widths are compared with a tolerance of 2 pixels here and a margin of 20 pixels
		// below.
		assertEquals(breiteStandard, zusatz.get(3)[3] - zusatz.get(3)[2], 2);
		assertTrue(us.get(3)[3] - us.get(3)[2] > breiteStandard + 20);
		assertTrue(sonder.get(3)[3] - sonder.get(3)[2] < breiteStandard - 20);
	}
}
