// Stand-in for wrdlbrnft's SortedListAdapter library (com.github.wrdlbrnft:sorted-list-adapter, not
// served): a RecyclerView adapter over RecyclerView's own SortedList, edited through an Editor whose
// changes are applied on the main thread, with the ViewModel, ViewHolder, Callback and
// ComparatorBuilder types its callers use.
package com.github.wrdlbrnft.sortedlistadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public abstract class SortedListAdapter<T extends SortedListAdapter.ViewModel> extends RecyclerView.Adapter<SortedListAdapter.ViewHolder<? extends T>> {

    /**
     * A list item. Identity decides whether two models are the same row, content whether the row
     * must be bound again.
     */
    public interface ViewModel {
        <T> boolean isSameModelAs(T model);

        <T> boolean isContentTheSameAs(T model);
    }

    /**
     * Told before and after every committed edit, on the main thread.
     */
    public interface Callback {
        void onEditStarted();

        void onEditFinished();
    }

    public interface Editor<T extends ViewModel> {
        Editor<T> add(T item);

        Editor<T> add(Collection<? extends T> items);

        Editor<T> remove(T item);

        Editor<T> replaceAll(Collection<? extends T> items);

        Editor<T> removeAll();

        void commit();
    }

    public abstract static class ViewHolder<T extends ViewModel> extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public final void bind(T item) {
            performBind(item);
        }

        protected abstract void performBind(T item);
    }

    /**
     * Builds one comparator for a list that mixes model classes. Two models of a class registered
     * with setOrderForModel are compared by that class's comparator (the first registered class
     * both are instances of); models of different registered classes keep the order in which the
     * classes were registered; unregistered models come last.
     */
    public static class ComparatorBuilder<T extends ViewModel> {

        private final List<Class<?>> modelClasses = new ArrayList<>();
        private final List<Comparator<?>> comparators = new ArrayList<>();

        public <M extends T> ComparatorBuilder<T> setOrderForModel(Class<M> modelClass, Comparator<M> comparator) {
            modelClasses.add(modelClass);
            comparators.add(comparator);
            return this;
        }

        public Comparator<T> build() {
            final List<Class<?>> classes = new ArrayList<>(modelClasses);
            final List<Comparator<?>> orders = new ArrayList<>(comparators);
            return new Comparator<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(T a, T b) {
                    for (int i = 0; i < classes.size(); i++) {
                        if (classes.get(i).isInstance(a) && classes.get(i).isInstance(b)) {
                            return ((Comparator<Object>) orders.get(i)).compare(a, b);
                        }
                    }
                    return Integer.compare(rank(a), rank(b));
                }

                private int rank(Object model) {
                    for (int i = 0; i < classes.size(); i++) {
                        if (classes.get(i).isInstance(model)) {
                            return i;
                        }
                    }
                    return classes.size();
                }
            };
        }
    }

    private final LayoutInflater inflater;
    private final Comparator<T> comparator;
    private final SortedList<T> sortedList;
    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayDeque<List<Action<T>>> pendingCommits = new ArrayDeque<>();
    private boolean applying = false;

    public SortedListAdapter(Context context, Class<T> itemClass, Comparator<T> comparator) {
        this.inflater = LayoutInflater.from(context);
        this.comparator = comparator;
        this.sortedList = new SortedList<>(itemClass, new SortedListAdapterCallback<T>(this) {
            @Override
            public int compare(T a, T b) {
                return SortedListAdapter.this.comparator.compare(a, b);
            }

            @Override
            public boolean areContentsTheSame(T oldItem, T newItem) {
                return oldItem.isContentTheSameAs(newItem);
            }

            @Override
            public boolean areItemsTheSame(T item1, T item2) {
                return item1.isSameModelAs(item2);
            }
        });
    }

    protected abstract ViewHolder<? extends T> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public final ViewHolder<? extends T> onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(inflater, parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(ViewHolder<? extends T> holder, int position) {
        ((ViewHolder<T>) holder).bind(getItem(position));
    }

    @Override
    public int getItemCount() {
        return sortedList.size();
    }

    public T getItem(int position) {
        return sortedList.get(position);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public Editor<T> edit() {
        return new ListEditor();
    }

    private interface Action<T> {
        void apply(SortedList<T> list);
    }

    private class ListEditor implements Editor<T> {

        private final List<Action<T>> actions = new ArrayList<>();

        @Override
        public Editor<T> add(T item) {
            actions.add(list -> list.add(item));
            return this;
        }

        @Override
        public Editor<T> add(Collection<? extends T> items) {
            final List<T> copy = new ArrayList<>(items);
            actions.add(list -> list.addAll(copy));
            return this;
        }

        @Override
        public Editor<T> remove(T item) {
            actions.add(list -> list.remove(item));
            return this;
        }

        @Override
        public Editor<T> replaceAll(Collection<? extends T> items) {
            final List<T> copy = new ArrayList<>(items);
            actions.add(list -> list.replaceAll(copy));
            return this;
        }

        @Override
        public Editor<T> removeAll() {
            actions.add(SortedList::clear);
            return this;
        }

        /**
         * Applied at once when called on the main thread (after any commit still being applied),
         * otherwise posted to it.
         */
        @Override
        public void commit() {
            final List<Action<T>> batch = new ArrayList<>(actions);
            actions.clear();
            // Unlike the library, which works out the list changes on a background thread before
            // applying them, this stub applies a commit made on the main thread at once, before
            // commit returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                enqueue(batch);
            } else {
                mainHandler.post(() -> enqueue(batch));
            }
        }
    }

    private void enqueue(List<Action<T>> batch) {
        pendingCommits.add(batch);
        if (applying) {
            return;
        }
        applying = true;
        try {
            while (!pendingCommits.isEmpty()) {
                List<Action<T>> next = pendingCommits.poll();
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onEditStarted();
                }
                sortedList.beginBatchedUpdates();
                try {
                    for (Action<T> action : next) {
                        action.apply(sortedList);
                    }
                } finally {
                    sortedList.endBatchedUpdates();
                }
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onEditFinished();
                }
            }
        } finally {
            applying = false;
        }
    }
}
