/*
 * Robolectric tests of the archive. Cards are prepared with the helpers of WarenkorbTest and
 * archived from the side menu. The archive screen is then opened to load an entry back, to delete
 * one entry and then all of them, and to check a row without a picture.
 */
package de.Selnonia;

import static de.Selnonia.WarenkorbTest.app;
import static de.Selnonia.WarenkorbTest.bytes;
import static de.Selnonia.WarenkorbTest.ergebnis;
import static de.Selnonia.WarenkorbTest.farbe;
import static de.Selnonia.WarenkorbTest.folge;
import static de.Selnonia.WarenkorbTest.karte;
import static de.Selnonia.WarenkorbTest.kind;
import static de.Selnonia.WarenkorbTest.spalte;
import static de.Selnonia.WarenkorbTest.zeilenbild;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import de.Selnonia.Archiv.Archiv;
import de.Selnonia.DB.SavePostcardOnTheRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchivTest {

	@Before
	public void direkt() {
		// Every paused AsyncTask now runs at once on the calling thread, so its database work is
		// done before the next assertion.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** The menu's entry at position. */
	static void menu(Selnonia hub, int position) {
		// Opens the side menu and clicks the item at position, passing the same number as its id.
		// Position 2 archives the card and position 1 opens the archive.
		hub.findViewById(R.id.menubtn5).performClick();
		ListView l = hub.findViewById(R.id.sidebar_list);
		l.performItemClick(null, position, position);
	}

	static void archivieren(Selnonia hub) {
		menu(hub, 2);
		// ergebnis hands the result of the SavePostcardOnTheRun screen back to the main screen.
		ergebnis(hub, folge(hub, SavePostcardOnTheRun.class));
	}

	@Test
	public void archivierenLegtNurInsArchivLadenMachtDaraufEineNeueKarte() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		String altesBild = Selnonia.bildpfad;
		archivieren(hub);
		assertEquals(List.of("Anna"), spalte("Archiv", "Name"));
		// Archiving moves the card into the Archiv table only, so the Warenkorb table stays empty.
		assertEquals(List.of(), spalte("Warenkorb", "Name"));
		// the card's next picture goes to a file of its own, not over the archived one
		assertFalse(Selnonia.datum.equals("20260101100000"));
		assertFalse(altesBild.equals(Path.getNewImagePath(hub)));

		// These four fields are cleared so that loading the entry must restore each of them.
		Selnonia.name = "";
		Selnonia.grusstext = "";
		Selnonia.checkbild = false;
		Selnonia.EDITMODE = false;
		menu(hub, 1);
		Archiv ar = folge(hub, Archiv.class);
		assertEquals(Color.RED, zeilenbild(ar, 0));
		kind(ar, 0).findViewById(R.id.Laden).performClick();
		assertEquals("Anna", Selnonia.name);
		assertEquals("Greetings from Anna's holiday", Selnonia.grusstext);
		assertEquals("comic", Selnonia.fonttype);
		// Loading copies the picture to a new path, and the copy has the same bytes as the
		// archived one.
		assertFalse(altesBild.equals(Selnonia.bildpfad));
		assertArrayEquals(bytes(altesBild), bytes(Selnonia.bildpfad));

		// Returning the archive's result to the main screen turns edit mode on and shows the
		// loaded picture's colour.
		ergebnis(hub, ar);
		assertTrue(Selnonia.EDITMODE);
		assertTrue(Selnonia.checkbild);
		assertEquals(Color.RED, farbe(hub.findViewById(R.id.ImageView01)));
		assertEquals(List.of("Anna"), spalte("Archiv", "Name"));
	}

	@Test
	public void loeschenEinzelnUndAlleLeeresArchivSagtEs() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		archivieren(hub);
		karte("20260101110000", "Ben", Color.GREEN);
		archivieren(hub);
		menu(hub, 1);
		Archiv ar = folge(hub, Archiv.class);

		kind(ar, 0).findViewById(R.id.Loschen).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(ar.getString(R.string.DatenWirklichLoeschen), ((TextView) d.findViewById(R.id.myDialogText)).getText().toString());
		// Deleting the first child asks for confirmation first, and button1 confirms it. Only the
		// second card's entry is left.
		d.findViewById(R.id.button1).performClick();
		assertEquals(List.of("Ben"), spalte("Archiv", "Name"));

		((ListView) ar.findViewById(R.id.sidebar_list_archiv)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals(List.of(), spalte("Archiv", "Name"));
		// Item 0 of the archive's side list deletes every entry after confirmation. The emptied
		// archive then finishes with RESULT_CANCELED.
		assertTrue(ar.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ar).getResultCode());

		menu(hub, 1);
		TextView leer = folge(hub, Archiv.class).findViewById(R.id.Archivisleer);
		assertEquals(View.VISIBLE, leer.getVisibility());
		assertEquals(hub.getString(R.string.leer), leer.getText().toString());
	}

	@Test
	public void eintragOhneBildZeigtInSeinerZeileKeinBild() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		archivieren(hub);
		// a card without a picture
		karte("20260101110000", "Ben", Color.GREEN);
		// An empty picture path makes the second archived entry one without a picture.
		Selnonia.bildpfad = "";
		archivieren(hub);
		menu(hub, 1);
		Archiv ar = folge(hub, Archiv.class);

		ExpandableListView l = ar.findViewById(R.id.ExpandableListView);
		View zeile = l.getExpandableListAdapter().getGroupView(0, false, null, l);
		ImageView bild = zeile.findViewById(R.id.a_Bild);
		BildTest.warte(() -> bild.getDrawable() != null);
		// the row is reused for the entry without a picture
		l.getExpandableListAdapter().getGroupView(1, false, zeile, l);
		assertNull(bild.getDrawable());
	}
}
