/*
 * Reports the phone country code string chosen from a list.
 */
package com.vellerex.italk.gui.views.listeners;

public interface PhoneCountryCodesRecycleViewClickListener {

    void onPhoneCountryCodeSelected(String phoneCountryCode);

}
