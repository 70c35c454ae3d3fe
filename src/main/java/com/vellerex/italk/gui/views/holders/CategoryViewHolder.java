/*
 * Plain row holder that looks up a category's label and circular image once and exposes them
 * through getters for whoever binds the row; it has no binding or click logic of its own.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.CircleImageView;

public class CategoryViewHolder  extends RecyclerView.ViewHolder{
    private CircleImageView circleImageViewCategory;
    private TextView textViewCategory;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        textViewCategory = itemView.findViewById(R.id.textViewCategory);
        circleImageViewCategory = itemView.findViewById(R.id.circleImageViewCategory);
    }

    public CircleImageView getCircleImageViewCategory() {
        return circleImageViewCategory;
    }

    public TextView getTextViewCategory() {
        return textViewCategory;
    }
}
