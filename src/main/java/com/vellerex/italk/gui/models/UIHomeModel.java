package com.vellerex.italk.gui.models;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

/**
 * This class is an abstract class from which different models inherit representing the home view types.
 */
public abstract class UIHomeModel implements SortedListAdapter.ViewModel {

    public abstract PttHomeType getType();       // indicates which type this UIHomeModel is.

    /**
     * Returning false means no two instances match unless a subclass overrides these checks.
     */
    @Override
    public <T> boolean isSameModelAs(T viewModel) {
        return false;
    }

    @Override
    public <T> boolean isContentTheSameAs(T viewModel) {
        return false;
    }


}
