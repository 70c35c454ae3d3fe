/*
 * Hosts a WebView that loads a phone-verification page from a URL passed in as an argument, hands
 * the phone number to that page through JavaScript, and relays the page's callbacks to the host
 * activity through LoginListener. Control starts in afterViews, which calls confirmPhoneNumberHttp
 * to set up the WebView and load requestHttpOtpUrl. After every page load and on every resume, the
 * page's submitPhoneNumberAuth function is called with the escaped number. The page answers
 * through the AndroidInterface bridge with a verification id, a puzzle-visible signal or an error.
 * The webView field must be bound before afterViews or onResume runs, and the host must implement
 * LoginListener.
 */
package com.vellerex.italk.gui.fragments.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.fragments.BaseFragment;
import com.vellerex.italk.gui.views.helpers.WebAppInterface;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.common.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginIMEIFragment extends BaseFragment implements DialogInterface.OnDismissListener {
    public static final String TAG = "LoginIMEIFragment";

    /**
     * Filled from fragment arguments by the subclass; when it is null or empty,
     * confirmPhoneNumberHttp shows the fatal-error dialog instead of loading anything.
     */
    String requestHttpOtpUrl;

    /**
     * Dereferenced without null checks in confirmPhoneNumberHttp and onResume, so it must already
     * point at the layout's WebView when those run.
     */
    WebView webView;

    String fullPhoneNumber = "";

    /**
     * Set once in onAttach; every page callback and error path reports to the host through it.
     */
    LoginListener mListener;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

            // Attaching to a host that does not implement LoginListener throws, so later mListener
            // calls can assume a non-null listener.
            if (context instanceof LoginListener) {
                mListener = (LoginListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OtpLoginSecondFragmentListener");
            }
    }

    public void afterViews() {
        confirmPhoneNumberHttp();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the page's clearRecpatcha function and then repeats the same submitPhoneNumberAuth
        // call that onPageFinished makes, so the number is sent to the page again each time the
        // fragment returns to the foreground.
        webView.loadUrl("javascript:clearRecpatcha()");
        webView.loadUrl(String.format("javascript:submitPhoneNumberAuth('%s')", escapeJs(fullPhoneNumber)));
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped. For O'Neil the result is O\'Neil. If
        // the order were reversed, the backslash added before the quote would itself be doubled,
        // and the quote would end the literal early.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    protected void confirmPhoneNumberHttp() {
        WindowManagerHelper.hideKeyboard(getActivity());
        // The bridge is registered before loadUrl so the page can reach AndroidInterface from its
        // first load.
        webView.addJavascriptInterface(new LoginIMEIFragment.MyWebAppInterface(), "AndroidInterface");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new LoginIMEIFragment.MyWebViewClient());
        webView.setWebChromeClient(new LoginIMEIFragment.MyWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote inspection of the WebView is turned on only when the app's debuggable flag is
            // set.
            if ((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // A failure here is only logged; setup continues and the page still loads.
        try {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (Exception ex) {
            Logger.error(TAG, "confirmPhoneNumberHttp() setAllowUniversalAccessFromFileURLs error: " + ex);
        }

        if (!TextUtils.isEmpty(requestHttpOtpUrl)) {
            webView.loadUrl(requestHttpOtpUrl);
        } else {
            Logger.error(TAG, "confirmPhoneNumberHttp() - failed to retrieve http otp url");
            // With no URL the connecting dialog is dismissed and the error dialog is shown, but
            // the fragment itself is not closed here.
            mListener.dismissConnectingDialog();
            mListener.showFailedDialog(getString(R.string.fatal_error));
        }

    }

    //region WebViewClient
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.info(TAG, "onPageStarted() " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.info(TAG, "onPageFinished() " + url);
            // Runs after every finished page load in this WebView, including later navigations, so
            // each loaded page receives the number.
            view.loadUrl(String.format("javascript:submitPhoneNumberAuth('%s')", escapeJs(fullPhoneNumber)));
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            Logger.error(TAG, "onReceivedHttpError() - Status code: " + errorResponse.getStatusCode() + " reason: " + errorResponse.getReasonPhrase());
            mListener.dismissConnectingDialog();
            // Every HTTP error dismisses the connecting dialog, but only timeout statuses (408 and
            // 504) show the connection-failure dialog and close the fragment; other statuses leave
            // the fragment open.
            if (errorResponse.getStatusCode() == 408 || errorResponse.getStatusCode() == 504) {
                mListener.showFailedDialog(getString(R.string.failed_connection));
                mListener.closeFragment();
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
    }
    //endregion


    //region MyWebAppInterface
    private class MyWebAppInterface implements WebAppInterface {


        @Override
        @JavascriptInterface
        public void onVerificationId(String verificationId) {
            mListener.setVerificationId(verificationId);
        }

        @Override
        @JavascriptInterface
        public void showToast(String toast) {
        }

        @Override
        @JavascriptInterface
        public void onPuzzleIsVisible() {
            // The connecting dialog stays up until the page reports that its puzzle is visible.
            mListener.dismissConnectingDialog();
        }


        @Override
        @JavascriptInterface
        public void onError(String error) {
            Logger.error(TAG, "onError() - error: " + error);

            mListener.dismissConnectingDialog();
            // The fragment is closed before the error is classified, so both branches below run
            // after closeFragment.
            mListener.closeFragment();

            // Only the exact code auth/invalid-phone-number becomes a login-state failure; any
            // other string falls through to the generic fatal-error dialog.
            if(error.equals("auth/invalid-phone-number")){
                mListener.handleLoginState(LoginState.Failed, LoginReason.InvalidPhoneNumber);
            }else{
                mListener.showFailedDialog(getString(R.string.fatal_error));
            }
        }

    }
    //endregion


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Dismissing any dialog this fragment listens to also closes the fragment.
        mListener.closeFragment();
    }


    //region WebChromeClient
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.debug(TAG, "onJsAlert() - " + message);
            // Confirming the alert and returning true suppresses the native dialog, so page script
            // continues straight away while the message is only logged.
            result.confirm();
            return true;
        }
    }


    //endregion

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIOnLoginStateChangeEvent event) {

    }
}
