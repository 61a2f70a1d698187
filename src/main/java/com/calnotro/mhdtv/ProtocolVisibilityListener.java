/*
 * Switches the three portal-only fields on or off together, based on the radio group's checked id;
 * the fields keep their text while hidden.
 */
package com.calnotro.mhdtv;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * Shows the MAC, device id and serial fields of the add-playlist dialog only for the portal type.
 */
public final class ProtocolVisibilityListener implements RadioGroup.OnCheckedChangeListener {
    public final EditText macInput;
    public final EditText deviceIdInput;
    public final EditText serialInput;

    public ProtocolVisibilityListener(EditText macInput, EditText deviceIdInput, EditText serialInput) {
        this.macInput = macInput;
        this.deviceIdInput = deviceIdInput;
        this.serialInput = serialInput;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than rbPortal hides all three, including -1, which RadioGroup passes when
        // its check is cleared.
        int visibility = checkedId == R.id.rbPortal ? View.VISIBLE : View.GONE;
        macInput.setVisibility(visibility);
        deviceIdInput.setVisibility(visibility);
        serialInput.setVisibility(visibility);
    }
}
