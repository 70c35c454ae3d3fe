/*
 * Settings page that shows either a remote page or a bundled HTML file in a WebView. Once the
 * views are ready, afterViews applies the language, makes the WebView transparent and loads
 * content chosen from resource IDs set before creation, where -1 means unset.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.graphics.Color;
import android.util.Base64;
import android.webkit.WebView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.LanguageManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.service.utils.ResourcesHelper;

public class WebViewFragment extends BaseSettingsPageFragment {

    public static final String TAG = WebViewFragment.class.getSimpleName();

    WebView webView;

    int rawResId = -1;

    int webUrlResId = -1;

    int title = -1;

    int isLoadLinkResId = -1;

    LanguageManager languageManager;

    SettingsManager settingsManager;

    @Override
    public void afterViews() {
        super.afterViews();
        languageManager.setLanguage(getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        loadLegalASpectHTMLAndSetTitle();
    }

    private void loadLegalASpectHTMLAndSetTitle() {
        // There is nothing to show when neither a raw file nor a URL resource was given.
        if (rawResId == -1 && webUrlResId == -1) {
            return;
        }
        // URL mode requires isLoadLinkResId to be set and its boolean resource to be true;
        // otherwise the raw HTML is used.
        boolean isLoadUrl = isLoadLinkResId != -1 && getResources().getBoolean(isLoadLinkResId);
        if (isLoadUrl) {
            webView.loadUrl(getString(webUrlResId));
        } else {
            // Keeps the color string after its first three characters and adds a leading "#", so a
            // value like #ff336699 becomes #336699.
            String themeColor = "#" + getContext().getResources().getString(R.color.wb_bg_dark).substring(3);
            String backgroundColor = "#" + getContext().getResources().getString(R.color.wb_bg_white).substring(3);
            // The raw file is a format string: the first %s receives the background color and the
            // second the theme color. The result is Base64-encoded for loadData.
            String encodeHTML = Base64.encodeToString(String.format(ResourcesHelper.getRawFile(rawResId),
                    backgroundColor,
                    themeColor).getBytes(), Base64.DEFAULT);
            webView.loadData(encodeHTML, "text/html; charset=UTF-8", "base64");
        }
    }

    @Override
    protected int getTitle() {
        return this.title;
    }

}
