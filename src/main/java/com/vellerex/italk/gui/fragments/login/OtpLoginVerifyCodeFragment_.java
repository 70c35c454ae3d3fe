/*
 * Wires the annotated fragment at runtime. onCreate reads the phoneNumber and countyZipCode
 * arguments. onCreateView inflates the layout through data binding when the parent returns no
 * view. Once the view exists, each annotated view is looked up by id, the text watcher is attached
 * and afterViews is called. verifyCode and sendSms are overridden to run the parent bodies on
 * BackgroundExecutor. onDestroyView clears the view references, and instances come from the nested
 * builder, which stores both arguments in a Bundle.
 */
package com.vellerex.italk.gui.fragments.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OtpLoginVerifyCodeFragment_
    extends OtpLoginVerifyCodeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match the literal strings used by the builder setters and by
     * injectFragmentArguments_.
     */
    public final static String COUNTY_ZIP_CODE_ARG = "countyZipCode";
    public final static String PHONE_NUMBER_ARG = "phoneNumber";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current while init_ registers the listener, so the
        // registration lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before the view is created or after it is destroyed, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflation uses attachToRoot false because the fragment manager adds the returned
            // view to the container itself.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_otp_login_verify_code, container ,false);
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
        // The destroyed views are released. These fields stay null until the next onViewChanged
        // binds fresh ones.
        this.editTextPassword = null;
        this.buttonLogin = null;
        this.verifyPhoneNumberLabel = null;
        this.phoneNumberText = null;
        this.textViewResendSMS = null;
        this.textViewWrongNumber = null;
        this.termsAndPolicyTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying here runs onViewChanged, so views are bound and afterViews runs only after the
        // view hierarchy exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OtpLoginVerifyCodeFragment_ .FragmentBuilder_ builder() {
        return new OtpLoginVerifyCodeFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public<T extends Object> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T extends Object> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that widget type for the id. A mismatch throws
        // ClassCastException.
        this.editTextPassword = ((EditText) hasViews.internalFindViewById(R.id.editTextPassword));
        this.buttonLogin = ((Button) hasViews.internalFindViewById(R.id.buttonLogin));
        this.verifyPhoneNumberLabel = ((TextView) hasViews.internalFindViewById(R.id.verifyPhoneNumberLabel));
        this.phoneNumberText = ((TextView) hasViews.internalFindViewById(R.id.phoneNumberText));
        this.textViewResendSMS = ((TextView) hasViews.internalFindViewById(R.id.textViewResendSMS));
        this.textViewWrongNumber = ((TextView) hasViews.internalFindViewById(R.id.textViewWrongNumber));
        this.termsAndPolicyTextView = ((TermsAndPolicyTextView) hasViews.internalFindViewById(R.id.termsAndPolicyTextView));
        // The same id is looked up again as a TextView to attach the watcher. Only onTextChanged
        // forwards, and it fires on every edit, including clears.
        TextView view_editTextPassword = ((TextView) hasViews.internalFindViewById(R.id.editTextPassword));
        if (view_editTextPassword!= null) {
            view_editTextPassword.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    OtpLoginVerifyCodeFragment_ .this.onTextChanges(s);
                }

            });
        }
        // afterViews runs last, after every field is bound and the watcher attached, so its focus
        // and keyboard calls see real views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A missing bundle or key leaves the field null. A null phoneNumber makes afterViews
        // return early.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("phoneNumber")) {
                phoneNumber = args.getString("phoneNumber");
            }
            if (args.containsKey("countyZipCode")) {
                countyZipCode = args.getString("countyZipCode");
            }
        }
    }

    @Override
    protected void verifyCode(final String code) {
        // The task is queued with zero delay. The caller returns at once, and the parent body runs
        // later on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    OtpLoginVerifyCodeFragment_ .super.verifyCode(code);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught-exception handler, so a
                    // failure on the executor thread is reported as it would be on a normal
                    // thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            
        });
    }

    @Override
    protected void sendSms() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    OtpLoginVerifyCodeFragment_ .super.sendSms();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
            
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<OtpLoginVerifyCodeFragment_.FragmentBuilder_, OtpLoginVerifyCodeFragment>
    {


        @Override
        public OtpLoginVerifyCodeFragment build() {
            // build creates this subclass so the wiring above applies, though callers receive it
            // typed as the parent.
            OtpLoginVerifyCodeFragment_ fragment_ = new OtpLoginVerifyCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public OtpLoginVerifyCodeFragment_ .FragmentBuilder_ phoneNumber(String phoneNumber) {
            // Each setter stores its value in args under the key that injectFragmentArguments_
            // reads back in onCreate.
            args.putString("phoneNumber", phoneNumber);
            return this;
        }

        public OtpLoginVerifyCodeFragment_ .FragmentBuilder_ countyZipCode(String countyZipCode) {
            args.putString("countyZipCode", countyZipCode);
            return this;
        }
    }

}
