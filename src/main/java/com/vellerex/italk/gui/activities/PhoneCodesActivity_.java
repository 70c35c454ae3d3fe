/*
 * Launches the phone code picker and gets its chosen code back. The static intent methods wrap a
 * context, a platform fragment or a support fragment in a builder, and startForResult sends the
 * request through whichever of them was given, so the result returns to that caller. onCreate
 * makes this activity's view-change notifier the current one only while its own setup and the base
 * onCreate run, then puts back the notifier that was current before.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PhoneCodesActivity; it has nothing to inject. Start it through intent(...), usually
 * with startForResult to receive the chosen code.
 */
public final class PhoneCodesActivity_ extends PhoneCodesActivity {

    /**
     * Current notifier only while onCreate runs; nothing registers a listener on it, since init_
     * is empty.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Empty because there are no beans, extras or saved state to set up before the base onCreate.
     */
    private void init_(Bundle savedInstanceState) {
    }

    public static PhoneCodesActivity_.IntentBuilder_ intent(Context context) {
        return new PhoneCodesActivity_.IntentBuilder_(context);
    }

    public static PhoneCodesActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PhoneCodesActivity_.IntentBuilder_(fragment);
    }

    public static PhoneCodesActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PhoneCodesActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * At most one of the two fragment fields is set, depending on the constructor used; when
     * neither is set, the builder's context starts the activity.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PhoneCodesActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PhoneCodesActivity_.class);
        }

        /**
         * Expects an attached fragment, because its activity becomes the intent's context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PhoneCodesActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PhoneCodesActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * From a support fragment the result comes back to that fragment's onActivityResult.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // An activity context gets the chosen code in its own onActivityResult.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A plain context cannot receive a result, so the picker is only started
                        // and the request code goes unused.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
