/*
 * Click listener for MatchManagerActivity that asks it to send one of two actions: action 0 sends
 * delete, and every other value sends edit_links.
 */
package com.calnotro.mhdtv;

import android.view.View;

public final class MatchManagerClickListener implements View.OnClickListener {

    public final int action;

    public final MatchManagerActivity activity;

    public MatchManagerClickListener(MatchManagerActivity matchManagerActivity, int action) {
        this.action = action;
        this.activity = matchManagerActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                activity.sendAction("delete");
                break;
            }
            default: {
                activity.sendAction("edit_links");
                break;
            }
        }
    }
}
