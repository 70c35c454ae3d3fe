/*
 * Shows contact detail rows, each as a title, a value and an optional colored indicator.
 * `ContactInfoViewHolder` looks up the three views once, and `onBindViewHolder` fills them from a
 * `ContactInfoUi` held in a list that the caller owns.
 */
package com.vellerex.italk.gui.views.adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.ContactInfoUi;

import java.util.ArrayList;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ContactInfoViewHolder> {

    private ArrayList<ContactInfoUi> contactInfo;

    public ContactInfoAdapter(ArrayList<ContactInfoUi> contactInfo) {
        this.contactInfo = contactInfo;
    }

    @NonNull
    @Override
    public ContactInfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_contact_info, parent, false);
        return new ContactInfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactInfoViewHolder holder, int position) {
        if(contactInfo == null || position < 0)
            return;

        final ContactInfoUi item = contactInfo.get(position);
        // Entries with an empty value still count in `getItemCount` but return here, so their row
        // is left unbound.
        if(item == null || TextUtils.isEmpty(item.getValue()))
            return;

        if(holder.getTextViewTitle() != null) {
            holder.getTextViewTitle().setText(item.getTitle());
        }
        if(holder.getTextViewValue() != null) {
            holder.getTextViewValue().setText(item.getValue());
        }
        if(holder.getImageViewContactInfoColor() != null) {
            // A parseable color such as "#00FF00" tints the indicator and shows it; if parsing
            // fails, the exception is ignored and the indicator's tint and visibility stay as they
            // were.
            if (!TextUtils.isEmpty(item.getIndicatorColor())) {
                try {
                    int color = Color.parseColor(item.getIndicatorColor());
                    holder.getImageViewContactInfoColor().setColorFilter(color);
                    holder.getImageViewContactInfoColor().setVisibility(View.VISIBLE);
                } catch (IllegalArgumentException ignored) {
                }
            } else {
                // With no color the indicator is hidden rather than left blank.
                holder.getImageViewContactInfoColor().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return contactInfo != null ? contactInfo.size() : 0;
    }

    /**
     * Declared as an inner class, so each holder keeps a reference to its adapter.
     */
    public class ContactInfoViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewTitle;
        private TextView textViewValue;
        private ImageView imageViewContactInfoColor;

        public ContactInfoViewHolder(View itemView) {
            super(itemView);

            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewValue = itemView.findViewById(R.id.textViewValue);
            imageViewContactInfoColor = itemView.findViewById(R.id.imageViewContactInfoColor);
        }

        public TextView getTextViewTitle() {
            return textViewTitle;
        }

        public TextView getTextViewValue() {
            return textViewValue;
        }

        public ImageView getImageViewContactInfoColor() {
            return imageViewContactInfoColor;
        }
    }
}
