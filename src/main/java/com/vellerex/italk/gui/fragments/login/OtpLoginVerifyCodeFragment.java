/*
 * Runs the screen where a user enters the six-digit SMS code that confirms a phone number. The
 * host activity must implement LoginListener. onAttach stores it, and verifying, resending and
 * returning to phone entry are all handed to it. Typing a sixth character starts verification on
 * its own, while the login button re-submits whatever is typed. verifyCode and sendSms run off the
 * main thread, check connectivity first, and post a no-connection dialog back to the UI thread.
 * Click listeners exist only between onResume and onPause.
 */
package com.vellerex.italk.gui.fragments.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.GlanceContentFragment;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment_;
import com.vellerex.italk.gui.fragments.settings.WebViewFragment;
import com.vellerex.italk.gui.fragments.settings.WebViewFragment_;
import com.vellerex.italk.gui.views.widgets.TermsAndPolicyTextView;
import com.pelberen.sdk.receivers.ConnectivityReceiver;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_otp_login_verify_code)
public class OtpLoginVerifyCodeFragment extends GlanceContentFragment implements TermsAndPolicyTextView.TermsAndPolicyTextViewListener
{
	public static final String TAG = "OtpLoginVerifyCodeFragment";

	@ViewById(R.id.editTextPassword)
	EditText editTextPassword;

	@ViewById(R.id.buttonLogin)
	Button buttonLogin;

	@ViewById(R.id.verifyPhoneNumberLabel)
	TextView verifyPhoneNumberLabel;

	@ViewById(R.id.phoneNumberText)
	TextView phoneNumberText;

	@ViewById(R.id.textViewResendSMS)
	TextView textViewResendSMS;

	@ViewById(R.id.textViewWrongNumber)
	TextView textViewWrongNumber;

	@ViewById(R.id.termsAndPolicyTextView)
	TermsAndPolicyTextView termsAndPolicyTextView;

	@FragmentArg
	String phoneNumber;

	@FragmentArg
	String countyZipCode;

	private LoginListener mListener;

	@AfterViews
	protected void  afterViews()
	{
		// Without a phone number the setup stops here, so the header, keyboard focus and terms
		// listener are all skipped.
		if (phoneNumber == null)
		{
			return;
		}
		
		setHeader();

		editTextPassword.requestFocus();
		showKeyBoard();

		termsAndPolicyTextView.setTermsAndPolicyTextViewListener(this);
	}

