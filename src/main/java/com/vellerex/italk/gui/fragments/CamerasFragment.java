/*
 * Shows the address book's cameras in a RecyclerView, sorted by display name without regard to
 * case, and narrows them by a typed search query. refreshData rebuilds the sourceData map from
 * AddressBookManager, keyed by camera id. initAdapter (run on each resume) and the EventBus
 * handlers push that map into a CamerasAdapter, whose Filter runs filterByText and replaces the
 * rows with highlighted matches. filterQuery is shared state: it is reapplied on resume, and while
 * it is non-empty the add/change/remove events refresh sourceData without touching the visible
 * rows. Tapping a camera asks VoiceManager to open it and, on success, shows a CameraCallFragment.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.vellerex.italk.R;
import com.vellerex.italk.common.StringUtils;
import com.vellerex.italk.gui.events.UICamerasAddedEvent;
import com.vellerex.italk.gui.events.UICamerasChangeEvent;
import com.vellerex.italk.gui.events.UICamerasRemovedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.ISearchable;
import com.vellerex.italk.gui.models.UiCameraModel;
import com.vellerex.italk.gui.views.adapters.CamerasAdapter;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.PresentableCameraClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;
import com.pelberen.sdk.models.contacts.Camera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Cameras list
 */
public class CamerasFragment extends BaseFragment implements
        ISearchable,
        SortedListAdapter.Callback,
        View.OnLayoutChangeListener,
        PresentableCameraClickListener {

    /**
     * Bound in CamerasFragment_.onViewChanged and set back to null in its onDestroyView, so the
     * null checks below guard calls made while no view exists.
     */
    RecyclerView recyclerView;

    TextView textViewNoCameras;

    TextView textViewNoResult;

    /**
     * Manager fields are assigned in CamerasFragment_.init_, which runs before super.onCreate.
     */
    AddressBookManager addressBookManager;

    VoiceManager voiceManager;

    SettingsManager settingsManager;

    ActivityManager activityManager;

    /**
     * Index of the first visible row, captured in onSaveInstanceState and kept in the state bundle
     * by CamerasFragment_. onEditFinished scrolls to it once and then resets it, so 0 also means
     * there is nothing to restore.
     */
    protected int scrollPosition;

    private CamerasAdapter adapter;
    /**
     * The unfiltered cameras keyed by model id, so a repeated id keeps only the last model.
     * Filtering always reads from here, while the adapter holds either all of these or the
     * filtered matches.
     */
    private ConcurrentHashMap<String, UiCameraModel> sourceData = new ConcurrentHashMap<>();
    /**
     * When this is null, onResume makes the fragment itself the click handler (onCameraClick).
     */
    PresentableCameraClickListener presentableCameraClickListener = null;
    private boolean isSearching;
    /**
     * Orders rows by display name ignoring case, and signum folds the difference to -1, 0 or 1;
     * e.g. "alpha" against "Beta" gives -1.
     */
    private final Comparator<UiCameraModel> COMPARATOR = new SortedListAdapter.ComparatorBuilder<UiCameraModel>()
            .setOrderForModel(UiCameraModel.class, new Comparator<UiCameraModel>() {
                @Override
                public int compare(UiCameraModel lhs, UiCameraModel rhs) {
                    return Integer.signum(lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName()));
                }
            })
            .build();


    /**
     * The last non-null text passed to filterList, where empty means unfiltered. The camera events
     * check it to decide whether to reload the whole list.
     */
    String filterQuery = "";
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Runs on the Filter's worker thread, so it reads the concurrent map while event
            // handlers on the main thread may be rebuilding it.
            List<UiCameraModel> uiCameraModels = filterByText(sourceData.values(), charSequence.toString());
            FilterResults filterResults = new FilterResults();
            filterResults.count = uiCameraModels.size();
            filterResults.values = uiCameraModels;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. A count of 0 shows the no-result text and empties the list;
            // otherwise the matches replace every row.
            displayNoResults(filterResults.count);
            if (filterResults.count > 0) {
                adapter.edit().replaceAll((ArrayList<UiCameraModel>) filterResults.values).commit();
            } else {
                adapter.edit()
                        .replaceAll(new ArrayList<>())
                        .commit();
            }
        }
    };


    private final int MAX_NUMBER_OF_ITEMS_IN_SCREEN_WHEN_NOT_SEARCHING = 6;
    private final int MAX_NUMBER_OF_ITEMS_IN_SCREEN_WHILE_SEARCHING = 2;


    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume from the current address book, so changes made
        // while paused appear.
        initAdapter();

        // Disables change animations so that rows replaced in place redraw without a crossfade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setPresentableCameraClickListener(presentableCameraClickListener == null ? this : presentableCameraClickListener);
        adapter.addCallback(this);

        // Reapplies a query restored from saved state or typed before the pause. The adapter first
        // holds the full list, and the filter result replaces it when publishResults runs.
        if (!TextUtils.isEmpty(filterQuery)) {
            adapter.getFilter().filter(filterQuery);
        }

        recyclerView.setAdapter(adapter);

        recyclerView.addOnLayoutChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the listeners added in onResume so a paused fragment ignores taps; onResume adds
        // them again.
        recyclerView.removeOnLayoutChangeListener(this);
        adapter.setPresentableCameraClickListener(null);
    }

    @Override
    public void onStart() {


        super.onStart();
    }

    @Override
    public void onStop() {
        // adapter is created only in onResume, so it can still be null here.
        if (adapter != null) {
            adapter.removeCallback(this);
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null) {
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                // Only records the position; CamerasFragment_.onSaveInstanceState writes it to the
                // bundle after this returns.
                scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            }
        }
    }

    @Override
    public void onEditStarted() {

    }

    @Override
    public void filterList(String filterText) {
        // A null query is ignored and keeps the previous filterQuery. An empty one is stored and
        // applied, and an empty pattern matches every name.
        if (filterText == null) {
            return;
        }

        filterQuery = filterText;
        // Before the first onResume there is no adapter; the stored query is applied there
        // instead.
        if (adapter != null) {
            adapter.getFilter().filter(filterText);
        }
    }

    @Override
    public void beginSearch() {
        isSearching = true;
    }

    @Override
    public void endSearch() {
        isSearching = false;
        if (textViewNoResult != null) {
            textViewNoResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEditFinished() {

        // Shows the no-cameras text when nothing was loaded, then restores a saved scroll
        // position.
        displayNoContactsAlert(sourceData.isEmpty());

        if(recyclerView == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Only a positive position is restored, and it is cleared afterwards so later edits don't
        // jump back.
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
            scrollPosition = 0;
        }
    }

    private void displayNoResults(int count) {

        if (textViewNoResult == null) {
            return;
        }

        // The no-result message appears only when nothing matched, a query is set, and the
        // no-cameras text is not already showing. Trailing whitespace is trimmed from the echoed
        // query and a blank query adds nothing; e.g. "cam  " gives the message followed by " cam".
        if (count == 0 && (filterQuery != null && !filterQuery.isEmpty() && textViewNoCameras.getVisibility() != View.VISIBLE)) {
            textViewNoResult.setText(getResources().getString(R.string.address_book_no_result) + " " +
                    (filterQuery.trim().length() != 0 ? filterQuery.replaceAll("\\s+$", "") : ""));
            textViewNoResult.setVisibility(View.VISIBLE);
        } else {
            textViewNoResult.setVisibility(View.GONE);
        }
    }

    private UiCameraModel getUiCameraModel(Camera camera) {
        // Callers skip a null result, so a null camera never reaches sourceData.
        if (camera == null) {
            return null;
        }

        return new UiCameraModel(camera);

    }

    /**
     * Rebuilds sourceData from scratch, so cameras removed from the address book drop out. It
     * locks the fragment, the same lock the details-update handler takes.
     */
    private synchronized void refreshData() {
        sourceData.clear();
        for (Camera camera : addressBookManager.getCamerasList()) {
            UiCameraModel uiCallLogModel = getUiCameraModel(camera);
            if (uiCallLogModel != null) {
                sourceData.put(uiCallLogModel.getId(), uiCallLogModel);
            }
        }

        // At 2500 or more cameras the item animator is removed; this method never puts it back if
        // the count later drops.
        if (sourceData.size() >= 2500) {
            recyclerView.setItemAnimator(null);
        }
    }

    private void displayNoContactsAlert(boolean shouldDisplay)
    {
        if (textViewNoCameras == null) {
            return;
        }
        // Hides the no-result text first so that both messages never show together.
        if (shouldDisplay) {
            if (textViewNoResult != null) {
                textViewNoResult.setVisibility(View.GONE);
            }
            textViewNoCameras.setVisibility(View.VISIBLE);
        }
        else {
            textViewNoCameras.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    //region filter
    private List<UiCameraModel> filterByText(Collection<UiCameraModel> sourceData, String query) {
        // The query is compiled as a case-insensitive regular expression and searched anywhere in
        // the display name; e.g. "door" matches "Front Door".
        Pattern pattern = Pattern.compile(query, Pattern.CASE_INSENSITIVE);
        List<UiCameraModel> filteredData = new ArrayList<UiCameraModel>();
        int primaryColor = ThemeColorsHelper.getPrimaryColor(getContext());
        for (UiCameraModel uiCallLogModel : sourceData) {
            if (pattern.matcher(uiCallLogModel.getDisplayName()).find()) {
                // Each match is wrapped in a new UiCameraModel, and the highlight is set on that
                // new object, not on the one held in sourceData.
                UiCameraModel model = new UiCameraModel(uiCallLogModel);
                model.setSpannable(StringUtils.createSpannableText(uiCallLogModel.getDisplayName(), query, primaryColor));
                filteredData.add(model);
            }
        }

        return filteredData;

    }
    //endregion

    //region EventBus

    private void initAdapter() {
        // refreshData must run first so that the new adapter is seeded with the current cameras.
        refreshData();
        adapter = new CamerasAdapter(getActivity(), COMPARATOR, this, filter);
        adapter.edit().replaceAll(sourceData.values()).commit();
    }

    /**
     * All three camera-list events do the same work: they rebuild sourceData and reload the rows
     * only when no query is active. A visible search result is therefore left as it is until the
     * next filter run. Priority 8 delivers them before lower-priority main-thread subscribers.
     */
    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasChangeEvent event) {
        refreshData();
        if (TextUtils.isEmpty(filterQuery)) {
            adapter.edit().replaceAll(sourceData.values()).commit();
        }
    }

    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasRemovedEvent event) {
        refreshData();
        if (TextUtils.isEmpty(filterQuery)) {
            adapter.edit().replaceAll(sourceData.values()).commit();
        }
    }

    @Subscribe(priority = 8, threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasAddedEvent event) {
        refreshData();
        if (TextUtils.isEmpty(filterQuery)) {
            adapter.edit().replaceAll(sourceData.values()).commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent event) {
        synchronized (this) {
            boolean commitWasMade = false;

            for (String contactId : event.getUpdateContactIds()) {
                if (TextUtils.isEmpty(contactId) ||
                        !(addressBookManager.getContact(contactId) instanceof Camera)) {
                    continue;
                }
                if (!sourceData.containsKey(contactId)) {
                    continue;
                }
                UiCameraModel model = getUiCameraModel((Camera)(addressBookManager.getContact(contactId)));
                // The old row is removed before the map entry is overwritten, because
                // sourceData.get must still return the instance the adapter holds.
                adapter.edit().remove(sourceData.get(contactId)).commit();
                sourceData.put(contactId, model);

                adapter.edit().add(model).commit();
                commitWasMade = true;
            }
            if (commitWasMade) {
                // After any replacement the current query is run again: an empty query shows every
                // camera, and a non-empty one brings back the filtered, highlighted matches.
                adapter.getFilter().filter(filterQuery);
            }

        }

    }
    //endregion EventBus

    @Override
    public void onCameraClick(UiCameraModel model) {
        if (model == null) {
            return;
        }

        // The call screen opens only when openCamera returns true for this camera id.
        if(voiceManager.openCamera(model.getId()))
        {
            setContentFragment(CameraCallFragment_.builder().contactId(model.getId())
                            .displayName(model.getDisplayName())
                            .build(), CameraCallFragment.TAG,
                    false);
        }
    }
}
