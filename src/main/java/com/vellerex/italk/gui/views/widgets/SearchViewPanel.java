/*
 * Provides a search bar that switches between a header state, which shows a title and a search
 * icon, and a search state, which shows a text field, a clear icon and the soft keyboard. The
 * search flag records which state is current; openSearchPart and closeSearchPart move between the
 * two and notify the SearchViewPanelListener through beginSearch and endSearch. Every text change
 * is forwarded as onSearch, and the optional back arrow sends onSearchBack. Click, editor-action
 * and text listeners are installed at construction, removed when the view leaves the window and
 * installed again when it returns.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.PDFDialogFragment;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.DrawableHelper;

/**
 * The panel is its own TextWatcher, so it is the object added to and removed from the edit text.
 */
public class SearchViewPanel extends RelativeLayout implements TextWatcher {
    private SearchViewPanelListener searchViewPanelListener;
    View rootView;
    private EditText editTextSearch;
    private TextView textViewSearch;
    private ImageView imageViewSearch;
    private RelativeLayout relativeLayoutSearchViewPanel;
    private ImageView imageViewArrowBack;
    /**
     * True from openSearchPart until closeSearchPart; it decides whether the search icon opens or
     * closes the search.
     */
    private boolean search = false;
    private String header;
    /**
     * When false, the hint is cleared and the header text stays visible during a search.
     */
    private boolean showHint = true;
    private boolean showBackIcon = false;


    ////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////
    public SearchViewPanel(Context context) {
        super(context);
        init(context);
    }

    ////////////////////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////////////////////
    public SearchViewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 4 hint flag, 1 header text and 2 back-icon flag. header
        // stays null when the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchViewPanel);
        showHint = a.getBoolean(4, true);
        header = a.getString(1);
        showBackIcon = a.getBoolean(2, false);
        a.recycle();
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reinstalls the listeners that onDetachedFromWindow removes.
        super.onAttachedToWindow();

