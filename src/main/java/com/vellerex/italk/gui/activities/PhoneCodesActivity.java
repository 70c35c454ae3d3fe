package com.vellerex.italk.gui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.italk.gui.fragments.PhoneCodesFragment;
import com.vellerex.italk.gui.fragments.PhoneCodesFragment_;

/**
 * Country phone code picker. It shows the phone codes list and finishes with the chosen code in
 * the "COUNTRY_CODE" extra of its result; the list's back button closes it without a result.
 */
public class PhoneCodesActivity extends AppCompatActivity implements PhoneCodesFragment.OnPhoneCodesFragmentListener {

    public static final String COUNTRY_CODE = "COUNTRY_CODE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PhoneCodesFragment_.builder().build())
                    .commit();
        }
    }

    @Override
    public void onPhoneCodesSelected(String phoneCode) {
        Intent result = new Intent();
        result.putExtra(COUNTRY_CODE, phoneCode);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void closeActivity() {
        finish();
    }
}
