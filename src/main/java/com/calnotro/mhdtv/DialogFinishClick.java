/*
 * Dialog button handler that finishes ChannelsFragment's host activity; both kinds do exactly the
 * same, and if the fragment is detached from its activity the tap does nothing.
 */
package com.calnotro.mhdtv;

import android.content.DialogInterface;

public final class DialogFinishClick implements DialogInterface.OnClickListener {
  public final int kind;
  public final ChannelsFragment fragment;

  public DialogFinishClick(ChannelsFragment fragment, int kind) {
    this.kind = kind;
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    switch (kind) {
      case 0:
        androidx.fragment.app.Fragment currentFragment = fragment;
        if (currentFragment.getActivity() != null) {
          currentFragment.getActivity().finish();
          return;
        }
        return;
      default:
        androidx.fragment.app.Fragment hostFragment = fragment;
        if (hostFragment.getActivity() != null) {
          hostFragment.getActivity().finish();
          return;
        }
        return;
    }
  }
}
