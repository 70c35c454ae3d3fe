/*
 * Shows a searchable list of phone country codes and reports the chosen code to the host activity.
 * The country-code string array is parsed into PhoneCountryCode objects, wrapped as UI models in
 * sourceData keyed by country code, and loaded into a sorted adapter ordered by country name.
 * While search mode is on, each text change strips most punctuation from the query and runs the
 * adapter's filter. The filter matches the query against name and code on a background thread and
 * replaces the adapter's contents. Edit callbacks then show or hide the "no result" label and
 * scroll to the top when the query is empty.
 */
package com.vellerex.italk.gui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.PhoneCountryCode;
import com.vellerex.italk.gui.models.UIPhoneCountryCodeModel;
import com.vellerex.italk.gui.views.adapters.PhoneCountryCodesAdapter;
import com.vellerex.italk.gui.views.helpers.DrawableHelper;
import com.vellerex.italk.gui.views.listeners.PhoneCountryCodesRecycleViewClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnPhoneCodesFragmentListener}
 * interface.
 */
public class PhoneCodesFragment extends Fragment implements PhoneCountryCodesRecycleViewClickListener, SortedListAdapter.Callback {

    /**
     * Parsed from resources on each afterViews call, then only read by initCountryCodeUIModelList.
     */
    private ArrayList<PhoneCountryCode> phoneCountryCodesList = null;
    private PhoneCountryCodesAdapter phoneCountryCodesAdapter;
    /**
     * Last cleaned query, kept even outside search mode so onEditFinished can test it and print
     * it.
     */
    private CharSequence searchQuery;

    /**
     * Host activity, set in onAttach; receives the selected code and close requests.
     */
    OnPhoneCodesFragmentListener mListener;

    /**
     * True between startSearch and endSearch; text changes are filtered only while this is set.
     */
    boolean searchMode = false;

    RecyclerView recyclerView;

    ImageView imageViewSearchButton;

    EditText editTextSearch;

    TextView textViewSelectCountry;

    TextView textViewNoResult;

    ImageView imageViewBackButton;

    View dummyFocusedItem;

