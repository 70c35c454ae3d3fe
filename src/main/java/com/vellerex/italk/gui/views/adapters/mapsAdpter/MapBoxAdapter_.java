/*
 * Builds MapBoxAdapter instances for code outside injection: each getInstance_ call creates a new
 * adapter, and init_ sets its context to the given one and its locationManager from
 * LocationManager_.getInstance_. rebind swaps in another context and repeats that wiring.
 */
package com.vellerex.italk.gui.views.adapters.mapsAdpter;

import android.content.Context;

import com.vellerex.italk.gui.managers.LocationManager_;

public final class MapBoxAdapter_
        extends MapBoxAdapter {

    private Context context_;

    private Object rootFragment_;

    private MapBoxAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private MapBoxAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static MapBoxAdapter_ getInstance_(Context context) {
        return new MapBoxAdapter_(context);
    }

    public static MapBoxAdapter_ getInstance_(Context context, Object rootFragment) {
        return new MapBoxAdapter_(context, rootFragment);
    }

    private void init_() {
        locationManager = LocationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
