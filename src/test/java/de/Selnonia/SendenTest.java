/*
 * Robolectric tests that take a cart through sending and payment. Helpers open the main screen and
 * put two cards into the cart. They then press send and confirm the mobile-connection dialog, poll
 * the Senden activity until it finishes, and hand its result back to the hub. The returned
 * authcode names a folder under target/bestellungen, where the stored fields and images are
 * compared with the cart. The hub then starts Bezahlen, and completion URLs are fed to its WebView
 * client. Each folge records the intent that the next ergebnis answers, so the two calls must
 * alternate; card data passes between the calls through static Selnonia fields.
 */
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
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.Selnonia.SundB.Bezahlen;
import de.Selnonia.SundB.Senden;
import de.Selnonia.Warenkorb.Warenkorb;

@RunWith(RobolectricTestRunner.class)
public class SendenTest {

	/**
	 * Completion-page prefix. A test appends an authcode and passes the URL to the WebView
	 * client's onPageStarted, so the suffix alone decides whether the payment is accepted.
	 */
	static final String BEZAHLT = "https://www.postcard-service.example/whitelable/partner/abgeschlossen.php?authcode=";

	@After
	public void executorZuruck() {
		// Undoes executor overrides such as the queueing one in the failure test, so the next test
		// starts with Robolectric's default AsyncTask executor.
		ShadowPausedAsyncTask.reset();
	}

