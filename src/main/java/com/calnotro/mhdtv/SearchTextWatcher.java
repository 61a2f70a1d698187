/*
 * Forwards every text edit to MainActivity's universalSearchListener as a trimmed query. Nothing
 * is sent while that listener is null, and the before and after callbacks do nothing.
 */
package com.calnotro.mhdtv;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        String query = s.toString().trim();

        if (activity.universalSearchListener != null) {
            activity.universalSearchListener.onQueryChanged(query);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
