/*
 * Supplies the wiring for the phone-entry fragment: view binding, the service manager instance,
 * text watchers, the result routing for the country picker and the background thread for sendSms.
 * onCreate swaps in this fragment's notifier while init_ registers the fragment and fetches
 * serviceConnectionManager. onCreateView inflates the layout through data binding, and
 * onViewCreated then triggers onViewChanged, which binds the view fields, attaches the watchers
 * and calls afterViews. onDestroyView unbinds and clears those fields.
 */
package com.vellerex.italk.gui.fragments.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OtpLoginInsertPhoneNumberFragment_ extends OtpLoginInsertPhoneNumberFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private ViewDataBinding viewDataBinding_;

    /**
     * Per-instance notifier, so this fragment's view-changed callback is not mixed up with other
     * components that use the shared registration point.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swapped notifier must be in place while init_ registers this listener and must be
        // restored afterwards, so later registrations go back to the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, while contentView_ is empty.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated through data binding only when the superclass returns no view.
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_otp_login_insert_phone, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unbind data binding
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        // The view references are cleared so the fragment holds none of them after its view is
        // destroyed; onViewChanged binds them again for the next view.
        editTextPhoneNumber = null;
        spinnerCountry = null;
        editTextCountyZipCode = null;
        buttonNext = null;
        textViewCountry = null;
        termsAndPolicyTextView = null;
        dummyFocusedItem = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        editTextPhoneNumber = hasViews.internalFindViewById(R.id.editTextPhoneNumber);
        spinnerCountry = hasViews.internalFindViewById(R.id.spinnerCountry);
        editTextCountyZipCode = hasViews.internalFindViewById(R.id.editTextCountyZipCode);
        buttonNext = hasViews.internalFindViewById(R.id.buttonNext);
        textViewCountry = hasViews.internalFindViewById(R.id.textViewCountry);
        termsAndPolicyTextView = hasViews.internalFindViewById(R.id.termsAndPolicyTextView);
        dummyFocusedItem = hasViews.internalFindViewById(R.id.dummyFocusedItem);
        {
            // The watchers below call the superclass handlers on every change, including the
            // setText calls made inside afterViews, since the watchers are attached before
            // afterViews runs.
            TextView textView = hasViews.internalFindViewById(R.id.editTextCountyZipCode);
            if (textView != null) {
                textView.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        OtpLoginInsertPhoneNumberFragment_.this.onCountryZipCodeChange(charSequence);
                    }
                });
            }
            TextView textView_ = hasViews.internalFindViewById(R.id.editTextPhoneNumber);
            if (textView_ != null) {
                textView_.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        OtpLoginInsertPhoneNumberFragment_.this.onTextChanges(charSequence);
                    }
                });
            }
        }
        // Runs after all fields are bound and the watchers are in place, which afterViews relies
        // on.
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the fragment's view exists, so getView() returns it inside
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({ "unchecked", "TypeParameterUnusedInFormals" })
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class with no registered bean.
        return (T)beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches REQUEST_CHANGE_COUNTRY_CODE, so only results from the country picker reach
            // addParticipantResult.
            case 2:
                OtpLoginInsertPhoneNumberFragment_.this.addParticipantResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    protected void sendSms() {
        // The superclass sendSms runs on a background executor, so the network check and the
        // listener call happen off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    OtpLoginInsertPhoneNumberFragment_.super.sendSms();
                } catch (Throwable e) {
                    // Errors are passed to the default uncaught exception handler, not dropped
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OtpLoginInsertPhoneNumberFragment> {

        @Override
        public OtpLoginInsertPhoneNumberFragment build() {
            OtpLoginInsertPhoneNumberFragment_ fragment_ = new OtpLoginInsertPhoneNumberFragment_();
            // args are the arguments the builder has collected, attached to a new instance of this
            // subclass.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
