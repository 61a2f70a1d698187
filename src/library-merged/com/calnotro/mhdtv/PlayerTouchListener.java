// Library part of com.calnotro.mhdtv.PlayerTouchListener: the default branch of onTouch is Material's
// DropdownMenuEndIconDelegate dropdown touch listener. Cut out word for word, in order. Not compiled.

import controls.TouchController;

    // onTouch(View view, MotionEvent motionEvent), switch (kind):
      default:
        /**
         * The cast assumes target is a TouchController whenever this default branch runs.
         */
        TouchController touchController = (TouchController) target;
        // Action 1 is ACTION_UP.
        if (motionEvent.getAction() == 1) {
          // A tap more than 300 ms after the previous one does not count as a quick repeat
          long elapsed = SystemClock.uptimeMillis() - touchController.lastTapTime;
          // Example: previous tap at 1000 ms. A tap at 1200 ms gives elapsed 200 and keeps
          // recentTap. A tap at 1400 ms gives 400, which is above 300, so recentTap is cleared. A
          // negative elapsed is cleared as well.
          if (elapsed < 0 || elapsed > 300L) {
            touchController.recentTap = false;
          }
          // handleTap sees recentTap before it is set to true, so the flag describes the earlier
          // tap.
          touchController.handleTap();
          touchController.recentTap = true;
          // The time is taken after handleTap returns, so a slow handleTap shortens the window for
          // the next tap.
          touchController.lastTapTime = SystemClock.uptimeMillis();
        }
        // Returning false leaves the event for other handlers.
