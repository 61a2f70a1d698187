/*
 * Handles clicks for several unrelated views through one listener. The kind given at construction
 * picks a branch, and target is cast to the type that branch expects. A kind and target that do
 * not match pass construction and fail with ClassCastException on the first click. The player
 * branches work through the PlayerControlView reached from target, its player H0 and its popup I.
 * They reset audio or text track selection when q(29) allows it, route settings rows by adapter
 * position, or start overflow animators by view id. The text-field branches clear the field or
 * flip password masking while keeping the caret.
 */
package app.dispatch;

// Library part of app/dispatch/ClickActionListener (merged by the minifier; not compiled).
// Kinds 0-4: media3-ui PlayerControlView; 5: Material MaterialDatePicker header toggle;
// 11: Material ClearTextEndIconDelegate; 12: DropdownMenuEndIconDelegate; default: PasswordToggleEndIconDelegate.

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnotro.mhdtv.R;

import exoplayer.ExoPlayerImpl;

import media.Player;
import media.TrackSelectionParameters;

import textfield.ClearTextDelegate;
import textfield.FadingIconDelegate;
import textfield.PasswordToggleDelegate;

import trackselection.Parameters;
import trackselection.ParametersBuilder;

/**
 * One instance serves exactly one branch for its whole life, because kind and target are final.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * Nothing here checks that obj matches kind. A mismatch only shows when onClick casts target.
     */
    public ClickActionListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PlayerControlView controlView = (PlayerControlView) this.target;
                // Passes the opposite of I0's current value to o.
                controlView.o(!controlView.I0);
                return;
            case 1:
                PlayerControlView audioControlView = ((TrackSelectionAdapter) this.target).g;
                Player audioPlayer = audioControlView.H0;
                if (audioPlayer != null && ((ExoPlayerImpl) audioPlayer).q(29)) {
                    TrackSelectionParameters audioParameters = ((ExoPlayerImpl) audioControlView.H0).p();
                    Player audioTargetPlayer = audioControlView.H0;
                    Parameters audioSelectorParameters = (Parameters) audioParameters;
                    // Throws NullPointerException if p() returned null, before any builder is
                    // made.
                    audioSelectorParameters.getClass();
                    // The builder starts as a copy of the current parameters, so only the settings
                    // touched by c and j differ in what b() produces for J.
                    ParametersBuilder audioBuilder = new ParametersBuilder(audioSelectorParameters);
                    audioBuilder.c(1);
                    audioBuilder.j(1, false);
                    ((ExoPlayerImpl) audioTargetPlayer).J(audioBuilder.b());
                    // The auto label goes into slot 1 of D.e, the same index passed to c and j
                    // above. The popup is dismissed only after the new parameters are applied.
                    audioControlView.D.e[1] = audioControlView.getResources().getString(R.string.exo_track_selection_auto);
                    audioControlView.I.dismiss();
                    return;
                }
                return;
            case 2:
                SettingViewHolder settingViewHolder = (SettingViewHolder) this.target;
                PlayerControlView settingsControlView = settingViewHolder.x;
                // RecyclerView gives -1 for a holder that is no longer bound to the adapter.
                int bindingAdapterPosition = settingViewHolder.getBindingAdapterPosition();
                View anchorView = settingsControlView.a0;
                // Position 0 opens the speed list and 1 opens the track list. Any other position,
                // including an unbound holder, only dismisses popup I.
                if (bindingAdapterPosition == 0) {
                    PlaybackSpeedAdapter playbackSpeedAdapter = settingsControlView.E;
                    // Null check: anchor a0 must exist before e() is called.
                    anchorView.getClass();
                    // Both settings rows anchor their list at a0 and differ only in the adapter
                    // handed to e.
                    settingsControlView.e(playbackSpeedAdapter, anchorView);
                    return;
                } else if (bindingAdapterPosition != 1) {
                    settingsControlView.I.dismiss();
                    return;
                } else {
                    // G has the same adapter type that kinds 1 and 3 take as their target.
                    TrackSelectionAdapter trackSelectionAdapter = settingsControlView.G;
                    anchorView.getClass();
                    settingsControlView.e(trackSelectionAdapter, anchorView);
                    return;
                }
            case 3:
                PlayerControlView textControlView = ((TrackSelectionAdapter) this.target).g;
                Player textPlayer = textControlView.H0;
                // Same guard as the audio case: a missing player or a false q(29) leaves selection
                // and popup untouched.
                if (textPlayer != null && ((ExoPlayerImpl) textPlayer).q(29)) {
                    TrackSelectionParameters textParameters = ((ExoPlayerImpl) textControlView.H0).p();
                    Player textTargetPlayer = textControlView.H0;
                    Parameters textSelectorParameters = (Parameters) textParameters;
                    textSelectorParameters.getClass();
                    ParametersBuilder textBuilder = new ParametersBuilder(textSelectorParameters);
                    // Same flow as the audio case but for type 3 with e, g and i. No label in D.e
                    // is updated here.
                    textBuilder.c(3);
                    textBuilder.e();
                    textBuilder.g();
                    textBuilder.i();
                    ((ExoPlayerImpl) textTargetPlayer).J(textBuilder.b());
                    // Only the popup is closed afterwards. The settings label array D.e keeps its
                    // previous text for this type.
                    textControlView.I.dismiss();
                    return;
                }
                return;
            case 4:
                PlayerControlViewLayoutManager layoutManager = (PlayerControlViewLayoutManager) this.target;
                // g() always runs first. Only the overflow show and hide ids start animator q or r
                // respectively.
                layoutManager.g();
                if (view.getId() == R.id.exo_overflow_show) {
                    layoutManager.q.start();
                    return;
                } else if (view.getId() != R.id.exo_overflow_hide) {
                    return;
                } else {
                    layoutManager.r.start();
                    return;
                }
            case 5:
                ((com.google.android.material.datepicker.m_2) this.target).L();
                throw null;
            case 11:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) this.target;
                EditText clearTarget = clearTextDelegate.editText;
                // A delegate whose edit text is not attached ignores the click, and the icon state
                // is not refreshed either.
                if (clearTarget != null) {
                    Editable text = clearTarget.getText();
                    // refreshIconState() runs even when the text is null, so the icon always
                    // matches the field.
                    if (text != null) {
                        // clear() empties the existing Editable in place and does not replace it.
                        text.clear();
                    }
                    clearTextDelegate.refreshIconState();
                    return;
                }
                return;
            case 12:
                ((FadingIconDelegate) this.target).handleIconClick();
                return;
            default:
                // Every kind not matched above lands here, so any unknown kind is treated as a
                // password toggle and needs a PasswordToggleDelegate target.
                PasswordToggleDelegate toggleDelegate = (PasswordToggleDelegate) this.target;
                TextView textView = toggleDelegate.editText;
                if (textView != null) {
                    // The caret position is saved before the transformation method is swapped and
                    // restored after, so toggling does not move the cursor.
                    int selectionEnd = textView.getSelectionEnd();
                    // editText is read again for each step and not cached, so each step uses
                    // whatever field the delegate holds at that moment.
                    TextView currentField = toggleDelegate.editText;
                    // The field counts as hidden only while a PasswordTransformationMethod is set.
                    // Hidden fields become plain text, and all others are masked.
                    boolean hidden = currentField != null && (currentField.getTransformationMethod() instanceof PasswordTransformationMethod);
                    TextView toggledField = toggleDelegate.editText;
                    if (hidden) {
                        // Passing null removes all transformation, so the text shows as typed.
                        toggledField.setTransformationMethod(null);
                    } else {
                        toggledField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // getSelectionEnd returns -1 when the field has no selection, and the restore
                    // is skipped in that case.
                    if (selectionEnd >= 0) {
                        toggleDelegate.editText.setSelection(selectionEnd);
                    }
                    // The icon is refreshed after the masking change, so its state follows the new
                    // transformation.
                    toggleDelegate.refreshIconState();
                    return;
                }
                return;
        }
    }
}
