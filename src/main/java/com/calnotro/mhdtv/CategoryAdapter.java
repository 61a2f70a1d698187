/*
 * Binds CategoryItem entries into chip cards and tracks one selected position. The selected chip
 * gets a thicker green stroke, a down-arrow drawable and a 1.1x scale. Every other chip is reset
 * to a white stroke, no drawable and normal scale, because recycled holders keep their earlier
 * styling. Each bind attaches a CategoryClickListener with the bound position; a click updates
 * selectedIndex, rebinds all chips and reports the category to the CategorySelectListener.
 */
package com.calnotro.mhdtv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;
import java.util.List;

public final class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
  /**
   * This is a raw list, and each element is cast to CategoryItem on bind, so any other element
   * type throws ClassCastException.
   */
  public final List items;
  public final Context context;
  public final CategorySelectListener listener;
  /**
   * Starts at 0, so the first chip shows as selected before any click.
   */
  public int selectedIndex = 0;

  public CategoryAdapter(Context context, ArrayList items, CategorySelectListener listener) {
    this.context = context;
    this.items = items;
    this.listener = listener;
  }

  @Override
  public final void onBindViewHolder(CategoryViewHolder holder, int position) {
    CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
    TextView categoryName = viewHolder.categoryName;
    CategoryItem item = (CategoryItem) items.get(position);

    if (selectedIndex == position) {
      viewHolder.categoryCard.setStrokeColor(context.getColor(R.color.green_primary));
      viewHolder.categoryCard.setStrokeWidth(5);
      categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
      viewHolder.categoryCard.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
    } else {
      viewHolder.categoryCard.setStrokeColor(context.getColor(R.color.white));
      viewHolder.categoryCard.setStrokeWidth(2);
      categoryName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      viewHolder.categoryCard.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
    }

    categoryName.setText(item.getName());
    // A new listener is made on each bind so it captures this position and item, not those of an
    // earlier bind.
    viewHolder.itemView.setOnClickListener(new CategoryClickListener(this, position, item));
  }



  @Override
  public final CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_category_chip, parent, false);
    CategoryViewHolder viewHolder = new CategoryViewHolder(view);
    viewHolder.categoryName = (TextView) view.findViewById(R.id.category_name);
    viewHolder.categoryCard = (MaterialCardView) view.findViewById(R.id.cardview);
    return viewHolder;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }
}
