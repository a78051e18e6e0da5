/*
 * Robolectric tests that drive the main screen (Selnonia) through each way of choosing the card's
 * picture and check the picture that results. Each test taps a button on the main screen, and
 * folgeBild records the Bild intent it starts and builds that screen. The test then feeds the
 * screen simulated results or taps its grid until it finishes, and zurueckZumHub hands its result
 * back under the recorded bildIntent. pruefeVorschau then decodes the cache file and checks its
 * size and a sample colour. Medien stands in for the media store: it is registered before every
 * test and answers with its static datei, so gallery tests set datei first. warte polls the main
 * looper so background loading can finish.
 */
package de.Selnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.Selnonia.ColorPicker.PickerDialog;
import de.Selnonia.Kollage.BildKollageImporter;
import de.Selnonia.Kollage.Crop;
import de.Selnonia.Kollage.KollageActivity;
import de.Selnonia.layer.DragActivity;

/**
 * Choosing the card's picture from the main screen: camera, gallery, templates, a shared picture,
 * Facebook, Instagram (the last three against the replacement server), and a collage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BildTest {

	// colours of the pictures under stubs/data/bild
	static final int STRAND2 = Color.rgb(0xFD, 0xD8, 0x35), BERGE1 = Color.rgb(0x43, 0xA0, 0x47),
			FB_URLAUB1 = Color.rgb(0x8E, 0x24, 0xAA), IG_FOTO2 = Color.rgb(0xD8, 0x1B, 0x60);

	/**
	 * Intent the main screen started for Bild, set by folgeBild; every result delivered back to
	 * the main screen must use it as the request, so folgeBild has to run before zurueckZumHub.
	 */
	Intent bildIntent;

	/** The media store: it names picked files, and keeps the camera's target a plain file. */
	@Before
	public void medienspeicher() {
		Robolectric.setupContentProvider(Medien.class, "media");
	}

	@Test
	public void kameraFotoKommtVerkleinertInDieVorschau() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bild bild = klickeBild(hub, R.id.Kamera, "ID_AUFNEHMEN");
		// The camera intent carries in EXTRA_OUTPUT the file the picture must be written to;
		// writing a picture there plays the part of the camera app.
		Intent kamera = shadowOf(bild).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.getAction());
		Uri ziel = kamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		schreibeBild(new File(ziel.getPath()), 1600, 1200, Color.RED);
		shadowOf(bild).receiveResult(kamera, Activity.RESULT_OK, null);

		zurueckZumHub(hub, bild);
		// 1600x1200 scaled to a width of 1200 keeps the 4:3 ratio, giving 1200x900.
		pruefeVorschau(hub, 1200, 900, Color.RED);
	}

	@Test
	public void galerieBildAusDemMedienspeicherWirdKopiertUndVerkleinert() throws Exception {
		Medien.datei = schreibeBild(new File(Environment.getExternalStorageDirectory(), "DCIM/galerie.png"), 2000, 1000, Color.BLUE);
		Selnonia hub = StartTest.starteApp();
		Bild bild = klickeBild(hub, R.id.Gallerie, "ID_GALERIE");
		Intent galerie = shadowOf(bild).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, galerie.getAction());
		// Delivers a content uri as the chooser's pick; Bild resolves it through Medien, which
		// answers with the file written above.
		shadowOf(bild).receiveResult(galerie, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		zurueckZumHub(hub, bild);
		// 2000x1000 scaled to a width of 1200 gives 1200x600.
		pruefeVorschau(hub, 1200, 600, Color.BLUE);
		// The picked file still decodes 2000 wide, so the screen scaled a copy and left the source
		// as it was.
		assertEquals(2000, BitmapFactory.decodeFile(Medien.datei.getPath()).getWidth());
	}

	@Test
	public void vorlageAusKategorieKommtInVollerGroesseVomServer() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bild bild = klickeBild(hub, R.id.Vorlagen, "ID_VORLAGE");
		waehle(bild, "Strand");
		waehle(bild, "strand2");

		zurueckZumHub(hub, bild);
		pruefeVorschau(hub, 1200, 800, STRAND2);
	}

	@Test
	public void zurueckFuehrtVonVorlagenUndFotosEineEbeneHoeher() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bild bild = klickeBild(hub, R.id.Vorlagen, "ID_VORLAGE");
		waehle(bild, "Strand");
		// Waits until the category's pictures are shown, so Back acts on the opened category and
		// not on a load still in progress.
		warte(() -> position(bild, "strand2") >= 0);
		zurueck(bild);
		// Back from a category returns to the category list instead of ending the screen.
		assertFalse(bild.isFinishing());
		waehle(bild, "Berge");
		warte(() -> position(bild, "berge1") >= 0);

		Bild facebook = importiere(hub, R.id.ba_facebook, "ID_FACEBOOK");
		waehle(facebook, "Urlaub");
		// Facebook album cells are labelled with their size, such as "1050 x 1400".
		warte(() -> position(facebook, "1050 x 1400") >= 0);
		zurueck(facebook);
		assertFalse(facebook.isFinishing());
		waehle(facebook, "Familie");

		// the collage's importer: from a category's templates back to the categories
		Selnonia.KollageName = "2x1";
		// KollageName is set first because the collage screen reads the layout name when it is
		// created.
		ActivityController<KollageActivity> kollageController = Robolectric.buildActivity(KollageActivity.class).setup();
		KollageActivity kollage = kollageController.get();
		KollageActivity.image1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ba_vorlage).performClick();
		// button1 answers the mobile-data question that follows the template choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// The importer is built from the intent the collage screen started, as the platform would
		// start it.
		BildKollageImporter importer = Robolectric.buildActivity(BildKollageImporter.class, shadowOf(kollage).getNextStartedActivity()).setup().get();
		waehle(importer, "Berge");
		warte(() -> position(importer, "berge1") >= 0);
		zurueck(importer);
		assertFalse(importer.isFinishing());
		waehle(importer, "Strand");
		// Destroying the controller ends the collage screen so it does not carry into later tests.
		kollageController.destroy();
	}

	@Test
	public void geteiltesBildOeffnetSichNachDemStart() throws Exception {
		File geteilt = schreibeBild(new File(Environment.getExternalStorageDirectory(), "Download/geteilt.png"), 800, 600, Color.CYAN);
		Intent teilen = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(geteilt));
		// The main screen is launched the way a share is: ACTION_SEND with the file uri in
		// EXTRA_STREAM.
		Selnonia hub = Robolectric.buildActivity(Selnonia.class, teilen).setup().get();
		Intent splash = shadowOf(hub).getNextStartedActivity();
		Start start = Robolectric.buildActivity(Start.class, splash).setup().get();
		// Five seconds of main-looper time let the splash screen run until it sets its result.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The splash screen's result is passed back, after which the main screen goes on to open
		// the shared picture.
		shadowOf(hub).receiveResult(splash, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());

		// The shared picture arrives through Bild with the code "ID_CHOOSER".
		Bild bild = folgeBild(hub, "ID_CHOOSER");
		zurueckZumHub(hub, bild);
		pruefeVorschau(hub, 800, 600, Color.CYAN);

		// a later start without a shared picture stays on the main screen
		StartTest.starteApp();
		assertNull(Selnonia.ImportUri);
	}

	@Test
	public void facebookFotoAusAlbumUeberDenImportDialog() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bild bild = importiere(hub, R.id.ba_facebook, "ID_FACEBOOK");
		waehle(bild, "Urlaub");
		waehle(bild, "1050 x 1400");

		zurueckZumHub(hub, bild);
		pruefeVorschau(hub, 1200, 900, FB_URLAUB1);
	}

	@Test
	public void instagramFotoUeberDenImportDialog() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bild bild = importiere(hub, R.id.ba_instagram, "ID_INSTAGRAM");
		GridView grid = bild.findViewById(R.id.grid_view);
		// Waits for the grid to fill from the server; two cells are expected.
		warte(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The cell's picture address points at the 150x150 thumbnail.
		assertTrue(((MyGridAdapter) grid.getAdapter()).bilder[1].endsWith("/s150x150/ig_foto2.png"));
		grid.performItemClick(null, 1, 1);

		zurueckZumHub(hub, bild);
		pruefeVorschau(hub, 1200, 900, IG_FOTO2);
	}

	@Test
	public void kollageAusGalerieUndVorlageWirdAls1200x800Gespeichert() throws Exception {
		Selnonia hub = StartTest.starteApp();
		// an earlier collage's slot picture
		schreibeBild(new File(Path.getKollageCacheFile(hub, "2")), 600, 800, Color.GREEN);
		Bild bild = klickeBild(hub, R.id.Kollage, "ID_KOLLAGE");
		GridView grid = bild.findViewById(R.id.grid_view);
		// Waits for the grid to list the 16 collage layouts.
		warte(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 16);
		waehle(bild, "2x1");
		zurueckZumHub(hub, bild);
		assertEquals("2x1", Selnonia.KollageName);
		// Choosing a layout empties the slot file to zero bytes instead of keeping the earlier
		// picture.
		assertEquals(0, new File(Path.getKollageCacheFile(hub, "2")).length());
		// After the choice the main screen starts the collage screen itself.
		Intent kollageIntent = shadowOf(hub).getNextStartedActivity();
		ActivityController<KollageActivity> kollageController = Robolectric.buildActivity(KollageActivity.class, kollageIntent).setup();
		KollageActivity kollage = kollageController.get();

		// left slot from the gallery
		KollageActivity.image1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ba_gallerie).performClick();
		Intent importIntent = shadowOf(kollage).getNextStartedActivity();
		BildKollageImporter importer = Robolectric.buildActivity(BildKollageImporter.class, importIntent).setup().get();
		Intent galerie = shadowOf(importer).getNextStartedActivity();
		File links = schreibeBild(new File(Environment.getExternalStorageDirectory(), "DCIM/links.png"), 900, 600, Color.RED);
		// The gallery's pick is returned as a plain file uri, without going through Medien.
		shadowOf(importer).receiveResult(galerie, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(links)));
		zuschneiden(kollage, importIntent, importer);

		// right slot from a template of the collage's template host, after the mobile-data question
		KollageActivity.image2.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ba_vorlage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		importIntent = shadowOf(kollage).getNextStartedActivity();
		importer = Robolectric.buildActivity(BildKollageImporter.class, importIntent).setup().get();
		waehle(importer, "Berge");
		waehle(importer, "berge1");
		zuschneiden(kollage, importIntent, importer);

		// border colour magenta through the colour picker
		kollage.findViewById(R.id.button2).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof PickerDialog);
		((SeekBar) picker.findViewById(R.id.hue_picker)).setProgress(300);
		((SeekBar) picker.findViewById(R.id.satval_picker)).setProgress(100);
		((SeekBar) picker.findViewById(R.id.seekBar)).setProgress(100);
		picker.findViewById(R.id.picker_button_accept).performClick();

		// button3 saves; the test then waits for the collage screen to finish.
		kollage.findViewById(R.id.button3).performClick();
		warte(() -> kollage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(kollage).getResultCode());
		Bitmap gespeichert = BitmapFactory.decodeFile(Path.getCacheFilePath(hub));
		assertEquals(1200, gespeichert.getWidth());
		assertEquals(800, gespeichert.getHeight());
		// The 1200x800 result is sampled at the centre of each half: (300,400) left, red;
		// (900,400) right, the template's colour.
		assertEquals(Color.RED, gespeichert.getPixel(300, 400));
		assertEquals(BERGE1, gespeichert.getPixel(900, 400));
		// A corner pixel and the seam at (600,400) both show the magenta border.
		assertEquals(Color.MAGENTA, gespeichert.getPixel(5, 5));
		assertEquals(Color.MAGENTA, gespeichert.getPixel(600, 400));

		shadowOf(hub).receiveResult(kollageIntent, Activity.RESULT_OK, shadowOf(kollage).getResultIntent());
		// pruefeVorschau samples (300,400), inside the red left half.
		pruefeVorschau(hub, 1200, 800, Color.RED);
		kollageController.destroy();
	}

	@Test
	public void ohneVerbindungZeigenVorlagenUndKollagenquellenDenInternetDialog() throws Exception {
		Selnonia hub = StartTest.starteApp();
		while (shadowOf(hub).getNextStartedActivity() != null);
		ConnectivityManager cm = (ConnectivityManager) hub.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network means no connection.
		shadowOf(cm).setActiveNetworkInfo(null);

		Bild bild = klickeBild(hub, R.id.Vorlagen, "ID_VORLAGE");
		assertTrue(ShadowDialog.getLatestDialog() instanceof InternetDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No screen is started while the internet dialog is shown.
		assertNull(shadowOf(bild).getNextStartedActivity());

		Selnonia.KollageName = "2x1";
		KollageActivity kollage = Robolectric.buildActivity(KollageActivity.class).setup().get();
		KollageActivity.image1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ba_facebook).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof InternetDialog);
		assertNull(shadowOf(kollage).getNextStartedActivity());
	}

	@Test
	public void abgebrochenesFotoLaesstDieVorschauUnlesbaresBildMeldetDasProblem() throws Exception {
		Selnonia hub = StartTest.starteApp();
		while (shadowOf(hub).getNextStartedActivity() != null);
		ImageView vorschau = hub.findViewById(R.id.ImageView01);
		Object vorher = vorschau.getDrawable();
		Bild bild = klickeBild(hub, R.id.Kamera, "ID_AUFNEHMEN");
		shadowOf(bild).receiveResult(shadowOf(bild).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		assertTrue(bild.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bild).getResultCode());
		// A cancelled camera ends Bild with RESULT_CANCELED and the info "abbruch".
		assertEquals("abbruch", shadowOf(bild).getResultIntent().getStringExtra("info"));
		shadowOf(hub).receiveResult(bildIntent, Activity.RESULT_CANCELED, shadowOf(bild).getResultIntent());
		ShadowLooper.idleMainLooper();
		// A cancel shows no message and leaves the preview's drawable and started activities
		// untouched.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(vorher, vorschau.getDrawable());
		assertNull(shadowOf(hub).getNextStartedActivity());

		// the media store names a file that is gone: the copy fails, the screen ends at once with "OOM"
		// (what it goes on doing in the background no longer reaches the main screen), which says so
		Medien.datei = new File(Environment.getExternalStorageDirectory(), "DCIM/geloescht.png");
		PausedExecutorService hintergrund = new PausedExecutorService();
		// Background tasks now wait in the paused executor until the test runs them, so the test
		// decides when the copy runs.
		ShadowPausedAsyncTask.overrideExecutor(hintergrund);
		Bild galerie = klickeBild(hub, R.id.Gallerie, "ID_GALERIE");
		shadowOf(galerie).receiveResult(shadowOf(galerie).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// Runs only the first queued task, the failing copy; any later background work stays
		// queued.
		hintergrund.runNext();
		assertTrue(galerie.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(galerie).getResultCode());
		assertEquals("OOM", shadowOf(galerie).getResultIntent().getStringExtra("info"));
		shadowOf(hub).receiveResult(bildIntent, Activity.RESULT_CANCELED, shadowOf(galerie).getResultIntent());
		ShadowLooper.idleMainLooper();
		TextView meldung = ShadowToast.getLatestToast().getView().findViewById(R.id.myToastText);
		// The "OOM" info makes the main screen show the bildproblem text in its custom toast.
		assertEquals(hub.getString(R.string.bildproblem), meldung.getText().toString());
		assertEquals(vorher, vorschau.getDrawable());
	}

	@Test
	public void kollagefeldOhneKamerabildLaesstSichDrehenUndEndetAbgebrochen() throws Exception {
		StartTest.starteApp();
		Selnonia.KollageName = "2x1";
		ActivityController<KollageActivity> kollageController = Robolectric.buildActivity(KollageActivity.class).setup();
		KollageActivity kollage = kollageController.get();
		KollageActivity.image1.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ba_kamera).performClick();
		Intent importIntent = shadowOf(kollage).getNextStartedActivity();
		BildKollageImporter importer = Robolectric.buildActivity(BildKollageImporter.class, importIntent).setup().get();
		// the camera app says OK but wrote no picture
		shadowOf(importer).receiveResult(shadowOf(importer).getNextStartedActivity(), Activity.RESULT_OK, null);
		warte(() -> importer.isFinishing());
		shadowOf(kollage).receiveResult(importIntent, Activity.RESULT_OK, shadowOf(importer).getResultIntent());
		Crop crop = Robolectric.buildActivity(Crop.class, shadowOf(kollage).getNextStartedActivity()).setup().get();

		crop.findViewById(R.id.rotatebtn).performClick();
		crop.findViewById(R.id.savebtn).performClick();
		warte(() -> crop.isFinishing());
		// The crop screen ends with RESULT_CANCELED even after a rotate, because it has no picture
		// to save.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		kollageController.destroy();
	}

	/** A picked file as the media store names it. */
	public static class Medien extends ContentProvider {
		/**
		 * File the provider reports for every query; tests set it before a gallery result arrives,
		 * and a null here makes query throw a NullPointerException.
		 */
		static File datei;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the uri and selection and returns one row holding datei's path; the row has a
		 * single value, matching a one-column projection.
		 */
		public Cursor query(Uri uri, String[] spalten, String auswahl, String[] werte, String sortierung) {
			MatrixCursor c = new MatrixCursor(spalten);
			c.addRow(new Object[] { datei.getPath() });
			return c;
		}

		/**
		 * Answers any method with a bundle whose EXTRA_STREAM is a file uri built from the
		 * argument taken as a path.
		 */
		public Bundle call(String methode, String pfad, Bundle extras) {
			Bundle antwort = new Bundle();
			antwort.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(pfad)));
			return antwort;
		}

		public String getType(Uri uri) {
			// Every uri is reported as a PNG picture.
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String auswahl, String[] werte) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String auswahl, String[] werte) {
			return 0;
		}
	}

	/**
	 * Taps a source button on the main screen and returns the Bild screen it opens, checking the
	 * code it sets.
	 */
	Bild klickeBild(Selnonia hub, int knopf, String was) {
		hub.findViewById(knopf).performClick();
		return folgeBild(hub, was);
	}

	/**
	 * Opens the import dialog, taps the given source in it, then follows to Bild.
	 */
	Bild importiere(Selnonia hub, int knopf, String was) {
		hub.findViewById(R.id.Import).performClick();
		ShadowDialog.getLatestDialog().findViewById(knopf).performClick();
		return folgeBild(hub, was);
	}

	Bild folgeBild(Selnonia hub, String was) {
		// Stores the started intent in bildIntent for the later receiveResult; it also checks that
		// the intent targets Bild and that the main screen set Selnonia.Was to the expected code.
		bildIntent = shadowOf(hub).getNextStartedActivity();
		assertEquals(Bild.class.getName(), bildIntent.getComponent().getClassName());
		assertEquals(was, Selnonia.Was);
		return Robolectric.buildActivity(Bild.class, bildIntent).setup().get();
	}

	/** Waits for the grid of the screen to hold a cell named name and taps it. */
	static void waehle(Activity a, String name) throws Exception {
		GridView grid = a.findViewById(R.id.grid_view);
		warte(() -> position(a, name) >= 0);
		// The position is passed both as the position and as the row id of the click.
		grid.performItemClick(null, position(a, name), position(a, name));
	}

	/** The cell named name in the grid of the screen, or -1. */
	static int position(Activity a, String name) {
		MyGridAdapter adapter = (MyGridAdapter) ((GridView) a.findViewById(R.id.grid_view)).getAdapter();
		// Returns -1 while the grid has no adapter or no pictures yet, which keeps warte polling.
		if (adapter == null || adapter.bilder == null) return -1;
		// The label is looked up among the adapter's texte.
		return Arrays.asList(adapter.texte).indexOf(name);
	}

	/** The Back key, pressed and released. */
	static void zurueck(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both the down and the up event are sent, so a screen that acts on either one sees a full
		// press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	void zurueckZumHub(Selnonia hub, Bild bild) throws Exception {
		// Waits for Bild to finish, requires RESULT_OK, and delivers its result intent to the main
		// screen under bildIntent.
		warte(() -> bild.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(bild).getResultCode());
		shadowOf(hub).receiveResult(bildIntent, Activity.RESULT_OK, shadowOf(bild).getResultIntent());
	}

	/** The collage slot's picture goes through the crop screen, which saves it unchanged in place. */
	static void zuschneiden(KollageActivity kollage, Intent importIntent, BildKollageImporter importer) throws Exception {
		warte(() -> importer.isFinishing());
		// The importer must report "was" = "bild" before the collage screen can pass the picture
		// to cropping.
		assertEquals("bild", shadowOf(importer).getResultIntent().getStringExtra("was"));
		shadowOf(kollage).receiveResult(importIntent, Activity.RESULT_OK, shadowOf(importer).getResultIntent());
		Intent cropIntent = shadowOf(kollage).getNextStartedActivity();
		Crop crop = Robolectric.buildActivity(Crop.class, cropIntent).setup().get();
		// Idles so the crop screen finishes loading its picture before Save is tapped.
		ShadowLooper.idleMainLooper();
		crop.findViewById(R.id.savebtn).performClick();
		warte(() -> crop.isFinishing());
		// The crop result goes back to the collage screen under the crop intent, which stores it
		// for the slot.
		shadowOf(kollage).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	/** The cache file holds the picture in the given size, and the main screen opens the editor on it. */
	static void pruefeVorschau(Selnonia hub, int breite, int hoehe, int farbe) throws Exception {
		Bitmap b = BitmapFactory.decodeFile(Path.getCacheFilePath(hub));
		assertEquals(breite, b.getWidth());
		assertEquals(hoehe, b.getHeight());
		// Samples the centre of the left half; for 1200x900 that is (300,450), so a picture only
		// the right half of which has the colour fails.
		assertEquals(farbe, b.getPixel(breite / 4, hoehe / 2));
		Intent editor = shadowOf(hub).getNextStartedActivity();
		assertEquals(DragActivity.class.getName(), editor.getComponent().getClassName());
		// Choosing a picture opens the editor as a new front, not in edit mode.
		assertFalse(Selnonia.EDITMODE);
	}

	static File schreibeBild(File datei, int breite, int hoehe, int farbe) throws Exception {
		// Creates the parent directories so any path under external storage can be written.
		datei.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(breite, hoehe, Bitmap.Config.ARGB_8888);
		b.eraseColor(farbe);
		try (FileOutputStream out = new FileOutputStream(datei)) {
			// PNG is lossless, so each pixel decodes to exactly the colour erased in.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return datei;
	}

	/** Runs the main looper until the condition holds, at most 30 seconds. */
	static void warte(Callable<Boolean> bedingung) throws Exception {
		// The condition is checked first, so warte returns at once if it already holds; each round
		// idles the main looper and sleeps 20 ms so background threads can post their results, and
		// after 30000 ms the assertion fails with "timed out".
		long ende = System.currentTimeMillis() + 30000;
		while (!bedingung.call()) {
			assertTrue("timed out", System.currentTimeMillis() < ende);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
