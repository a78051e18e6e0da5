/*
 * Robolectric tests of the splash and first-start handling. starteApp builds the main activity and
 * then the Start intent it launches. It lets the splash's scheduled work run and hands the OK
 * result back to the hub. The built splash is kept in a static field so tests can see what it
 * started next. S-Pen device seeding is checked through SamsungCheck.Spenlist, against
 * SamsungCheck.MODELS.
 */
package de.Selnonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.JalbeTra.Urlaubsgruss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import de.Selnonia.Hilfe.StartTutorial;
import de.Selnonia.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The splash built by the most recent starteApp call; each call replaces it.
	 */
	static Start start;

	/** Launches the main activity and runs the splash it starts until the splash has ended. */
	static Selnonia starteApp() {
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		Intent splash = shadowOf(hub).getNextStartedActivity();
		assertEquals(Start.class.getName(), splash.getComponent().getClassName());
		start = Robolectric.buildActivity(Start.class, splash).setup().get();
		// Runs main-looper work scheduled up to 5 seconds ahead, so delayed splash steps can
		// complete before the checks.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(start.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
		shadowOf(hub).receiveResult(splash, Activity.RESULT_OK, shadowOf(start).getResultIntent());
		return hub;
	}

	static String nextStarted(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Returns null when nothing was started, so tests can assert that no activity was opened.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void firstLaunchSeedsDevicesAndOpensTutorialLaterLaunchesDont() {
		starteApp();
		assertEquals(StartTutorial.class.getName(), nextStarted(start));
		// After the first launch, the stored device list has exactly one entry per model in
		// MODELS.
		assertEquals(SamsungCheck.MODELS.length, SamsungCheck.Spenlist(Selnonia.mContext).length);
		assertTrue(Settings.checkSettings(Selnonia.mContext, "Data1"));

		// A second launch in the same test keeps the stored data, so no tutorial opens and
		// reseeding adds no duplicates.
		starteApp();
		assertNull(nextStarted(start));
		assertEquals(SamsungCheck.MODELS.length, SamsungCheck.Spenlist(Selnonia.mContext).length);
	}

	@Test
	public void isSpenOnlyForAListedModel() {
		starteApp();
		// Overwrites Build.MODEL by reflection; isSpen compares it with the stored list.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N7100");
		assertTrue(SamsungCheck.isSpen(Selnonia.mContext));
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 9");
		assertFalse(SamsungCheck.isSpen(Selnonia.mContext));
	}

	@Test
	public void settingsFromTheMenuReseedTheListWithoutDuplicates() {
		Selnonia hub = starteApp();
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "GT-N5100");
		// Removes the current model and one other row, so the settings screen reports a non-S-Pen
		// device.
		Selnonia.mContext.openOrCreateDatabase(Selnonia.DBName, Context.MODE_PRIVATE, null)
				.execSQL("DELETE FROM spengeraete WHERE Device IN ('GT-N5100', 'SC-05D')");

		hub.findViewById(R.id.menubtn5).performClick();
		ListView menu = hub.findViewById(R.id.sidebar_list);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Sidebar position 4 opens the settings.
		menu.performItemClick(null, 4, 4);
		Intent i = shadowOf(hub).getNextStartedActivity();
		assertEquals(Settings.class.getName(), i.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, i).setup().get();
		TextView status = settings.findViewById(R.id.set_txt_status);
		assertTrue(status.getText().toString().startsWith("S-Pen device: No"));

		settings.findViewById(R.id.spensyncbtn).performClick();
		// The sync restores the two deleted rows without duplicating the rest, so the count again
		// equals MODELS.length.
		assertEquals(SamsungCheck.MODELS.length, SamsungCheck.Spenlist(Selnonia.mContext).length);
		assertTrue(status.getText().toString().startsWith("S-Pen device: Yes"));

		settings.findViewById(R.id.SetOk).performClick();
		assertTrue(settings.isFinishing());
	}
}
