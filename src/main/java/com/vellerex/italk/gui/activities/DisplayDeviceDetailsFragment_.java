/*
 * Subclass of DisplayDeviceDetailsFragment that supplies its wiring: it injects the login service,
 * inflates the fragment_imei_imsi layout through data binding when the parent returns no view,
 * binds three views by id, and moves two parent methods onto the UI thread and a background
 * thread. During onCreate it installs its own OnViewChangedNotifier and registers itself on it.
 * onViewCreated later fires onViewChanged, which looks views up on the stored content view through
 * internalFindViewById and then calls afterViews. onDestroyView drops the view references so that
 * a recreated view binds fresh ones.
 */
package com.vellerex.italk.gui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.service.generalService.LoginService_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisplayDeviceDetailsFragment_
    extends DisplayDeviceDetailsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Swapped in as the current notifier during onCreate so that init_ registers this fragment on
     * it; notified from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after, so the registration made in init_ lands
        // only on this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The parent's view wins; the data-binding layout is inflated only when the parent returns
        // null, and attachToRoot is false because the framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_imei_imsi, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        imeiTextView = null;
        imsiTextView = null;
        buttonNext = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loginService = LoginService_.getInstance_(getActivity());
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, whose lookups depend on contentView_ already being set by
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T >T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T >void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imeiTextView = ((TextView) hasViews.internalFindViewById(R.id.imeiTextView));
        imsiTextView = ((TextView) hasViews.internalFindViewById(R.id.imsiTextView));
        buttonNext = ((Button) hasViews.internalFindViewById(R.id.buttonNext));
        // afterViews runs only once all three view fields are assigned.
        afterViews();
    }

    @Override
    protected void onConnecting() {
        // Posts the parent's onConnecting to the UI thread with no delay, so callers on any thread
        // end up running it on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                DisplayDeviceDetailsFragment_.super.onConnecting();
            }
        }
        , 0L);
    }

    @Override
    protected void login() {
        // Runs the parent's login as a background executor task; any throwable is passed to the
        // default uncaught exception handler so failures on the worker thread still surface.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DisplayDeviceDetailsFragment_.super.login();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DisplayDeviceDetailsFragment>
    {


        @Override
        public DisplayDeviceDetailsFragment build() {
            // Builds this subclass rather than the parent so the wiring above applies, and hands
            // it the arguments collected by the builder.
            DisplayDeviceDetailsFragment_ fragment_ = new DisplayDeviceDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
