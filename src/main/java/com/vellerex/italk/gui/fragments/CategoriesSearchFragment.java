/*
 * Lists the address book's role models that report map-online users, as category rows the user can
 * tap. afterViews sets the list's layout manager and hides the soft keyboard once the views are
 * bound. initAdapter runs on every resume: it rebuilds the filtered list and the adapter, then
 * toggles the two empty-state texts. A tap is passed to the listener given through
 * setCategoriesSearchFragmentListener and is dropped when none is set.
 */
package com.vellerex.italk.gui.fragments;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.views.adapters.CategoriesAdapter;
import com.pelberen.sdk.models.contacts.RoleModel;

import java.util.ArrayList;

public class CategoriesSearchFragment extends GlanceContentFragment implements CategoriesAdapter.CategoryClickListener {
    public static final String LOG_TAG = CategoriesSearchFragment.class.getName();

    RecyclerView recyclerView;

    TextView textViewCategoriesEmpty;
    TextView textViewCategoriesWillBeHere;
    AddressBookManager addressBookManager;

    /**
     * Called from CategoriesSearchFragment_.onViewChanged, by which point getView() returns the
     * inflated layout whose window token is used.
     */
    public void afterViews() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        super.onResume();
        initAdapter();
    }


    /**
     * Both texts use one flag, so they always show or hide together.
     */
    private void showNoSearchResult(boolean shouldDisplay) {
        if (textViewCategoriesEmpty != null) {
            textViewCategoriesEmpty.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        }

        if (textViewCategoriesWillBeHere != null) {
            textViewCategoriesWillBeHere.setVisibility(shouldDisplay ? View.VISIBLE : View.GONE);
        }
    }


    protected void initAdapter() {
        // Skips all work while no view is bound, since CategoriesSearchFragment_ clears
        // recyclerView in onDestroyView.
        if (recyclerView == null) {
            return;
        }

        ArrayList<RoleModel> roleModels = new ArrayList<>();
        for (RoleModel roleModel : addressBookManager.getRoleModels()) {
            if (roleModel.isHaveMapOnlineUsers()) {
                roleModels.add(roleModel);
            }
        }

        // A new adapter is built each time, so the rows match the role models at this resume.
        CategoriesAdapter adapter = new CategoriesAdapter(roleModels, this);
        recyclerView.setAdapter(adapter);

        if (roleModels.size() == 0) {
            showNoSearchResult(true);
        } else {
            showNoSearchResult(false);
        }

    }

    private CategoriesSearchFragmentListener categoriesSearchFragmentListener;

    public void setCategoriesSearchFragmentListener(CategoriesSearchFragmentListener categoriesSearchFragmentListener) {
        this.categoriesSearchFragmentListener = categoriesSearchFragmentListener;
    }

    @Override
    public void onCategoryClick(RoleModel roleModel) {
        if (categoriesSearchFragmentListener != null) {
            categoriesSearchFragmentListener.onCategoryClick(roleModel);
        }
    }

    public interface CategoriesSearchFragmentListener {
        void onCategoryClick(RoleModel roleModel);
    }

}