	@Override
	public void onAttach (Context context) {
		super.onAttach(context);
		// Casting at attach time makes a host without LoginListener fail immediately rather than
		// on the first tap.
		if (context instanceof LoginListener) {
			mListener = (LoginListener) context;
		} else {
			throw new RuntimeException(context.toString() + " must implement LoginListener");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		closeSoftKeyBoard();
		// Removing the listeners here and recreating them in onResume means taps while paused do
		// nothing and listeners never pile up across resumes.
		buttonLogin.setOnClickListener(null);
		textViewWrongNumber.setOnClickListener(null);
		textViewResendSMS.setOnClickListener(null);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This keeps the keyboard shown whenever the window regains focus, alongside the explicit
		// showKeyBoard call below.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		editTextPassword.requestFocus();
		showKeyBoard();

		buttonLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				login();
			}
		});

		textViewResendSMS.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resendSms();
			}
		});

		textViewWrongNumber.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startOtpLoginFirstFragment();
			}
		});

	}

	protected void resendSms()
	{
		sendSms();
	}

	protected void startOtpLoginFirstFragment()
	{
		mListener.showOtpLoginInsertPhoneNumberFragment();
	}

	/**
	 * Holds the last code passed to verifyCode so the text watcher does not submit the same digits
	 * twice.
	 */
	private String code = "";
	@TextChange(R.id.editTextPassword)
	void onTextChanges(CharSequence text)
	{
		// Exactly six characters enables the button and may verify. Any other length disables it.
		// Example: "123456" verifies and sets code; deleting to "12345" disables the button;
		// retyping "6" matches code and returns without verifying.
		if (editTextPassword.getText().length() == 6)
		{

			buttonLogin.setEnabled(true);
			if (code.equals(editTextPassword.getText().toString()))
				return;

			code = editTextPassword.getText().toString();

			verifyCode(code);

		}
		else
			buttonLogin.setEnabled(false);
	}

	protected void login()
	{
		// The button is only enabled at six characters. This path skips the duplicate check, so a
		// tap re-submits a code already sent.
		code = editTextPassword.getText().toString();
		verifyCode(code);
	}

	@Background
	protected void verifyCode(String code)
	{
		// This runs on a background thread. If the host is not attached yet, nothing happens.
		if (null == mListener)
		{
			return;
		}
		
		// The dialog builder is prepared here, but create and show must happen on the UI thread,
		// hence runOnUiThread.
		if(!ConnectivityReceiver.getIsConnectedToNetwork(getContext()))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
			alertDialogBuilder.setMessage(getString(R.string.NoConnectionDialogMEssage));
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog dialog = alertDialogBuilder.create();
					dialog.show();
					// The positive button is styled after show() because its view is looked up
					// from the shown dialog. The null check covers a dialog without one.
					Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (okButton != null)
					{
						okButton.setTextColor(getResources().getColor(R.color.wb_bg_dark));
						okButton.setBackgroundColor(getResources().getColor(R.color.transparent));
					}
				}
			});

			return;
		}

		closeSoftKeyBoard();
		mListener.verifyCode(code);
	}

	/**
	 * Clearing the text and code lets the same six digits verify again through the text watcher.
	 * The clear also fires onTextChanges with length zero, which disables the button.
	 */
	public void reset()
	{
		editTextPassword.getText().clear();
		code = "";
		editTextPassword.requestFocus();
		showKeyBoard();
	}

	@Background
	protected void sendSms()
	{
		// This shows the same offline dialog as verifyCode. When online, resending asks the
		// listener to confirm the stored country code and number again.
		if(!ConnectivityReceiver.getIsConnectedToNetwork(getContext()))
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
			alertDialogBuilder.setMessage(getString(R.string.NoConnectionDialogMEssage));
			alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});

			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog dialog = alertDialogBuilder.create();
					dialog.show();
					Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
					if (okButton != null)
					{
						okButton.setTextColor(getResources().getColor(R.color.wb_bg_dark));
						okButton.setBackgroundColor(getResources().getColor(R.color.transparent));
					}
				}
			});

			return;
		}

		if (null != mListener)
		{
			mListener.confirmPhoneNumber(countyZipCode, phoneNumber);
		}
	}
	
	private void setHeader() {
		verifyPhoneNumberLabel.setText(getString(R.string.verify_number));
		// Example: countyZipCode "44" and phoneNumber "7700900000" display as "+44 7700900000".
		phoneNumberText.setText("+" + countyZipCode + " " + phoneNumber);
	}

	private void showKeyBoard()
	{
		// The fragment may be detached when this is called, so there is no activity to get the
		// input service from.
		if(getActivity() == null)
		{
			return;
		}

		InputMethodManager imm =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextPassword, InputMethodManager.SHOW_FORCED);
	}

	private void closeSoftKeyBoard()
	{
		if(getActivity() == null)
		{
			return;
		}

		// The keyboard is hidden through whichever view currently has focus. If nothing is
		// focused, it is left alone.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	@Override
	public void onPrivacyPolicyClick() {
		// Replaces the content of R.id.placeholder with a settings container on the privacy
		// navigation graph. It is added to the back stack, so Back returns to this screen.
		Fragment fragment = SettingsContainerFragment_.builder()
				.graphResId(R.navigation.nav_graph_privacy)
				.build();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.placeholder, fragment, SettingsContainerFragment.TAG)
				.addToBackStack(SettingsContainerFragment.TAG);
		transaction.commit();
	}

	@Override
	public void onTermsClick() {
		// The terms are shown in a web view loaded from a raw resource, with the same back-stack
		// behaviour as the privacy link.
		Fragment fragment = WebViewFragment_.builder()
				.title(R.string.terms_and_conditions)
				.rawResId(R.raw.terms_of_use)
				.build();

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.placeholder, fragment, WebViewFragment.TAG)
				.addToBackStack(WebViewFragment.TAG);
		transaction.commit();
	}
}
