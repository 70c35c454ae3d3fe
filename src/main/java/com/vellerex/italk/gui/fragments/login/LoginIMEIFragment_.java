/*
 * Subclass that wires the fragment to AndroidAnnotations. In onCreate it registers itself for view
 * callbacks and copies the fragment arguments into the base fields. It inflates
 * fragment_login_imei when the superclass gives no view. Once the view exists, it binds webView
 * and calls afterViews. The builder writes the arguments Bundle and returns the instance. It also
 * routes confirmPhoneNumberHttp through UiThreadExecutor.
 */
package com.vellerex.italk.gui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginIMEIFragment_
        extends LoginIMEIFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_, so a renamed key
     * must change in both.
     */
    public final static String REQUEST_HTTP_OTP_URL_ARG = "requestHttpOtpUrl";
    public final static String FULL_PHONE_NUMBER_ARG = "fullPhoneNumber";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier is swapped in while init_ registers the listener, then the
        // previous one is restored, so registration lands on this instance's notifier only.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fragment's layout is inflated only when the superclass supplied no view.
            contentView_ = inflater.inflate(R.layout.fragment_login_imei, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // After this, webView stays null until onViewChanged runs for a newly created view.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds webView and then calls afterViews, so the page is
        // loaded once per created view.
        this.onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginIMEIFragment_.FragmentBuilder_ builder() {
        return new LoginIMEIFragment_.FragmentBuilder_();
    }

    public <T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        webView = hasViews.internalFindViewById(R.id.webView);
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing keys keep the field defaults: a null URL and an empty phone number.
        if (args!= null) {
            if (args.containsKey(REQUEST_HTTP_OTP_URL_ARG)) {
                requestHttpOtpUrl = args.getString(REQUEST_HTTP_OTP_URL_ARG);
            }
            if (args.containsKey(FULL_PHONE_NUMBER_ARG)) {
                fullPhoneNumber = args.getString(FULL_PHONE_NUMBER_ARG);
            }
        }
    }

    @Override
    protected void confirmPhoneNumberHttp() {
        // Passes the base setup to UiThreadExecutor with an empty id and zero delay, so the
        // WebView calls run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                LoginIMEIFragment_.super.confirmPhoneNumberHttp();
            }
        }
        , 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<LoginIMEIFragment_.FragmentBuilder_, LoginIMEIFragment> {



        @Override
        public LoginIMEIFragment build() {
            LoginIMEIFragment_ fragment_ = new LoginIMEIFragment_();
            // The args Bundle comes from FragmentBuilder and is filled by the setters below.
            fragment_.setArguments(args);
            return fragment_;
        }

        public LoginIMEIFragment_.FragmentBuilder_ requestHttpOtpUrl(String requestHttpOtpUrl) {
            args.putString(REQUEST_HTTP_OTP_URL_ARG, requestHttpOtpUrl);
            return this;
        }

        public LoginIMEIFragment_.FragmentBuilder_ fullPhoneNumber(String fullPhoneNumber) {
            args.putString(FULL_PHONE_NUMBER_ARG, fullPhoneNumber);
            return this;
        }

    }

}
