/*
 * Starts the privacy screen from a context or a fragment and runs its setup. A call to intent(...)
 * returns a builder that remembers which kind of caller made it, and startForResult routes the
 * start through that caller. onCreate swaps in the activity's own view-change notifier around the
 * base onCreate and then restores the previous one, so registrations made during that span do not
 * leak to other screens.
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
 * Subclass of PrivacyPolicyActivity; it has nothing to inject. Start it through intent(...).
 */
public final class PrivacyPolicyActivity_ extends PrivacyPolicyActivity {

    /**
     * Made current only for the span of onCreate; no listener is attached to it here.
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
     * Has nothing to do: the screen takes no beans, extras or saved fields.
     */
    private void init_(Bundle savedInstanceState) {
    }

    public static PrivacyPolicyActivity_.IntentBuilder_ intent(Context context) {
        return new PrivacyPolicyActivity_.IntentBuilder_(context);
    }

    public static PrivacyPolicyActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PrivacyPolicyActivity_.IntentBuilder_(fragment);
    }

    public static PrivacyPolicyActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PrivacyPolicyActivity_.IntentBuilder_(supportFragment);
    }

    /**
     * Which fragment field is filled depends on the constructor used; when both are null, the
     * builder's context starts the activity.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<PrivacyPolicyActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PrivacyPolicyActivity_.class);
        }

        /**
         * The fragment must be attached, since the intent is built from its activity.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PrivacyPolicyActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PrivacyPolicyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is checked first, so a result goes back to that fragment's
            // onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // From an activity context the result, if any, arrives in that activity's
                    // onActivityResult.
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // With a context that is not an activity, no result can come back; the
                        // screen is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
