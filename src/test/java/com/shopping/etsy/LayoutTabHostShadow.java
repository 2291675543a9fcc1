package com.shopping.etsy;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's own TabActivity shadow hands out a new, empty TabHost; without it the activity
 * finds the TabHost of its layout, as on a device.
 */
@Implements(TabActivity.class)
public class LayoutTabHostShadow extends ShadowActivityGroup {
}
