package com.galnetia.wifiled.ui.widget;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scroll container built in code around a screen's inflated root, so a form taller than the
 * screen (or squeezed by the soft keyboard) can be scrolled.
 */
public class WrapperScrollView extends ScrollView {

	public WrapperScrollView(Context context) {
		super(context);
	}
}
