/*
 * Runs the app the way a phone would, against two lamps from StubLamps, after Host.connectHomeWifi
 * has set up the network. For each screen it runs the main looper for about ten simulated seconds,
 * prints the screen's texts and saves its picture through show. It then builds the next activity
 * that the screen started, and stops when no activity was started.
 */
package com.galnetia.wifiled;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnetia.wifiled.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import lamp.StubLamps;

/**
 * Starts the app as a phone would, against two stand-in lamps: SplashActivity first, then each
 * activity that the app starts itself; prints each screen's class and texts and saves its picture
 * under target/. Not part of the test run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.connectHomeWifi();
		StubLamps lamps = StubLamps.start(2);
		try {
			Activity screen = Robolectric.setupActivity(SplashActivity.class);
			for (int i = 1; screen != null; i++) {
				// Each round idles one simulated second, then sleeps 300 ms of real time so the
				// app's worker threads and the lamps can answer between looper runs.
				for (int s = 0; s < 10; s++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					Thread.sleep(300);
				}
				show(screen, i);
				Intent next = shadowOf(screen).getNextStartedActivity();
				// The activity is built with the intent it was started with, so any extras reach
				// it.
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			// Stopping the lamps in finally frees their sockets even when a screen fails.
			lamps.stop();
		}
	}

	private static void show(Activity screen, int i) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("Screen " + i + ": " + screen.getClass().getSimpleName() + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The picture goes under target/, which the Maven build creates.
		try (FileOutputStream out = new FileOutputStream("target/screen-" + i + "-" + screen.getClass().getSimpleName() + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden views and all their children are skipped, so only shown texts are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
				collectTexts(((ViewGroup) view).getChildAt(c), texts);
			}
		}
	}
}
