/*
 * Shows one agreement sentence built from four string resources, in which the terms part and the
 * privacy-policy part are tappable links. Each link calls its own method on an optional listener.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.vellerex.italk.R;

public class TermsAndPolicyTextView extends TextView {


    private TermsAndPolicyTextViewListener termsAndPolicyTextViewListener;

    /**
     * Taps on either link do nothing until a listener has been set.
     */
    private ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (termsAndPolicyTextViewListener != null) termsAndPolicyTextViewListener.onPrivacyPolicyClick();
        }
    };

    private ClickableSpan clickableSpanTermsClick = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (termsAndPolicyTextViewListener != null) termsAndPolicyTextViewListener.onTermsClick();
        }
    };

    public TermsAndPolicyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    private void initText() {
        String string1 = getResources().getString(R.string.policies_agreement);
        String string2 = getResources().getString(R.string.terms_agreement);
        String string3 = getResources().getString(R.string.and);
        String string4 = getResources().getString(R.string.privacy_policy_agreement);
        SpannableString ss = new SpannableString(string1+string2+string3+string4);
        // The terms span covers exactly string2. For lengths 10, 5, 3 and 8 it spans 10 to 15, and
        // the privacy span below covers the last 8 characters, 18 to 26.
        ss.setSpan(clickableSpanTermsClick, string1.length(), string1.length()+string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpanPrivacyPolicy, ss.length()-string4.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ss);
        // Clicks only reach ClickableSpans when the LinkMovementMethod is installed.
        setMovementMethod(LinkMovementMethod.getInstance());

    }

    public void setTermsAndPolicyTextViewListener(TermsAndPolicyTextViewListener termsAndPolicyTextViewListener) {
        this.termsAndPolicyTextViewListener = termsAndPolicyTextViewListener;
    }

    public interface TermsAndPolicyTextViewListener {

        void onPrivacyPolicyClick();

        void onTermsClick();
    }
}
