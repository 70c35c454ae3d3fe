/*
 * Shows the user's saved search history as a vertical list, or two placeholder texts when there is
 * none, and passes a tapped entry on to an outside listener. Once the views are bound, afterViews
 * sets a linear layout manager and builds the adapter from the list that HistorySearchManager
 * returns. The adapter reports clicks back to this fragment, which relays them to the listener set
 * through setHistorySearchFragmentListener.
 */
package com.vellerex.italk.gui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.HistorySearchManager;
import com.vellerex.italk.gui.views.adapters.HistorySearchAdapter;
import com.vellerex.italk.service.models.HistorySearchItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

@EFragment(R.layout.fragment_history_search)
public class HistorySearchFragment extends GlanceContentFragment implements HistorySearchAdapter.HistoryItemClickListener{

    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    @ViewById(R.id.textViewSearchHistoryEmpty)
    TextView textViewSearchHistoryEmpty;
    @ViewById(R.id.textViewSearchHistoryWillBeHere)
    TextView textViewSearchHistoryWillBeHere;

    public static final String LOG_TAG = HistorySearchFragment.class.getName();

    /**
     * May stay null, in which case history clicks are silently dropped by onHistoryItemClick.
     */
    private HistorySearchFragmentListener historySearchFragmentListener;

    @Bean
    HistorySearchManager historySearchManager;

    @AfterViews
    public void afterViews(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        initSearchHistoryAdapter();
    }

    private void initSearchHistoryAdapter(){
        ArrayList<HistorySearchItem> historySearchArrayList = historySearchManager.getHistorySearchArrayList();
        // An adapter is attached only when there is at least one item; a null or empty list, or a
        // missing recycler view, leads to the placeholders instead of an empty list.
        if(recyclerView!= null && historySearchArrayList != null && historySearchArrayList.size() > 0){
            HistorySearchAdapter adapter = new HistorySearchAdapter(historySearchArrayList,this);
            recyclerView.setAdapter(adapter);
            showNoSearchResult(false);
        }else{
            showNoSearchResult(true);
        }
    }

    /**
     * True shows both empty-state texts and false hides them with GONE so they take no layout
     * space; each view is null-checked because the view fields are cleared once the view is
     * destroyed.
     */
    private void showNoSearchResult(boolean value){
        if(textViewSearchHistoryEmpty != null)
            textViewSearchHistoryEmpty.setVisibility(value ? View.VISIBLE:View.GONE);
        if(textViewSearchHistoryWillBeHere != null)
            textViewSearchHistoryWillBeHere.setVisibility(value ? View.VISIBLE:View.GONE);
    }

    public void setHistorySearchFragmentListener(HistorySearchFragmentListener historySearchFragmentListener) {
        this.historySearchFragmentListener = historySearchFragmentListener;
    }


    @Override
    public void onHistoryItemClick(HistorySearchItem item){
        if(this.historySearchFragmentListener!=null){
            historySearchFragmentListener.onHistoryItemClick(item);
        }
    }

    public interface HistorySearchFragmentListener{
        void onHistoryItemClick(HistorySearchItem item);
    }
}
