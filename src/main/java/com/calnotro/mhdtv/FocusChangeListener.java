/*
 * Focus styling for filter items: a focused item scales up to 1.1 with the selected background and
 * white text, and an item that loses focus scales back and is restyled by updateItemState, so the
 * adapter's selected item keeps its selected look.
 */
package com.calnotro.mhdtv;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
  public final FilterAdapter adapter;
  public final TitleViewHolder holder;

  public FocusChangeListener(FilterAdapter adapter, TitleViewHolder viewHolder) {
    this.adapter = adapter;
    this.holder = viewHolder;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    TitleViewHolder viewHolder = this.holder;
    if (hasFocus) {
      view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200L).start();
      view.setBackgroundResource(R.drawable.bg_icon_selected);
      // -1 is the ARGB value 0xFFFFFFFF, opaque white.
      viewHolder.titleView.setTextColor(-1);
      return;
    }
    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();
    // The style after focus is lost depends on whether this row is the adapter's selectedIndex.
    if (viewHolder.getAdapterPosition() != this.adapter.selectedIndex) {
      FilterAdapter.updateItemState(viewHolder, false);
      return;
    }
    FilterAdapter.updateItemState(viewHolder, true);
  }
}
