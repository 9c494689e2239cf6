/*
 * Supplies an AdapterView with one row per category, each showing only the category name. getView
 * inflates the row layout only when no recycled view is passed in, and keeps the name TextView in
 * a holder stored as the view's tag so that reused rows skip the view lookup.
 */
package com.iflytek.uvoice.res.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.addubbing.R;
import com.iflytek.domain.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
  private Context context;
  private List<Category> categories = new ArrayList<Category>();


  public CategoryAdapter(Context context, List<Category> categories) {
    super();
    this.context = context;
    this.categories = categories;
  }


  @Override
  public int getCount() {
    // A null list counts as empty, so no rows are shown.
    return categories != null ? categories.size() : 0;
  }

  @Override
  public Object getItem(int position) {
    return categories.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position itself is the id, so ids are not stable if the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CategoryViewHolder holder;
    // With no recycled view, a row is inflated and its holder is attached as the tag; a recycled
    // view already carries a holder created by this branch.
    if (convertView == null) {
      convertView = View.inflate(context, R.layout.item_category_layout, null);
      holder = new CategoryViewHolder();
      holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
      convertView.setTag(holder);
    } else {
      holder = (CategoryViewHolder) convertView.getTag();
    }
    Category category = categories.get(position);
    holder.nameText.setText(category.category_name);


    return convertView;
  }



  /**
   * Per-row cache of the name view, stored as the row's tag.
   */
  public class CategoryViewHolder {
    public TextView nameText;
  }

}
