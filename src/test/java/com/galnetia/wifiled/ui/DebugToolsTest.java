/*
 * Tests the debug tools with the static GalnetiaBuildConfig.DEBUG flag set before each test and
 * cleared after it, with two lamps running. The first test opens the test screen from the main
 * menu, resets every lamp to factory state and checks that a MAC range is stored only when both
 * ends are well formed. The second opens a bulb's edit screen, queries its versions, accepts the
 * update offer, picks a firmware file in the chooser and checks that the lamp received the whole
 * image.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.manager.GalnetiaBuildConfig;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.manager.SpManager;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.activity.TestActivity;
import com.galnetia.wifiled.ui.dialog.ConfirmDialog;
import com.galnetia.wifiled.ui.dialog.FileChooserDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import lamp.StubLamps;

/** J12: the debug tools, shown when GalnetiaBuildConfig.DEBUG is set. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsTest {

	private StubLamps lamps;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		// The flag is static and outlives the test, so tearDown clears it again.
		GalnetiaBuildConfig.DEBUG = true;
		lamps = StubLamps.start(2);
	}

	@After
	public void tearDown() {
		GalnetiaBuildConfig.DEBUG = false;
		lamps.stop();
	}

	@Test
	public void testScreenResetsEveryLampAndStoresAWellFormedMacRange() throws Exception {
		// A non-default name and recall value on each lamp make the factory reset visible
		// afterwards.
		for (StubLamps.Lamp lamp : lamps.lamps()) {
			lamp.name = "Room";
			lamp.recall = 1;
		}
		LedControlActivity main = BulbScreens.singleList(2).get();
		main.findViewById(R.id.btn_menu).performClick();
		// The test entry in the menu is visible only while DEBUG is set.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_test).getVisibility());
		main.findViewById(R.id.tv_test).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		TestActivity test = Robolectric.buildActivity(TestActivity.class, next).setup().get();
		EditText from = (EditText) test.findViewById(R.id.et_mac_from);
		EditText to = (EditText) test.findViewById(R.id.et_mac_to);
		// With no range stored yet, the from field shows this default.
		assertEquals("b0:ce:18:00:00:00", from.getText().toString());

		test.findViewById(R.id.btn_reset_default).performClick();
		// Waits until the latest toast is exactly the completion message for two lamps reset and
		// none failed.
		Host.waitUntil("every lamp reset", () -> "恢复出厂完毕，有2盏灯成功，有0盏灯失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Each reset lamp takes a numbered default name, and its recall goes back to 0.
		assertEquals("galnetia_000001", lamps.lamp(0).name);
		assertEquals("galnetia_000002", lamps.lamp(1).name);
		assertEquals(0, lamps.lamp(1).recall);

		from.setText("b0:ce:18:10:00:00");
		// 'g' is not a hex digit, so the range is refused: the screen stays open and the stored
		// from value is unchanged.
		to.setText("b0:ce:18:1g:ff:ff");
		test.findViewById(R.id.btn_ok).performClick();
		assertFalse(test.isFinishing());
		assertEquals("b0:ce:18:00:00:00", SpManager.getInstance().getMacFrom());
		// With both ends well formed, the range from 10:00:00 to 1f:ff:ff is saved and the screen
		// closes.
		to.setText("b0:ce:18:1f:ff:ff");
		test.findViewById(R.id.btn_ok).performClick();
		assertTrue(test.isFinishing());
		assertEquals(test.getString(R.string.set_name_success1), ShadowToast.getTextOfLatestToast());
		assertEquals("b0:ce:18:10:00:00", SpManager.getInstance().getMacFrom());
		assertEquals("b0:ce:18:1f:ff:ff", SpManager.getInstance().getMacTo());
	}

	/** The edit screen's query and update from a file (issue 7 item 7). */
	@Test
	public void queryShowsTheVersionsAndTheChosenFileUpdatesTheLamp() throws Exception {
		StubLamps.Lamp lamp = lamps.lamp(0);
		lamp.swVer = "2.3.1";
		lamp.hwVer = "B2";
		byte[] image = new byte[20000];
		new Random(7).nextBytes(image);
		// The image goes into the root of external storage so that the file chooser lists it.
		Files.write(new File(Environment.getExternalStorageDirectory(), "wifiled-fw.bin").toPath(), image);
		LedConfigActivity config = BulbScreens.openConfig(BulbScreens.singleList(2).get(), lamp.bssid);
		View edit = BulbScreens.edit(config);
		// Advancing the clock by 10 ms runs work the fragment posted with a short delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		assertEquals(View.VISIBLE, edit.findViewById(R.id.update_layout).getVisibility());

		edit.findViewById(R.id.btn_apply_query).performClick();
		TextView query = (TextView) edit.findViewById(R.id.text_query);
		// The query text is built from the lamp's software and hardware versions.
		Host.waitUntil("the versions shown", () -> "FW: 2.3.1  HW: B2".equals(query.getText().toString()));
		// After the query, the latest dialog is the offer to update, which is accepted.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof ConfirmDialog && offer.isShowing());
		offer.findViewById(R.id.dlg_sure).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		assertTrue(chooser instanceof FileChooserDialog && chooser.isShowing());
		ListView files = listIn(chooser.getWindow().getDecorView());
		for (int i = 0; i < files.getCount(); i++) {
			if ("wifiled-fw.bin".equals(files.getItemAtPosition(i).toString())) {
				// The item click passes no view, with position and id both i.
				files.performItemClick(null, i, i);
			}
		}
		Host.waitUntil("the update sent", config::isFinishing);
		assertEquals("Firmware update sent.", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(image, lamp.firmware);
		// After the update, LedManager no longer reports the lamp as displayed.
		assertFalse(LedManager.getInstance().isDisplayLed(lamp.bssid));
	}

	/**
	 * Searches the view tree depth first and returns the first ListView found, or null if there is
	 * none.
	 */
	private static ListView listIn(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// A view that is not a ViewGroup ends the loop at once, so leaves are never cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listIn(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
