package com.calnotro.mhdtv;

import android.graphics.drawable.GradientDrawable;

/** Background of a selected tab in the player's track dialog. */
public class TabIndicatorDrawable extends GradientDrawable {
}
