/*
 * Runs the firmware flow end to end against a FirmwareServer that serves a version, release notes
 * and an image from temporary files, with two StubLamps on the home Wi-Fi. Each test opens About
 * from the main screen's drawer and waits for its check to close its dialog. It then opens
 * FirmwareUpgradeActivity from the intent About starts and drives Upgrade or Retry through
 * upgrade(), which waits for the updating title to change. Results come from each lamp's firmware
 * bytes, the downloaded file at FIRMWAREFILEPATH, badge counts read by reflection and the text of
 * each lamp's row. setUp writes the server's URL into a static GalnetiaBuildConfig field, which
 * every screen in the test reads.
 */
package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.manager.GalnetiaBuildConfig;
import com.galnetia.wifiled.manager.LedManager;
import com.galnetia.wifiled.ui.activity.AboutActivity;
import com.galnetia.wifiled.ui.activity.FirmwareUpgradeActivity;
import com.galnetia.wifiled.ui.activity.FirmwareUpgradeIntroductionActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView;
import com.galnetia.wifiled.ui.widget.FirmwareUpgradeStateView.UpgradeState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import firmware.FirmwareServer;
import lamp.StubLamps;

/** J8: the firmware check, download, upgrade and release notes, against the stand-in lamps and update server. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

	/**
	 * The release notes the server serves; the notes screen must show them unchanged, line break
	 * included.
	 */
	private static final String INTRO = "Smoother dimming.\nFixes the start-up blink.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StubLamps lamps;
	private FirmwareServer server;
	private File versionFile, imageFile;
	/**
	 * With at most 8000 bytes per fragment, 20001 bytes split as 8000 + 8000 + 4001.
	 */
	private final byte[] image = new byte[20001]; // three fragments of at most 8000 bytes

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		lamps = StubLamps.start(2);
		// A fixed seed gives the same image bytes on every run.
		new Random(8).nextBytes(image);
		imageFile = write("image", image);
		// The served version, 1.1.0, is newer than the 1.0.0 the lamps report, so both lamps count
		// as older.
		versionFile = write("version", "1.1.0\n".getBytes());
		server = new FirmwareServer(versionFile, write("intro", INTRO.getBytes(StandardCharsets.UTF_8)),
				imageFile, 0);
		// Set before any screen starts, so the check and download go to this server.
		GalnetiaBuildConfig.FIRMWARE_SERVER_URL = server.getUrl();
		// The parent directory has to exist before the downloaded image can be written to
		// FIRMWAREFILEPATH.
		new File(FirmwareUpgradeActivity.FIRMWAREFILEPATH).getParentFile().mkdirs();
	}

	@After
	public void tearDown() {
		lamps.stop();
		server.stop();
	}

	/**
	 * Overwrites any file of the same name, which is how the last test puts the deleted image
	 * back.
	 */
	private File write(String name, byte[] bytes) throws Exception {
		File file = new File(tmp.getRoot(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	/** From now on only these lamps answer; each keeps its state. */
	private void serveOnly(StubLamps.Lamp... only) throws Exception {
		// Restarts the lamps with only these Lamp objects, so their fields, firmware included,
		// carry over while the rest stop answering.
		lamps.stop();
		lamps = StubLamps.start(Arrays.asList(only), StubLamps.BROADCAST);
	}

	/** Main screen, once its search is over: drawer, About; the intent that starts About. */
	private Intent aboutFromDrawer() throws Exception {
		LedControlActivity control = Robolectric.setupActivity(LedControlActivity.class);
		Dialog search = ShadowDialog.getLatestDialog();
		// The search's dialog is captured first, because later dialogs would replace the latest
		// one.
		Host.waitUntil("the search", () -> !search.isShowing());
		control.findViewById(R.id.btn_menu).performClick();
		control.findViewById(R.id.tv_about).performClick();
		return shadowOf(control).getNextStartedActivity();
	}

	/** About, once its check is over. */
	private AboutActivity openAbout() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutFromDrawer()).setup().get();
		// Waits on the latest dialog, the check's, until it closes.
		Host.waitUntil("the check", () -> !ShadowDialog.getLatestDialog().isShowing());
		return about;
	}

	private static int badge(Activity activity, int id) {
		// Reads the badge view's private mNumberValue by reflection, because the tests assert the
		// count it holds.
		return (Integer) ReflectionHelpers.getField(activity.findViewById(id), "mNumberValue");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The version or state text that the upgrade list shows for the lamp. */
	private static String row(Activity activity, StubLamps.Lamp lamp) {
		ListView list = activity.findViewById(R.id.rl_ledlist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Picks the row whose LedInfo static WAN IP matches the lamp's address, then builds
			// that row's view to read its version text; a lamp that is not listed fails with an
			// AssertionError.
			if (lamp.address.equals(((LedInfo) list.getAdapter().getItem(i)).getStaticWanIp())) {
				return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rl_version)).getText()
						.toString();
			}
		}
		throw new AssertionError(lamp.address + " not listed");
	}

	private FirmwareUpgradeActivity openUpgrade(AboutActivity about) {
		about.findViewById(R.id.ly_firmwareupgrade).performClick();
		// About starts the upgrade screen for a result, and that intent is the one the upgrade
		// screen is built from.
		Intent intent = shadowOf(about).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FirmwareUpgradeActivity.class, intent).setup().get();
	}

	/** Upgrade (or Retry), confirmed; back is refused while it runs; waits until the screen leaves its updating state. */
	private static void upgrade(FirmwareUpgradeActivity up) throws Exception {
		assertTrue(up.findViewById(R.id.rl_upgrade).isEnabled());
		up.findViewById(R.id.rl_upgrade).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_sure).performClick();
		assertEquals(up.getString(R.string.updating), text(up, R.id.rl_updatetitle));
		// Back is pressed while the upgrade runs, and the screen must not finish.
		up.onBackPressed();
		assertFalse(up.isFinishing());
		Host.waitUntil("the upgrade", () -> !text(up, R.id.rl_updatetitle).equals(up.getString(R.string.updating)));
	}

	@Test
	public void everyOlderLampGetsTheServedImage() throws Exception {
		// About starts its check before its layout exists; the count reaches it through the main looper only.
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class, aboutFromDrawer());
		// Only created, not yet started, so the check runs before the badge's layout is ready.
		AboutActivity about = controller.create().get();
		List<LedInfo> leds = LedManager.getInstance().getLedList();
		// Polls for up to ten seconds until every lamp in LedManager is marked for update; the
		// sleep after it gives the check time to post its count.
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end
				&& !leds.stream().allMatch(led -> led.getmUpgradeState() == UpgradeState.Update);) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		// The count is still 0 because it reaches the view only through the main looper, which has
		// not run yet.
		assertEquals(0, badge(about, R.id.rl_numberprompt));
		// Starting and resuming runs the main looper, and the posted count of 2 arrives.
		controller.start().resume().visible();
		Host.waitUntil("the check", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(2, badge(about, R.id.rl_numberprompt));

		FirmwareUpgradeActivity up = openUpgrade(about);
		assertEquals(up.getString(R.string.introduction, "1.1.0"), text(up, R.id.rl_introduction));
		assertEquals(2, badge(up, R.id.rl_updatenumber));
		assertEquals("1.0.0", row(up, lamps.lamp(0)));
		up.findViewById(R.id.rl_introduction).performClick();
		Activity notes = Robolectric.buildActivity(FirmwareUpgradeIntroductionActivity.class,
				shadowOf(up).getNextStartedActivity()).setup().get();
		assertEquals(INTRO, text(notes, R.id.rl_introduction));

		upgrade(up);
		assertArrayEquals(image, lamps.lamp(0).firmware);
		assertArrayEquals(image, lamps.lamp(1).firmware);
		// The downloaded file kept on the phone holds the same bytes as the served image.
		assertArrayEquals(image, Files.readAllBytes(new File(FirmwareUpgradeActivity.FIRMWAREFILEPATH).toPath()));
		assertEquals(up.getString(R.string.checkupdate), text(up, R.id.rl_updatetitle));
		// With nothing left to upgrade, the button is disabled and the title is back to the check
		// text.
		assertFalse(up.findViewById(R.id.rl_upgrade).isEnabled());
		assertEquals("1.1.0", row(up, lamps.lamp(1)));

		// A row's state view that leaves the window takes a later state; the other row still draws.
		ListView list = up.findViewById(R.id.rl_ledlist);
		FirmwareUpgradeStateView gone = list.getChildAt(0).findViewById(R.id.rl_upgradestate);
		FirmwareUpgradeStateView kept = list.getChildAt(1).findViewById(R.id.rl_upgradestate);
		((ViewGroup) gone.getParent()).removeView(gone);
		gone.setUpgradeState(UpgradeState.Download);
		kept.setUpgradeState(UpgradeState.Update);
		// Measured before drawing, so the row's state view has a size when drawn into the bitmap.
		kept.measure(0, 0);
		kept.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		up.onBackPressed();
		// Hands the upgrade screen's result back to About, which then clears its badge.
		shadowOf(about).receiveResult(new Intent(about, FirmwareUpgradeActivity.class), shadowOf(up).getResultCode(),
				shadowOf(up).getResultIntent());
		assertEquals(0, badge(about, R.id.rl_numberprompt));
	}

	/** Versions compare by number; a lamp that stops answering is counted failed, and Retry sends it the image once it answers again. */
	@Test
	public void onlyOlderLampsAreUpgradedAndAFailedOneIsRetried() throws Exception {
		StubLamps.Lamp older = lamps.lamp(0), current = lamps.lamp(1);
		// 1.10.0 is newer than 1.9.0 as numbers (10 > 9), though not as text. The lamp reporting
		// V1.10 counts as current, so the badge shows 1.
		Files.write(versionFile.toPath(), "1.10.0".getBytes());
		older.swVer = "1.9.0";
		current.swVer = "V1.10";
		AboutActivity about = openAbout();
		assertEquals(1, badge(about, R.id.rl_numberprompt));
		FirmwareUpgradeActivity up = openUpgrade(about);
		assertEquals("1.9.0", row(up, older));
		assertEquals("1.10.0", row(up, current));

		// From now on the older lamp no longer answers, so its upgrade fails.
		serveOnly(current);
		upgrade(up);
		assertEquals(up.getString(R.string.retry), text(up, R.id.rl_updatetitle));
		assertEquals(up.getString(R.string.firmwareupgrade3warning), text(up, R.id.rl_updatewarning));
		assertEquals(1, badge(up, R.id.rl_updatenumber));
		assertEquals(up.getString(R.string.firmwareupdatefail), row(up, older));
		// The failed lamp received no firmware bytes.
		assertEquals(0, older.firmware.length);

		serveOnly(older, current);
		// Retry sends the image only to the lamp that failed; the current lamp's firmware stays
		// empty.
		upgrade(up);
		assertArrayEquals(image, older.firmware);
		assertEquals(0, current.firmware.length);
		assertEquals(up.getString(R.string.checkupdate), text(up, R.id.rl_updatetitle));
		assertEquals("1.10.0", row(up, older));
	}

	/** A download that fails marks every lamp failed and sends nothing; Retry downloads again. */
	@Test
	public void aFailedDownloadIsRetried() throws Exception {
		// With the image gone, the download fails and neither lamp is sent anything.
		assertTrue(imageFile.delete());
		FirmwareUpgradeActivity up = openUpgrade(openAbout());
		upgrade(up);
		assertEquals(up.getString(R.string.retry), text(up, R.id.rl_updatetitle));
		assertEquals(2, badge(up, R.id.rl_updatenumber));
		assertEquals(up.getString(R.string.firmwareupdatefail), row(up, lamps.lamp(1)));
		assertEquals(0, lamps.lamp(0).firmware.length);

		// Puts the same bytes back, so Retry downloads and sends the image that the lamps are
		// compared with.
		write("image", image);
		upgrade(up);
		assertArrayEquals(image, lamps.lamp(0).firmware);
		assertArrayEquals(image, lamps.lamp(1).firmware);
	}
}
