/*
 * Swaps the child fragment in placeholderSearchOptions between history search and category search,
 * following the checked button in radioGroupSearchOptions, and relays clicks from those children
 * to a SearchOptionsFragmentListener. afterViews shows the child for the initially checked button.
 * After that, the group listener drives the switch; it is attached in onResume and removed in
 * onPause.
 */
package com.vellerex.italk.gui.fragments;

import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.service.models.HistorySearchItem;
import com.pelberen.sdk.models.contacts.RoleModel;

public class SearchOptionsFragment
        extends GlanceContentFragment
        implements HistorySearchFragment.HistorySearchFragmentListener,
        CategoriesSearchFragment.CategoriesSearchFragmentListener {

    RadioGroup radioGroupSearchOptions;

    public interface SearchOptionsFragmentListener {
        void onHistoryItemClick(HistorySearchItem historySearchItem);

        void onCategoryClick(RoleModel categoryItem);
    }

    private SearchOptionsFragmentListener searchOptionsFragmentListener;

    public void afterViews() {
        if (radioGroupSearchOptions != null) {
            // Shows the child for whichever button is checked in the layout; if none is checked,
            // the id matches no case and the placeholder stays empty.
            onCheckedSearchOptionItem(radioGroupSearchOptions.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (radioGroupSearchOptions != null) {
            // Attached only while resumed, so checks made while paused do not swap child
            // fragments.
            radioGroupSearchOptions.setOnCheckedChangeListener((group, checkedId) -> onCheckedSearchOptionItem(checkedId));
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (radioGroupSearchOptions != null) {
            radioGroupSearchOptions.setOnCheckedChangeListener(null);
        }
    }

    private void onCheckedSearchOptionItem(int checkedSearchOption) {
        // Ids other than the two buttons, such as -1 when the check is cleared, are ignored.
        switch (checkedSearchOption) {
            case R.id.radioButtonHistory:
                showHistoryFragment();
                break;

            case R.id.radioButtonCategory:
                showCategoriesFragment();
                break;
        }
    }

    private void showHistoryFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // An existing child with this tag is reused, and a new one is built only when none is
        // found.
        Fragment historyFragment = getChildFragmentManager().findFragmentByTag(HistorySearchFragment.LOG_TAG);
        if (historyFragment == null) {
            historyFragment = HistorySearchFragment_.builder().build();
        }

        if (!(historyFragment instanceof HistorySearchFragment)) {
            return;
        }

        ((HistorySearchFragment) historyFragment).setHistorySearchFragmentListener(this);
        // replace removes whatever child occupies the placeholder; commitNow applies the change
        // immediately, so a later findFragmentByTag sees the result.
        fragmentManager.beginTransaction().replace(R.id.placeholderSearchOptions, historyFragment, HistorySearchFragment.LOG_TAG).commitNow();
    }

    private void showCategoriesFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        Fragment categoriesFragment = getChildFragmentManager().findFragmentByTag(CategoriesSearchFragment.LOG_TAG);
        if (categoriesFragment == null) {
            categoriesFragment = CategoriesSearchFragment_.builder().build();
        }

        if (!(categoriesFragment instanceof CategoriesSearchFragment)) {
            return;
        }

        ((CategoriesSearchFragment) categoriesFragment).setCategoriesSearchFragmentListener(this);
        fragmentManager.beginTransaction().replace(R.id.placeholderSearchOptions, categoriesFragment, CategoriesSearchFragment.LOG_TAG).commitNow();
    }

    public void setSearchOptionsFragmentListener(SearchOptionsFragmentListener searchOptionsFragmentListener) {
        this.searchOptionsFragmentListener = searchOptionsFragmentListener;
    }

    //HISTORY LISTENERS
    @Override
    public void onHistoryItemClick(HistorySearchItem historySearchItem) {
        // Clicks are dropped while no listener is set.
        if (searchOptionsFragmentListener != null) {
            searchOptionsFragmentListener.onHistoryItemClick(historySearchItem);
        }
    }

    //CATEGORIES LISTENERS
    @Override
    public void onCategoryClick(RoleModel categoryItem) {
        if (searchOptionsFragmentListener != null) {
            searchOptionsFragmentListener.onCategoryClick(categoryItem);
        }
    }
}
