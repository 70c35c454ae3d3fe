/*
 * Shows a street string in a text view once the views exist, and shows empty text when the street
 * is null.
 */
package com.vellerex.italk.gui.fragments;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellerex.italk.gui.managers.ApplicationDataManager;

public class GeoLocationFragment extends Fragment {

    String geoLocationStreet;

    TextView textViewGroLocationInformation;

    ApplicationDataManager applicationDataManager;

    public void afterViews(){
        setGeoLocationStreet();
    }

    protected void setGeoLocationStreet(){

        // The view is null before views are bound and after the view is destroyed; the update is
        // then skipped.
        if(textViewGroLocationInformation != null) {
            textViewGroLocationInformation.setText(geoLocationStreet == null ? "" : geoLocationStreet);
        }
    }

}