	/** The main screen, after the splash (whatever the splash started is left aside). */
	static Selnonia hauptschirm() {
		// WarenkorbTest.app has already run the splash and discarded the activities it started, so
		// the next started intent belongs to the test.
		Selnonia hub = WarenkorbTest.app();
		// a device has its id; Senden reads it through Settings.System, which on a device hands the key on to Secure
		Settings.System.putString(hub.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41b7d05e68");
		return hub;
	}

	/** Two cards made on the main screen go into the cart; the second has no signature. Returns the cart. */
	static Warenkorb zweiKarten(Selnonia hub) throws Exception {
		// Card 0 has umlauts in its name, and the next line replaces the generated greeting with
		// one that also has umlauts, so the stored fields must round-trip as UTF-8.
		WarenkorbTest.karte("20240701120001", "Jürgen Müller", 0xFF3366CC);
		Selnonia.grusstext = "Grüße vom Bodensee!";
		// false answers the archive question with no (button3).
		WarenkorbTest.inDenWarenkorb(hub, false);
		WarenkorbTest.karte("20240701120002", "Anna Schmidt", 0xFFCC3333);
		// An empty signature path on card 1 is what later shows up as signaturcheck1=false in the
		// order fields.
		Selnonia.signaturbildpfad = "";
		return WarenkorbTest.inDenWarenkorb(hub, false);
	}

	/** The activities started since the last look, in the order they were started. */
	static List<Intent> gestartet(Activity a) {
		List<Intent> liste = new ArrayList<Intent>();
		// getNextStartedActivity pops the most recent start, so inserting each one at index 0
		// restores start order: A then B come out as B, A and end up as [A, B]. The loop stops at
		// null and empties the record.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) liste.add(0, i);
		return liste;
	}

	/** The cart's "Senden" and the mobile connection's "Weiter": the cart answers "SENDEN" and the hub starts Senden. */
	static Senden sendenStarten(Selnonia hub, Warenkorb wk) {
		// Pressing Senden in the cart shows the connection dialog; the assertion makes sure the
		// dialog clicked next is that prompt and not an older one.
		wk.findViewById(R.id.Senden).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(wk.getString(R.string.internettext), WarenkorbTest.text(d, R.id.myDialogTitle));
		d.findViewById(R.id.button1).performClick();
		// The cart has finished with its answer; passing it to the hub is what makes the hub start
		// Senden, which folge then builds.
		WarenkorbTest.ergebnis(hub, wk);
		return WarenkorbTest.folge(hub, Senden.class);
	}

	/** Sends the cart; Senden runs until it hands its result back to the hub. */
	static Intent senden(Selnonia hub, Warenkorb wk) throws Exception {
		Senden senden = sendenStarten(hub, wk);
		// Polls at most 400 times with 25 ms sleeps, about 10 seconds, idling the main looper so
		// that posted results and finish() can run. If Senden never finishes, the isFinishing
		// check inside ergebnis fails.
		for (int n = 0; n < 400 && !senden.isFinishing(); n++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		WarenkorbTest.ergebnis(hub, senden);
		// The hub has already consumed this result; it is returned so the test can read fehler and
		// authcode.
		return shadowOf(senden).getResultIntent();
	}

	/** "Ende" in the action bar, then the dialog's "Ende"; the result goes back to the hub. */
	static String beenden(Selnonia hub, Bezahlen bezahlen) {
		((ViewGroup) bezahlen.findViewById(R.id.actionbar_home)).getChildAt(0).performClick();
		// The confirmation dialog's button1 ends Bezahlen. The aktion extra is "ende" when the
		// page did not count as paid and "ok" when it did.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		WarenkorbTest.ergebnis(hub, bezahlen);
		return shadowOf(bezahlen).getResultIntent().getStringExtra("aktion");
	}

	@Test
	public void twoCardsGoAsOneStoredOrderWithUmlautsAndPicturesAndItsAuthcodeOpensThePayment() throws Exception {
		Selnonia hub = hauptschirm();
		Intent ergebnis = senden(hub, zweiKarten(hub));
		// fehler is compared as the string "FALSE", not as a boolean extra.
		assertEquals("FALSE", ergebnis.getStringExtra("fehler"));
		String authcode = ergebnis.getStringExtra("authcode");

		// felder.txt holds key=value lines whose key ends in the card's cart position, so index 0
		// is the first card added.
		File ordner = new File("target/bestellungen", authcode);
		String felder = new String(Files.readAllBytes(new File(ordner, "felder.txt").toPath()), StandardCharsets.UTF_8);
		assertTrue(felder, felder.contains("name0=Jürgen Müller\n"));
		assertTrue(felder, felder.contains("grusstext0=Grüße vom Bodensee!\n"));
		assertTrue(felder, felder.contains("strasse0=Parkstr. 2\n"));
		assertTrue(felder, felder.contains("stadt0=77977 Rust\n"));
		assertTrue(felder, felder.contains("name1=Anna Schmidt\n"));
		assertTrue(felder, felder.contains("zeilen1=4\n"));
		assertTrue(felder, felder.contains("signaturcheck1=false\n"));
		List<String> bilder = WarenkorbTest.spalte("Warenkorb", "Bildpfad");
		// The cart's Bildpfad column is read in _id order, so image0 must byte-match the first
		// card's picture and image1 the second's.
		assertArrayEquals(WarenkorbTest.bytes(bilder.get(0)), Files.readAllBytes(new File(ordner, "image0").toPath()));
		assertArrayEquals(WarenkorbTest.bytes(bilder.get(1)), Files.readAllBytes(new File(ordner, "image1").toPath()));

		Bezahlen bezahlen = WarenkorbTest.folge(hub, Bezahlen.class);
		// The payment page is built from the app language and the authcode returned by the send.
		assertEquals("https://www.postcard-service.example/whitelable/partner/payment.php?lang=" + Selnonia.lang + "&authcode=" + authcode,
				shadowOf((WebView) bezahlen.findViewById(R.id.Zahlseite)).getLastLoadedUrl());
	}

	@Test
	public void onlyTheCompletionPageOfThisAuthcodePaysEmptiesTheCartAndShowsFertig() throws Exception {
		Selnonia hub = hauptschirm();
		String authcode = senden(hub, zweiKarten(hub)).getStringExtra("authcode");
		Bezahlen bezahlen = WarenkorbTest.folge(hub, Bezahlen.class);
		WebView seite = bezahlen.findViewById(R.id.Zahlseite);
		// A completion URL for another authcode must not count. Ende then yields "ende", both
		// cards stay in the cart, Selnonia.authcode keeps the pending code and the hub starts
		// nothing.
		shadowOf(seite).getWebViewClient().onPageStarted(seite, BEZAHLT + "0000andere", null);
		assertEquals("ende", beenden(hub, bezahlen));
		assertEquals(List.of("Jürgen Müller", "Anna Schmidt"), WarenkorbTest.spalte("Warenkorb", "Name"));
		assertEquals(authcode, Selnonia.authcode);
		assertEquals(null, shadowOf(hub).getNextStartedActivity());

		// the cart again, from the menu
		hub.findViewById(R.id.menubtn5).performClick();
		((ListView) hub.findViewById(R.id.sidebar_list)).performItemClick(null, 0, 0);
		// Sending again from the cart reopened through menu item 0 returns a fresh authcode for
		// the same two rows.
		authcode = senden(hub, WarenkorbTest.folge(hub, Warenkorb.class)).getStringExtra("authcode");
		bezahlen = WarenkorbTest.folge(hub, Bezahlen.class);
		seite = bezahlen.findViewById(R.id.Zahlseite);
		// A matching completion page clears Selnonia.authcode as soon as the page starts, before
		// Ende is pressed.
		shadowOf(seite).getWebViewClient().onPageStarted(seite, BEZAHLT + authcode, null);
		assertEquals("", Selnonia.authcode);
		assertEquals("ok", beenden(hub, bezahlen));
		assertEquals(List.of(), WarenkorbTest.spalte("Warenkorb", "Name"));

		// A paid result starts two activities in order: the notificator with "go", then Fertig.
		List<Intent> gestartet = gestartet(hub);
		assertEquals(2, gestartet.size());
		assertEquals(StatusbarNotificator.class.getName(), gestartet.get(0).getComponent().getClassName());
		assertEquals("go", gestartet.get(0).getStringExtra("aktion"));
		Intent fertig = gestartet.get(1);
		assertEquals(Fertig.class.getName(), fertig.getComponent().getClassName());
		Fertig f = Robolectric.buildActivity(Fertig.class, fertig).setup().get();
		f.findViewById(R.id.EndeOk).performClick();
		// Handing Fertig's OK result to the hub clears the current card, which is visible in
		// Selnonia.name.
		shadowOf(hub).receiveResult(fertig, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
		assertEquals("", Selnonia.name);
	}

	@Test
	public void thePaidNotificationOpensTheAppWithItsTextAndIsCleared() throws Exception {
		Selnonia hub = hauptschirm();
		// Sends the paid result straight to the hub, without a send, to reach the notification
		// path.
		hub.onActivityResult(Selnonia.BEZAHLEN, Activity.RESULT_OK, new Intent().putExtra("aktion", "ok"));
		// Building the notificator from the hub's "go" intent posts exactly one notification.
		Robolectric.buildActivity(StatusbarNotificator.class, gestartet(hub).get(0)).setup();
		NotificationManager nm = (NotificationManager) hub.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> alle = shadowOf(nm).getAllNotifications();
		assertEquals(1, alle.size());

		// The notification's content intent reopens Selnonia, and that instance shows the
		// noti_titel and noti_text dialog.
		Intent geoffnet = shadowOf(alle.get(0).contentIntent).getSavedIntent();
		Selnonia app = Robolectric.buildActivity(Selnonia.class, geoffnet).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(hub.getString(R.string.noti_titel), ((TextView) dialog.findViewById(R.id.myDialogTitle)).getText().toString());
		assertEquals(hub.getString(R.string.noti_text), ((TextView) dialog.findViewById(R.id.myDialogText)).getText().toString());

		// The reopened app starts the notificator with "clear", which removes the posted
		// notification.
		Intent clear = gestartet(app).get(0);
		assertEquals(StatusbarNotificator.class.getName(), clear.getComponent().getClassName());
		assertEquals("clear", clear.getStringExtra("aktion"));
		Robolectric.buildActivity(StatusbarNotificator.class, clear).setup();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		// a later notification with other texts opens the app with those
		Robolectric.buildActivity(StatusbarNotificator.class, hub.notificator("go").putExtra("title", "Karte 2").putExtra("text", "unterwegs")).setup();
		// The title and text extras given to the notificator reach the content intent as
		// extendedTitle and extendedText.
		geoffnet = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("Karte 2", geoffnet.getStringExtra("extendedTitle"));
		assertEquals("unterwegs", geoffnet.getStringExtra("extendedText"));
	}

	@Test
	public void aFailedSendShowsTheFailureDialogAndKeepsTheCart() throws Exception {
		Selnonia hub = hauptschirm();
		WarenkorbTest.karte("20240701120001", "Jürgen Müller", 0xFF3366CC);
		Warenkorb wk = WarenkorbTest.inDenWarenkorb(hub, false);
		// the server is down: the upload goes to a port where nothing listens
		final List<Runnable> wartend = new ArrayList<Runnable>();
		// Queues each AsyncTask instead of running it, so httpurl can be changed before the upload
		// starts.
		ShadowPausedAsyncTask.overrideExecutor(wartend::add);
		Senden senden = sendenStarten(hub, wk);
		// Points the upload at port 9 of the host, where nothing listens.
		ReflectionHelpers.setField(senden, "httpurl", "https://www.postcards.example:9/whitelable/park/getpostcards-android.php");
		// Runs the queued upload on the test thread; idling the looper afterwards delivers its
		// result to the main thread.
		wartend.get(0).run();
		ShadowLooper.idleMainLooper();
		WarenkorbTest.ergebnis(hub, senden);

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(hub.getString(R.string.send_fail_title), WarenkorbTest.text(dialog, R.id.myDialogTitle));
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
		assertEquals(List.of("Jürgen Müller"), WarenkorbTest.spalte("Warenkorb", "Name"));
		// No authcode is kept after a failed send.
		assertFalse(Selnonia.authcode.length() > 0);
	}
}
