/*
 * Drives three entries of the main screen's side menu and checks where each one leads. The first
 * is the account screen, with its web page, error page and reload. The second is the info dialog
 * with its three local pages, and the third is the support screen's mail with the log attached.
 * Each test starts from menu(), which builds a fresh main screen and clicks a list position, then
 * inspects the activity or dialog that click opened.
 */
package de.Selnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import de.Selnonia.Hilfe.SupportLog;
import de.Selnonia.Login.Kundenkonto;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	/** Opens the main screen's menu and picks an entry. */
	static Selnonia menu(int eintrag) {
		// The main screen comes from SendenTest's helper, and its menu button is clicked first so
		// the sidebar list is opened before an item is clicked.
		Selnonia hub = SendenTest.hauptschirm();
		hub.findViewById(R.id.menubtn5).performClick();
		ListView menu = hub.findViewById(R.id.sidebar_list);
		// The position doubles as the item id and no row view is passed. Positions 3, 5 and 6 are
		// the entries the tests below rely on.
		menu.performItemClick(null, eintrag, eintrag);
		return hub;
	}

	/** The page is one of the app's own: file:///android_asset/html/<lang>/<name>.html, and it exists. */
	static void seite(Selnonia hub, WebView web, String name) throws Exception {
		String pfad = "html/" + Selnonia.lang + "/" + name + ".html";
		assertEquals("file:///android_asset/" + pfad, shadowOf(web).getLastLoadedUrl());
		// AssetManager.open throws an IOException when the file is missing, so this line fails the
		// test for a page name that has no asset in the current language.
		hub.getAssets().open(pfad).close();
	}

	@Test
	public void accountLoadsItsPageReloadsAndShowsTheErrorPageOnAnError() throws Exception {
		Selnonia hub = menu(3);
		// The menu click only queues the start intent. The account activity is then built from
		// that same intent, so it sees whatever extras the main screen set.
		Intent i = shadowOf(hub).getNextStartedActivity();
		assertEquals(Kundenkonto.class.getName(), i.getComponent().getClassName());
		Kundenkonto konto = Robolectric.buildActivity(Kundenkonto.class, i).setup().get();
		WebView web = konto.findViewById(R.id.KundenkontoWebView);
		String url = "https://www.cards.example/mobileapps/account.php?lang=" + Selnonia.lang;
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, and calling the client directly
		// simulates a failed load without any network.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", url);
		seite(hub, web, "fehler");

		((ViewGroup) konto.findViewById(R.id.actionbar_actions)).getChildAt(0).performClick();
		// The first action in the bar reloads, which must bring back the remote URL rather than
		// the error page.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		((ViewGroup) konto.findViewById(R.id.actionbar_home)).getChildAt(0).performClick();
		// The home action closes the screen.
		assertTrue(konto.isFinishing());
	}

	@Test
	public void infoSwitchesBetweenImprintTermsAndPrivacy() throws Exception {
		Selnonia hub = menu(5);
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InfoDialog);
		WebView web = info.findViewById(R.id.InfoWebView);
		Button wechsel = info.findViewById(R.id.info_btn);
		seite(hub, web, "impressum");
		// The toggle button names the page it will switch to: on the imprint it reads the terms
		// label, and on the terms it reads the about label.
		assertEquals(hub.getString(R.string.agb), wechsel.getText().toString());

		wechsel.performClick();
		seite(hub, web, "agb");
		assertEquals(hub.getString(R.string.about), wechsel.getText().toString());
		// The third button jumps to privacy, and from there the toggle leads back to the imprint,
		// not to the terms.
		info.findViewById(R.id.info_btn3).performClick();
		seite(hub, web, "datenschutz");
		wechsel.performClick();
		seite(hub, web, "impressum");

		// The second button dismisses the dialog.
		info.findViewById(R.id.info_btn2).performClick();
		assertFalse(info.isShowing());
	}

	@Test
	public void supportMailCarriesTheLog() throws Exception {
		Selnonia hub = menu(6);
		Intent i = shadowOf(hub).getNextStartedActivity();
		assertEquals(SupportLog.class.getName(), i.getComponent().getClassName());
		SupportLog support = Robolectric.buildActivity(SupportLog.class, i).setup().get();
		// button1 of the dialog the support screen shows confirms sending the mail.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();

		// The started intent is a chooser, and the mail intent itself travels inside it as
		// EXTRA_INTENT.
		Intent mail = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Urlaubsgruss Android, version " + Selnonia.clientApiVersion, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body must carry the device's Android release, which Robolectric reports from its
		// emulated SDK.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("MB, Android " + android.os.Build.VERSION.RELEASE));
		// The attachment's Uri path must point at the app's log file, which must already hold an
		// entry written for this support mail.
		File log = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(Selnonia.logpath, log.getPath());
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Support-Mail"));
		assertTrue(support.isFinishing());
	}
}
