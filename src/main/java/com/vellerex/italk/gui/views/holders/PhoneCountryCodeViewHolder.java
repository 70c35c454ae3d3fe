/*
 * Binds one entry of a sorted country calling code list, showing the country name and its code
 * with a leading plus sign. When the row is tapped, it reports the chosen code to a listener.
 * Binding clears both texts, stores the model as the row's tag and registers the click handler,
 * which reads that tag back.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UIPhoneCountryCodeModel;
import com.vellerex.italk.gui.views.listeners.PhoneCountryCodesRecycleViewClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class PhoneCountryCodeViewHolder extends SortedListAdapter.ViewHolder<UIPhoneCountryCodeModel> implements View.OnClickListener {


    private TextView textViewCountryName,
            textViewCountryCode;

    private PhoneCountryCodesRecycleViewClickListener phoneCountryCodesRecycleViewClickListener;

    public PhoneCountryCodeViewHolder(View view, PhoneCountryCodesRecycleViewClickListener phoneCountryCodesRecycleViewClickListener) {
        super(view);
        textViewCountryName = view.findViewById(R.id.TextViewCountryName);
        textViewCountryCode = view.findViewById(R.id.TextViewCountryCode);
        this.phoneCountryCodesRecycleViewClickListener = phoneCountryCodesRecycleViewClickListener;
    }

    @Override
    protected void performBind(UIPhoneCountryCodeModel item) {
        reset();
        itemView.setTag(item);
        textViewCountryName.setText(item.getCountryName());
        // A country code of 44 is shown as +44.
        textViewCountryCode.setText(String.format("+%s", item.getCountryCode()));
        itemView.setOnClickListener(this);
    }

    private void reset() {
        textViewCountryCode.setText("");
        textViewCountryName.setText("");
    }

    @Override
    public void onClick(View view) {
        if (phoneCountryCodesRecycleViewClickListener != null
                && view.getTag() instanceof UIPhoneCountryCodeModel) {
            // Only the code, not the whole model, is passed to the listener.
            phoneCountryCodesRecycleViewClickListener.onPhoneCountryCodeSelected(((UIPhoneCountryCodeModel) view.getTag()).getCountryCode());
        }
    }
}
