/*
 * Shows a search bar that switches between a collapsed state (search icon only) and an expanded
 * state (search button and cancel icon), with the `search` flag recording which one is active.
 * Typing, tapping the field, the keyboard search action, the search button, back and cancel are
 * all forwarded to a single `MapSearchViewPanelListener`. Views are looked up and wired once in
 * `init`, unwired on detach and wired again on attach. Back, the search button and the keyboard
 * search action call the listener without a null check, so a listener must be set before the user
 * can trigger them.
 */
package com.vellerex.italk.gui.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class MapSearchViewPanel extends RelativeLayout implements TextWatcher {


    /**
     * Callbacks in the order a search runs: `beforeSearch` just before expanding, `onSearch` on
     * every text change or tap on the field, `onSearchClick` on an explicit submit, `cancelSearch`
     * on back, and `endSearch` after collapsing.
     */
    public interface MapSearchViewPanelListener {
        void beforeSearch();

        void onSearch(String text);

        void onSearchClick(String text);

        void cancelSearch();

        void endSearch();

    }


    View buttonSearch;
    private ImageView imageViewBackButton;
    private EditText editTextSearch;
    MapSearchViewPanelListener mapSearchViewPanelListener;
    private ImageView imageViewSearch;
    private ImageView imageViewCancelSearch;

    /**
     * True while expanded; it makes `openSearchPart` run, and so `beforeSearch` fire, only once
     * per expansion until `closeSearchPart` resets it.
     */
    private boolean search = false;
    protected View rootView;

    public MapSearchViewPanel(Context context) {
        super(context);
        init(context);
    }

    public MapSearchViewPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (editTextSearch != null) {
            editTextSearch.removeTextChangedListener(this);
            editTextSearch.setOnEditorActionListener(null);
        }
        if (imageViewSearch != null) {
            imageViewSearch.setOnClickListener(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (editTextSearch != null) {
            editTextSearch.removeTextChangedListener(this);
        }
        initViews();
        editTextSearch.requestFocus();
    }

    private void init(Context context) {
        // Inflates with attachToRoot true, so the layout's views become children of this panel; if
        // no binding comes back, every view field stays null, which is why later methods check
        // `editTextSearch`.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.map_search_view_panel, this, true);
        if (binding == null) {
            return;
        }
        rootView = binding.getRoot();
        editTextSearch = rootView.findViewById(R.id.editTextSearch);
        imageViewSearch = rootView.findViewById(R.id.imageViewSearch);
        imageViewBackButton = rootView.findViewById(R.id.imageViewBackButton);
        buttonSearch = rootView.findViewById(R.id.buttonSearch);
        imageViewCancelSearch = rootView.findViewById(R.id.imageViewCancelSearch);
        initViews();
    }

    /**
     * Runs from both `init` and `onAttachedToWindow`, so any repeat call must remove the text
     * watcher first.
     */
    private void initViews() {
        if (imageViewSearch != null) {
            imageViewSearch.setOnClickListener(view -> openFreeSearch());
        }
        if (editTextSearch != null) {
            editTextSearch.addTextChangedListener(this);
            // A tap on the field reports the current text through `onSearch`, the same callback
            // used for typing.
            editTextSearch.setOnClickListener(v -> {
                if (mapSearchViewPanelListener != null) {
                    mapSearchViewPanelListener.onSearch(String.valueOf(editTextSearch.getText()));
                }
            });
            // Returns false so the editor's default handling of the action still runs after the
            // submit.
            editTextSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    closeSoftKeyBoard();
                    mapSearchViewPanelListener.onSearchClick(String.valueOf(editTextSearch.getText()));
                }
                return false;
            });
        }
        if (imageViewBackButton != null) {
            imageViewBackButton.setOnClickListener(view -> onBackPressed());
        }
        if (buttonSearch != null) {
            buttonSearch.setOnClickListener(view -> {
                closeSoftKeyBoard();
                mapSearchViewPanelListener.onSearchClick(String.valueOf(editTextSearch.getText()));
            });
        }
        if (imageViewCancelSearch != null) {
            imageViewCancelSearch.setOnClickListener(view -> closeSearchPart());
        }
    }

    private void onBackPressed() {
        closeSoftKeyBoard();
        mapSearchViewPanelListener.cancelSearch();
    }

    /**
     * Expands only from the collapsed state; a tap while already expanded does nothing.
     */
    private void openFreeSearch() {
        if (!search) {
            openSearchPart();
        }

    }

    /**
     * `beforeSearch` is sent before the view check, so the listener hears it even when the layout
     * failed to inflate; the flag is set last, after the expanded layout is shown and the keyboard
     * requested.
     */
    private void openSearchPart() {
        if (mapSearchViewPanelListener != null)
            mapSearchViewPanelListener.beforeSearch();
        if (editTextSearch == null)
            return;
        buttonSearch.setVisibility(VISIBLE);
        imageViewSearch.setVisibility(GONE);
        imageViewCancelSearch.setVisibility(VISIBLE);
        editTextSearch.requestFocus();
        openSoftKeyBoard();

        search = true;
    }

    /**
     * Changes only visibility, focus and text, never the `search` flag. Hiding clears the field
     * only when it has text, so an empty field sends no extra `onSearch("")`.
     */
    public void setSearchUI(boolean show) {

        buttonSearch.setVisibility(show ? VISIBLE : GONE);
        imageViewSearch.setVisibility(show ? GONE : VISIBLE);
        imageViewCancelSearch.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            editTextSearch.requestFocus();
        } else if (!TextUtils.isEmpty(editTextSearch.getText()))
            editTextSearch.setText("");
    }

    /**
     * Called while `search` is still true, so the `setText("")` inside `setSearchUI(false)` sends
     * `onSearch("")` and does not expand again. `clearFocus` must follow `closeSoftKeyBoard`,
     * because that method requests focus.
     */
    private void closeSearchPart() {
        if (editTextSearch == null)
            return;
        setSearchUI(false);
        closeSoftKeyBoard();
        editTextSearch.clearFocus();

        if (mapSearchViewPanelListener != null) {
            mapSearchViewPanelListener.endSearch();
        }

        search = false;
    }

    public void setMapSearchViewPanelListener(MapSearchViewPanelListener mapSearchViewPanelListener) {
        this.mapSearchViewPanelListener = mapSearchViewPanelListener;
    }

    /**
     * Hides both the search icon and the button but keeps cancel visible, leaving the `search`
     * flag unchanged.
     */
    public void setSearchOnMapUI() {
        imageViewSearch.setVisibility(GONE);
        buttonSearch.setVisibility(GONE);
        imageViewCancelSearch.setVisibility(VISIBLE);
        closeSoftKeyBoard();
    }

    public void openSoftKeyBoard() {
        if (editTextSearch == null)
            return;
        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editTextSearch,
                InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Focus is requested so the field has a window token to hide against; any exception is
     * swallowed and the keyboard may simply stay open.
     */
    public void closeSoftKeyBoard() {
        if (editTextSearch == null)
            return;
        try {
            editTextSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }


    /**
     * Example: "cafe" while collapsed fires `onTextChanged`, which expands and sends
     * `onSearch("cafe")`, so the check below finds `search` true. An empty query does not expand
     * inside the watcher, so the check below expands instead.
     */
    public void setText(String query) {
        if (query != null) {
            editTextSearch.setText(query);
            if (!search) {
                openSearchPart();
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (!search && !TextUtils.isEmpty(charSequence)) {
            openSearchPart();
        }
        if (mapSearchViewPanelListener != null) {
            mapSearchViewPanelListener.onSearch(charSequence.toString());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


}
