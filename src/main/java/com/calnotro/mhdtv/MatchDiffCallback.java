/*
 * Compares two MatchItem lists for DiffUtil. Items are the same when their ids are equal. Contents
 * are the same when status, state, start time and stream links all match. A changed item gets the
 * payload "STATUS_UPDATE" when status, state or start time differs, and null otherwise.
 */
package com.calnotro.mhdtv;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.Objects;

public final class MatchDiffCallback extends DiffUtil.Callback {

    public final ArrayList<MatchItem> oldList;
    public final ArrayList<MatchItem> newList;

    public MatchDiffCallback(ArrayList<MatchItem> oldList, ArrayList<MatchItem> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    public int getOldListSize() {
        return oldList.size();
    }

    public int getNewListSize() {
        return newList.size();
    }

    public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        MatchItem old = oldList.get(oldItemPosition);
        MatchItem now = newList.get(newItemPosition);
        // The old item's id must be non-null, or this throws NullPointerException.
        return old.getId().equals(now.getId());
    }

    public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MatchItem old = oldList.get(oldItemPosition);
        MatchItem now = newList.get(newItemPosition);

        // Objects.equals counts two nulls as equal, so a missing value on both sides is not a
        // change.
        return Objects.equals(old.getStatus(), now.getStatus())
                && Objects.equals(old.getState(), now.getState())
                && Objects.equals(old.getStartTime(), now.getStartTime())
                && Objects.equals(old.getStreamLinks(), now.getStreamLinks());

    }

    public final String getChangePayload(int oldItemPosition, int newItemPosition) {
        MatchItem old = oldList.get(oldItemPosition);
        MatchItem now = newList.get(newItemPosition);

        boolean statusChanged = !Objects.equals(old.getStatus(), now.getStatus());
        boolean stateChanged  = !Objects.equals(old.getState(), now.getState());
        boolean startChanged  = !Objects.equals(old.getStartTime(), now.getStartTime());

        // When only the stream links differ, the payload is null, which DiffUtil delivers as a
        // full rebind of that row.
        if (statusChanged || stateChanged || startChanged) {
            return "STATUS_UPDATE";
        }
        return null;
    }
}
