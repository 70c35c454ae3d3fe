/*
 * List model for one country's display name and dialing code, built from a PhoneCountryCode or
 * copied from another model. Identity and content checks both compare name and code with
 * TextUtils.equals, so two entries match only when each pair of strings is equal or both are null.
 */
package com.vellerex.italk.gui.models;

import android.text.TextUtils;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class UIPhoneCountryCodeModel implements SortedListAdapter.ViewModel {

    private String countryName;
    private String countryCode;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Copy constructor; a null source returns early and leaves both fields null.
     */
    public UIPhoneCountryCodeModel(UIPhoneCountryCodeModel uiPhoneCountryCodeModel) {
        if (uiPhoneCountryCodeModel == null)
            return;
        this.countryName = uiPhoneCountryCodeModel.countryName;
        this.countryCode = uiPhoneCountryCodeModel.countryCode;
    }


    /**
     * Takes the display name and phone code from the source; on null both fields stay null.
     */
    public UIPhoneCountryCodeModel(PhoneCountryCode phoneCountryCode) {
        if (phoneCountryCode == null)
            return;
        this.countryName = phoneCountryCode.getCountryDisplayName();
        this.countryCode = phoneCountryCode.getCountryPhoneCode();
    }

    @Override
    public <T> boolean isSameModelAs(T o) {
        if (!(o instanceof UIPhoneCountryCodeModel)) {
            return false;
        } else {
            UIPhoneCountryCodeModel uiPhoneCountryCodeModel = (UIPhoneCountryCodeModel) o;
            // Identity needs both fields, so a code such as "1" listed under two different country
            // names gives two separate items.
            return TextUtils.equals(countryCode, uiPhoneCountryCodeModel.countryCode) && TextUtils.equals(countryName, uiPhoneCountryCodeModel.countryName);
        }
    }

    @Override
    public <T> boolean isContentTheSameAs(T o) {
        if (!(o instanceof UIPhoneCountryCodeModel)) {
            return false;
        } else {

            UIPhoneCountryCodeModel uiPhoneCountryCodeModel = (UIPhoneCountryCodeModel) o;
            return (TextUtils.equals(countryName, uiPhoneCountryCodeModel.countryName) && TextUtils.equals(countryCode, uiPhoneCountryCodeModel.countryCode));
        }
    }
}
