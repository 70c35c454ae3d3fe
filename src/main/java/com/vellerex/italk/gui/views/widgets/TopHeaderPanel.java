/*
 * Shows a header bar holding a search button, an optional custom logo and the application name.
 * The logo and the name take the same spot: a logo image that loads hides the name, and if the
 * logo fails or is unset the name appears unless the showApplicationName attribute turned it off.
 * Taps on the search button are forwarded to TopHeaderPanelListener.openSearch.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerex.italk.R;

public class TopHeaderPanel extends ConstraintLayout {

    private View rootView;
    private TopHeaderPanelListener listener;
    private ImageView imageViewOpenSearch;
    private ImageView imageViewLogo;
    private TextView textViewAppName;
    private boolean showApplicationName = true;
    /**
     * Null until setSearchLogo is called, which makes initLogo show the app name instead of a
     * logo.
     */
    private String path;

    public TopHeaderPanel(Context context) {
        super(context);
        init(context);
    }

    public TopHeaderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The app-name flag is read from index 0 of the SearchAndMapPanel styleable and defaults
        // to shown.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchAndMapPanel);
        showApplicationName = a.getBoolean(0,true);
        a.recycle();
        init(context);
    }

    public TopHeaderPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor reads no attributes, so the app name keeps its default of shown.
        init(context);

    }

    ////////////////////////////////////////////////////////////////
    // init
    ////////////////////////////////////////////////////////////////
    private void init(Context context) {
        rootView = inflate(context, R.layout.search_and_map_panel, this);
        imageViewOpenSearch = rootView.findViewById(R.id.imageViewOpenSearch);
        imageViewLogo = rootView.findViewById(R.id.imageViewLogo);
        textViewAppName = rootView.findViewById(R.id.textViewAppName);
        // Runs before any logo path exists, so at construction the logo is hidden and the name
        // follows the attribute.
        initLogo();
        if(imageViewOpenSearch != null) {
            imageViewOpenSearch.setOnClickListener(v -> {
                // Taps before a listener is set are ignored.
                if(listener != null) {
                    listener.openSearch();
                }
            });
        }
        if (textViewAppName != null) {
            textViewAppName.setVisibility(showApplicationName ? VISIBLE: GONE);
        }
    }

    ////////////////////////////////////////////////////////////////
    // set the search panel listener
    ////////////////////////////////////////////////////////////////
    public void setSearchAndSettingsPanelListener(TopHeaderPanelListener listener) {
        this.listener = listener;
    }

    public interface TopHeaderPanelListener {
        void openSearch();
    }

    /**
     * sets the image view logo with custom logo
     * @param path path to image file
     */
    public void setSearchLogo(String path){
        this.path = path;
        initLogo();
    }

    /**
     *  sets the customer logo
     */
    private void initLogo(){
        boolean customerLogoSuccess = false;
        // An empty or null path skips loading altogether and counts as no custom logo.
        if(!TextUtils.isEmpty(path)) {
            Uri newLogo = Uri.parse(path);
            if ((newLogo != null)) {
                try {
                    imageViewLogo.setImageURI(newLogo);
                    customerLogoSuccess = true;
                } catch (RuntimeException e) {
                    customerLogoSuccess = false;
                }
            }
        }
        imageViewLogo.setVisibility(customerLogoSuccess ? VISIBLE : GONE);
        // Logo loaded: name hidden. No logo with the flag on: name shown. No logo with the flag
        // off: name hidden.
        textViewAppName.setVisibility(customerLogoSuccess || !showApplicationName? GONE : VISIBLE);

    }

}
