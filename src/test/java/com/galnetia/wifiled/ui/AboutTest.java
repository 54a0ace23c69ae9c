/*
 * Checks the About screen: the version text, two checkboxes whose state SpManager stores and a new
 * activity reads back, the splash's next screen once the welcome hint is off, and the guide entry,
 * which opens BrowserActivity on a page bundled in the assets. Every test starts with the host on
 * home Wi-Fi.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.ui.activity.AboutActivity;
import com.galnetia.wifiled.ui.activity.BrowserActivity;
import com.galnetia.wifiled.ui.activity.GuideActivity;
import com.galnetia.wifiled.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** J9: About shows the version, stores the two preferences and opens the user guide. (Its drawer entry: FirmwareTest.) */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private static final String GUIDE = "file:///android_asset/guide.html";

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
	}

	@Test
	public void preferencesAreStoredAndTheGuideOpens() throws Exception {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		CheckBox brightness = about.findViewById(R.id.cb_brightness), hint = about.findViewById(R.id.cb_welecomehint);
		// Both boxes start checked in a fresh app, so one click on each turns it off.
		assertTrue(brightness.isChecked() && hint.isChecked());
		brightness.performClick();
		hint.performClick();
		assertFalse(SpManager.getInstance().isShowBrightness());
		// A second, new activity can only show the boxes unchecked by reading the stored values,
		// which proves they were saved and not just kept in the views.
		AboutActivity again = Robolectric.setupActivity(AboutActivity.class);
		assertFalse(((CheckBox) again.findViewById(R.id.cb_brightness)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_welecomehint)).isChecked());
		// The welcome hint is the splash's reminder: the next start skips it.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Advancing the main looper clock by the splash duration runs the splash's delayed start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DURATION_TIME));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		about.findViewById(R.id.ly_useinstructions).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(GUIDE, next.getStringExtra(BrowserActivity.URLPATH));
		// The browser is built from the very intent that was started, so it reads the URL from the
		// extra.
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
		assertEquals(GUIDE, shadowOf((WebView) browser.findViewById(R.id.rl_webview)).getLastLoadedUrl());
		// The WebView shadow only records the URL, so the asset is opened directly to check that
		// the page exists and is the guide.
		try (InputStream page = browser.getAssets().open(GUIDE.substring("file:///android_asset/".length()))) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Wi-Fi LED user guide</title>"));
		}
	}
}
