package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.ui.activity.LedControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import lamp.StubLamps;

/** J3 and J4: all lights and one light, on/off and dimming, from LedControlActivity's search. */
@RunWith(RobolectricTestRunner.class)
public class DimmingTest {

	private StubLamps mLamps;
	private LedControlActivity mScreen;

	@Before
	public void setUp() throws Exception {
		Host.connectHomeWifi();
		mLamps = StubLamps.start(2);
	}

	@After
	public void tearDown() {
		mLamps.stop();
	}

	/** Waits until the main screen's search has listed the lamps. */
	private void waitForSearch() throws Exception {
		Host.waitUntil("the search", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	private String text(int id) {
		return ((TextView) mScreen.findViewById(id)).getText().toString();
	}

	private void waitLamps(int onOff, int brightness) throws Exception {
		Host.waitUntil("lamps at " + brightness, () -> {
			for (StubLamps.Lamp lamp : mLamps.lamps()) {
				if (lamp.onOff != onOff || lamp.brightness1 != brightness) {
					return false;
				}
			}
			return true;
		});
	}

	/** One touch on the screen at the point of view v that lies at these fractions of its width and height. */
	private void touch(int action, View v, double fx, double fy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (float) (at[0] + v.getWidth() * fx), (float) (at[1] + v.getHeight() * fy), 0);
		mScreen.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch on the arc at this angle, clockwise from the top of its centre. */
	private void touchArc(int action, View arc, double degrees) {
		touch(action, arc, 0.5 + Math.sin(Math.toRadians(degrees)) / 3, 0.5 - Math.cos(Math.toRadians(degrees)) / 3);
	}

	@Test
	public void allLightsSwitchAndArcSetEveryLampAndShowTheAverage() throws Exception {
		mLamps.lamp(0).brightness1 = mLamps.lamp(0).brightness2 = 40;
		mLamps.lamp(1).brightness1 = mLamps.lamp(1).brightness2 = 81;
		mScreen = Robolectric.setupActivity(LedControlActivity.class);
		// While the search runs the list is empty: the switch is off limits and the label shows the minimum.
		View turn = mScreen.findViewById(R.id.im_led_turn);
		assertFalse(turn.isEnabled());
		assertEquals(mScreen.getString(R.string.progress_min), text(R.id.seekArcProgress));
		waitForSearch();
		assertTrue(turn.isEnabled());
		assertEquals("60", text(R.id.seekArcProgress));

		turn.performClick();
		waitLamps(0, 0);
		assertEquals("0", text(R.id.seekArcProgress));
		turn.performClick();
		waitLamps(1, 100);
		assertEquals("100", text(R.id.seekArcProgress));

		// A drag from the left of the arc (20) ends in its gap below, short of the start: that snaps to 0.
		View arc = mScreen.findViewById(R.id.seekArc);
		assertTrue(arc.getWidth() > 0);
		touchArc(MotionEvent.ACTION_DOWN, arc, 270);
		waitLamps(1, 20);
		assertEquals("20", text(R.id.seekArcProgress));
		touchArc(MotionEvent.ACTION_MOVE, arc, 190);
		touchArc(MotionEvent.ACTION_UP, arc, 190);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitLamps(0, 0);
		assertEquals("0", text(R.id.seekArcProgress));
	}

	@Test
	public void oneLightIconAndSeekBarSetThatLampAndAnUnreachableOneIsGrey() throws Exception {
		// The second lamp sits behind the first and has stopped answering: listed, but its summary fails.
		StubLamps.Lamp lost = mLamps.lamp(1);
		lost.parent = mLamps.lamp(0);
		Host.unplug(lost);
		mLamps.lamp(0).brightness1 = mLamps.lamp(0).brightness2 = 60;
		mScreen = Robolectric.setupActivity(LedControlActivity.class);
		waitForSearch();
		// The lamp that gives no brightness is left out of the average.
		assertEquals("60", text(R.id.seekArcProgress));

		mScreen.findViewById(R.id.navi_single).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mScreen.getString(R.string.single_lights2), text(R.id.tv_title));
		ListView list = mScreen.findViewById(R.id.lv_ledlist);
		assertEquals(2, list.getChildCount());
		View good = list.getChildAt(0), bad = list.getChildAt(1);
		assertEquals(mLamps.lamp(0).name, ((TextView) good.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(Color.parseColor("#afafaf"), ((TextView) bad.findViewById(R.id.tv_name)).getCurrentTextColor());
		ImageView badIcon = bad.findViewById(R.id.iv_led);
		assertEquals(R.drawable.lamp_bad, shadowOf(badIcon.getDrawable()).getCreatedFromResId());
		assertFalse(badIcon.isEnabled());
		assertFalse(bad.findViewById(R.id.sb_control).isEnabled());

		ImageView icon = good.findViewById(R.id.iv_led);
		icon.performClick();
		Host.waitUntil("lamp off", () -> mLamps.lamp(0).onOff == 0 && mLamps.lamp(0).brightness1 == 0);
		assertEquals(R.drawable.lamp_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		Host.waitUntil("lamp on", () -> mLamps.lamp(0).onOff == 1 && mLamps.lamp(0).brightness1 == 100);

		SeekBar bar = good.findViewById(R.id.sb_control);
		touch(MotionEvent.ACTION_DOWN, bar, 0.1, 0.5);
		touch(MotionEvent.ACTION_MOVE, bar, 0.5, 0.5);
		touch(MotionEvent.ACTION_UP, bar, 0.5, 0.5);
		int dimmed = bar.getProgress();
		assertTrue("progress " + dimmed, dimmed > 3 && dimmed < 100);
		Host.waitUntil("lamp dimmed", () -> mLamps.lamp(0).onOff == 1 && mLamps.lamp(0).brightness1 == dimmed);
		assertEquals(Color.parseColor("#00c6d7"), ((TextView) good.findViewById(R.id.tv_name)).getCurrentTextColor());
		assertEquals(R.drawable.lamp_on, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
