/*
 * Wraps an ActionControlsPanel inflated from a layout, exposes its operations to the rest of the
 * app and relays button clicks to one outer listener. It also remembers a panel-wide enabled flag
 * so that buttons added later inherit the disabled state.
 */
package com.vellerex.italk.gui.views.widgets.controlsPanelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.vellerex.italk.R;

public class ControlsPanelView extends RelativeLayout {

    private ActionControlsPanel actionControlsPanel;
    /**
     * Panel-wide enabled state; setEnabled writes it and addControlButton reads it.
     */
    private boolean isEnabled = true;



    private ControlsPanelListener controlsPanelListener;


    public ControlsPanelView(Context context) {
        super(context);
        initView();
    }

    public ControlsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ControlsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The inflated layout must hold an ActionControlsPanel with the id ActionControlsPanel, which
     * initActionControlsPanel looks up and casts.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.controls_panel_layout, this, true);

        initActionControlsPanel();
    }


    private void initActionControlsPanel() {
        actionControlsPanel = (ActionControlsPanel)findViewById(R.id.ActionControlsPanel);
        actionControlsPanel.setActionControlsPanelListener((controlButtonType, isSelected) -> {
            if (controlsPanelListener != null) {
                this.controlsPanelListener.onControlButtonClick(controlButtonType, isSelected);
            }
        });
    }


    /**
     * Adding while the panel is disabled disables the new button at once, so it matches the
     * buttons already present.
     */
    public void addControlButton(ControlButtonType controlButtonType) {
        actionControlsPanel.addControlButton(controlButtonType);

        // Set the current enabled state to the created control button
        if (!isEnabled) {
            setEnabledControlState(controlButtonType, false);
        }
    }

    public ControlButtonView getActionControlButton(ControlButtonType controlButtonType)
    {
        // For an absent type the index is -1, and ViewGroup.getChildAt returns null for it, so
        // callers get null.
        return (ControlButtonView)actionControlsPanel.getChildAt(actionControlsPanel.getControlButtonIndex(controlButtonType));
    }

    public boolean isControlButtonExist(ControlButtonType controlButtonType) {
        return actionControlsPanel.getControlButtonIndex(controlButtonType) != -1;
    }


    public void removeControlButton(ControlButtonType controlButtonType) {
        actionControlsPanel.removeControlButton(controlButtonType);
    }


    public void setControlsPanelListener(ControlsPanelListener controlsPanelListener) {
        this.controlsPanelListener = controlsPanelListener;
    }

    public void setSelectedControlState(ControlButtonType controlButtonType, boolean isSelected) {
        actionControlsPanel.setSelectedControlState(controlButtonType, isSelected);
    }

    public void setEnabledControlState(ControlButtonType controlButtonType, boolean isEnabled) {

        actionControlsPanel.setEnabledControlState(controlButtonType, isEnabled);
    }

    /**
     * Applies the state to every enum value; ActionControlsPanel skips types with no button by
     * returning false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
        super.setEnabled(enabled);


        for (ControlButtonType controlButtonType : ControlButtonType.values()) {
            setEnabledControlState(controlButtonType, enabled);
        }
    }



    /**
     * Colors only the inner panel, never this view itself; the null check covers calls made before
     * initActionControlsPanel has set the field.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (actionControlsPanel != null) {
            actionControlsPanel.setBackgroundColor(color);
        }
    }

    public interface ControlsPanelListener {
        void onControlButtonClick(ControlButtonType controlButtonType, boolean isSelected);
    }
}
