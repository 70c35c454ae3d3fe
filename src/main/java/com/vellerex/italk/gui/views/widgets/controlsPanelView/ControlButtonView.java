/*
 * Shows one control button built from an inflated layout: an icon, a menu marker and a badge
 * counter. Its click handler may flip the button's own selected state before reporting the click.
 * setControlButtonType decides that behavior and the type a click reports. ActionControlsPanel
 * calls it when it creates a button and again when it retags one.
 */
package com.vellerex.italk.gui.views.widgets.controlsPanelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.animations.CustomLayoutTransition;

public class ControlButtonView extends RelativeLayout {

    private ImageView audioSourceIcon;
    private View menuIcon;



    private ControlButtonViewListener controlButtonViewListener;
    private ControlButtonType controlButtonType;
    /**
     * When true, a click toggles the selection before the listener is told; every
     * setControlButtonType call resets it.
     */
    private boolean isAutoChangeSelectedState;


    public ControlButtonView(Context context) {
        super(context);
        init();
    }

    public ControlButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the button layout into this view; menuIcon and audioSourceIcon can only be
        // looked up after this line has run.
        DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.action_control_button_view, this, true);

        setBackgroundColor(ContextCompat.getColor(this.getContext(),R.color.wb_bg_medium));
        setLayoutTransition(new CustomLayoutTransition(getResources().getInteger(R.integer.control_button_fade_duration)));

        // The listener receives the selection after the toggle, so clicking an unselected toggling
        // button reports true.
        setOnClickListener(view -> {
            if (isAutoChangeSelectedState) {
                setSelected(!isSelected());
            }

            if (controlButtonViewListener != null) {
                controlButtonViewListener.onControlButtonViewClick(controlButtonType, isSelected());
            }
        });

        menuIcon = findViewById(R.id.MenuIconImage);
        audioSourceIcon= findViewById(R.id.HorizontalControlButtonImage);
    }

    public void resetBadge(){
        findViewById(R.id.relativeLayoutBadgeCounter).setVisibility(INVISIBLE);
    }

    /**
     * Zero hides the badge, and 100 or more shows an ellipsis instead of digits. Smaller nonzero
     * counters show their decimal text.
     */
    public void updateControlButtonBadge(int counter) {
        if (counter == 0) {
            findViewById(R.id.relativeLayoutBadgeCounter).setVisibility(INVISIBLE);
        } else {
            findViewById(R.id.relativeLayoutBadgeCounter).setVisibility(VISIBLE);
            TextView badgeCounterTextView = (TextView) findViewById(R.id.textViewBadgeCounter);
            badgeCounterTextView.setVisibility(VISIBLE);
            if (counter >= 100) {
                badgeCounterTextView.setText("...");
            } else {
                badgeCounterTextView.setText(Integer.toString(counter));
            }
        }
    }




    public void setIcon(int drawable) {
        audioSourceIcon.setImageResource(drawable);
    }

    /**
     * Resets the flag, the selection and the menu marker first, so a retagged view keeps nothing
     * from its previous type. MENU shows selected with its marker but does not toggle. MAP, PTT
     * and any type without a case, such as NONE, neither toggle nor start selected.
     */
    public void setControlButtonType(ControlButtonType controlButtonType) {
        this.controlButtonType = controlButtonType;
        this.isAutoChangeSelectedState = false;
        this.setSelected(false);
        menuIcon.setVisibility(View.GONE);

        switch (controlButtonType) {
            case MENU:
                this.setSelected(true);
                menuIcon.setVisibility(View.VISIBLE);
                break;

            case MAP:
                break;

           case VIDEO:
               isAutoChangeSelectedState = true;
                break;

            case CHAT:
                isAutoChangeSelectedState = true;
                break;

            case SPEAKER:
                isAutoChangeSelectedState = true;
                break;

            case PTT:
                break;

            case HEADSET:
                isAutoChangeSelectedState = true;
                break;

            case BLUETOOTH:
                isAutoChangeSelectedState = true;
                break;
        }
    }


    public void setControlButtonViewListener(ControlButtonViewListener controlButtonViewListener) {
        this.controlButtonViewListener = controlButtonViewListener;
    }

    interface ControlButtonViewListener {
        void onControlButtonViewClick(ControlButtonType controlButtonType, boolean isSelected);
    }
}
