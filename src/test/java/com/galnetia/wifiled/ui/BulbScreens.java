package com.galnetia.wifiled.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.galnetia.wifiled.Host;
import com.galnetia.wifiled.R;
import com.galnetia.wifiled.bean.LedInfo;
import com.galnetia.wifiled.ui.activity.LedConfigActivity;
import com.galnetia.wifiled.ui.activity.LedControlActivity;
import com.galnetia.wifiled.ui.fragment.LedConfigEditFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The way to one bulb's settings, as the user goes: single-light list, row arrow, edit button. */
final class BulbScreens {

	private BulbScreens() {
	}

	/** LedControlActivity on its single-light tab once its search lists count bulbs. */
	static ActivityController<LedControlActivity> singleList(int count) throws Exception {
		ActivityController<LedControlActivity> main = Robolectric.buildActivity(LedControlActivity.class).setup();
		main.get().findViewById(R.id.navi_single).performClick();
		Host.waitUntil(count + " bulbs listed", () -> rows(main.get()).getAdapter() != null
				&& rows(main.get()).getAdapter().getCount() == count);
		return main;
	}

	static ListView rows(LedControlActivity main) {
		return (ListView) main.findViewById(R.id.lv_ledlist);
	}

	/** Taps the arrow of the bulb's row and starts the LedConfigActivity that it asks for. */
	static LedConfigActivity openConfig(LedControlActivity main, String bssid) {
		ListView rows = rows(main);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (bssid.equals(((LedInfo) rows.getAdapter().getItem(i)).getBssid())) {
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.led_iv_arrow).performClick();
			}
		}
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LedConfigActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LedConfigActivity.class, next).setup().get();
	}

	/** Presses the edit button and returns the edit fragment's view. */
	static View edit(LedConfigActivity config) {
		config.findViewById(R.id.btn_edt).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (Object f : config.getSupportFragmentManager().getFragments()) {
			if (f instanceof LedConfigEditFragment && ((LedConfigEditFragment) f).isVisible()) {
				return ((LedConfigEditFragment) f).getView();
			}
		}
		throw new AssertionError("edit fragment not shown");
	}
}
