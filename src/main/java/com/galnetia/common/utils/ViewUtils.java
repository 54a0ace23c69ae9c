package com.galnetia.common.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * View工具类
 */
public class ViewUtils {

	/** Detaches the view from its parent, if it has one, so it can be added again elsewhere. */
	public static void removeSelfFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
