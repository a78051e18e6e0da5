package de.Selnonia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.Selnonia.DB.DBHelperWarenkorb;
import de.Selnonia.SundB.Bezahlen;
import de.Selnonia.SundB.Senden;

@RunWith(RobolectricTestRunner.class)
public class SendenTest {

	static final String BEZAHLT = "https://www.postcard-service.example/whitelable/partner/abgeschlossen.php?authcode=";

	@After
	public void executorZuruck() {
		ShadowPausedAsyncTask.reset();
	}

	/** The main screen, after the splash (whatever the splash started is left aside). */
	static Selnonia hauptschirm() {
		Selnonia hub = StartTest.starteApp();
		shadowOf(hub).clearNextStartedActivities();
		// a device has its id; Senden reads it through Settings.System, which on a device hands the key on to Secure
		Settings.System.putString(hub.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41b7d05e68");
		return hub;
	}

	/** A picture file of one colour, as the editor leaves it. */
	static File bild(String name, int farbe) throws Exception {
		File datei = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(farbe);
		try (FileOutputStream out = new FileOutputStream(datei)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return datei;
	}

	/** One card in the cart, with the columns SaveDataArchiv writes. */
	static void karte(int id, File bild, String name, String grusstext) {
		SQLiteDatabase db = new DBHelperWarenkorb(Selnonia.mContext).getWritableDatabase();
		db.execSQL("INSERT INTO Warenkorb (_id, Zeit, Bildpfad, Name, Zusatz, Strasse, Plz, Stadt, Land, Ac, Grusstext, Textcolor, "
				+ "Adresscolor, Adressformat, Fonttype, Bildpfadbackside, Textsize, Format, Spacing, Signaturbildpfad, SigX, SigY, Thumb) "
				+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[] {id, "2024070112000" + id, bild.getPath(), name, "",
				"Hauptstraße " + id, "7963" + id, "Rust", "Deutschland", "", grusstext, "#000000", "#000000", "Standard", "martin",
				"text", "", "", "", "", "", "", ""});
	}

	/** The activities started since the last look, in the order they were started. */
	static List<Intent> gestartet(Activity a) {
		List<Intent> liste = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) liste.add(0, i);
		return liste;
	}

	static long imWarenkorb() {
		return DatabaseUtils.queryNumEntries(new DBHelperWarenkorb(Selnonia.mContext).getReadableDatabase(), "Warenkorb");
	}

	/** The cart answers "SENDEN": the hub starts Senden, which runs until it hands its result back. */
	static Intent senden(Selnonia hub) throws Exception {
		hub.onActivityResult(Selnonia.WARENKORB, Activity.RESULT_OK, new Intent().putExtra("AKTION", "SENDEN"));
		Intent i = shadowOf(hub).getNextStartedActivity();
		assertEquals(Senden.class.getName(), i.getComponent().getClassName());
		Senden senden = Robolectric.buildActivity(Senden.class, i).setup().get();
		for (int n = 0; n < 400 && !senden.isFinishing(); n++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(senden.isFinishing());
		shadowOf(hub).receiveResult(i, shadowOf(senden).getResultCode(), shadowOf(senden).getResultIntent());
		return shadowOf(senden).getResultIntent();
	}

	static Bezahlen bezahlseite(Selnonia hub) {
		Intent i = shadowOf(hub).getNextStartedActivity();
		assertEquals(Bezahlen.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(Bezahlen.class, i).setup().get();
	}

	/** "Ende" in the action bar, then the dialog's "Ende"; the result goes back to the hub. */
	static String beenden(Selnonia hub, Bezahlen bezahlen) {
		((ViewGroup) bezahlen.findViewById(R.id.actionbar_home)).getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertTrue(bezahlen.isFinishing());
		Intent ergebnis = shadowOf(bezahlen).getResultIntent();
		hub.onActivityResult(Selnonia.BEZAHLEN, shadowOf(bezahlen).getResultCode(), ergebnis);
		return ergebnis.getStringExtra("aktion");
	}

	@Test
	public void twoCardsGoAsOneStoredOrderWithUmlautsAndPicturesAndItsAuthcodeOpensThePayment() throws Exception {
		Selnonia hub = hauptschirm();
		File bild1 = bild("karte1.png", 0xFF3366CC), bild2 = bild("karte2.png", 0xFFCC3333);
		karte(1, bild1, "Jürgen Müller", "Grüße aus dem Europa-Park!");
		karte(2, bild2, "Anna Schmidt", "Viele Grüße");

		Intent ergebnis = senden(hub);
		assertEquals("FALSE", ergebnis.getStringExtra("fehler"));
		String authcode = ergebnis.getStringExtra("authcode");

		File ordner = new File("target/bestellungen", authcode);
		String felder = new String(Files.readAllBytes(new File(ordner, "felder.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(felder, felder.contains("name0=Jürgen Müller\n"));
		assertTrue(felder, felder.contains("grusstext0=Grüße aus dem Europa-Park!\n"));
		assertTrue(felder, felder.contains("strasse0=Hauptstraße 1\n"));
		assertTrue(felder, felder.contains("stadt0=79631 Rust\n"));
		assertTrue(felder, felder.contains("name1=Anna Schmidt\n"));
		assertTrue(felder, felder.contains("zeilen1=4\n"));
		assertTrue(felder, felder.contains("signaturcheck1=false\n"));
		assertArrayEquals(Files.readAllBytes(bild1.toPath()), Files.readAllBytes(new File(ordner, "image0").toPath()));
		assertArrayEquals(Files.readAllBytes(bild2.toPath()), Files.readAllBytes(new File(ordner, "image1").toPath()));

		Bezahlen bezahlen = bezahlseite(hub);
		assertEquals("https://www.postcard-service.example/whitelable/partner/payment.php?lang=" + Selnonia.lang + "&authcode=" + authcode,
				shadowOf((WebView) bezahlen.findViewById(R.id.Zahlseite)).getLastLoadedUrl());
	}

	@Test
	public void onlyTheCompletionPageOfThisAuthcodePaysEmptiesTheCartAndShowsFertig() throws Exception {
		Selnonia hub = hauptschirm();
		karte(1, bild("karte1.png", 0xFF3366CC), "Jürgen Müller", "Grüße");
		karte(2, bild("karte2.png", 0xFFCC3333), "Anna Schmidt", "Hallo");

		String authcode = senden(hub).getStringExtra("authcode");
		Bezahlen bezahlen = bezahlseite(hub);
		WebView seite = bezahlen.findViewById(R.id.Zahlseite);
		shadowOf(seite).getWebViewClient().onPageStarted(seite, BEZAHLT + "0000andere", null);
		assertEquals("ende", beenden(hub, bezahlen));
		assertEquals(2, imWarenkorb());
		assertEquals(authcode, Selnonia.authcode);
		assertEquals(null, shadowOf(hub).getNextStartedActivity());

		Selnonia.name = "Jürgen Müller";
		authcode = senden(hub).getStringExtra("authcode");
		bezahlen = bezahlseite(hub);
		seite = bezahlen.findViewById(R.id.Zahlseite);
		shadowOf(seite).getWebViewClient().onPageStarted(seite, BEZAHLT + authcode, null);
		assertEquals("", Selnonia.authcode);
		assertEquals("ok", beenden(hub, bezahlen));
		assertEquals(0, imWarenkorb());

		List<Intent> gestartet = gestartet(hub);
		assertEquals(2, gestartet.size());
		assertEquals(StatusbarNotificator.class.getName(), gestartet.get(0).getComponent().getClassName());
		assertEquals("go", gestartet.get(0).getStringExtra("aktion"));
		Intent fertig = gestartet.get(1);
		assertEquals(Fertig.class.getName(), fertig.getComponent().getClassName());
		Fertig f = Robolectric.buildActivity(Fertig.class, fertig).setup().get();
		f.findViewById(R.id.EndeOk).performClick();
		shadowOf(hub).receiveResult(fertig, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("", Selnonia.name);
	}

	@Test
	public void thePaidNotificationOpensTheAppWithItsTextAndIsCleared() throws Exception {
		Selnonia hub = hauptschirm();
		hub.onActivityResult(Selnonia.BEZAHLEN, Activity.RESULT_OK, new Intent().putExtra("aktion", "ok"));
		Robolectric.buildActivity(StatusbarNotificator.class, gestartet(hub).get(0)).setup();
		NotificationManager nm = (NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> alle = shadowOf(nm).getAllNotifications();
		assertEquals(1, alle.size());

		Intent geoffnet = shadowOf(alle.get(0).contentIntent).getSavedIntent();
		Selnonia app = Robolectric.buildActivity(Selnonia.class, geoffnet).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(hub.getString(R.string.noti_titel), ((TextView) dialog.findViewById(R.id.myDialogTitle)).getText().toString());
		assertEquals(hub.getString(R.string.noti_text), ((TextView) dialog.findViewById(R.id.myDialogText)).getText().toString());

		Intent clear = gestartet(app).get(0);
		assertEquals(StatusbarNotificator.class.getName(), clear.getComponent().getClassName());
		assertEquals("clear", clear.getStringExtra("aktion"));
		Robolectric.buildActivity(StatusbarNotificator.class, clear).setup();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void aFailedSendShowsTheFailureDialogAndKeepsTheCart() throws Exception {
		Selnonia hub = hauptschirm();
		karte(1, bild("karte1.png", 0xFF3366CC), "Jürgen Müller", "Grüße");
		// the server is down: the upload goes to a port where nothing listens
		final List<Runnable> wartend = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(wartend::add);
		hub.onActivityResult(Selnonia.WARENKORB, Activity.RESULT_OK, new Intent().putExtra("AKTION", "SENDEN"));
		Intent i = shadowOf(hub).getNextStartedActivity();
		Senden senden = Robolectric.buildActivity(Senden.class, i).setup().get();
		ReflectionHelpers.setField(senden, "httpurl", "http://www.postcards.example:9/whitelable/park/getpostcards-android.php");
		wartend.get(0).run();
		ShadowLooper.idleMainLooper();
		assertTrue(senden.isFinishing());
		shadowOf(hub).receiveResult(i, shadowOf(senden).getResultCode(), shadowOf(senden).getResultIntent());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(hub.getString(R.string.send_fail_title), ((TextView) dialog.findViewById(R.id.myDialogTitle)).getText().toString());
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		assertEquals(1, imWarenkorb());
		assertFalse(Selnonia.authcode.length() > 0);
	}
}
