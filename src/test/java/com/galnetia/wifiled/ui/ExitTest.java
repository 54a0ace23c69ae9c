package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.dialog.ExitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * J10: the app ends from the exit dialog on back, and on a change of the phone's language; a closed
 * last screen is no longer the one that toasts go to.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	private LedControlActivity screen;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		// The application registers its language receiver through SwitchLanguageManage, a singleton
		// that outlives a test; one left registered by an earlier test registers nothing here. With
		// the singletons forgotten (Host), the application starts afresh, as in a new process.
		RuntimeEnvironment.getApplication().onCreate();
		ShadowProcess.clearKilledProcesses();
		// Offline, so the main screen starts no search; its Wi-Fi dialog is declined.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		screen = Robolectric.setupActivity(LedControlActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_cancel).performClick();
	}

	private Dialog pressBack() {
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ExitDialog && dialog.isShowing());
		return dialog;
	}

	@Test
	public void backAsksFirstAndExitEndsTheApp() {
		Dialog dialog = pressBack();
		dialog.findViewById(R.id.dlg_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		pressBack().findViewById(R.id.dlg_sure).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aChangeOfLanguageEndsTheApp() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aClosedLastScreenIsNoLongerTheForegroundOne() {
		ActivityController<LedControlActivity> other = Robolectric.buildActivity(LedControlActivity.class).setup();
		assertSame(other.get(), GalnetiaBaseActivity.getForegroundActivity());
		other.pause().stop().destroy();
		assertNull(GalnetiaBaseActivity.getForegroundActivity());
	}
}