    /**
     * Full model set, keyed by country code, so a later array entry with the same code replaces an
     * earlier one; it is read by the filter's background thread.
     */
    private ConcurrentHashMap<String, UIPhoneCountryCodeModel> sourceData = new ConcurrentHashMap<>();
    /**
     * Orders models alphabetically by country name; signum folds compareTo into -1, 0 or 1.
     */
    private final Comparator<UIPhoneCountryCodeModel> COMPARATOR = new SortedListAdapter.ComparatorBuilder<UIPhoneCountryCodeModel>()
            .setOrderForModel(UIPhoneCountryCodeModel.class, (o1, o2) -> Integer.signum(o1.getCountryName().compareTo(o2.getCountryName())))
            .build();

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // performFiltering runs on android.widget.Filter's worker thread, so it reads only
            // sourceData and builds a new list.
            List<UIPhoneCountryCodeModel> filteredModelList = filterByText(sourceData.values(), constraint.toString());
            final FilterResults results = new FilterResults();
            results.count = filteredModelList.size();
            results.values = filteredModelList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the adapter's whole contents for the filtered
            // copies; each commit fires onEditStarted and onEditFinished on registered callbacks.
            phoneCountryCodesAdapter.edit()
                    .replaceAll((ArrayList) results.values)
                    .commit();
        }
    };

    public void afterViews() {
        Drawable backArrow = getResources().getDrawable(R.drawable.contactprofile_back);
        DrawableHelper.setDrawableAutoMirorr(backArrow);
        imageViewBackButton.setImageDrawable(backArrow);

        // The list must be parsed before the adapter is built, because initCountryCodeUIModelList
        // reads it and fills the adapter.
        getPhoneCountryCodesList();

        phoneCountryCodesAdapter = new PhoneCountryCodesAdapter(
                getActivity(),
                UIPhoneCountryCodeModel.class,
                COMPARATOR,
                filter,
                this);
        initCountryCodeUIModelList();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(phoneCountryCodesAdapter);
        // Registered so onEditFinished runs after each adapter edit and can update the no-result
        // label.
        phoneCountryCodesAdapter.addCallback(this);

        // Puts initial focus on the placeholder view when the layout has one.
        if (dummyFocusedItem != null) {
            dummyFocusedItem.requestFocus();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPhoneCodesFragmentListener) {
            mListener = (OnPhoneCodesFragmentListener) context;
        } else {
            // Fails fast on attach when the host cannot receive selections or close requests.
            throw new RuntimeException(context.toString() + " must implement OnPhoneCodesFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Click listeners are set only while resumed and removed in onPause.
        imageViewBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonClick();
            }
        });

        imageViewSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        imageViewBackButton.setOnClickListener(null);
        imageViewSearchButton.setOnClickListener(null);
    }

    private void getPhoneCountryCodesList() {
        phoneCountryCodesList = new ArrayList<>();
        String[] arr = getResources().getStringArray(R.array.CountryCodes);
        for (String arr1 : arr) {
            if (arr1 != null && !arr1.isEmpty()) {
                // The phone code is the text before the first comma and the name is everything
                // after it; for example "1,AB" gives code "1" and name "AB", while "1,A,B" gives
                // name "A,B".
                String code = arr1.substring(0, arr1.indexOf(','));
                String name = arr1.substring(arr1.indexOf(',') + 1, arr1.length());
                if (name != null && !name.isEmpty()) {
                    if (code != null && !code.isEmpty()) {
                        PhoneCountryCode country = new PhoneCountryCode();
                        country.setCountryPhoneCode(code);
                        // The same name text is used as both the country code, which is the
                        // sourceData key, and the display name.
                        country.setCountryCode(name);
                        country.setCountryDisplayName(name);
                        phoneCountryCodesList.add(country);
                    }
                }
            }
        }
    }

    private void endSearch() {
        // The text is emptied while still in search mode, so the resulting onTextChanges call
        // filters with the empty query and the whole list comes back.
        imageViewSearchButton.setVisibility(View.VISIBLE);
        editTextSearch.setVisibility(View.INVISIBLE);
        editTextSearch.setText("");
        searchMode = false;
        textViewSelectCountry.setVisibility(View.VISIBLE);
        closeSoftKeyBoard();
    }

    private void openSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Called right after the search field takes focus, so the keyboard attaches to it.
        imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
    }

    private void closeSoftKeyBoard() {
        // Hide the keyboard only when some view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    private void initCountryCodeUIModelList() {
        for (PhoneCountryCode phoneCountryCode : phoneCountryCodesList) {
            UIPhoneCountryCodeModel codeModel = new UIPhoneCountryCodeModel(phoneCountryCode);
            sourceData.put(phoneCountryCode.getCountryCode(), codeModel);
        }
        phoneCountryCodesAdapter.edit()
                .replaceAll(sourceData.values())
                .commit();
    }

    private List<UIPhoneCountryCodeModel> filterByText(
            final Collection<UIPhoneCountryCodeModel> countryCodeModels,
            final String filterText) {

        final List<UIPhoneCountryCodeModel> filteredCountryCodeModelList = new ArrayList<>();
        // The query is compiled as a case-insensitive regex and found anywhere in the text; an
        // empty query matches every model, so clearing the search restores the full list.
        final Pattern pattern = Pattern.compile(filterText, Pattern.CASE_INSENSITIVE);
        for (UIPhoneCountryCodeModel model : countryCodeModels) {
            Matcher matcher = pattern.matcher(model.getCountryName());
            if (matcher.find()) {
                // A model is added at most once, as a copy, whether it matches on name or only on
                // code.
                filteredCountryCodeModelList.add(new UIPhoneCountryCodeModel(model));
            } else {
                matcher = pattern.matcher(model.getCountryCode());
                if (matcher.find()) {
                    filteredCountryCodeModelList.add(new UIPhoneCountryCodeModel(model));
                }
            }
        }
        return filteredCountryCodeModelList;
    }

    protected void startSearch() {
        searchMode = true;
        // Swaps the title for the search field and focuses it before opening the keyboard.
        imageViewSearchButton.setVisibility(View.INVISIBLE);
        editTextSearch.setVisibility(View.VISIBLE);
        editTextSearch.requestFocus();
        textViewSelectCountry.setVisibility(View.INVISIBLE);
        openSoftKeyBoard();
    }

    protected void backButtonClick() {
        // While searching, Back only leaves search mode; otherwise it asks the host to close.
        if (searchMode) {
            endSearch();
        } else {
            if (mListener != null) {
                mListener.closeActivity();
            }
        }
    }

    void onTextChanges(final CharSequence text) {
        // Strips the listed punctuation and currency symbols, so typing "+44" filters on "44" and
        // "(uk)" filters on "uk".
        searchQuery = String.valueOf(text).replaceAll("([\\[\\]\\\\\\=\\-\\+\\.\\^\\|\\?:,><₪¥€£!@#$%^&*()~/;_\"'`±§{}])", "");
        // The query is recorded before this check, so text set while not searching is still seen
        // by onEditFinished.
        if (!searchMode) return;
        phoneCountryCodesAdapter.getFilter().filter(searchQuery);
    }

    @Override
    public void onPhoneCountryCodeSelected(String code) {
        if (mListener != null) {
            mListener.onPhoneCodesSelected(code);
        }
    }

    /**
     * Contract the host activity must implement, enforced in onAttach.
     */
    public interface OnPhoneCodesFragmentListener {
        void onPhoneCodesSelected(String phoneCode);

        void closeActivity();
    }

    @Override
    public void onEditStarted() {

    }

    @Override
    public void onEditFinished() {
        // For example, a query "zz" matching nothing shows the no-result string followed by " zz";
        // an empty list with an empty query keeps the label hidden.
        if (phoneCountryCodesAdapter.getItemCount() == 0 && !TextUtils.isEmpty(searchQuery)) {
            textViewNoResult.setText(String.format("%s %s", getResources().getString(R.string.address_book_no_result), searchQuery));
            textViewNoResult.setVisibility(View.VISIBLE);
        } else {
            textViewNoResult.setVisibility(View.GONE);
        }

        // An empty query means the full list is back, so the view returns to the first item.
        if (TextUtils.isEmpty(searchQuery)) {
            Objects.requireNonNull(recyclerView.getLayoutManager()).scrollToPosition(0);
        }
    }
}
