/*
 * Part of the phone stand-in (Robolectric as the Android host). Robolectric's own TabHost and
 * TabSpec shadows are fakes that put no indicator views into the TabWidget; these empty shadows,
 * named in robolectric.properties, take their place so that the real TabHost runs.
 */
package com.jalvetra.stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
