/*
 * Wires the base fragment through AndroidAnnotations. onCreate injects dimensions and the two
 * managers and runs afterInject. onCreateView inflates fragment_signin when the base returns no
 * view, and onViewCreated binds the view fields and runs afterViews. signIn(String, String) moves
 * to a background executor and handleSignInResult to the UI thread. FragmentBuilder_ creates
 * instances of this subclass.
 */
package com.vellerex.italk.gui.fragments.login;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.pelberen.sdk.models.sip.RegisterReason;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginNamePasswordFragment_
    extends LoginNamePasswordFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's own notifier makes the registration in init_ land on it; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_signin, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base has removed its layout listener; the cleared references let the
        // destroyed view hierarchy be released.
        contentView_ = null;
        relativeLayoutSignIn = null;
        buttonSignIn = null;
        editTextUserName = null;
        editTextPassword = null;
        relativeLayoutIconContainer = null;
        progressBar = null;
        imageViewSmartResponder = null;
        linearLayoutVersion = null;
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // signInPartTopMargin is assigned again by afterInject, called below, from the theme
        // attribute.
        signInPartTopMargin = resources_.getDimensionPixelOffset(R.dimen.sign_in_part_top_margin);
        boardingItalkTopMargin = resources_.getDimensionPixelOffset(R.dimen.boarding_italk_top_margin);
        // Both managers are obtained through getInstance_ with the activity, before afterInject
        // runs.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        loginManager = LoginManager_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on the registered listener, this fragment, so the fields are bound
        // and afterViews runs once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public<T> T getBean(Class<T> clazz_) {
        // Unchecked cast; an unknown class gives null.
        return ((T) beans_.get(clazz_));
    }

    @Override
    public<T> void putBean(Class<T> clazz_, T bean_) {
        beans_.put(clazz_, bean_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, which gives null when no content view is
        // held.
        relativeLayoutSignIn = hasViews.internalFindViewById(R.id.relativeLayoutSignIn);
        buttonSignIn = ((Button) hasViews.internalFindViewById(R.id.buttonSignIn));
        editTextUserName = ((EditText) hasViews.internalFindViewById(R.id.editTextUserName));
        editTextPassword = ((EditText) hasViews.internalFindViewById(R.id.editTextPassword));
        relativeLayoutIconContainer = hasViews.internalFindViewById(R.id.relativeLayoutIconContainer);
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        imageViewSmartResponder = ((ImageView) hasViews.internalFindViewById(R.id.imageViewSmartResponder));
        linearLayoutVersion = hasViews.internalFindViewById(R.id.linearLayoutVersion);
        afterViews();
    }

    @Override
    protected void handleSignInResult(final Boolean result, final RegisterReason registerReason) {
        // Every result, from the background login or the timeout handler, reaches the base logic
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginNamePasswordFragment_.super.handleSignInResult(result, registerReason);
            }

        }
        , 0L);
    }

    @Override
    protected void signIn(final String userName, final String password) {
        // Runs the blocking login off the main thread; the base then reports its result through
        // handleSignInResult.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginNamePasswordFragment_.super.signIn(userName, password);
                } catch (Throwable e) {
                    // Failures go to the default uncaught exception handler instead of being lost
                    // in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LoginNamePasswordFragment>
    {


        @Override
        public LoginNamePasswordFragment build() {
            // Builds this subclass so the injection and threading overrides apply, and passes
            // along any arguments set on the builder.
            LoginNamePasswordFragment_ fragment_ = new LoginNamePasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
