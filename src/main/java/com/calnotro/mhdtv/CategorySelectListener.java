/*
 * Callback that receives the category string of a clicked chip.
 */
package com.calnotro.mhdtv;

public interface CategorySelectListener {
  void onCategorySelected(String category);
}
