package com.calnotro.mhdtv;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import controls.TouchController;

/**
 * Kind 0 forwards to the activity's gesture detector. Any other kind handles only finger-up
 * events.
 */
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
        TouchController touchController = (TouchController) target;
        // Action 1 is ACTION_UP.
        if (motionEvent.getAction() == 1) {
          // A tap more than 300 ms after the previous one does not count as a quick repeat
          long elapsed = SystemClock.uptimeMillis() - touchController.lastTapTime;
          if (elapsed < 0 || elapsed > 300L) {
            touchController.recentTap = false;
          }
          // handleTap sees recentTap before it is set to true, so the flag describes the earlier
          // tap.
          touchController.handleTap();
          touchController.recentTap = true;
          touchController.lastTapTime = SystemClock.uptimeMillis();
        }
        // Returning false leaves the event for other handlers.
        return false;
    }
  }
}
