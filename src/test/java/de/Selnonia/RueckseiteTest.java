/*
 * Checks what ends up on the back picture of the card. Each test starts the app, opens one editor
 * from the main screen, acts on it, hands its result back and inspects the back picture the main
 * screen renders into its cache file. The static helpers do the shared steps: building the next
 * started activity, finding buttons by label, faking touch strokes, polling until delayed work
 * finishes, and counting dark or red pixels in the greeting (left) or address (right) half. Static
 * fields of Selnonia such as grusstext, textformat and signaturbildpfad are read after each step
 * to see the card's state.
 */
package de.Selnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.JalbeTra.Urlaubsgruss.R;
import com.samsung.sdraw.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import de.Selnonia.SPen.SpenAdresse;
import de.Selnonia.SPen.SpenText;
import de.Selnonia.Textvorlagen.Textvorlagen;
import de.Selnonia.Zeichnen.SurfaceZeichnen;

/** The card back from the main screen: greeting text, templates, signature, S-Pen, back side. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class RueckseiteTest {

	// ---- helpers, also used by AdresseTest

	static void warte(BooleanSupplier fertig) throws InterruptedException {
		// Runs up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds
		// of real time, so work finishing off the main thread can post back. The final assert
		// turns a timeout into a test failure.
		for (int i = 0; i < 1000 && !fertig.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(fertig.getAsBoolean());
	}

	/** Hands the screen's result to the main screen and waits until it has redrawn the back. */
	static Bitmap zurueck(Selnonia hub, Intent i, Activity screen) throws InterruptedException {
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(hub).receiveResult(i, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// The main screen's static progress view is hidden with GONE when it is done, so waiting
		// for that lets the redraw finish before the cache file is read.
		warte(() -> Selnonia.progress.getVisibility() == View.GONE);
		Bitmap vorschau = ((BitmapDrawable) ((ImageView) hub.findViewById(R.id.ImageView02)).getDrawable()).getBitmap();
		// The preview must be 750 pixels wide, the width the pixel helpers below assume when they
		// split the back into halves at 370 and 380.
		assertEquals(750, vorschau.getWidth());
		return rueckseite();
	}

	static Bitmap rueckseite() {
		// Decodes the cached back picture, which is null if the file is missing or unreadable.
		return BitmapFactory.decodeFile(Path.getBacksideImageCacheFilePath(Selnonia.mContext));
	}

	/** Dark pixels in the left (greeting) or right (address) half of the back picture. */
	static int tinte(Bitmap b, boolean links) {
		// The left half scans columns 0 to 369 and the right half from 380 to the edge, so ink in
		// the ten middle columns is counted in neither. A pixel counts as ink when its RGB average
		// is below 100: pure black (0) counts, mid grey (128) does not.
		int n = 0;
		for (int x = links ? 0 : 380; x < (links ? 370 : b.getWidth()); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (hell(b.getPixel(x, y)) < 100) n++;
		return n;
	}

	static int hell(int c) {
		// A plain average of the three channels, 0 to 255, ignoring alpha.
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	static Intent naechste(Activity a, Class<?> erwartet) {
		// Pops the oldest queued start intent and fails unless it targets the expected class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(erwartet.getName(), i.getComponent().getClassName());
		return i;
	}

	static Button knopf(View v, String text) {
		// Depth-first search for the first Button whose text equals the label exactly. It returns
		// null if none matches, so callers that click at once fail with a NullPointerException.
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = knopf(((ViewGroup) v).getChildAt(i), text);
				if (b != null) return b;
			}
		return null;
	}

	static void ziehe(View v, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first pair becomes ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE.
			// Eight values give down, move, move, up, while two values give a lone DOWN with no
			// UP.
			int aktion = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times step up by i milliseconds from the same start, so each event is later
			// than the one before, and the meta state is 0.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, aktion, xy[i], xy[i + 1], 0));
		}
	}

	static Text textOeffnen(Selnonia hub) {
		hub.findViewById(R.id.gText).performClick();
		return Robolectric.buildActivity(Text.class, naechste(hub, Text.class)).setup().get();
	}

	/**
	 * Unlike textOeffnen, which leaves the editor open for the caller, this also types the text,
	 * presses Done and returns the redrawn back picture.
	 */
	static Bitmap textSchreiben(Selnonia hub, String text) throws InterruptedException {
		hub.findViewById(R.id.gText).performClick();
		Intent i = naechste(hub, Text.class);
		Text t = Robolectric.buildActivity(Text.class, i).setup().get();
		((EditText) t.findViewById(R.id.Grussedit1)).setText(text);
		knopf(t.findViewById(R.id.ActionBar), "Done").performClick();
		return zurueck(hub, i, t);
	}

	// ---- jobs

	@Test
	public void greetingTypedCountsDownAndIsWrittenOnTheBack() throws Exception {
		Selnonia hub = StartTest.starteApp();
		hub.findViewById(R.id.gText).performClick();
		Intent i = naechste(hub, Text.class);
		// A fresh card starts with an empty greeting and passes the card's date along to the
		// editor.
		assertEquals("", i.getStringExtra("grusstext"));
		assertEquals(Selnonia.datum, i.getStringExtra("datum"));
		Text t = Robolectric.buildActivity(Text.class, i).setup().get();
		((EditText) t.findViewById(R.id.Grussedit1)).setText("Liebe Gruesse von der Insel, das Wetter ist herrlich!");
		// 397 is what remains for this 53-character text if the counter counts down from 450.
		assertEquals("397", ((TextView) t.findViewById(R.id.counter)).getText().toString());
		knopf(t.findViewById(R.id.ActionBar), "Done").performClick();

		Bitmap back = zurueck(hub, i, t);
		assertEquals("Liebe Gruesse von der Insel, das Wetter ist herrlich!", Selnonia.grusstext);
		assertEquals("text", Selnonia.textformat);
		// More than 300 ink pixels in the left half show the greeting was drawn. The right half
		// stays blank because no address was entered.
		assertTrue(tinte(back, true) > 300);
		assertEquals(0, tinte(back, false));

		// Revert turns the preview to the back and again to the front
		ViewFlipper flipper = hub.findViewById(R.id.viewFlipper);
		hub.findViewById(R.id.Revert).performClick();
		// Each Revert click moves the ViewFlipper by one child, so the second click returns to the
		// front.
		assertEquals(1, flipper.getDisplayedChild());
		hub.findViewById(R.id.Revert).performClick();
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void emptyGreetingAsksFirstAndYesKeepsASpace() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Text t = textOeffnen(hub);
		Button ok = knopf(t.findViewById(R.id.ActionBar), "Done");
		ok.performClick();
		Dialog frage = ShadowDialog.getLatestDialog();
		assertTrue(frage.isShowing());
		// button3 closes the question and leaves the editor open, and only the confirming button1
		// finishes it.
		frage.findViewById(R.id.button3).performClick();
		assertFalse(t.isFinishing());

		ok.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(t.isFinishing());
		// Confirming an empty greeting stores a single space rather than an empty string.
		assertEquals(" ", Selnonia.grusstext);
	}

	@Test
	public void templatesWithApostropheOrNumberSignAreSavedLoadedAndDeleted() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Text t = textOeffnen(hub);
		EditText feld = t.findViewById(R.id.Grussedit1);
		// The apostrophe here and the # in the next template must survive saving and loading
		// unchanged.
		feld.setText("Tom's Gruesse aus Rom");
		t.findViewById(R.id.textspeichern1).performClick();
		// a second template whose text holds a # and a number
		feld.setText("Zimmer #1 mit Meerblick");
		t.findViewById(R.id.textspeichern1).performClick();
		feld.setText("");

		knopf(t.findViewById(R.id.ActionBar), "Templates").performClick();
		Intent i = naechste(t, Textvorlagen.class);
		Textvorlagen liste = Robolectric.buildActivity(Textvorlagen.class, i).setup().get();
		ExpandableListView l = liste.findViewById(R.id.ExpandableListView);
		assertEquals(2, l.getExpandableListAdapter().getGroupCount());
		TextView gruppe = (TextView) l.getExpandableListAdapter().getGroupView(0, false, null, l);
		// Group labels are the first ten characters plus "...": "Tom's Grue" and "Zimmer #1 " are
		// each exactly ten characters long.
		assertEquals("Tom's Grue...", gruppe.getText().toString());
		gruppe = (TextView) l.getExpandableListAdapter().getGroupView(1, false, null, l);
		assertEquals("Zimmer #1 ...", gruppe.getText().toString());
		// Child 0 of a group holds its load and delete buttons. Loading finishes the list, and its
		// result is delivered by hand to fill the editor field.
		l.getExpandableListAdapter().getChildView(1, 0, true, null, l).findViewById(R.id.Laden).performClick();
		assertTrue(liste.isFinishing());
		shadowOf(t).receiveResult(i, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
		assertEquals("Zimmer #1 mit Meerblick", feld.getText().toString());

		knopf(t.findViewById(R.id.ActionBar), "Templates").performClick();
		i = naechste(t, Textvorlagen.class);
		liste = Robolectric.buildActivity(Textvorlagen.class, i).setup().get();
		l = liste.findViewById(R.id.ExpandableListView);
		l.getExpandableListAdapter().getChildView(1, 0, true, null, l).findViewById(R.id.Loschen).performClick();
		// The list view is looked up again after deleting before its adapter is checked.
		l = liste.findViewById(R.id.ExpandableListView);
		assertEquals(1, l.getExpandableListAdapter().getGroupCount());
		// With the second template gone, the first one remains at position 0.
		l.getExpandableListAdapter().getChildView(0, 0, true, null, l).findViewById(R.id.Laden).performClick();
		shadowOf(t).receiveResult(i, shadowOf(liste).getResultCode(), shadowOf(liste).getResultIntent());
		assertEquals("Tom's Gruesse aus Rom", feld.getText().toString());
	}

	@Test
	public void signatureDrawnIsSavedDrawnOnTheBackAndDeleted() throws Exception {
		Selnonia hub = StartTest.starteApp();
		hub.findViewById(R.id.gSignatur).performClick();
		Intent i = naechste(hub, SurfaceZeichnen.class);
		SurfaceZeichnen sz = Robolectric.buildActivity(SurfaceZeichnen.class, i).setup().get();
		View surface = sz.findViewById(R.id.surface);
		// The drawing surface is laid out 100 pixels high, and the strokes below stay within it.
		assertEquals(100, surface.getHeight());
		// Two strokes are drawn: a zigzag with a vertex at (100, 20), and a flat line at y 80 from
		// x 300 to 380, which Undo then removes.
		ziehe(surface, 20, 50, 100, 20, 180, 80, 260, 30);
		ziehe(surface, 300, 80, 380, 80);
		sz.findViewById(R.id.ZeichnenUndo).performClick();
		sz.findViewById(R.id.ZeichnenOk).performClick();

		File cache = new File(Path.getSignaturCacheFilePath(Selnonia.mContext));
		Bitmap sig = BitmapFactory.decodeFile(cache.getPath());
		assertEquals(400, sig.getWidth());
		// OR-ing in full alpha compares only the colour, so a partly transparent black pixel at
		// the zigzag's vertex still passes.
		assertEquals(Color.BLACK, sig.getPixel(100, 20) | 0xFF000000);
		// (340, 80) lay on the undone line, so it must be fully transparent.
		assertEquals(0, Color.alpha(sig.getPixel(340, 80)));
		assertEquals(Path.getOldSignaturPath(Selnonia.mContext, Selnonia.datum), Selnonia.signaturbildpfad);
		// The dated copy must have the same byte size as the cache file.
		assertEquals(cache.length(), new File(Selnonia.signaturbildpfad).length());
		assertTrue(tinte(zurueck(hub, i, sz), true) > 50);

		hub.findViewById(R.id.gSignatur).performClick();
		i = naechste(hub, SurfaceZeichnen.class);
		sz = Robolectric.buildActivity(SurfaceZeichnen.class, i).setup().get();
		surface = sz.findViewById(R.id.surface);
		// The reopened editor shows the saved signature again, checked by rendering the surface.
		assertEquals(Color.BLACK, bild(surface).getPixel(100, 20));
		sz.findViewById(R.id.ZeichnenErase).performClick();
		assertEquals(Color.WHITE, bild(surface).getPixel(100, 20));
		// load the saved signature from Files/Signatur
		sz.findViewById(R.id.loadBtn).performClick();
		android.widget.Gallery galerie = sz.findViewById(R.id.gallery1);
		// The gallery turns visible only once the saved signatures are loaded, so the test waits
		// for it.
		warte(() -> galerie.getVisibility() == View.VISIBLE);
		galerie.performItemClick(null, 0, 0);
		assertEquals(Color.BLACK, bild(surface).getPixel(100, 20));
		sz.findViewById(R.id.SigEntfernen).performClick();
		// Removing the signature deletes the cache file and clears the stored path, and the
		// redrawn back then has no ink at all in its left half.
		assertFalse(cache.exists());
		assertEquals("", Selnonia.signaturbildpfad);
		assertEquals(0, tinte(zurueck(hub, i, sz), true));
	}

	@Test
	public void spenTextAndAddressOnAListedModelBecomePicturesOnTheBack() throws Exception {
		// Build.MODEL is a static final field, so it is set by reflection before the app starts;
		// the Text button then shows the pen-or-keyboard dialog checked below.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7000");
		Selnonia hub = StartTest.starteApp();

		hub.findViewById(R.id.gText).performClick();
		Dialog wahl = ShadowDialog.getLatestDialog();
		assertEquals("Pen or keyboard?", ((TextView) wahl.findViewById(R.id.myDialogTitle)).getText().toString());
		wahl.findViewById(R.id.button1).performClick();
		Intent i = naechste(hub, SpenText.class);
		SpenText st = Robolectric.buildActivity(SpenText.class, i).setup().get();
		ziehe(st.findViewById(R.id.canvas_view), 50, 200, 150, 300, 250, 200, 350, 300);
		st.findViewById(R.id.saveBtn).performClick();
		// The screen finishes only after saving, so the test polls instead of checking at once.
		warte(st::isFinishing);
		// The pen text is stored as a picture: the format becomes "bild" and a non-empty file
		// appears at the dated picture path.
		assertEquals("bild", Selnonia.textformat);
		assertTrue(new File(Path.getOldTextBildPath(Selnonia.mContext, Selnonia.datum)).length() > 0);
		assertTrue(tinte(zurueck(hub, i, st), true) > 100);

		hub.findViewById(R.id.gAdresse).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		i = naechste(hub, SpenAdresse.class);
		SpenAdresse sa = Robolectric.buildActivity(SpenAdresse.class, i).setup().get();
		// a line along the bottom of the writing area
		View canvas = sa.findViewById(R.id.canvas_view);
		int w = canvas.getWidth(), h = canvas.getHeight();
		// Three points at 10%, 50% and 90% of the width, all at 90% of the height.
		ziehe(canvas, w / 10, h * 9 / 10, w / 2, h * 9 / 10, w * 9 / 10, h * 9 / 10);
		sa.findViewById(R.id.saveBtn).performClick();
		warte(sa::isFinishing);
		assertEquals("bild", Selnonia.adressformat);
		assertTrue(new File(Path.getOldAdressBildPath(Selnonia.mContext, Selnonia.datum)).length() > 0);
		// on the back it is drawn from 375,200 at half the back's width
		Bitmap back = zurueck(hub, i, sa);
		// The canvas is scaled to 375 pixels wide and placed at y 200, so canvas row h*9/10 lands
		// at 200 + h*9/10*375/w. For w 400 and h 300 that is 200 + 270*375/400 = 453, and the four
		// rows on either side absorb rounding and stroke width.
		int zeile = 200 + h * 9 / 10 * 375 / w, n = 0;
		for (int x = 380; x < 750; x++)
			for (int y = zeile - 4; y <= zeile + 4; y++)
				if (hell(back.getPixel(x, y)) < 100) n++;
		// More than 100 dark pixels in that band, across the right half's columns, show the line
		// was drawn.
		assertTrue(n > 100);

		// the keyboard choice opens the text screen
		hub.findViewById(R.id.gText).performClick();
		// button3 is the keyboard choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		naechste(hub, Text.class);
	}

	@Test
	public void spenScreensWithoutTheirPictureFoldersSayNothingIsSavedAndNotDone() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7000");
		Selnonia hub = StartTest.starteApp();
		// a file where the folders of the written text and address pictures belong
		for (String ordner : new String[] {"Text", "Adresse"}) {
			// A plain file at the path where a picture folder belongs keeps that folder from being
			// created or listed. delete clears an earlier file first, and mkdirs makes the parent.
			File f = new File(Path.getUrlaubsgrussFolder(Selnonia.mContext) + "/Files/" + ordner);
			f.delete();
			f.getParentFile().mkdirs();
			// createNewFile returns false if something still occupies the path, for example a
			// non-empty folder that delete could not remove.
			assertTrue(f.createNewFile());
		}
		for (int n = 0; n < 2; n++) {
			Activity a = spenOeffnen(hub, n);
			a.findViewById(R.id.loadBtn).performClick();
			ShadowLooper.idleMainLooper();
			// With no folder, loading shows the "nothing saved" toast instead of a picture list.
			assertEquals(a.getString(R.string.leer), toast());
			ziehe(a.findViewById(R.id.canvas_view), 50, 200, 150, 300, 250, 200);
			a.findViewById(R.id.saveBtn).performClick();
			warte(a::isFinishing);
			// Saving fails as well: the screen finishes with RESULT_CANCELED and shows the sorry
			// toast.
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			assertEquals(a.getString(R.string.sorry), toast());
		}
		// Both formats keep the values they had after start, since both screens cancelled.
		assertEquals("text", Selnonia.textformat);
		assertEquals("Standard", Selnonia.adressformat);
	}

	@Test
	public void spenScreensStoreNoOldDrawingWhenTheNewOneCannotBeWritten() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7000");
		Selnonia hub = StartTest.starteApp();
		for (int n = 0; n < 2; n++) {
			Activity a = spenOeffnen(hub, n);
			// the cache file still holds an earlier drawing, and the new one runs out of memory
			String cache = n == 0 ? Path.getSPenTextCacheFilePath(a) : Path.getSPenAdresseCacheFilePath(a);
			// A non-empty cache file exists before the failing save.
			Files.write(Paths.get(cache), new byte[] {1, 2, 3});
			// The field is replaced by reflection with a canvas whose getData throws
			// OutOfMemoryError, so saving fails while the drawing is being read.
			ReflectionHelpers.setField(a, "mCanvasView", new CanvasView(a, null) {
				@Override
				public byte[] getData() {
					throw new OutOfMemoryError();
				}
			});
			a.findViewById(R.id.saveBtn).performClick();
			warte(a::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
			String bild = n == 0 ? Path.getOldTextBildPath(a, Selnonia.datum) : Path.getOldAdressBildPath(a, Selnonia.datum);
			// The dated picture must not exist, so the earlier cache content was not copied over
			// after the failure.
			assertFalse(new File(bild).exists());
		}
	}

	/** Opens the pen screen for the text (0) or the address (1) from the main screen. */
	@SuppressWarnings("unchecked")
	static Activity spenOeffnen(Selnonia hub, int n) {
		// The cast below is unchecked because buildActivity wants a Class of an Activity subtype
		// while screen is only Class<?>. button1 in the dialog picks the pen.
		Class<?> screen = n == 0 ? SpenText.class : SpenAdresse.class;
		hub.findViewById(n == 0 ? R.id.gText : R.id.gAdresse).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		return Robolectric.buildActivity((Class<Activity>) screen, naechste(hub, screen)).setup().get();
	}

	static String toast() {
		// Reads the latest toast's text from the myToastText view of its custom layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.myToastText)).getText().toString();
	}

	@Test
	public void backSideAlignmentAndColourChangeTheWrittenPicture() throws Exception {
		Selnonia hub = StartTest.starteApp();
		Bitmap links = textSchreiben(hub, "Hallo");
		// Records the first ink row of the greeting as first laid out, for comparison after the
		// change.
		int obenLinks = obersteZeile(links);

		hub.findViewById(R.id.ImageView02).performClick();
		Intent i = naechste(hub, RuckseiteBild.class);
		RuckseiteBild rb = Robolectric.buildActivity(RuckseiteBild.class, i).setup().get();
		// Centring is checked through the stored format value.
		rb.findViewById(R.id.TextCenter).performClick();
		assertEquals("center", Selnonia.format);
		rb.findViewById(R.id.Color).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((SeekBar) picker.findViewById(R.id.satval_picker)).setProgress(100);
		((SeekBar) picker.findViewById(R.id.seekBar)).setProgress(100);
		// With both seek bars at 100 the picker accepts pure red, stored as "#ff0000".
		picker.findViewById(R.id.picker_button_accept).performClick();
		assertEquals("#ff0000", Selnonia.textcolor);
		assertNotNull(((ImageView) rb.findViewById(R.id.imageViewBack)).getDrawable());
		rb.findViewById(R.id.Fertig).performClick();
		warte(rb::isFinishing);

		Bitmap back = zurueck(hub, i, rb);
		// Centring moves the greeting down by more than 100 rows, so its top ink row must lie well
		// below the earlier one.
		assertTrue(obersteZeile(back) > obenLinks + 100);
		int rot = 0;
		for (int x = 0; x < 370; x++)
			for (int y = 0; y < 500; y++) {
				int c = back.getPixel(x, y);
				// A pixel counts as red when red is above 180 and green and blue stay below 90,
				// scanned over the left half's top 500 rows.
				if (Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90) rot++;
			}
		assertTrue(rot > 30);
	}

	static Bitmap bild(View v) {
		// Renders a laid-out view into a new ARGB bitmap; createBitmap throws if the view has zero
		// width or height.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b;
	}

	/** The first row of the back picture's left half with greeting ink (the text runs downwards). */
	static int obersteZeile(Bitmap b) {
		// Scans row by row from the top, so the first match is the highest ink row, and returns -1
		// if there is none. The threshold of 160 is lighter than tinte's 100, so the faint edges
		// of smoothed text count too.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < 370; x++)
				if (hell(b.getPixel(x, y)) < 160) return y;
		return -1;
	}
}
