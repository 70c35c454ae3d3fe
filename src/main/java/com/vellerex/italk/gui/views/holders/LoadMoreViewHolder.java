/*
 * Binds the load more row of a sorted global search list, showing either a header text or a
 * progress bar depending on whether the item is loading. A tap on the row becomes a request for
 * more results in that item's hierarchy. Binding stores the model as the row's tag, which the
 * click handler reads back, so a tap always acts on the most recently bound model.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UIGlobalSearchMoreModel;
import com.vellerex.italk.gui.views.listeners.PresentableLoadMoreClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

/*
a view holder to handle the load more item, showing a progress bar while loading
 */
public class LoadMoreViewHolder extends SortedListAdapter.ViewHolder<UIGlobalSearchMoreModel> implements View.OnClickListener {
    private TextView textViewHeader;
    private ProgressBar progressBar;
    private PresentableLoadMoreClickListener presentableLoadMoreClickListener;

    public LoadMoreViewHolder(View view, PresentableLoadMoreClickListener presentableLoadMoreClickListener) {
        super(view);
        textViewHeader = view.findViewById(R.id.textViewHeader);
        progressBar = view.findViewById(R.id.progressBar);
        this.presentableLoadMoreClickListener = presentableLoadMoreClickListener;
    }

    @Override
    protected void performBind(UIGlobalSearchMoreModel item) {
        itemView.setTag(item);
        itemView.setOnClickListener(this);
        // When isLoading is true the header goes GONE and the bar becomes VISIBLE and
        // indeterminate; when false, the reverse. Each view is skipped if the layout lacks it.
        if (textViewHeader != null) {
            textViewHeader.setVisibility(item.isLoading() ? View.GONE : View.VISIBLE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(item.isLoading() ? View.VISIBLE : View.GONE);
            progressBar.setIndeterminate(item.isLoading());
        }
    }

    // when the load more item is clicked, ask the listener to load more for its hierarchy
    @Override
    public void onClick(View view) {
        if (presentableLoadMoreClickListener != null
                && view.getTag() instanceof UIGlobalSearchMoreModel) {
            presentableLoadMoreClickListener.onLoadMore(((UIGlobalSearchMoreModel) view.getTag()).getHierarchy());
        }
    }
}
