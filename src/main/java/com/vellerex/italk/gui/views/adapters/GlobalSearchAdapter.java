/*
 * Shows global search results of several kinds (headers, contacts, messages and load-more rows) as
 * one sorted list kept by SortedListAdapter in the order of the comparator passed in.
 * getItemViewType gives each model's type value, and onCreateViewHolder maps that value back
 * through GlobalSearchViewType.fromValue to choose a layout and holder class. Each row kind gets
 * only the click listener it uses, from the three stored at construction.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.GlobalSearchViewType;
import com.vellerex.italk.gui.models.UIGlobalSearchModel;
import com.vellerex.italk.gui.views.holders.GlobalSearchContactViewHolder;
import com.vellerex.italk.gui.views.holders.HeaderViewHolder;
import com.vellerex.italk.gui.views.holders.LoadMoreViewHolder;
import com.vellerex.italk.gui.views.holders.MessageViewHolder;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.vellerex.italk.gui.views.listeners.PresentableChatMessageClickListener;
import com.vellerex.italk.gui.views.listeners.PresentableLoadMoreClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

public class GlobalSearchAdapter extends SortedListAdapter<UIGlobalSearchModel> {

    /**
     * Listeners are passed into the holders at creation, so every row of one kind shares the same
     * listener.
     */
    private ContactActionsListener contactActionsListener;
    private PresentableChatMessageClickListener presentableChatMessageClickListener;
    private PresentableLoadMoreClickListener presentableLoadMoreClickListener;

    public GlobalSearchAdapter(Context context, Comparator<UIGlobalSearchModel> comparator, ContactActionsListener contactActionsListener, PresentableChatMessageClickListener presentableChatMessageClickListener, PresentableLoadMoreClickListener presentableLoadMoreClickListener) {
        // The model class and comparator let the base adapter keep items sorted.
        super(context, UIGlobalSearchModel.class, comparator);
        this.contactActionsListener = contactActionsListener;
        this.presentableChatMessageClickListener = presentableChatMessageClickListener;
        this.presentableLoadMoreClickListener = presentableLoadMoreClickListener;
    }

    @Override
    protected ViewHolder<? extends UIGlobalSearchModel> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // viewType is the value from getItemViewType, so the two methods must agree on the same
        // GlobalSearchViewType values.
        GlobalSearchViewType viewHolderType = GlobalSearchViewType.fromValue(viewType);
        switch (viewHolderType) {
            // Any type not listed below, headers included, gets the header layout.
            default: {
                View itemViewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_search_header, parent, false);
                return new HeaderViewHolder(itemViewHeader);
            }
            case contact: {
                View itemViewContact = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_contact, parent, false);
                return new GlobalSearchContactViewHolder(itemViewContact, contactActionsListener);
            }
            case message: {
                View itemViewMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_search_meassage, parent, false);
                return new MessageViewHolder(itemViewMessage , presentableChatMessageClickListener);
            }
            case loadMore: {
                // Load-more rows are inflated through data binding, and the holder is built on the
                // binding's root view.
                ViewDataBinding loadMoreBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.global_search_load_more, parent, false);
                        // Without a binding for this layout, no holder is returned.
                        if(null == loadMoreBinding) {
                            return null;
                        }
                View loadMoreView = loadMoreBinding.getRoot();
                return new LoadMoreViewHolder(loadMoreView,presentableLoadMoreClickListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type stored on the item at this position; onCreateViewHolder turns it back
        // into a GlobalSearchViewType.
        return getItem(position).getType().get();
    }
}
