package com.calnotro.mhdtv;

import android.graphics.drawable.GradientDrawable;

/** Rounded background of the player's track dialog. */
public class GradientBackground extends GradientDrawable {
}
