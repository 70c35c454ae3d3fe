/*
 * Lists roles, each as its name and a circular image whose border takes the role's color. A tap on
 * a row passes that role to `CategoryClickListener`. The list is held by reference, so the caller
 * owns its contents.
 */
package com.vellerex.italk.gui.views.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.holders.CategoryViewHolder;
import com.pelberen.sdk.models.contacts.RoleModel;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

    private CategoryClickListener categoryClickListener;
    private ArrayList<RoleModel> categoryList;

    public CategoriesAdapter(ArrayList<RoleModel> categoryList, CategoryClickListener categoryClickListener) {
        this.categoryList = categoryList;
        this.categoryClickListener = categoryClickListener;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // A null list gives a count of 0 in `getItemCount`, and the check here also guards direct
        // calls.
        if(categoryList == null || position < 0)
            return;

        final RoleModel category = categoryList.get(position);
        // Null entries are skipped without binding.
        if(category == null)
            return;

        if(holder.getTextViewCategory() != null && category.getRoleName() != null) {
            holder.getTextViewCategory().setText(category.getRoleName());
        }
        if(holder.getCircleImageViewCategory() != null) {

            // `Color.parseColor` accepts forms such as "#FF0000" or "#80FF0000" and named colors;
            // text it cannot parse throws `IllegalArgumentException` and leaves a transparent
            // border, as an empty color does.
            if(!TextUtils.isEmpty(category.getRoleColor())) {
                try {
                    int color = Color.parseColor(category.getRoleColor());
                    holder.getCircleImageViewCategory().setBorderColor(color);
                } catch (IllegalArgumentException ex) {
                    holder.getCircleImageViewCategory().setBorderColor(holder.getCircleImageViewCategory().
                            getResources().getColor(R.color.transparent));
                }
            } else {
                holder.getCircleImageViewCategory().setBorderColor(holder.getCircleImageViewCategory().
                        getResources().getColor(R.color.transparent));
            }

        }
        // The role is captured at bind time, and the listener is checked at click time, so a null
        // listener makes taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if(categoryClickListener != null) {
                categoryClickListener.onCategoryClick(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categoryList != null ? categoryList.size() : 0;
    }

    public interface CategoryClickListener {
        void onCategoryClick(RoleModel category);
    }
}
