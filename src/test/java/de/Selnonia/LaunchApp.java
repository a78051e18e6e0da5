/*
 * Walks the real start path rather than opening the main screen directly. The main activity starts
 * the splash, the splash's result is handed back, and only then is the decor view drawn and its
 * visible texts dumped.
 */
package de.Selnonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app in Robolectric: the main activity, its splash, then the main screen, which it
 * prints and draws into target/screenshot.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Selnonia hub = Robolectric.buildActivity(Selnonia.class).setup().get();
		Intent splash = shadowOf(hub).getNextStartedActivity();
		Start start = Robolectric.buildActivity(Start.class, splash).setup().get();
		// Idling five seconds of main-looper time lets the splash's delayed work run, so it can
		// set its result and finish.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// Robolectric does not pass results between activities by itself, so the splash's result
		// code and intent are delivered to the main screen by hand.
		shadowOf(hub).receiveResult(splash, shadowOf(start).getResultCode(), shadowOf(start).getResultIntent());
		ShadowLooper.idleMainLooper();

		View screen = hub.getWindow().getDecorView();
		// The size comes from the configured 400x700 dp window. A zero width or height would make
		// createBitmap throw.
		Bitmap bild = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bild));
		// The relative path resolves against the working directory, so a target folder must exist
		// there.
		File datei = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(datei)) {
			bild.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen (" + screen.getWidth() + "x" + screen.getHeight() + "), screenshot: " + datei.getAbsolutePath());
		texte(screen);
	}

	/**
	 * Depth-first walk that prints each visible text, Buttons included since they are TextViews.
	 * An INVISIBLE or GONE view hides its whole subtree.
	 */
	static void texte(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) System.out.println("  [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texte(((ViewGroup) v).getChildAt(i));
	}
}
