/*
 * Touch listener that, for kind 0, passes events to PlayerActivity's gesture detector and returns
 * whether it consumed them.
 */
package com.calnotro.mhdtv;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


public final class PlayerTouchListener implements View.OnTouchListener {
  public final int kind;
  public final Object target;

  public PlayerTouchListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    switch (kind) {
      case 0:
        return ((PlayerActivity) target).gestureDetector.onTouchEvent(motionEvent);
      default:
        // Any other kind returns false, so the event goes on to the view's normal handling.
        return false;
    }
  }
}
