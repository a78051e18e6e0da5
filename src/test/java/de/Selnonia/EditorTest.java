/*
 * Robolectric tests of the picture editor (DragActivity), driven as a user would. oeffnen starts
 * the main screen and writes a 600x400 two-coloured photo into its cache file as the camera's
 * picture. It then delivers the camera result, and folgeEditor builds the editor the main screen
 * starts. Tests act through synthetic touch events (beruehren), buttons, popups (schnellauswahl
 * and klicke), and sub-screens built from intents the editor starts, whose results are handed back
 * with receiveResult. speichern taps Done, passes the result to the main screen and decodes the
 * saved front file. The fields hub, editor, editorIntent and stiftIntent are shared, so oeffnen
 * must come before the other helpers, and stift before linie.
 */
package de.Selnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import de.Selnonia.SPen.SpenBild;
import de.Selnonia.Util.HashUtil;
import de.Selnonia.layer.DragActivity;
import de.Selnonia.layer.Pipette;
import de.Selnonia.layer.PipetteColorChoice;
import de.Selnonia.layer.freespace;

/**
 * The picture editor, opened from the main screen on a chosen picture: each job ends with the
 * editor's save, checked in the saved front (1200x800, the layer's 300x200 on screen times 4) and
 * in what the main screen receives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

	/**
	 * The photo's colour, and the white of the editor's background, which also shows in the saved
	 * front wherever the photo is not.
	 */
	static final int FOTO = Color.RED, WEISS = Color.WHITE;

	/**
	 * The main screen, set by waehleFoto; speichern delivers the editor's result to it.
	 */
	Selnonia hub;
	/**
	 * The running editor and the intent that started it, set by folgeEditor; the intent is the
	 * request used when the result is delivered.
	 */
	DragActivity editor;
	Intent editorIntent;

	@Test
	public void fotoVerschiebenZoomenUndMitDemRadVergroessernLandetSoImGespeichertenBild() throws Exception {
		oeffnen(FOTO, FOTO);
		// Child 1 of the drag layer is the photo's view.
		View foto = DragActivity.mDragLayer.getChildAt(1);
		RectF vorher = aufDemSchirm(foto);
		// The 600x400 photo is shown at 150x100, centred in the 300x200 layer: (300-150)/2 = 75,
		// (200-100)/2 = 50.
		assertEquals(new RectF(75, 50, 225, 150), vorher);

		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_DOWN, 150, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 160, 105);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 170, 110);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_UP, 170, 110);
		// The finger moved from (150,100) to (170,110), so the photo moves by 20,10: 75+20 = 95,
		// 50+10 = 60.
		assertEquals(new RectF(95, 60, 245, 160), aufDemSchirm(foto));

		// The second finger's index is put into the action bits with this shift, so (1 << zweiter)
		// marks pointer index 1.
		int zweiter = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_DOWN, 60, 100);
		// Pinch: the fingers start 180 apart and spread to 230 apart, which should enlarge the
		// photo.
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_POINTER_DOWN | (1 << zweiter), 60, 100, 240, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 40, 100, 260, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 35, 100, 265, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_POINTER_UP | (1 << zweiter), 35, 100, 265, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_UP, 35, 100);
		RectF gezoomt = aufDemSchirm(foto);
		assertTrue(gezoomt.width() > 150);

		// BildSizer shows the wheel; the idle lets it appear before it is touched.
		editor.findViewById(R.id.BildSizer).performClick();
		ShadowLooper.idleMainLooper();
		beruehren(DragActivity.mWheel, MotionEvent.ACTION_DOWN, 10, 50);
		beruehren(DragActivity.mWheel, MotionEvent.ACTION_MOVE, 64, 50);
		beruehren(DragActivity.mWheel, MotionEvent.ACTION_UP, 64, 50);
		RectF amEnde = aufDemSchirm(foto);
		assertNotEquals(gezoomt.width(), amEnde.width(), 0.5f);
		assertTrue(amEnde.width() > gezoomt.width());

		Bitmap front = speichern();
		assertEquals(1200, front.getWidth());
		assertEquals(800, front.getHeight());
		// The non-white box in the 1200x800 save must match the on-screen box times 4, within
		// pruefeUmriss's tolerance.
		pruefeUmriss(amEnde, umriss(front, WEISS));

		Intent ergebnis = shadowOf(editor).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// White was set by waehleFoto and never changed, so the result carries it back.
		assertEquals("#ffffff", ergebnis.getStringExtra("Backpaint").toLowerCase());
		assertTrue(Selnonia.checkbild);
		File bildpfad = new File(Selnonia.bildpfad);
		assertEquals(Path.getNewImagePath(hub), bildpfad.getPath());
		// The main screen stores the new image path and the MD5 of that file's contents.
		assertEquals(HashUtil.md5(new FileInputStream(bildpfad)), Selnonia.Bild_Hashcode);
	}

	@Test
	public void gedrehtZentriertUndWeichgezeichnet() throws Exception {
		oeffnen(FOTO, Color.BLUE);
		View foto = DragActivity.mDragLayer.getChildAt(1);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_DOWN, 150, 100);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 190, 80);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_UP, 190, 80);
		editor.findViewById(R.id.BildCenter).performClick();
		// Centring resets the dragged photo to its starting box.
		assertEquals(new RectF(75, 50, 225, 150), aufDemSchirm(foto));

		editor.findViewById(R.id.BildRotate).performClick();
		// A quarter turn keeps the top-left corner and swaps the sides: 150x100 becomes 100x150,
		// so (75,50)-(175,200).
		assertEquals(new RectF(75, 50, 175, 200), aufDemSchirm(foto));
		editor.findViewById(R.id.BildBlur).performClick();
		// The blur shows a dialog until it has finished.
		BildTest.warte(() -> !ShadowDialog.getLatestDialog().isShowing());

		Bitmap front = speichern();
		// The rotated box times 4 is (300,200)-(700,800); umriss reports the last column and row
		// themselves, 699 and 799.
		assertEquals(new Rect(300, 200, 699, 799), umriss(front, WEISS));
		// a quarter turn to the left: the right half (blue) is on top; the edge between them is soft
		assertEquals(Color.BLUE, front.getPixel(500, 210));
		assertEquals(FOTO, front.getPixel(500, 790));
		int mitte = front.getPixel(500, 500);
		// The middle lies on the softened seam, so both its red and blue channels stay above 50.
		assertTrue(Integer.toHexString(mitte), Color.red(mitte) > 50 && Color.blue(mitte) > 50);
	}

	@Test
	public void verworfenBleibtDieGespeicherteVorderseite() throws Exception {
		oeffnen(FOTO, FOTO);
		speichern();
		// Keeps the saved front's bytes and the image path so they can be compared after the
		// discarded session.
		byte[] gespeichert = java.nio.file.Files.readAllBytes(new File(Path.getFrontImageCacheFilePath(hub)).toPath());
		String bildpfad = Selnonia.bildpfad;

		hub.findViewById(R.id.EditTheView01).performClick();
		// EditTheView01 reopens the editor in edit mode on the saved front.
		assertTrue(Selnonia.EDITMODE);
		folgeEditor();
		// In edit mode the editor works on the saved 1200-wide front.
		assertEquals(1200, DragActivity.mBitmap.getWidth());
		editor.findViewById(R.id.Drag_Text).performClick();
		// Three seconds of main-looper time let the text entry open.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		DragActivity.textinput.setText("WEGWERFEN");
		klicke(editor.findViewById(R.id.ActionBar_Text), editor.getString(R.string.Fertig));
		editor.findViewById(R.id.BildRotate).performClick();
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// button1 confirms the question after Back, and the editor ends cancelled.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		shadowOf(hub).receiveResult(editorIntent, Activity.RESULT_CANCELED, shadowOf(editor).getResultIntent());

		// The discarded session leaves the front file byte for byte as saved, along with the path
		// and the colour.
		assertTrue(java.util.Arrays.equals(gespeichert, java.nio.file.Files.readAllBytes(new File(Path.getFrontImageCacheFilePath(hub)).toPath())));
		assertEquals(bildpfad, Selnonia.bildpfad);
		assertEquals("#ffffff", Selnonia.backpaint.toLowerCase());

		// opened again and saved: the discarded text is not drawn
		hub.findViewById(R.id.EditTheView01).performClick();
		folgeEditor();
		((ImageView) hub.findViewById(R.id.ImageView01)).setImageDrawable(null);
		Bitmap front = speichern();
		Rect alles = new Rect(0, 0, 1200, 800);
		// Every pixel is either the photo's or the background's colour, so none of the discarded
		// text was drawn.
		assertEquals(1200 * 800, zaehle(front, alles, FOTO) + zaehle(front, alles, WEISS));
	}

	@Test
	public void effektErsetztDasFotoRueckgaengigHoltEsZurueck() throws Exception {
		oeffnen(FOTO, FOTO);
		editor.findViewById(R.id.Drag_Bildeffekte).performClick();
		Gallery galerie = editor.findViewById(R.id.gallery);
		// Waits until the gallery holds its 22 effect previews and no preview job is still
		// running.
		BildTest.warte(() -> galerie.getAdapter().getCount() == 22 && DragActivity.running == 0);
		// one preview per effect, named as in imageFilter: "Negative" is the inverted thumbnail
		String[] namen = editor.getResources().getStringArray(R.array.imageFilter);
		assertEquals("Negative", namen[10]);
		Bitmap vorschau = ((DragActivity.LoadedImage) galerie.getAdapter().getItem(10)).getBitmap();
		// The negative of red is cyan.
		assertEquals(Color.CYAN, vorschau.getPixel(vorschau.getWidth() / 2, vorschau.getHeight() / 2));

		anwenden(galerie, 10);
		assertEquals(Color.CYAN, DragActivity.mBitmap.getPixel(300, 200));
		editor.findViewById(R.id.Drag_Bildeffekte).performClick();
		// The undo entry sits in the gallery's action bar, which is open again after the second
		// tap.
		klicke(editor.findViewById(R.id.ActionBar_Gallery), editor.getString(R.string.undo));
		assertEquals(FOTO, DragActivity.mBitmap.getPixel(300, 200));

		// "Old photo" (style 10) over the restored original
		BildTest.warte(() -> galerie.getAdapter().getCount() == 22 && DragActivity.running == 0);
		anwenden(galerie, 1);
		Bitmap front = speichern();
		// The colour expected at the centre after the effect.
		assertEquals(Color.rgb(100, 88, 69), front.getPixel(600, 400));
		// The effect changes only the photo; the corner keeps the white background.
		assertEquals(WEISS, front.getPixel(10, 10));
	}

	@Test
	public void rahmenAusDenAssetsEntfernenUndVomServer() throws Exception {
		oeffnen(FOTO, FOTO);
		// File the chosen frame is written to in the app's folder; the test checks it is written
		// and later deleted.
		File rahmen = new File(Path.getUrlaubsgrussFolder(hub), "EF34002");
		editor.findViewById(R.id.Drag_Objekteffekte).performClick();
		Gallery galerie = editor.findViewById(R.id.gallery);
		waehle(galerie, "frames/rahmen_blau.png");
		BildTest.warte(() -> zeigt(DragActivity.FrameImage));
		// The frame file holds the frame's blue at (5,5).
		assertEquals(Color.rgb(0x1E, 0x88, 0xE5), BitmapFactory.decodeFile(rahmen.getPath()).getPixel(5, 5));
		klicke(editor.findViewById(R.id.ActionBar_Gallery), editor.getString(R.string.textdel));
		// Removing the frame deletes its file and empties the frame view.
		assertFalse(rahmen.exists());
		assertFalse(zeigt(DragActivity.FrameImage));

		editor.findViewById(R.id.Drag_Objekteffekte).performClick();
		klicke(editor.findViewById(R.id.ActionBar_Gallery), editor.getString(R.string.MehrRahmen));
		// mobile data (Robolectric's network): the editor asks first
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waehle(galerie, "Sommer");
		waehle(galerie, "rahmen_sonne");
		BildTest.warte(() -> zeigt(DragActivity.FrameImage));
		Bitmap front = speichern();
		// The server frame covers the top-left corner; the photo stays in the middle.
		assertEquals(Color.rgb(0xFD, 0xD8, 0x35), front.getPixel(10, 10));
		assertEquals(FOTO, front.getPixel(600, 400));
	}

	@Test
	public void hintergrundfarbeAusDerFarbwahl() throws Exception {
		oeffnen(FOTO, FOTO);
		schnellauswahl(R.id.BildColor, R.string.Farbe);
		Dialog farbwahl = ShadowDialog.getLatestDialog();
		((SeekBar) farbwahl.findViewById(R.id.hue_picker)).setProgress(240);
		((SeekBar) farbwahl.findViewById(R.id.satval_picker)).setProgress(100);
		((SeekBar) farbwahl.findViewById(R.id.seekBar)).setProgress(100);
		farbwahl.findViewById(R.id.picker_button_accept).performClick();

		Bitmap front = speichern();
		assertEquals(Color.BLUE, front.getPixel(10, 10));
		assertEquals(FOTO, front.getPixel(600, 400));
		// The chosen colour comes back as "#0000ff", both in the result and in Selnonia.backpaint.
		assertEquals("#0000ff", shadowOf(editor).getResultIntent().getStringExtra("Backpaint"));
		assertEquals("#0000ff", Selnonia.backpaint);
	}

	@Test
	public void hintergrundfarbeMitDerPipetteUndHintergrundbildVomVorlagenServer() throws Exception {
		oeffnen(FOTO, Color.BLUE);
		schnellauswahl(R.id.BildColor, R.string.Pipette);
		// The photo's right half is blue, so a touch at 0.75 of the width picks blue and Save
		// keeps it.
		pipette(Pipette.class, R.id.Drag_V_Speichern, 0.75f);
		assertEquals(Color.BLUE, ((ColorDrawable) DragActivity.mDragLayer.getBackground()).getColor());
		// a second visit: the right edge and the photo's other colour touched, then Cancel
		schnellauswahl(R.id.BildColor, R.string.Pipette);
		pipette(Pipette.class, R.id.Drag_V_Abbruch, 1f, 0.25f);
		// Touches at the far right and on the red half, followed by Cancel, leave the background
		// blue.
		assertEquals(Color.BLUE, ((ColorDrawable) DragActivity.mDragLayer.getBackground()).getColor());

		schnellauswahl(R.id.BildColor, R.string.vorlagen);
		// button1 answers the mobile-data question before the template screen is started.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		Intent i = shadowOf(editor).getNextStartedActivity();
		// The editor asks Bild for a background picture with the code "ID_HINTERGRUNDBILD".
		assertEquals("ID_HINTERGRUNDBILD", Selnonia.Was);
		Bild vorlagen = Robolectric.buildActivity(Bild.class, i).setup().get();
		BildTest.waehle(vorlagen, "Strand");
		BildTest.waehle(vorlagen, "strand2");
		BildTest.warte(() -> vorlagen.isFinishing());
		shadowOf(editor).receiveResult(i, shadowOf(vorlagen).getResultCode(), shadowOf(vorlagen).getResultIntent());
		BildTest.warte(() -> zeigt(DragActivity.BackgroundImage));

		Bitmap front = speichern();
		// The background picture fills the corner and the photo lies over it, while the colour
		// from the pipette stays the stored background colour.
		assertEquals(BildTest.STRAND2, front.getPixel(10, 10));
		assertEquals(FOTO, front.getPixel(400, 400));
		assertEquals("#0000ff", Selnonia.backpaint);
	}

	@Test
	public void textHinzufuegenVerschiebenVergroessernSchriftUndFarbeAusDerPipette() throws Exception {
		oeffnen(FOTO, Color.BLUE);
		editor.findViewById(R.id.Drag_Text).performClick();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// After the three seconds the text entry panel is visible.
		assertEquals(View.VISIBLE, DragActivity.Text_Container.getVisibility());
		DragActivity.textinput.setText("Hallo");
		klicke(editor.findViewById(R.id.ActionBar_Text), editor.getString(R.string.Fertig));
		TextView text = DragActivity.myText;
		assertEquals("Hallo", text.getText().toString());
		assertEquals(0, text.getLeft());

		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_DOWN, 2, 2);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 7, 5);
		// The first small move starts the drag; overall the finger travels from (2,2) to (42,32),
		// so the text moves by 40,30.
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_MOVE, 42, 32);
		beruehren(DragActivity.mDragLayer, MotionEvent.ACTION_UP, 42, 32);
		assertEquals(40, text.getLeft());
		assertEquals(30, text.getTop());

		editor.findViewById(R.id.TextSizer).performClick();
		ShadowLooper.idleMainLooper();
		beruehren(DragActivity.mWheel, MotionEvent.ACTION_DOWN, 10, 50);
		beruehren(DragActivity.mWheel, MotionEvent.ACTION_MOVE, 64, 50);
		// A wheel move without lifting the finger already sets the size to 13.
		assertEquals(13f, text.getTextSize(), 0.01f);

		editor.findViewById(R.id.TextTypeface).performClick();
		Intent i = shadowOf(editor).getNextStartedActivity();
		FontChooser schriften = Robolectric.buildActivity(FontChooser.class, i).setup().get();
		((ListView) schriften.findViewById(R.id.list)).performItemClick(null, 31, 31);
		assertTrue(schriften.isFinishing());
		assertSame(DragActivity.typeface, text.getTypeface());
		assertNotNull(DragActivity.typeface);

		schnellauswahl(R.id.TextColor, R.string.Pipette);
		pipette(PipetteColorChoice.class, R.id.Drag_V_Speichern, 0.25f);
		// A touch at 0.25 of the width lies on the red half, so the text turns red.
		assertEquals(FOTO, text.getCurrentTextColor());
		schnellauswahl(R.id.TextColor, R.string.Pipette);
		pipette(PipetteColorChoice.class, R.id.Drag_V_Abbruch, 1f, 0.75f);
		// Cancel keeps the red text colour even though other colours were touched.
		assertEquals(FOTO, text.getCurrentTextColor());

		// the text lies on the background at 40,30 (saved: 160,120), no longer at 0,0
		Bitmap front = speichern();
		// The text at 40,30 on screen lies at 160,120 in the save, four times as far.
		assertTrue(zaehle(front, new Rect(160, 120, 300, 200), FOTO) > 20);
		assertEquals(0, zaehle(front, new Rect(0, 0, 150, 110), FOTO));
		// Saving clears the editor's text view reference.
		assertNull(DragActivity.myText);
	}

	@Test
	public void mitDemStiftGemaltKommtAlsEbeneInsBild() throws Exception {
		// A model name that makes the editor offer the pen button, which the next assertions
		// check.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7100");
		oeffnen(FOTO, FOTO);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.SPaint).getVisibility());
		SpenBild stift = stift();
		// the pen screen gets what the layer shows as its background
		Bitmap hintergrund = stiftHintergrund();
		// The pen screen's background file is as wide as the 300x200 layer.
		assertEquals(300, hintergrund.getWidth());
		// (150,100) and (200,100) lie on the photo, shown at x 75 to 225; the white corner has
		// green above 200.
		assertTrue(rot(hintergrund.getPixel(150, 100)) && rot(hintergrund.getPixel(200, 100)));
		assertTrue(Color.green(hintergrund.getPixel(10, 10)) > 200);
		linie(stift, 0.5f);
		BildTest.warte(() -> DragActivity.SpenImageView != null && zeigt(DragActivity.SpenImageView));

		// the photo turned, the pen screen again: its background shows the turned photo
		editor.findViewById(R.id.BildRotate).performClick();
		stift = stift();
		// After the quarter turn the photo spans x 75 to 175, so (200,100) is background.
		assertTrue(Color.green(stiftHintergrund().getPixel(200, 100)) > 200);
		linie(stift, 0.5f);

		// the line across the middle of the canvas lies over the photo
		Bitmap front = speichern();
		// The line at half the height crosses (600,400) in the save; 100 pixels higher the photo
		// shows.
		assertEquals(Color.BLACK, front.getPixel(600, 400));
		assertEquals(FOTO, front.getPixel(600, 300));

		// the editor opened again: its pen layer shows the new drawing
		hub.findViewById(R.id.EditTheView01).performClick();
		folgeEditor();
		linie(stift(), 0.25f);
		BildTest.warte(() -> DragActivity.SpenImageView != null && zeigt(DragActivity.SpenImageView));
		// The editor, opened again, puts the new pen view into its drag layer.
		assertSame(DragActivity.mDragLayer, DragActivity.SpenImageView.getParent());
	}

	@Test
	public void stiftbildNichtGeschriebenKommtNichtAlsGespeichertZurueck() throws Exception {
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7100");
		oeffnen(FOTO, FOTO);
		SpenBild stift = stift();
		File zeichnung = new File(Path.getSPenImageCacheFilePath(hub));
		// A directory in place of the drawing file makes writing the drawing fail.
		assertTrue(zeichnung.delete() && zeichnung.mkdir()); // the drawing can't be written there
		linie(stift, 0.5f);
		// The pen screen ends cancelled, and the editor shows the sorry message.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(stift).getResultCode());
		ShadowLooper.idleMainLooper();
		assertEquals(editor.getString(R.string.sorry), RueckseiteTest.toast());
	}

	@Test
	public void vorschaubildNichtGeschriebenBrichtMitMeldungAb() throws Exception {
		waehleFoto(FOTO, FOTO);
		File vorschau = new File(Path.getEffekteThumbCacheFilePath(hub));
		// A directory in place of the thumbnail file makes the editor's thumbnail write fail.
		assertTrue(vorschau.delete() && vorschau.mkdir()); // the editor's thumbnail can't be written there
		PausedExecutorService hintergrund = new PausedExecutorService();
		// The editor's background work is held back until runAll, so the editor can first be built
		// and drawn.
		ShadowPausedAsyncTask.overrideExecutor(hintergrund);
		editorIntent = shadowOf(hub).getNextStartedActivity();
		editor = Robolectric.buildActivity(DragActivity.class, editorIntent).setup().get();
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the editor drawn with its spinner
		hintergrund.runAll();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		ShadowLooper.idleMainLooper();
		// The failed thumbnail ends the editor cancelled with the sorry message.
		assertEquals(editor.getString(R.string.sorry), RueckseiteTest.toast());
	}

	@Test
	public void menuetasteOeffnetDieEffektvorschauUndKehrtZurueck() throws Exception {
		oeffnen(FOTO, FOTO);
		// The menu key's release opens the effect preview screen.
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Intent i = shadowOf(editor).getNextStartedActivity();
		freespace vorschau = Robolectric.buildActivity(freespace.class, i).setup().get();
		// The preview screen finishes on its own with RESULT_OK; given back to the editor, it
		// leaves the editor running.
		BildTest.warte(() -> vorschau.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(vorschau).getResultCode());
		shadowOf(editor).receiveResult(i, Activity.RESULT_OK, shadowOf(vorschau).getResultIntent());
		assertFalse(editor.isFinishing());

		Bitmap front = speichern();
		assertEquals(FOTO, front.getPixel(600, 400));
	}

	@Test
	public void effektvorschauMitFilternamenUeberstehtDasDrehen() throws Exception {
		oeffnen(FOTO, FOTO);
		// Set after the editor is open, so only the preview screen sees this manufacturer.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung"); // previews with the filter names
		PausedExecutorService hintergrund = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(hintergrund);
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		ActivityController<freespace> c = Robolectric.buildActivity(freespace.class, shadowOf(editor).getNextStartedActivity()).setup();
		GridView raster = c.get().findViewById(R.id.grid);
		// the first previews come in one after the other, then the screen is turned
		while (raster.getChildCount() < 3 && hintergrund.runNext()) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// The third cell is labelled with the third name of imageOperationByName.
		assertEquals(editor.getResources().getStringArray(R.array.imageOperationByName)[2],
				((TextView) raster.getChildAt(2).findViewById(R.id.Text)).getText().toString());
		// The test passes if recreating the screen mid-load does not throw.
		c.recreate();
	}


	/** The main screen, a 600x400 photo (left half links, right half rechts) as the camera's picture, and the editor on it. */
	void oeffnen(int links, int rechts) throws Exception {
		waehleFoto(links, rechts);
		folgeEditor();
	}

	/** The main screen with the photo taken; the editor is asked for. */
	void waehleFoto(int links, int rechts) throws Exception {
		hub = StartTest.starteApp();
		while (shadowOf(hub).getNextStartedActivity() != null);
		Selnonia.backpaint = "#FFFFFF"; // no colour returned yet (the main screen keeps the last one)
		hub.findViewById(R.id.Kamera).performClick();
		Intent bild = shadowOf(hub).getNextStartedActivity();
		Bitmap foto = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		foto.eraseColor(links);
		Paint farbe = new Paint();
		farbe.setColor(rechts);
		// Paints the right half (x 300 to 600) in the second colour over the first.
		new Canvas(foto).drawRect(300, 0, 600, 400, farbe);
		// The photo is written straight into the main screen's cache file; Bild is never built,
		// and the main screen receives only "was" = "bild".
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(Path.getCacheFilePath(hub))) {
			foto.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(hub).receiveResult(bild, Activity.RESULT_OK, new Intent().putExtra("was", "bild"));
	}

	void folgeEditor() throws Exception {
		editorIntent = shadowOf(hub).getNextStartedActivity();
		assertEquals(DragActivity.class.getName(), editorIntent.getComponent().getClassName());
		editor = Robolectric.buildActivity(DragActivity.class, editorIntent).setup().get();
		// Waits until the layer has at least three children and the photo's view is laid out;
		// aufDemSchirm and touches depend on that layout.
		BildTest.warte(() -> DragActivity.mDragLayer.getChildCount() >= 3 && DragActivity.mDragLayer.getChildAt(1).getWidth() > 0);
	}

	/**
	 * Intent of the open pen screen, set by stift and used by linie to hand its result back.
	 */
	Intent stiftIntent;

	/** The pen screen, opened from the editor. */
	SpenBild stift() throws Exception {
		editor.findViewById(R.id.SPaint).performClick();
		// Waits for the pen screen's start, which may come after background work.
		BildTest.warte(() -> shadowOf(editor).peekNextStartedActivity() != null);
		stiftIntent = shadowOf(editor).getNextStartedActivity();
		SpenBild stift = Robolectric.buildActivity(SpenBild.class, stiftIntent).setup().get();
		ShadowLooper.idleMainLooper();
		return stift;
	}

	Bitmap stiftHintergrund() {
		// Decodes the pen screen's background picture from the app folder.
		return BitmapFactory.decodeFile(new File(Path.getUrlaubsgrussFolder(hub), "SP34004").getPath());
	}

	/** A line across the canvas at the share y of its height, saved; the editor gets the result. */
	void linie(SpenBild stift, float y) throws Exception {
		View leinwand = stift.findViewById(R.id.canvas_view);
		// The line runs at height share y, from a tenth to nine tenths of the canvas width.
		int w = leinwand.getWidth(), h = (int) (leinwand.getHeight() * y);
		beruehren(leinwand, MotionEvent.ACTION_DOWN, w / 10, h);
		beruehren(leinwand, MotionEvent.ACTION_MOVE, w * 9 / 10, h);
		beruehren(leinwand, MotionEvent.ACTION_UP, w * 9 / 10, h);
		stift.findViewById(R.id.saveBtn).performClick();
		// button1 confirms the save question.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		BildTest.warte(() -> stift.isFinishing());
		shadowOf(editor).receiveResult(stiftIntent, shadowOf(stift).getResultCode(), shadowOf(stift).getResultIntent());
	}

	static boolean rot(int farbe) {
		// Red with little green; allows for slight blending at edges.
		return Color.red(farbe) > 200 && Color.green(farbe) < 50;
	}

	/** Taps the button, then the entry of the popup it opens. */
	void schnellauswahl(int knopf, int eintrag) {
		editor.findViewById(knopf).performClick();
		// Uses the popup window most recently shown by the app.
		klicke(shadowOf(editor.getApplication()).getLatestPopupWindow().getContentView(), editor.getString(eintrag));
	}

	/** The opened pipette screen: a touch at each share x of its picture's width, then the button. */
	void pipette(Class<? extends Activity> klasse, int knopf, float... x) {
		Intent i = shadowOf(editor).getNextStartedActivity();
		Activity pipette = Robolectric.buildActivity(klasse, i).setup().get();
		ShadowLooper.idleMainLooper();
		// The pipette screens keep their picture view in a static field.
		View bild = klasse == Pipette.class ? Pipette.myImageView : PipetteColorChoice.myImageView;
		// Each touch is at share x of the picture's width, halfway down.
		for (float xi : x) beruehren(bild, MotionEvent.ACTION_DOWN, bild.getWidth() * xi, bild.getHeight() / 2);
		pipette.findViewById(knopf).performClick();
		shadowOf(editor).receiveResult(i, shadowOf(pipette).getResultCode(), shadowOf(pipette).getResultIntent());
	}

	/** Waits for the gallery to show an entry named name and taps it. */
	static void waehle(Gallery galerie, String name) throws Exception {
		int[] position = {-1};
		// Builds each item's view to read its label; the last matching position wins.
		BildTest.warte(() -> {
			for (int i = 0; galerie.getAdapter() != null && i < galerie.getAdapter().getCount(); i++) {
				TextView text = galerie.getAdapter().getView(i, null, galerie).findViewById(R.id.item_gallery_text);
				if (name.equals(text.getText().toString())) position[0] = i;
			}
			return position[0] >= 0;
		});
		galerie.performItemClick(null, position[0], position[0]);
		ShadowLooper.idleMainLooper();
	}

	/** Taps an effect in the gallery and says yes to it. */
	void anwenden(Gallery galerie, int position) throws Exception {
		galerie.performItemClick(null, position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		// Waits until the confirmation dialog has closed, which the effect's work ends.
		BildTest.warte(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the visible view below v that shows the text (or the row it is in). */
	static void klicke(View v, String text) {
		View k = finde(v, text);
		assertNotNull(text, k);
		while (!k.hasOnClickListeners()) k = (View) k.getParent();
		k.performClick();
		ShadowLooper.idleMainLooper();
	}

	static View finde(View v, String text) {
		// Hidden subtrees are skipped, so text in closed panels is never matched.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
				View k = finde(((ViewGroup) v).getChildAt(i), text);
				if (k != null) return k;
			}
		return null;
	}

	/** "Done": the editor saves, the main screen gets its result and shows the saved front. */
	Bitmap speichern() throws Exception {
		editor.findViewById(R.id.Drag_Ende).performClick();
		BildTest.warte(() -> editor.isFinishing());
		shadowOf(hub).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		ImageView vorschau = hub.findViewById(R.id.ImageView01);
		// Waits for the main screen's preview to show a 1200-wide bitmap, the saved front.
		BildTest.warte(() -> zeigt(vorschau) && ((BitmapDrawable) vorschau.getDrawable()).getBitmap().getWidth() == 1200);
		return BitmapFactory.decodeFile(Path.getFrontImageCacheFilePath(hub));
	}

	static boolean zeigt(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap() != null;
	}

	/** Where the photo is drawn in the layer. */
	static RectF aufDemSchirm(View foto) {
		ImageView bild = (ImageView) foto;
		Bitmap b = ((BitmapDrawable) bild.getDrawable()).getBitmap();
		RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
		// Maps the bitmap's bounds through the view's image matrix into layer coordinates, e.g.
		// 600x400 at a scale of 0.25 with a (75,50) offset gives (75,50,225,150).
		bild.getImageMatrix().mapRect(r);
		return r;
	}

	/** The box of the pixels that differ from the background colour. */
	static Rect umriss(Bitmap b, int hintergrund) {
		// Starts as an empty box that each differing pixel extends; right and bottom end on the
		// last differing column and row.
		Rect r = new Rect(b.getWidth(), b.getHeight(), -1, -1);
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) != hintergrund) r.union(x, y);
		return r;
	}

	/**
	 * Counts pixels of exactly farbe in r, with right and bottom excluded.
	 */
	static int zaehle(Bitmap b, Rect r, int farbe) {
		int n = 0;
		for (int y = r.top; y < r.bottom; y++)
			for (int x = r.left; x < r.right; x++)
				if (b.getPixel(x, y) == farbe) n++;
		return n;
	}

	/** The saved box is the box on the screen, four times as large. */
	static void pruefeUmriss(RectF schirm, Rect gespeichert) {
		float[] s = {schirm.left * 4, schirm.top * 4, schirm.right * 4, schirm.bottom * 4};
		// Adds 1 so umriss's last column and row become edges; a 3-pixel tolerance allows for
		// rounding, e.g. 95 * 4 = 380.
		int[] g = {gespeichert.left, gespeichert.top, gespeichert.right + 1, gespeichert.bottom + 1};
		for (int i = 0; i < 4; i++) assertEquals(schirm + " / " + gespeichert, s[i], g[i], 3f);
	}

	/** One touch event with a finger at each x,y pair. */
	static void beruehren(View v, int aktion, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow their index, which ACTION_POINTER_DOWN and UP rely on.
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
			c[i].pressure = 1;
			c[i].size = 1;
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, both the current uptime, from a touchscreen source.
		MotionEvent e = MotionEvent.obtain(t, t, aktion, n, p, c, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Recycles the event after dispatch and idles the looper so work it posts runs before the
		// next step.
		ShadowLooper.idleMainLooper();
	}
}
