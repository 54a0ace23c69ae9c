/*
 * Drives a bulb's removal from its config screen against two UDP stub lamps: the remove dialog,
 * then the password dialog, then a wait for the config screen to finish. After that the test
 * checks the lamp's state, the app's display list and the main screen's rows. setUp starts fresh
 * lamps before each test and tearDown stops them, so every test begins with lamps at factory
 * defaults.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.dialog.LedPasswordDialog;
import com.galnetia.wifiled.ui.dialog.LedRemoveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lamp.StubLamps;

/** J6: removing a bulb puts the lamp back to its factory defaults and hides it for a while. */
@RunWith(RobolectricTestRunner.class)
public class RemoveBulbTest {

	private StubLamps lamps;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		lamps = StubLamps.start(2);
	}

	@After
	public void tearDown() {
		// Closing every lamp socket also ends each receive loop, whose while condition checks
		// isClosed.
		lamps.stop();
	}

	@Test
	public void removeResetsTheLampAfterItsPasswordAndHidesIt() throws Exception {
		StubLamps.Lamp lamp = lamps.lamp(1);
		// Every value set here differs from the factory default, so each assertion after the
		// removal shows a reset rather than a field that was never changed.
		lamp.ssid = lamp.name = "Porch";
		lamp.password = "porchpass";
		lamp.recall = 1;
		ActivityController<LedControlActivity> main = BulbScreens.singleList(2);
		LedConfigActivity config = BulbScreens.openConfig(main.get(), lamp.bssid);
		View edit = BulbScreens.edit(config);

		edit.findViewById(R.id.btn_remove).performClick();
		Dialog remove = ShadowDialog.getLatestDialog();
		assertTrue(remove instanceof LedRemoveDialog && remove.isShowing());
		remove.findViewById(R.id.dlg_sure).performClick();
		Dialog password = ShadowDialog.getLatestDialog();
		assertTrue(password instanceof LedPasswordDialog && password.isShowing());
		// The lamp still has its name here, so nothing reached it before the password was entered.
		assertEquals("Porch", lamp.name);
		((EditText) password.findViewById(R.id.edt_password)).setText("porchpass");
		password.findViewById(R.id.btn_ok).performClick();

		// The lamps answer on their own threads, so the test polls until the config screen
		// finishes instead of checking at once.
		Host.waitUntil("the bulb removed", config::isFinishing);
		assertEquals("The bulb was removed from the network.", ShadowToast.getTextOfLatestToast());
		// Reset builds the names from BSSID b0:ce:18:00:00:02: substring(9) gives "00:00:02", and
		// dropping the colons gives "000002".
		assertEquals("BOOST_000002", lamp.ssid);
		assertEquals("galnetia_000002", lamp.name);
		assertEquals("12345678", lamp.password);
		assertEquals(0, lamp.recall);
		assertFalse(LedManager.getInstance().isDisplayLed(lamp.bssid));
		// Pausing and resuming the main screen makes it rebuild its list, in which only lamp 0's
		// row remains.
		main.pause().resume();
		assertEquals(1, BulbScreens.rows(main.get()).getAdapter().getCount());
		assertTrue(LedManager.getInstance().isDisplayLed(lamps.lamp(0).bssid));
	}
}
