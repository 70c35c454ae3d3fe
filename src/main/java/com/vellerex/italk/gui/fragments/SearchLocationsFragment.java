/*
 * Shows place search results for a text constraint. filter records the constraint, shows a
 * progress bar and starts the adapter's filter. The adapter reports back through
 * onLocationsResultsCountChange, which hides the progress bar and shows either the list or a
 * no-result message. A tapped place is forwarded to the registered
 * SearchLocationsFragmentListener.
 */
package com.vellerex.italk.gui.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIAccountLoadedEvent;
import com.vellerex.italk.gui.views.adapters.SearchLocationsAdapter;
import com.pelberen.sdk.models.location.Place;

import org.greenrobot.eventbus.Subscribe;

public class SearchLocationsFragment
        extends BaseFragment
        implements SearchLocationsAdapter.LocationsResultsListener {

    public interface SearchLocationsFragmentListener {
        void onLocationClick(Place place);
    }

    ProgressBar progressBar;
    TextView noResult;
    RecyclerView placesRecyclerView;
    SearchLocationsAdapter mAutoCompleteAdapter;

    /**
     * Last constraint passed to filter; afterViews replays it, so a recreated view shows results
     * for the same text.
     */
    String constrain = "";

    SearchLocationsFragmentListener searchLocationsFragmentListener;

    public void afterViews() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        placesRecyclerView.setLayoutManager(manager);
        mAutoCompleteAdapter.setLocationsResultsListener(this);
        placesRecyclerView.setAdapter(mAutoCompleteAdapter);
        mAutoCompleteAdapter.notifyDataSetChanged();
        placesRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), manager.getOrientation()));
        // Runs last, so the layout manager, adapter and listener are in place before filtering
        // starts.
        filter(constrain);
    }

    private void onLocationsLoad() {
        if (progressBar == null || placesRecyclerView == null) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
    }

    public void filter(String constrain) {
        onLocationsLoad();
        // Stored before the adapter check, so a call made before the adapter exists is still
        // applied later by afterViews.
        this.constrain = constrain;
        if (mAutoCompleteAdapter == null) {
            return;
        }

        mAutoCompleteAdapter.getFilter().filter(constrain);
    }

    public void setSearchLocationsFragmentListener(SearchLocationsFragmentListener searchLocationsFragmentListener) {
        this.searchLocationsFragmentListener = searchLocationsFragmentListener;
    }

    public void endSearch() {
        // Cleared before the view check, so even when no view exists the next afterViews filters
        // with an empty constraint.
        constrain = "";

        if (noResult == null || progressBar == null) {
            return;
        }

        noResult.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // filter("") makes the progress bar visible again until the adapter reports a count.
        filter("");
    }

    @Subscribe
    public void onEvent(UIAccountLoadedEvent accountLoaded) {
    }

    /**
     * SearchLocationsAdapter.LocationsResultsListener implementation
     **/
    @Override
    public void onLocationsResultsCountChange(int resultsCount) {
        if (progressBar == null || placesRecyclerView == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        // There are three outcomes: any result shows the list; zero results with the constraint
        // "cafe" shows the no-result text followed by " cafe"; zero results with an empty
        // constraint hides the message.
        if (resultsCount != 0) {
            placesRecyclerView.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
        } else if (!constrain.isEmpty()) {
            noResult.setVisibility(View.VISIBLE);
            noResult.setText(String.format("%s %s", getString(R.string.address_book_no_result), constrain));
        } else {
            noResult.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLocationsClick(Place place) {
        if (searchLocationsFragmentListener != null) {
            searchLocationsFragmentListener.onLocationClick(place);
        }
    }
}
