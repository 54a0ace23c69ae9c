/*
 * Checks where the splash leads under the stored flags. nextAfterSplash runs a splash to its end
 * and returns the intent it started. Each test sets the flags, through a dialog, a checkbox or the
 * preferences directly, and then asks the splash again. Each Robolectric test starts from empty
 * preferences, so the first splash in firstRun sees no stored flag.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.ui.activity.FriendlyReminderActivity;
import com.galnetia.wifiled.ui.activity.GuideActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J1: the splash leads to the screen that the stored flags call for. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
	}

	private Intent nextAfterSplash() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Moves the main looper's clock on by the splash delay so that its delayed step runs;
		// without this the splash would never finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.SPLASH_DURATION_TIME));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static void storeReminderShown(boolean shown) {
		// The preferences file and the key share one name; commit writes synchronously, so the
		// next splash reads the new value.
		RuntimeEnvironment.getApplication().getSharedPreferences(SplashActivity.FRIENDLYREMINDERMAKE, Context.MODE_PRIVATE)
				.edit().putBoolean(SplashActivity.FRIENDLYREMINDERMAKE, shown).commit();
	}

	@Test
	public void firstRunShowsTheReminderAndItsBoxStopsIt() {
		Intent next = nextAfterSplash();
		assertEquals(FriendlyReminderActivity.class.getName(), next.getComponent().getClassName());

		FriendlyReminderActivity reminder = Robolectric.buildActivity(FriendlyReminderActivity.class, next).setup().get();
		((CheckBox) reminder.findViewById(R.id.cb)).setChecked(true);
		reminder.findViewById(R.id.dlg_sure).performClick();
		assertEquals(LedControlActivity.class.getName(), shadowOf(reminder).getNextStartedActivity().getComponent().getClassName());
		// With the box checked the reminder is not shown again, and the next splash goes to the
		// guide instead.
		assertEquals(GuideActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
	}

	@Test
	public void guideIsSkippedOnceItsBoxIsChecked() {
		// With false stored under the reminder key, the splash is expected to start the guide, and
		// its intent builds the screen below.
		storeReminderShown(false);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextAfterSplash()).setup().get();
		guide.findViewById(R.id.cb_skip).performClick();
		assertTrue(SpManager.getInstance().isJumpGuid());
		// Once the jump-guide flag is set, the splash goes straight to the main screen.
		assertEquals(LedControlActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
	}
}
