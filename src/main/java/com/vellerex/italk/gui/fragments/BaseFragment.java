package com.vellerex.italk.gui.fragments;

import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Base of the app's content fragments. The fragment is registered on the default EventBus between
 * onStart and onStop, so its subscribers get events (and the latest sticky ones) only while it is
 * started. The generated subclasses call afterViews / afterView once the views are bound.
 */
public abstract class BaseFragment extends BaseGlanceFragment {

    /**
     * The back arrow of the fragment's header, bound by the generated subclass when the layout has
     * one.
     */
    ImageView imageViewArrowBack;

    @Override
    public void onStart() {
        super.onStart();
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // A fragment without any @Subscribe method (the sign-in form) has nothing to register.
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    /**
     * Hook run after the views are bound. Empty here.
     */
    protected void afterViews() {
    }

    /**
     * Hook run after the views are bound, for the fragments that name it afterView. Empty here.
     */
    protected void afterView() {
    }

    /**
     * Lets the fragment take a back press. Returns true when the press was handled here; a
     * fragment that does not override this handles nothing.
     */
    public boolean onBackPressed() {
        return false;
    }
}
