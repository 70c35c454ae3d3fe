/*
 * Builds `SearchLocationsAdapter` instances with the `mapManager` they need, which the parent
 * class never sets. The constructors are private, and each `getInstance_` call creates a new
 * adapter. Both routes run `init_`, which fetches the manager for the stored context.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;

import com.vellerex.italk.gui.managers.MapManager_;

public final class SearchLocationsAdapter_
        extends SearchLocationsAdapter {

    private Context context_;
    private Object rootFragment_;

    private SearchLocationsAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    private SearchLocationsAdapter_(Context context, Object rootFragment) {
        super(context);
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static SearchLocationsAdapter_ getInstance_(Context context) {
        return new SearchLocationsAdapter_(context);
    }

    public static SearchLocationsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new SearchLocationsAdapter_(context, rootFragment);
    }

    private void init_() {
        mapManager = MapManager_.getInstance_(context_);
    }

    /**
     * Stores the new context and fetches the manager again for it. The parent's `mContext` stays
     * as it was.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
