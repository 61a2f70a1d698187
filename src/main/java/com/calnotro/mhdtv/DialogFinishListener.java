/*
 * Click listener for a dialog button that closes the activity hosting a HomeFragment. Every action
 * value leads to the same result: the fragment's activity is finished when there is one, and
 * nothing happens otherwise.
 */
package com.calnotro.mhdtv;

import android.content.DialogInterface;

public final class DialogFinishListener implements DialogInterface.OnClickListener {

    public final int action;

    public final HomeFragment fragment;

    public DialogFinishListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                androidx.fragment.app.Fragment host = this.fragment;
                // getActivity returns null once the fragment is detached, so this check keeps a
                // late click from throwing.
                if (host.getActivity() != null) {
                    host.getActivity().finish();
                    return;
                }
                return;
            default:
                androidx.fragment.app.Fragment otherHost = this.fragment;
                if (otherHost.getActivity() != null) {
                    otherHost.getActivity().finish();
                    return;
                }
                return;
        }
    }
}