        // initViews already added this watcher at construction, so it is removed before being
        // added; otherwise the first attach would register it twice and each keystroke would send
        // onSearch twice.
        if(editTextSearch != null) {
            editTextSearch.removeTextChangedListener(this);
            editTextSearch.addTextChangedListener(this);
            editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeSoftKeyBoard();
                }
                // Returning false leaves the IME action to the edit text's default handling after
                // the keyboard is hidden.
                return false;
            });
        }

        if(imageViewSearch != null) {
            imageViewSearch.setOnClickListener(v -> searchPartClick());
        }

        if(relativeLayoutSearchViewPanel != null) {
            // Tapping the panel body only opens the search; closing goes through the search icon
            // or the back arrow.
            relativeLayoutSearchViewPanel.setOnClickListener(v -> {
                if(!search) {
                    searchPartClick();
                }
            });
        }

        if(imageViewArrowBack != null) {
            imageViewArrowBack.setOnClickListener(v -> onBackPressed());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears every callback so the child views no longer call back into this panel while it is
        // off-screen; onAttachedToWindow restores them.
        super.onDetachedFromWindow();

        if(editTextSearch != null) {
            editTextSearch.removeTextChangedListener(this);
            editTextSearch.setOnEditorActionListener(null);
        }

        if(imageViewSearch != null) {
            imageViewSearch.setOnClickListener(null);
        }

        if(relativeLayoutSearchViewPanel != null) {
            relativeLayoutSearchViewPanel.setOnClickListener(null);
        }

        if(imageViewArrowBack != null) {
            imageViewArrowBack.setOnClickListener(null);
        }
    }

    ////////////////////////////////////////////////////////////////
    // init
    ////////////////////////////////////////////////////////////////
    private void init(Context context) {
        // Inflating with this as the root attaches the layout to the panel, and any lookup that
        // finds nothing leaves its field null, which the guards below handle.
        rootView = inflate(context, R.layout.search_view_panel, this);
        editTextSearch = rootView.findViewById(R.id.editTextSearch);
        imageViewSearch = rootView.findViewById(R.id.imageViewSearch);
        textViewSearch = rootView.findViewById(R.id.textViewSearch);
        imageViewArrowBack = rootView.findViewById(R.id.imageViewArrowBack);
        relativeLayoutSearchViewPanel = rootView.findViewById(R.id.relativeLayoutSearchViewPanel);
        initViews();
    }

    ////////////////////////////////////////////////////////////////
    // init the views
    ////////////////////////////////////////////////////////////////
    private void initViews() {
        // The search icon toggles between opening and closing, while the panel body below only
        // opens.
        if(imageViewSearch != null) {
            imageViewSearch.setOnClickListener(v -> searchPartClick());
        }

        if(relativeLayoutSearchViewPanel != null) {
            relativeLayoutSearchViewPanel.setOnClickListener(v -> {
                if(!search) {
                    searchPartClick();
                }
            });
        }

        int color = ContextCompat.getColor(getContext(), R.color.wb_bg_dark);
        // Half-transparent dark background color, used for both the hint text and the icon tint.
        int colorTransparent05 = ColorTransparentHelper.getColorWithAlpha(color,0.5f);

        if(editTextSearch != null) {
            editTextSearch.setHintTextColor(colorTransparent05);
            editTextSearch.addTextChangedListener(this);
            editTextSearch.setOnEditorActionListener((v, actionId, event) -> {

                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeSoftKeyBoard();
                }
                return false;
            });
        }

        // The icon is tinted again in setSearchUI each time its image resource changes.
        DrawableHelper.setImagesColor(colorTransparent05, imageViewSearch);
        if(textViewSearch != null) {
            textViewSearch.setText(header);
        }

        // An empty hint goes with the header staying visible (see setSearchUI), so no placeholder
        // is shown in its place.
        if(!showHint && editTextSearch != null) {
            editTextSearch.setHint("");
        }

        if(imageViewArrowBack != null) {
            // The arrow is hidden by default and shown only when the back-icon attribute is true.
            imageViewArrowBack.setVisibility(showBackIcon ? VISIBLE : GONE);
            imageViewArrowBack.setOnClickListener(v -> onBackPressed());
        }
    }

    ////////////////////////////////////////////////////////////////
    // search click event
    ////////////////////////////////////////////////////////////////
    private void searchPartClick() {

        // Chooses open or close from the search flag, so repeated taps alternate between the two
        // states.
        if(!search) {
            openSearchPart();
        } else {
            closeSearchPart();
        }
    }

    ////////////////////////////////////////////////////////////////
    // close the soft keyboard
    ////////////////////////////////////////////////////////////////
    private void closeSoftKeyBoard() {

        if(editTextSearch == null) return;

        try {
            // Focus is requested first so the edit text has a window token to pass to
            // hideSoftInputFromWindow.
            editTextSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
            }
        } catch (Exception e) {
            // A failure to hide the keyboard is logged and ignored, so closing the search still
            // goes ahead.
            Log.e(PDFDialogFragment.LOG_TAG,e.toString());
        }
    }

    ////////////////////////////////////////////////////////////////
    // open the soft keyboard
    ////////////////////////////////////////////////////////////////
    private void openSoftKeyBoard() {

        if(editTextSearch == null) return;

        InputMethodManager imm;
        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it, and it relies on the focus
            // that setSearchUI just requested.
            imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    ////////////////////////////////////////////////////////////////
    // on back pressed
    ////////////////////////////////////////////////////////////////
    private void onBackPressed(){
        // The keyboard is hidden before the listener hears about the back press, and the search
        // state itself is left as it is.
        closeSoftKeyBoard();
        searchViewPanelListener.onSearchBack();
    }

    ////////////////////////////////////////////////////////////////
    // open search editText view
    ////////////////////////////////////////////////////////////////
    private void openSearchPart() {

        if(editTextSearch == null) return;

        // The steps run in this order: UI, then keyboard, then beginSearch, and the flag is set
        // last, so inside beginSearch the flag still reads as not searching.
        setSearchUI(true);
        openSoftKeyBoard();

        if(searchViewPanelListener != null) {
            searchViewPanelListener.beginSearch();
        }

        search = true;
    }

    /**
     *
     * @param searching - true when the UI is for search and false when the UI is not for search
     */
    private void setSearchUI(boolean searching){
        int color = ContextCompat.getColor(getContext(), R.color.wb_bg_dark);
        int colorTransparent05 = ColorTransparentHelper.getColorWithAlpha(color,0.5f);

        // INVISIBLE rather than GONE keeps the field's layout space, so the bar does not change
        // size between states.
        editTextSearch.setVisibility(searching ? VISIBLE : INVISIBLE);
        // The same image view shows the search icon in the header state and the clear icon in the
        // search state.
        imageViewSearch.setImageResource(searching ? R.drawable.abc_ic_clear_material : R.drawable.search);
        DrawableHelper.setImagesColor(colorTransparent05, imageViewSearch);

        if (showHint){
            // Hides the header while searching, but only when the hint is shown; otherwise the
            // header stays as the visible label.
            textViewSearch.setVisibility(searching ? GONE : VISIBLE);
        }

        if(searching) {
            editTextSearch.requestFocus();

        } else if (!TextUtils.isEmpty(editTextSearch.getText())){
            // Clearing the text fires onTextChanged, so on close the listener receives
            // onSearch("") before endSearch. An already empty field is left alone to avoid an
            // extra callback.
            editTextSearch.setText("");
        }
    }

    ////////////////////////////////////////////////////////////////
    // close search editText view
    ////////////////////////////////////////////////////////////////
    private void closeSearchPart() {

        if(editTextSearch == null) return;

        // The UI is reset and the text cleared before the keyboard is hidden and focus dropped,
        // and endSearch comes last with the flag still true.
        setSearchUI(false);
        closeSoftKeyBoard();
        editTextSearch.clearFocus();

        if(searchViewPanelListener != null) {
            searchViewPanelListener.endSearch();
        }

        search = false;
    }

    ////////////////////////////////////////////////////////////////
    // set search view panel listener
    ////////////////////////////////////////////////////////////////
    public void setSearchViewPanelListener(SearchViewPanelListener listener) {
        this.searchViewPanelListener = listener;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        if(searchViewPanelListener != null) {
            // This fires on every change, including setText from code and the clearing done on
            // close, so the listener always gets the full current text.
            searchViewPanelListener.onSearch(s.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     *
     * @param search - set the search input
     */
    public void setText(String search){
        // A null argument is ignored. Otherwise the text is set first, so onSearch with the new
        // text reaches the listener before beginSearch when the panel was closed.
        if (search != null) {
            // Edit the search text
            editTextSearch.setText(search);

            //Open the edit text if not open already
            if(!this.search) {
                openSearchPart();
            }
        }
    }

    /**
     *
     * @param header - set the search header text
     */
    public void setHeader(String header){
        if(textViewSearch != null) {
            // Only the displayed header changes; the header field read in initViews keeps its
            // constructor value.
            textViewSearch.setText(header);
        }
    }

    /**
     * The implementer is told when a search opens or closes, when its text changes, and when the
     * back arrow is tapped.
     */
    public interface SearchViewPanelListener {

        void beginSearch();

        void endSearch();

        void onSearch(String s);

        void onSearchBack();
    }
}
