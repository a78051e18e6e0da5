/*
 * Robolectric tests of the cart. They use native graphics, so real PNGs are written and their
 * pixels read back. Helpers fill Selnonia's static fields with a complete card. They then push it
 * through the main screen's gWarenkorb button, the archive question and SaveDataArchiv into the
 * Warenkorb activity. The stored rows are checked by reading columns of the SelnoniaArchiv.db
 * tables. folge and ergebnis share the static gestartet: folge records the intent it builds an
 * activity from, and ergebnis answers that intent. So each ergebnis must follow its own folge,
 * with no other folge in between. SendenTest reuses these helpers.
 */
package de.Selnonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.DB.SaveCopyDataArchiv;
import de.Selnonia.DB.SaveDataArchiv;
import de.Selnonia.Date.DefaultDateSlider;
import de.Selnonia.Hilfe.Support;
import de.Selnonia.Hilfe.TipDialog;
import de.Selnonia.Warenkorb.Warenkorb;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarenkorbTest {

	/**
	 * The intent behind the activity last built by folge or kopieAdresse; ergebnis and
	 * receiveResult answer it.
	 */
	static Intent gestartet;

	/** AsyncTasks (file copies, previews) run at once; their onPostExecute when the looper idles. */
	@Before
	public void direkt() {
		// Background work runs inline on the test thread; onPostExecute is posted and waits until
		// the looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A complete card on the main screen: a picture of the given colour, a greeting, an address. */
	static void karte(String datum, String name, int farbe) throws Exception {
		Selnonia.datum = datum;
		// Each card gets a fresh image path, so the file compares in later tests can tell the
		// original picture from its copies.
		Selnonia.bildpfad = Path.getNewImagePath(Selnonia.mContext);
		bild(Selnonia.bildpfad, farbe);
		Selnonia.checkbild = true;
		// The hash is derived from the name, so for Anna it is "hashAnna"; the NEUE_MIT test
		// expects it to survive.
		Selnonia.Bild_Hashcode = "hash" + name;
		Selnonia.grusstext = "Greetings from " + name + "'s holiday";
		Selnonia.name = name;
		Selnonia.strasse = "Parkstr. 2";
		Selnonia.plz = "77977";
		Selnonia.stadt = "Rust";
		Selnonia.fonttype = "comic";
		Selnonia.textcolor = "#123456";
		Selnonia.signaturbildpfad = Path.getNewSignaturPath(Selnonia.mContext);
		bild(Selnonia.signaturbildpfad, Color.BLUE);
	}

	static void bild(String pfad, int farbe) throws Exception {
		// A 30×20 bitmap filled with one colour; pixel (0,0) identifies the card, and PNG keeps
		// that colour exactly.
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(farbe);
		try (FileOutputStream out = new FileOutputStream(pfad)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static byte[] bytes(String pfad) throws Exception {
		return Files.readAllBytes(new File(pfad).toPath());
	}

	/** The main screen after the splash, with the first start's tutorial set aside. */
	static Selnonia app() {
		// On the first start the splash leaves the tutorial intent on the hub; the loop discards
		// every pending start.
		Selnonia hub = StartTest.starteApp();
		while (shadowOf(hub).getNextStartedActivity() != null);
		return hub;
	}

	/** Builds the activity that von started last. */
	static <T extends Activity> T folge(Activity von, Class<T> klasse) {
		gestartet = shadowOf(von).getNextStartedActivity();
		// Fails at once if the last started activity is not the expected class, before anything is
		// built from it.
		assertEquals(klasse.getName(), gestartet.getComponent().getClassName());
		T x = Robolectric.buildActivity(klasse, gestartet).setup().get();
		ShadowLooper.idleMainLooper();
		return x;
	}

	/** Hands the result of x (started last by von) back to von. */
	static void ergebnis(Activity von, Activity x) {
		assertTrue(x.isFinishing());
		// Answers the intent recorded by the last folge, so calling this after a different folge
		// would deliver the result under the wrong request.
		shadowOf(von).receiveResult(gestartet, shadowOf(x).getResultCode(), shadowOf(x).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** gWarenkorb on the main screen with the archive question answered; returns the opened cart. */
	static Warenkorb inDenWarenkorb(Selnonia hub, boolean insArchiv) {
		hub.findViewById(R.id.gWarenkorb).performClick();
		// button1 stores the card in the archive as well; button3 puts it only in the cart.
		ShadowDialog.getLatestDialog().findViewById(insArchiv ? R.id.button1 : R.id.button3).performClick();
		// SaveDataArchiv must finish and report to the hub before the hub starts the cart.
		ergebnis(hub, folge(hub, SaveDataArchiv.class));
		return folge(hub, Warenkorb.class);
	}

	/** A column of a table of SelnoniaArchiv.db, by _id. */
	static List<String> spalte(String tabelle, String spalte) {
		new DBHelperWarenkorb(Selnonia.mContext);
		SQLiteDatabase db = Selnonia.mContext.openOrCreateDatabase("SelnoniaArchiv.db", Context.MODE_PRIVATE, null);
		// Rows come back in _id order, which for the cart is insertion order unless rows were
		// deleted; index 0 is the oldest row still present.
		Cursor c = db.rawQuery("SELECT " + spalte + " FROM " + tabelle + " ORDER BY _id", null);
		List<String> werte = new ArrayList<>();
		while (c.moveToNext()) werte.add(c.getString(0));
		c.close();
		db.close();
		return werte;
	}

	/** The child view (details and buttons) of list entry g. */
	static View kind(Activity a, int g) {
		ExpandableListView l = a.findViewById(R.id.ExpandableListView);
		// Child 0 with no view to reuse, so the adapter inflates fresh details and buttons for
		// group g.
		return l.getExpandableListAdapter().getChildView(g, 0, true, null, l);
	}

	/** The colour of list row g's picture, once the image loader shows it. */
	static int zeilenbild(Activity a, int g) throws Exception {
		ExpandableListView l = a.findViewById(R.id.ExpandableListView);
		ImageView bild = l.getExpandableListAdapter().getGroupView(g, false, null, l).findViewById(R.id.a_Bild);
		// The image loader sets the drawable asynchronously; the check waits for it before reading
		// the colour.
		BildTest.warte(() -> bild.getDrawable() != null);
		return farbe(bild);
	}

	static int farbe(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(0, 0);
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void kompletteKarteLandetImWarenkorbUndAufWunschImArchiv() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		String bildpfad = Selnonia.bildpfad;
		Warenkorb wk = inDenWarenkorb(hub, true);

		assertEquals(List.of("Anna"), spalte("Warenkorb", "Name"));
		assertEquals(List.of("Greetings from Anna's holiday"), spalte("Warenkorb", "Grusstext"));
		assertEquals(List.of(bildpfad), spalte("Warenkorb", "Bildpfad"));
		assertEquals(List.of("20260101100000"), spalte("Warenkorb", "Zeit"));
		assertEquals(List.of("comic"), spalte("Warenkorb", "Fonttype"));
		assertEquals(List.of("Anna"), spalte("Archiv", "Name"));
		ExpandableListView l = wk.findViewById(R.id.ExpandableListView);
		assertEquals(1, l.getExpandableListAdapter().getGroupCount());
		assertEquals("Parkstr. 2", ((TextView) kind(wk, 0).findViewById(R.id.a_detail_Strasse)).getText().toString());
		assertEquals(Color.RED, zeilenbild(wk, 0));

		// Back asks for confirmation; with button1 both the cart and the hub finish.
		wk.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		ergebnis(hub, wk);
		assertTrue(hub.isFinishing());
	}

	@Test
	public void karteOhneBildZeigtInIhrerZeileKeinBild() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		inDenWarenkorb(hub, false);
		// a card stored without a picture
		SQLiteDatabase db = hub.openOrCreateDatabase("SelnoniaArchiv.db", Context.MODE_PRIVATE, null);
		// Empties the picture path of the stored card.
		db.execSQL("UPDATE Warenkorb SET Bildpfad = ''");
		db.close();
		karte("20260101110000", "Ben", Color.GREEN);
		Warenkorb wk = inDenWarenkorb(hub, false);

		ExpandableListView l = wk.findViewById(R.id.ExpandableListView);
		View zeile = l.getExpandableListAdapter().getGroupView(1, false, null, l);
		ImageView bild = zeile.findViewById(R.id.a_Bild);
		BildTest.warte(() -> bild.getDrawable() != null);
		// the row is reused for the card without a picture
		l.getExpandableListAdapter().getGroupView(0, false, zeile, l);
		// Reusing the row that showed Ben's picture for the card with no picture must clear the
		// old drawable.
		assertNull(bild.getDrawable());
	}

	@Test
	public void unvollstaendigeKarteZeigtWasFehltUndLegtNichtsAb() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		// With the greeting missing, the check dialog marks picture and address as done and the
		// text as forgotten, and closing it starts nothing.
		Selnonia.grusstext = "";
		hub.findViewById(R.id.gWarenkorb).performClick();

		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CheckDialog);
		assertEquals(hub.getString(R.string.vergessen_bild_ok), text(d, R.id.textView1));
		assertEquals(hub.getString(R.string.vergessen_text), text(d, R.id.textview02));
		assertEquals(hub.getString(R.string.vergessen_adresse_ok), text(d, R.id.textView3));
		d.findViewById(R.id.checkbtn).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(hub).getNextStartedActivity());
	}

	@Test
	public void bearbeitenHoltDieKarteZurueckUndNimmtSieAusDemWarenkorb() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		String altesBild = Selnonia.bildpfad;
		inDenWarenkorb(hub, false);
		karte("20260101110000", "Ben", Color.GREEN);
		Warenkorb wk = inDenWarenkorb(hub, false);
		Selnonia.name = "";
		Selnonia.grusstext = "";
		// These fields are cleared so the later asserts prove the values came back from the stored
		// card.
		Selnonia.checkbild = false;

		// Group 0 is Anna. Laden returns BEARBEITEN, restores her fields and removes her row,
		// leaving only Ben.
		kind(wk, 0).findViewById(R.id.Laden).performClick();
		assertEquals("BEARBEITEN", shadowOf(wk).getResultIntent().getStringExtra("AKTION"));
		assertEquals("Anna", Selnonia.name);
		assertEquals("Greetings from Anna's holiday", Selnonia.grusstext);
		assertEquals(List.of("Ben"), spalte("Warenkorb", "Name"));
		// The picture is copied to a new path and to the front-image cache with identical bytes.
		assertFalse(altesBild.equals(Selnonia.bildpfad));
		assertArrayEquals(bytes(altesBild), bytes(Selnonia.bildpfad));
		assertArrayEquals(bytes(altesBild), bytes(Path.getFrontImageCacheFilePath(hub)));

		ergebnis(hub, wk);
		// Once the hub receives BEARBEITEN, it marks a picture as present and shows Anna's red
		// image.
		assertTrue(Selnonia.checkbild);
		assertEquals(Color.RED, farbe(hub.findViewById(R.id.ImageView01)));
		assertFalse(hub.isFinishing());
	}

	@Test
	public void loeschenFragtEinzelnUndAlleSupportSchreibtEineMail() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		inDenWarenkorb(hub, false);
		karte("20260101110000", "Ben", Color.GREEN);
		Warenkorb wk = inDenWarenkorb(hub, false);

		kind(wk, 0).findViewById(R.id.Loschen).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(wk.getString(R.string.DatenWirklichLoeschen), text(d, R.id.myDialogText));
		d.findViewById(R.id.button1).performClick();
		assertEquals(List.of("Ben"), spalte("Warenkorb", "Name"));
		ExpandableListView l = wk.findViewById(R.id.ExpandableListView);
		assertEquals(1, l.getExpandableListAdapter().getGroupCount());

		ListView menu = wk.findViewById(R.id.sidebar_list_wk);
		// Sidebar item 1 opens Support after a delay; the looper is advanced 600 ms before the
		// started intent is read.
		menu.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Support support = folge(wk, Support.class);
		Intent mail = shadowOf(support).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[]{wk.getString(R.string.mailadresse)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The mail text includes the device memory figure followed by "MB".
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(Selnonia.MEMORY + "MB"));

		// Item 0 deletes every row after confirmation and finishes the cart with RESULT_CANCELED.
		menu.performItemClick(null, 0, 0);
		d = ShadowDialog.getLatestDialog();
		assertEquals(wk.getString(R.string.DatenWirklichAlleLoeschen), text(d, R.id.myDialogText));
		d.findViewById(R.id.button1).performClick();
		assertEquals(List.of(), spalte("Warenkorb", "Name"));
		assertTrue(wk.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(wk).getResultCode());
	}

	/** The address form in copy mode: the new recipient goes into Warenkorb.copy_*. */
	static void kopieAdresse(Warenkorb wk, String name) {
		gestartet = shadowOf(wk).getNextStartedActivity();
		assertEquals(Adresse.class.getName(), gestartet.getComponent().getClassName());
		// Copy mode is 1 while the copy's address form is open.
		assertEquals(1, Warenkorb.Copymode);
		Adresse form = Robolectric.buildActivity(Adresse.class, gestartet).setup().get();
		((EditText) form.findViewById(R.id.Name)).setText(name);
		((EditText) form.findViewById(R.id.Strasse)).setText("Hauptstr. 5");
		((EditText) form.findViewById(R.id.Plz)).setText("10115");
		((EditText) form.findViewById(R.id.Stadt)).setText("Berlin");
		((Spinner) form.findViewById(R.id.Adress_format)).setSelection(1);
		form.findViewById(R.id.AdresseOk).performClick();
		// Spinner position 1 goes into the copy's address format only; the main card keeps
		// "Standard".
		assertEquals("Zusatz", Warenkorb.copy_adressformat);
		assertEquals("Standard", Selnonia.adressformat);
		shadowOf(wk).receiveResult(gestartet, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		// Delivering the form's result ends copy mode.
		assertEquals(0, Warenkorb.Copymode);
	}

	@Test
	public void kopieGehtMitNeuerAdresseUndGleichemBildInWarenkorbUndArchiv() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		Warenkorb wk = inDenWarenkorb(hub, false);
		// Back on the copy's address form ends copy mode too
		kind(wk, 0).findViewById(R.id.anweiterebtn).performClick();
		Adresse form = folge(wk, Adresse.class);
		// Leaving the form with Back must also reset Copymode to 0.
		form.onBackPressed();
		ergebnis(wk, form);
		assertEquals(0, Warenkorb.Copymode);

		kind(wk, 0).findViewById(R.id.anweiterebtn).performClick();
		// The copy form starts with an empty name instead of the original recipient's.
		assertEquals("", Adresse.name);
		kopieAdresse(wk, "Carla");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(wk.getString(R.string.InsArchiv), text(d, R.id.myDialogText));
		// button1 stores the copy in the archive as well.
		d.findViewById(R.id.button1).performClick();
		ergebnis(wk, folge(wk, SaveCopyDataArchiv.class));

		assertEquals(List.of("Anna", "Carla"), spalte("Warenkorb", "Name"));
		assertEquals(List.of("Parkstr. 2", "Hauptstr. 5"), spalte("Warenkorb", "Strasse"));
		List<String> gruesse = spalte("Warenkorb", "Grusstext");
		assertEquals(gruesse.get(0), gruesse.get(1));
		List<String> bilder = spalte("Warenkorb", "Bildpfad");
		// The copy gets its own picture file with the same bytes, so deleting one card cannot
		// remove the other's picture.
		assertFalse(bilder.get(0).equals(bilder.get(1)));
		assertArrayEquals(bytes(bilder.get(0)), bytes(bilder.get(1)));
		assertEquals(List.of("Carla"), spalte("Archiv", "Name"));
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.myToastText);
		assertEquals(wk.getString(R.string.DatenSpeichern), toast.getText().toString());
		ExpandableListView l = wk.findViewById(R.id.ExpandableListView);
		assertEquals(2, l.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void neueKarteBehaeltGenauDieGewaehltenTeile() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		String altesBild = Selnonia.bildpfad, alteSignatur = Selnonia.signaturbildpfad;
		Warenkorb wk = inDenWarenkorb(hub, false);

		wk.findViewById(R.id.Neue).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.neueBild)).setChecked(true);
		((CheckBox) d.findViewById(R.id.neueSchriftart)).setChecked(true);
		((CheckBox) d.findViewById(R.id.neueSignatur)).setChecked(true);
		// Picture, font and signature are kept; every other part starts fresh.
		d.findViewById(R.id.weitere_postkarten_btn).performClick();

		assertEquals("NEUE_MIT", shadowOf(wk).getResultIntent().getStringExtra("AKTION"));
		assertTrue(Selnonia.checkbild);
		assertFalse(altesBild.equals(Selnonia.bildpfad));
		assertArrayEquals(bytes(altesBild), bytes(Selnonia.bildpfad));
		assertEquals("hashAnna", Selnonia.Bild_Hashcode);
		assertEquals("comic", Selnonia.fonttype);
		assertArrayEquals(bytes(alteSignatur), bytes(Selnonia.signaturbildpfad));
		// The text colour was not among the chosen parts, so it falls back to "#000000" instead of
		// the card's "#123456".
		assertEquals("#000000", Selnonia.textcolor);
		assertEquals("", Selnonia.grusstext);
		assertEquals("", Selnonia.name);
		assertEquals(List.of("Anna"), spalte("Warenkorb", "Name"));

		ergebnis(hub, wk);
		assertEquals(Color.RED, farbe(hub.findViewById(R.id.ImageView01)));
	}

	@Test
	public void terminSetztDenVersandterminSofortLoeschtIhnTippNurBeimErstenMal() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		Warenkorb wk = inDenWarenkorb(hub, false);
		// The first cart opening shows a tip.
		assertTrue(ShadowDialog.getLatestDialog() instanceof TipDialog);

		Button termin = wk.findViewById(R.id.Termin);
		termin.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DefaultDateSlider);
		DatePicker p = (DatePicker) ((ViewGroup) d.findViewById(R.id.dateSliderMainLayout)).getChildAt(0);
		p.updateDate(2030, Calendar.JUNE, 15);
		d.findViewById(R.id.dateSliderOkButton).performClick();
		Calendar c = Calendar.getInstance();
		// Versandtermin holds seconds since the epoch as a string; multiplying by 1000 gives
		// milliseconds for Calendar.
		c.setTimeInMillis(Long.parseLong(Selnonia.Versandtermin) * 1000);
		assertEquals(2030, c.get(Calendar.YEAR));
		assertEquals(Calendar.JUNE, c.get(Calendar.MONTH));
		assertEquals(15, c.get(Calendar.DAY_OF_MONTH));
		assertTrue(termin.getText().toString().contains("2030"));

		termin.performClick();
		// Cancel clears the date, and the button then shows the immediate-send text.
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderCancelButton).performClick();
		assertEquals("", Selnonia.Versandtermin);
		assertTrue(termin.getText().toString().endsWith(wk.getString(R.string.termin_sofort)));

		karte("20260101110000", "Ben", Color.GREEN);
		inDenWarenkorb(hub, false);
		int tipps = 0;
		// Only the first opening showed a tip, so exactly one TipDialog appears among all shown
		// dialogs.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof TipDialog) tipps++;
		assertEquals(1, tipps);
	}

	@Test
	public void naechsteIdNachLoeschenIstDieHoechstePlusEins() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		inDenWarenkorb(hub, false);
		karte("20260101110000", "Ben", Color.GREEN);
		Warenkorb wk = inDenWarenkorb(hub, false);
		kind(wk, 0).findViewById(R.id.Loschen).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		karte("20260101120000", "Carla", Color.BLUE);
		inDenWarenkorb(hub, false);
		// Ids 1 and 2 existed; after id 1 was deleted, the highest remaining id is 2, so Carla
		// gets 2 + 1 = 3 and the ids read "2", "3".
		assertEquals(List.of("2", "3"), spalte("Warenkorb", "_id"));
		assertEquals(List.of("Ben", "Carla"), spalte("Warenkorb", "Name"));
	}

	@Test
	public void archivFlagJedesSpeicherwegs() throws Exception {
		Selnonia hub = app();
		karte("20260101100000", "Anna", Color.RED);
		Warenkorb wk = inDenWarenkorb(hub, false);
		assertEquals(List.of(), spalte("Archiv", "Name"));

		// the copy asks for itself: its "no" holds although the last card went into the archive
		Selnonia.InsArchivSpeichern = true;
		kind(wk, 0).findViewById(R.id.anweiterebtn).performClick();
		kopieAdresse(wk, "Carla");
		// button3 answers no for the copy itself, so nothing enters the archive.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		ergebnis(wk, folge(wk, SaveCopyDataArchiv.class));
		assertEquals(List.of("Anna", "Carla"), spalte("Warenkorb", "Name"));
		assertEquals(List.of(), spalte("Archiv", "Name"));
	}
}
