/*
 * Shows a list of legal items in a RecyclerView and navigates to the action matching the tapped
 * item's position. An optional device-info row opens a dialog with the device IMEI. title,
 * arrayResId, navigateActionsResId and showDeviceInfo come from fragment arguments read in
 * LegalAspectSettingsFragment_, which also binds the views before afterViews runs.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.TypedArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.adapters.LegalAspectSettingsAdapter;
import com.vellerex.italk.gui.views.helpers.DialogHelper;

public class LegalAspectSettingsFragment extends BaseSettingsPageFragment {

    /**
     * -1 marks "not supplied"; getTitle and afterViews then use their defaults.
     */
    int title = -1;
    int arrayResId = -1;
    /**
     * Has no fallback, so callers must pass a typed array resource.
     */
    int navigateActionsResId;
    boolean showDeviceInfo = false;
    private int[] navigateActionsId;
    RecyclerView recyclerView;
    RelativeLayout deviceInfoPart;
    DialogHelper dialogHelper;
    ServiceConnectionManager serviceConnectionManager;

    @Override
    public void afterViews() {
        super.afterViews();

        // Entry i holds the navigation action for list item i; an entry with no resource becomes
        // 0.
        TypedArray ar = getResources().obtainTypedArray(navigateActionsResId);
        navigateActionsId = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++)
            navigateActionsId[i] = ar.getResourceId(i, 0);
        ar.recycle();

        if(arrayResId== -1) {
            arrayResId = R.array.LegalAspectSettingsList;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LegalAspectSettingsAdapter myAdapter;
        myAdapter = new LegalAspectSettingsAdapter(getContext(),arrayResId);
        // Relies on each clicked view carrying its Integer position as its tag, e.g. tag 1
        // navigates to navigateActionsId[1].
        myAdapter.setClickListener(view -> navigate(navigateActionsId[((Integer) view.getTag()).intValue()]));
        recyclerView.setAdapter(myAdapter);
        if(showDeviceInfo){
            deviceInfoPart.setOnClickListener(v -> openImeiDialog());
        }
        else {
            deviceInfoPart.setVisibility(View.GONE);
        }
    }

    private void openImeiDialog() {

        // Requires the service to be bound when the row is tapped.
        String imei = serviceConnectionManager.getBoundService().getLoginService().getLoginMetaData().getImei();
        dialogHelper.showDeviceImeiDialog(getActivity(),imei);

    }

    @Override
    protected int getTitle() {
        return title == -1 ? R.string.privacy_and_terms : title;
    }
}
