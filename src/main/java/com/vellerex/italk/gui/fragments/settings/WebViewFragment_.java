/*
 * Adds AndroidAnnotations wiring to WebViewFragment. Before super.onCreate, onCreate reads four
 * int resource IDs from the fragment arguments and looks up the language and settings managers.
 * onCreateView keeps the base view or inflates R.layout.fragment_web_view. onViewCreated then
 * fires the notifier, whose callback binds webView and runs afterViews to load the content. The
 * builder writes the same argument keys that injection reads, so configuration passes from the
 * builder through the arguments bundle into the fields.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.LanguageManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
        extends WebViewFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_. Renaming one side
     * alone would leave the matching field at -1.
     */
    public final static String RAW_RES_ID_ARG = "rawResId";
    public final static String WEB_URL_RES_ID_ARG = "webUrlResId";
    public final static String TITLE_ARG = "title";
    public final static String IS_LOAD_LINK_RES_ID_ARG = "isLoadLinkResId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier once the registration in init_ is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the web view layout when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Also clears webView, because it belongs to the destroyed view.
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, well before afterViews uses them to choose
        // what to load.
        injectFragmentArguments_();
        languageManager = LanguageManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound here because the view exists only from onCreateView on, and afterViews needs
        // webView to be non-null.
        webView = ((WebView) hasViews.internalFindViewById(R.id.webView));
        afterViews();
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, all four fields keep their -1 defaults and afterViews loads nothing.
        if (args_ != null) {
            // Each key is checked separately, so an absent key leaves its field at -1 instead of
            // the 0 that getInt would return.
            if (args_.containsKey(RAW_RES_ID_ARG)) {
                rawResId = args_.getInt(RAW_RES_ID_ARG);
            }
            if (args_.containsKey(WEB_URL_RES_ID_ARG)) {
                webUrlResId = args_.getInt(WEB_URL_RES_ID_ARG);
            }
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getInt(TITLE_ARG);
            }
            if (args_.containsKey(IS_LOAD_LINK_RES_ID_ARG)) {
                isLoadLinkResId = args_.getInt(IS_LOAD_LINK_RES_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, WebViewFragment> {

        @Override
        public WebViewFragment build() {
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores its value in args under the key read by injectFragmentArguments_ and
         * returns this for chaining. For example, builder().rawResId(r).title(t).build() yields a
         * fragment that loads raw file r.
         */
        public FragmentBuilder_ rawResId(int rawResId) {
            args.putInt(RAW_RES_ID_ARG, rawResId);
            return this;
        }

        public FragmentBuilder_ webUrlResId(int webUrlResId) {
            args.putInt(WEB_URL_RES_ID_ARG, webUrlResId);
            return this;
        }

        public FragmentBuilder_ title(int title) {
            args.putInt(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ isLoadLinkResId(int isLoadLinkResId) {
            args.putInt(IS_LOAD_LINK_RES_ID_ARG, isLoadLinkResId);
            return this;
        }

    }
}
