/*
 * Dialog button handler that closes the app from different screens, with the target type chosen by
 * kind. Kind 0 finishes HomeFragment's activity through a CallbackHolder, 1 and 2 finish the
 * settings and splash screens, and any other kind finishes UpdateActivity's task and ends the
 * process.
 */
package com.calnotro.mhdtv;

import android.content.DialogInterface;

import callbacks.CallbackHolder;

public final class DialogExitClick implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object target;

  public DialogExitClick(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    switch (kind) {
      case 0:
        // A detached fragment has no activity, so the tap does nothing.
        HomeFragment homeFragment = (HomeFragment) ((CallbackHolder) target).owner;
        if (homeFragment.getActivity() != null) {
          homeFragment.getActivity().finish();
          return;
        }
        return;
      case 1:
        ((SettingsFragment) target).requireActivity().finishAffinity();
        return;
      case 2:
        SplashActivity splashActivity = (SplashActivity) target;
        splashActivity.finish();
        return;
      default:
        UpdateActivity updateActivity = (UpdateActivity) target;
        updateActivity.finishAffinity();
        // System.exit(0) stops the process right after finishing, so nothing else in it keeps
        // running.
        System.exit(0);
        return;
    }
  }
}
