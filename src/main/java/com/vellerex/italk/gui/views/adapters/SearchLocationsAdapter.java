/*
 * Shows place search results in a list and filters them as the user types. The filter fetches
 * matches from `mapManager` in `performFiltering`, then swaps in the new list and notifies the
 * view in `publishResults`. In limit-country mode a trailing empty `Place` is added and drawn as a
 * cancel row. Tapping that row turns the mode off and reruns the last query, and an empty query
 * turns it back on. Taps on places and result counts go to an optional listener.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.MapManager;
import com.pelberen.sdk.models.location.Place;

import java.util.ArrayList;

public class SearchLocationsAdapter extends RecyclerView.Adapter<SearchLocationsAdapter.PredictionHolder> implements Filterable {

    /**
     * Not assigned here; `getPredictions` dereferences it, so it must be set, as
     * `SearchLocationsAdapter_` does, before any filtering.
     */
    MapManager mapManager;

    /**
     * Replaced wholesale on each publish, and may become null when a filter pass produced no
     * values; `getItemCount` allows for that.
     */
    private ArrayList<Place> mResultList = new ArrayList<>();
    private Context mContext;
    private LocationsResultsListener locationsResultsListener;
    private ArrayList<Place> places = new ArrayList<>();
    /**
     * Passed to `getPlaces` with each query, and decides whether results get the trailing cancel
     * row.
     */
    boolean isLimitCountryMode = true;
    /**
     * Kept so the cancel row can rerun the same query once the mode has changed.
     */
    private String lastSearchConstraint = "";
    /**
     * `performFiltering` runs on the filter's worker thread, so reassigning and filling `places`
     * is done under this lock.
     */
    private final Object placesLock = new Object();

    public SearchLocationsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint yields a result with no values and a count of 0.
                if (constraint != null) {
                    ArrayList<Place> resultList = getPredictions(constraint);
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Clearing the search restores limit-country mode for the next query.
                if (TextUtils.isEmpty(constraint)) {
                    isLimitCountryMode = true;
                }
                lastSearchConstraint = constraint.toString();
                mResultList = (ArrayList<Place>) results.values;
                if (locationsResultsListener != null) {
                    // The count includes the cancel row; for example, 3 places in limit-country
                    // mode report 4.
                    locationsResultsListener.onLocationsResultsCountChange(results.count);
                }
                if (results != null) {
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // mResultList holds the last published results; in limit-country mode its last position is
        // the appended cancel row. E.g. 3 places + 1 row: size 4, position 3 is type 1.
        if (isLimitCountryMode &&  position >= mResultList.size() - 1) return 1;
        else return 0;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same row layout; the type only changes what
        // `onBindViewHolder` puts in it.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.list_row_place, parent, false);
        return new PredictionHolder(view);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, int position) {

        int viewType = getItemViewType(position);
        if (viewType == 0) {
            String address = mResultList.get(position).getStreet();
            holder.address.setVisibility(TextUtils.isEmpty(address) ? View.GONE: View.VISIBLE);
            holder.address.setText(address);
            holder.area.setText(mResultList.get(position).getArea());
            holder.mapIcon.setVisibility(View.VISIBLE);
        } else {
            // The cancel row reuses the address view for its label and keeps the map icon's space
            // with `INVISIBLE`.
            holder.area.setVisibility(View.GONE);
            holder.address.setText(R.string.cancel_limit_country);
            holder.mapIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mResultList != null ? mResultList.size() : 0;
    }

    /**
     * Loads places matching the given text; in limit-country mode a trailing
     * empty place is appended as the "cancel limit country" row.
     *
     * @param charSequence the search text
     * @return places
     */
    private ArrayList<Place> getPredictions(CharSequence charSequence) {
        if (places == null) {
            places = new ArrayList<>();
        }
        synchronized (placesLock) {
            places = (ArrayList<Place>) mapManager.getPlaces(mContext, charSequence.toString(), isLimitCountryMode);
            // The cancel row is added only when places were found, so an empty result shows no row
            // and reports 0.
            if (isLimitCountryMode && places != null && places.size() > 0) {
                places.add(new Place());
            }
            return places;
        }
    }

    public void setLocationsResultsListener(LocationsResultsListener locationsResultsListener) {
        this.locationsResultsListener = locationsResultsListener;
    }

    public interface LocationsResultsListener {
        void onLocationsClick(Place place);

        void onLocationsResultsCountChange(int count);
    }

    /**
     * A holder for locations items
     */
    public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView area;
        private TextView address;
        private View mapIcon;

        PredictionHolder(View itemView) {
            super(itemView);
            area = (TextView) itemView.findViewById(R.id.place_area);
            address = (TextView) itemView.findViewById(R.id.place_address);
            mapIcon = itemView.findViewById(R.id.mapIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // `NO_POSITION` is returned when the holder no longer has a position in the adapter,
            // such as during a pending layout or after removal; the tap is ignored then.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // Uses the same last-position test as `getItemViewType`, so this branch catches
            // exactly the cancel row.
            if (isLimitCountryMode && pos >= mResultList.size() - 1) {
                // Turns the mode off and refilters the remembered text, so the same query runs
                // without the country limit.
                isLimitCountryMode = !isLimitCountryMode;
                SearchLocationsAdapter.this.getFilter().filter(lastSearchConstraint);
            } else {
                Place place = mResultList.get(pos);
                if (locationsResultsListener != null) {
                    locationsResultsListener.onLocationsClick(place);
                }
            }

        }
    }
}
