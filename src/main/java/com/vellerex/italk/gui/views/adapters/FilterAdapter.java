/*
 * Keeps a RecyclerView's shown list in step with the subset of a source list that a subclass picks
 * for a query string, and animates each change as a series of removals, insertions and moves.
 * initialize must run first: it stores the source list and the RecyclerView and copies the source
 * into filterList, the list the adapter counts and shows. filterList(query) asks getFilterList for
 * the matching items, switches visibility and fade animations, and hands the result to
 * doingFilter. doingFilter refreshes the rows on screen through updateVisibleItem, then edits
 * filterList one step at a time with the matching notify calls. setBoldText highlights query
 * matches that start a word.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;

import java.util.ArrayList;

/**
 * this abstract class takes  a list of searchObjects for filtering and a list of sourceObjects
 *  as an input and shows the sourceObjects as long as the searchObjects are meet any of the parameters of it
 */
public abstract class FilterAdapter <VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        /**
         * Full, unfiltered items that subclasses filter in getFilterList; initialize keeps the
         * caller's list by reference rather than a copy.
         */
        protected ArrayList sourceList;

        /**
         * Items currently shown: getItemCount reads its size and every notify call refers to
         * positions in it, so any change to it must be followed by a matching notify.
         */
        protected ArrayList filterList;

        /**
         * Snapshot filled by updateVisibleItemsList: the items from the first visible position
         * onward, one per child the layout manager holds.
         */
        protected ArrayList visibleItems;

        /**
         * Last applied query; null or empty means no filter is active, which filterList uses to
         * decide when to fade.
         */
        protected String filterQuery;

        /**
         * Source of the Context for colors and animations; its layout manager is cast to
         * LinearLayoutManager wherever visible rows are read.
         */
        protected RecyclerView recyclerView;

    /**
     * set the text for the text view and sets it bold in the string of query
     */
    protected void setBoldText(TextView textView, String query, String contactName, int featureTextColor) {

            // With no name, the text view keeps whatever text it had.
            if (contactName == null)
                return;

            // With no query there is nothing to highlight, so the plain name is set.
            if (query == null || query.isEmpty()) {
                if (textView != null)
                    textView.setText(contactName);
                return;
            }

            Spannable spannable = new SpannableString(contactName);
            // Starting at -1 makes the first search begin at index 0; each hit becomes the new
            // base, so the next search starts one character later and overlapping hits are still
            // found.
            int startIndexToLookFrom = -1;
            int startIndexFound ;
            while(true){
                // Both sides are lowercased so matching ignores case, and the indexes found are
                // then used as span positions in the original name.
                startIndexFound = contactName.toLowerCase().indexOf(query.toLowerCase(), startIndexToLookFrom + 1);
                if(startIndexFound == -1) {
                    break;
                } else {
                    startIndexToLookFrom = startIndexFound;
                }

                // create a span to bold the text
                if(startIndexFound == 0 || contactName.charAt(startIndexFound - 1) == ' ') {
                    // Only hits at index 0 or right after a space get a span: for "Hannah
                    // Anderson" and query "an", the hit at 1 follows 'h' and is skipped, while the
                    // hit at 7 follows a space and becomes bold for 7 to 9. The single empty state
                    // set matches every view state, so the color always applies; featureTextColor
                    // is a color resource id resolved through the RecyclerView's context.
                    ColorStateList ColorState = new ColorStateList(new int[][]{new int[]{}},
                            new int[]{ContextCompat.getColor(recyclerView.getContext(), featureTextColor)});
                    // A new span is made for each hit because one span object can be attached to a
                    // spannable only once; the null family and -1 size leave the font and text
                    // size as they are.
                    TextAppearanceSpan boldSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, ColorState, null);
                    // apply the bold span
                    if(contactName.length() >= startIndexFound + query.length()) {
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge of the
                        // hit out of the bold span.
                        spannable.setSpan(boldSpan, startIndexFound, startIndexFound + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            // With no text view the spans are built but never shown.
            if (textView != null)
                textView.setText(spannable);

    }

    /**
     * Removes the row at position and notifies the adapter; returns the removed item, or null when
     * there is no list yet.
     */
    protected Object removeItem(int position) {
        if(filterList == null)
            return null;

        Object removedItem = filterList.remove(position);
        notifyItemRemoved(position);

        return removedItem;
    }

    /**
     * After the insert, every row is marked changed so rows whose position moved are bound again.
     */
    protected void addItem(int position, Object item) {
        if(filterList == null)
            return;

        filterList.add(position, item);
        notifyItemInserted(position);
        notifyItemRangeChanged(0, filterList.size());
    }

    /**
     * The item is taken out and put back so the list order matches the single move reported to the
     * adapter.
     */
    protected void moveItem(int fromPosition, int toPosition) {
        if(filterList == null)
            return;

        Object item = filterList.remove(fromPosition);
        filterList.add(toPosition, item);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(0, filterList.size());
    }

    //need to be implemented by the child class
    protected abstract ArrayList getFilterList(String filter);

    /**
     * Subclass hook that refreshes an already bound row view for its item, given the list the
     * display is moving to.
     */
    protected abstract void updateVisibleItem(View viewItem, Object dataModel, ArrayList listToCheck);

    /**
     * Walks from the end so that removing index i does not shift the indexes still to be visited;
     * membership uses the items' equals.
     */
    protected void applyAndAnimateRemovals(ArrayList listToCheck) {
        if(filterList == null)
            return;
        for (int i = filterList.size() - 1; i >= 0; i--) {
            final Object item = filterList.get(i);
            if (!listToCheck.contains(item)) {
                removeItem(i);
            }
        }
    }

    /**
     * Run after removals, so filterList then holds only items that appear in listToCheck, and each
     * missing item can go in at its target index: filterList [A, C] with target [A, B, C] gets B
     * inserted at 1.
     */
    protected void applyAndAnimateAdditions(ArrayList listToCheck) {
        if(filterList == null)
            return;
        for (int i = 0, count = listToCheck.size(); i < count; i++) {
            final Object item = listToCheck.get(i);
            if (!filterList.contains(item)) {
                addItem(i, item);
            }
        }
    }

    /**
     * Walks the target from its end and moves each item to its target index; for filterList [B, A]
     * and target [A, B], B moves from 0 to 1, then A is already at 0.
     */
    protected void applyAndAnimateMovedItems(ArrayList listToCheck) {
        if(filterList == null)
            return;
        for (int toPosition = listToCheck.size() - 1; toPosition >= 0; toPosition--) {
            final Object item = listToCheck.get(toPosition);
            final int fromPosition = filterList.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * updateView runs first, on the rows as they are now; removals must precede additions so
     * insertion indexes line up, and moves come last to fix the remaining order.
     */
    protected void doingFilter(ArrayList listToCheck) {
        if(listToCheck == null)
            return;

        updateView(listToCheck);
        applyAndAnimateRemovals(listToCheck);
        applyAndAnimateAdditions(listToCheck);
        applyAndAnimateMovedItems(listToCheck);
    }

    /**
     * The i-th child view is paired with filterList at the first visible position plus i. When
     * nothing is visible the first position is -1 (RecyclerView.NO_POSITION) and the loop
     * condition stops at once.
     */
    protected void updateView(ArrayList listToCheck){
        if(recyclerView == null)
            return;

        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        if(linearLayoutManager == null)
            return;

        int startIndex = linearLayoutManager.findFirstVisibleItemPosition();
        for (int i = 0; i + startIndex >= 0 && i < linearLayoutManager.getChildCount() && i + startIndex < filterList.size(); i++) {
            View viewItem = linearLayoutManager.getChildAt(i);
            Object dataModel = filterList.get(i + startIndex);

            if (viewItem != null && dataModel != null)
                updateVisibleItem(viewItem, dataModel, listToCheck);
        }
    }

    /**
     * filterList starts as a copy of the source, so later removals from it leave the source list
     * untouched; a null source becomes an empty list.
     */
    public void initialize(ArrayList sourceList, RecyclerView recyclerView){
        this.sourceList = (sourceList != null) ? sourceList : (new ArrayList());
        this.recyclerView = recyclerView;
        this.filterList = (new ArrayList());

        for (int i = 0; i < this.sourceList.size(); i++)
            this.filterList.add(sourceList.get(i));

    }

    @Override
    public int getItemCount() {
        if(filterList != null)
            return filterList.size();
        else
            return 0;
    }

    public int getSourceListCount() {
        if(sourceList != null)
            return sourceList.size();
        else
            return 0;
    }

    public String getFilterQuery() {
        return filterQuery;
    }

    /**
     * this filter does:
     *  1. gets all the items from the source list that match the query
     *  2. clean the items from the filter list that need to disappear
     *  3. add the items to the filter list according to their position in the filtered list
     *  4. if there is an item that needs to move to another location in the filter it updates it position
     */
    public void filterList(String query) {
        // if the query last count is more then the current one and there is no items expected to show -
        // then it does no filtering and wait till the user erase the last character and he gets back search results
        if(query != null && filterQuery != null && query.length() > filterQuery.length() && getItemCount() == 0) {
            // When the query only got longer and nothing is shown, a longer query cannot be
            // expected to match more, so the query is stored and filtering skipped: after "xq"
            // shows nothing, typing "xqz" returns here, while deleting a character filters again.
            filterQuery = query;
            return;
        }

        // True only when going from no query to a non-empty one; the list then fades out now and
        // fades back in after doingFilter.
        boolean onStartEmptyFilter = false;
        //fade out the list animation, on start filtering if there no query value
        if((filterQuery == null || filterQuery.isEmpty()) && !(query == null || query.isEmpty())) {
            fadeOutAnimation();
            onStartEmptyFilter = true;
        }

        filterQuery = query;

        // getFilterList must return a non-null list, since its size is read below.
        ArrayList<Object> listToCheck = getFilterList(filterQuery);

        // Without a RecyclerView the new query is stored but filterList and the display stay as
        // they were.
        if(recyclerView == null)
            return;

        // An empty result hides the list, except on the first keystroke, where the fade-out has
        // already started and the fade-in will follow.
        if(listToCheck.size() == 0 && !onStartEmptyFilter)
            recyclerView.setVisibility(View.INVISIBLE);

        // Any result makes the list visible again, undoing an earlier hide.
        if(listToCheck.size() != 0)
            if(recyclerView.getVisibility() != View.VISIBLE)
                recyclerView.setVisibility(View.VISIBLE);

        doingFilter(listToCheck);

       if (onStartEmptyFilter)
            fadeInAnimation();
    }

    /**
     * Needs initialize to have run with a RecyclerView whose layout manager is a
     * LinearLayoutManager; the snapshot stops at the end of filterList.
     */
    public void updateVisibleItemsList() {
        visibleItems = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int startIndex = linearLayoutManager.findFirstVisibleItemPosition();

        for (int i = 0; i < linearLayoutManager.getChildCount(); i++) {
            if (i + startIndex >= filterList.size())
                break;

            visibleItems.add(filterList.get(i + startIndex));
        }
    }

    /**
     * Clears the query and animates the shown list back to the whole source list without calling
     * getFilterList.
     */
    public void cleanFilter(){
        filterQuery = null;
        if(recyclerView != null && recyclerView.getVisibility() != View.VISIBLE)
            recyclerView.setVisibility(View.VISIBLE);
        doingFilter(sourceList);
    }

    /**
     * Replaces the source list and reruns the subclass filter with the current query; unlike
     * filterList, visibility and fades are left alone.
     */
    public void updateSourceList(ArrayList sourceList){

        this.sourceList = sourceList;
        ArrayList<Object> listToCheck = getFilterList(filterQuery);

        doingFilter(listToCheck);
    }

    public void updateSourceList(ArrayList sourceList, String filterQuery){

        // Set before delegating because the one-argument overload filters with this.filterQuery.
        this.filterQuery = filterQuery;

        updateSourceList(sourceList);
    }

    public void addToSourceList(ArrayList sourceList){
        // Appends into the stored source list, which after initialize is the caller's own list, so
        // that list grows as well.
        this.sourceList.addAll(sourceList);
        ArrayList<Object> listToCheck = getFilterList(filterQuery);

        doingFilter(listToCheck);

    }

    /**
     * Reruns filtering with the current query; returns false only when there is no RecyclerView.
     */
    public boolean refresh (){

        if(recyclerView == null)
            return  false;

        // canScrollVertically(-1) is false at the top; if the list was at the top, it is scrolled
        // back there after filtering so items inserted at position 0 come into view.
        boolean isScrollTopOf = !recyclerView.canScrollVertically(-1);

        filterList(filterQuery);

        if(isScrollTopOf)
            recyclerView.scrollToPosition(0);

        return  true;
    }

    public void setFilterQuery(String filterQuery) {
        this.filterQuery = filterQuery;
    }

    public void refreshVisibleItems() {
        updateView(filterList);
    }

    public ArrayList getFilterList() {
        return filterList;
    }

    private void fadeInAnimation() {
        // Only called from filterList after its RecyclerView null check; the fade lasts 300 ms and
        // starts after a 400 ms delay.
        Animation animation = AnimationUtils.loadAnimation(recyclerView.getContext(), R.anim.fadein);
        animation.setDuration(300);
        animation.setStartOffset(400);
        recyclerView.startAnimation(animation);
    }

    private void fadeOutAnimation() {
        if(recyclerView == null)
            return;

        // A 100 ms fade, after which the view's alpha is set to 0 so it stays hidden once the
        // animation ends instead of springing back.
        Animation fadeOut = AnimationUtils.loadAnimation(recyclerView.getContext(), R.anim.fadeout);
        fadeOut.setDuration(100);
        recyclerView.startAnimation(fadeOut);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                recyclerView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Refreshes rows from the visibleItems snapshot, pairing child i with snapshot item i and
     * checking them against filterList; nothing is done while the list is not visible.
     */
    private void updateVisibleItems(){
        if(recyclerView.getVisibility() != View.VISIBLE)
            return;

        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        for (int i = 0; i < linearLayoutManager.getChildCount() && i < visibleItems.size(); i++) {
            View viewItem = linearLayoutManager.getChildAt(i);
            Object dataModel = visibleItems.get(i);

            updateVisibleItem(viewItem, dataModel, filterList);
        }
    }
}
