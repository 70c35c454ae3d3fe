/*
 * Keeps a horizontal row of equally weighted control buttons. There is one button per
 * ControlButtonType, found by the enum constant stored as its view tag. Buttons are inserted in
 * enum declaration order. The headset and Bluetooth buttons are folded into one MENU button when
 * both are requested, and split back when one is removed. The speaker has no button of its own,
 * and each button reports clicks to this panel, which passes them on to one outside listener.
 */
package com.vellerex.italk.gui.views.widgets.controlsPanelView;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.vellerex.italk.R;

class ActionControlsPanel extends LinearLayout implements ControlButtonView.ControlButtonViewListener {

    /**
     * Receives every button click; while it is null, onControlButtonViewClick drops clicks.
     */
    private ActionControlsPanelListener actionControlsPanelListener;

    public ActionControlsPanel(Context context) {
        super(context);
        initView();
    }

    public ActionControlsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActionControlsPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Adds the types one by one and only then installs a LayoutTransition, so the initial batch
     * appears without animation while later changes animate. A null array leaves the panel
     * untouched, and types that addControlButton rejects are skipped silently.
     */
    public void setControlButtons(ControlButtonType[] controlButtonTypes) {
        if (controlButtonTypes == null) {
            return;
        }

        for (ControlButtonType controlButtonType : controlButtonTypes) {
            addControlButton(controlButtonType);
        }

        setLayoutTransition(new LayoutTransition());
    }


    public void setActionControlsPanelListener(ActionControlsPanelListener actionControlsPanelListener) {
        this.actionControlsPanelListener = actionControlsPanelListener;
    }

    /**
     * Returns true when the panel changed. Example: with a BLUETOOTH button present, adding
     * HEADSET retags that view as MENU in place, keeping its index and its current icon, and no
     * HEADSET view is created. Adding either audio type while MENU exists returns false.
     */
    public boolean addControlButton(ControlButtonType controlButtonType) {
        if (controlButtonType == ControlButtonType.SPEAKER) {
            // The speaker button is not handled as classic button
            return false;
        }

        if (controlButtonType == ControlButtonType.HEADSET || controlButtonType == ControlButtonType.BLUETOOTH) {
            // The audio devices are already grouped under the menu button
            if (getControlButtonIndex(ControlButtonType.MENU)!=-1) {
                return false;
            }

            ControlButtonView controlButtonView = null;
            if (controlButtonType == ControlButtonType.HEADSET && getControlButtonIndex(ControlButtonType.BLUETOOTH)!=-1) {
                // the BLUETOOTH button will be turned into the menu button
                controlButtonView = (ControlButtonView)getChildAt(getControlButtonIndex(ControlButtonType.BLUETOOTH));
            } else {
                // the HEADSET button will be turned into the menu button
                if (controlButtonType == ControlButtonType.BLUETOOTH && getControlButtonIndex(ControlButtonType.HEADSET) != -1) {
                    controlButtonView = (ControlButtonView)getChildAt(getControlButtonIndex(ControlButtonType.HEADSET));
                }
            }

            if (controlButtonView != null) {
                // turn the found button into the menu button
                controlButtonView.setTag(ControlButtonType.MENU);
                controlButtonView.setControlButtonType(ControlButtonType.MENU);
                return true;
            }
        }

        // A duplicate type returns false; the insert index keeps children sorted by enum ordinal.
        if (getControlButtonIndex(controlButtonType)==-1) {
            // Add the control button to the list if it does not exists
            addView(createControlButton(controlButtonType), getPositionForNewButton(controlButtonType));
            return true;
        }

        return false;
    }


    /**
     * Returns true when the panel changed. Removing an audio type while MENU exists never deletes
     * a view; the MENU view is retagged as the other audio type and given that type's icon.
     * setControlButtonType then clears its selection and hides the menu marker. Example: BLUETOOTH
     * and HEADSET merged into MENU, then HEADSET removed, leaves one BLUETOOTH button at the same
     * index.
     */
    public boolean removeControlButton(ControlButtonType controlButtonType) {
        if (controlButtonType == ControlButtonType.SPEAKER) {
            // The speaker button is not handled as classic button
            return false;
        }

        if ((controlButtonType == ControlButtonType.HEADSET || controlButtonType == ControlButtonType.BLUETOOTH) &&
                (getControlButtonIndex(ControlButtonType.MENU)!=-1)) {
            ControlButtonView controlButtonView = (ControlButtonView)getChildAt(getControlButtonIndex(ControlButtonType.MENU));

            // The menu button turns back into the remaining audio device button
            if (controlButtonType == ControlButtonType.HEADSET) {
                controlButtonView.setTag(ControlButtonType.BLUETOOTH);
                controlButtonView.setIcon(getDrawableForControlButtonType(ControlButtonType.BLUETOOTH));
                controlButtonView.setControlButtonType(ControlButtonType.BLUETOOTH);
            } else {
                if (controlButtonType == ControlButtonType.BLUETOOTH) {
                    controlButtonView.setTag(ControlButtonType.HEADSET);
                    controlButtonView.setIcon(getDrawableForControlButtonType(ControlButtonType.HEADSET));
                    controlButtonView.setControlButtonType(ControlButtonType.HEADSET);
                }
            }

            return true;
        }

        int controlButtonIndex = getControlButtonIndex(controlButtonType);

        if (controlButtonIndex != -1) {
            // Remove the control button from the list if it exists
            removeViewAt(controlButtonIndex);
            return true;
        }

        return false;
    }

    /**
     * Shows the given type's icon on the MENU button without changing its tag or selection; does
     * nothing when there is no MENU button.
     */
    public void refreshMenuButtonIconIfNeeded(ControlButtonType controlButtonType) {
        if (getControlButtonIndex(ControlButtonType.MENU)!=-1) {
            ((ControlButtonView)getChildAt(getControlButtonIndex(ControlButtonType.MENU))).setIcon(getDrawableForControlButtonType(controlButtonType));
        }
    }

    /**
     * While MENU exists, audio types ignore isSelected and only switch the menu icon to the given
     * route. Without MENU, SPEAKER deselects the headset button, or else the Bluetooth one, and
     * returns true. No SPEAKER view is ever added, so with no audio button at all it falls through
     * and returns false.
     */
    public boolean setSelectedControlState(ControlButtonType controlButtonType, boolean isSelected) {
        if (controlButtonType == ControlButtonType.SPEAKER || controlButtonType == ControlButtonType.HEADSET || controlButtonType == ControlButtonType.BLUETOOTH) {
            if (getControlButtonIndex(ControlButtonType.MENU)!=-1) {
                refreshMenuButtonIconIfNeeded(controlButtonType);
                return true;
            }

            if (controlButtonType == ControlButtonType.SPEAKER) {
                int headsetNdx = -1;
                if (getControlButtonIndex(ControlButtonType.HEADSET)!=-1) {
                    headsetNdx = getControlButtonIndex(ControlButtonType.HEADSET);
                } else {
                    if (getControlButtonIndex(ControlButtonType.BLUETOOTH)!=-1) {
                        headsetNdx = getControlButtonIndex(ControlButtonType.BLUETOOTH);
                    }
                }

                if (headsetNdx !=-1) {
                    // Selecting the speaker deselects the headset button
                    getChildAt(headsetNdx).setSelected(false);
                    return true;
                }

            }
        }

        // Set the selected state for the specified button type
        int controlButtonIndex = getControlButtonIndex(controlButtonType);

        if (controlButtonIndex != -1) {
            getChildAt(controlButtonIndex).setSelected(isSelected);
            return true;
        }

        return false;
    }

    /**
     * Sets the enabled flag and dims or restores the button with an alpha that dimension resources
     * supply as a float, references resolved. Returns false when no button of that type exists.
     */
    public boolean setEnabledControlState(ControlButtonType controlButtonType, boolean isEnabled) {
        int index = getControlButtonIndex(controlButtonType);
        TypedValue outValue = new TypedValue();
        if (index > -1) {
            getChildAt(index).setEnabled(isEnabled);


            if (isEnabled) {
                getResources().getValue(R.dimen.enabled_view_alpha, outValue, true);
                getChildAt(index).setAlpha(outValue.getFloat());

            } else {
                getResources().getValue(R.dimen.disabled_view_alpha, outValue, true);
                getChildAt(index).setAlpha(outValue.getFloat());
            }

            return true;
        }

        return false;
    }

    /**
     * Called by every button this panel creates, with the selection state after any auto-toggle.
     */
    @Override
    public void onControlButtonViewClick(ControlButtonType controlButtonType, boolean isSelected) {
        if (actionControlsPanelListener != null) {
            actionControlsPanelListener.onControlButtonClick(controlButtonType, isSelected);
        }
    }

    /**
     * Linear scan that compares each child's tag by identity, which works because tags are enum
     * constants; returns -1 when the type is absent.
     */
    public int getControlButtonIndex(ControlButtonType controlButtonType) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() == controlButtonType) {
                return i;
            }
        }
        return -1;
    }

    private void initView() {
        setLayoutTransition(null); // disable the layout transition until all the buttons will be added
    }



    /**
     * Tags the button with its type so getControlButtonIndex can find it, and registers this panel
     * as its click listener. Zero width with weight 1 makes all buttons share the row width
     * equally.
     */
    private View createControlButton(ControlButtonType controlButtonType) {
        ControlButtonView newButton = new ControlButtonView(getContext());
        newButton.setTag(controlButtonType);
        newButton.setControlButtonViewListener(this);
        newButton.setControlButtonType(controlButtonType);

        LayoutParams param = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        param.weight = 1f;
        newButton.setLayoutParams(param);

        newButton.setIcon(getDrawableForControlButtonType(controlButtonType));
        newButton.setFocusable(true);

        // This background replaces the color ControlButtonView sets in its own init.
        Drawable focusDrawable = getResources().getDrawable(R.drawable.selection_indication_rect, null);
        newButton.setBackground(focusDrawable);

        return newButton;
    }

    /**
     * Maps a type to its selector drawable id; NONE and MENU have no case and get 0.
     */
    private int getDrawableForControlButtonType(ControlButtonType controlButtonType) {
        switch (controlButtonType) {
            case HEADSET:
                return R.drawable.control_button_headset_selector;

            case BLUETOOTH:
                return R.drawable.control_button_bluetooth_selector;

            case SPEAKER:
                return R.drawable.control_button_speaker_selector;

            case CHAT:
                return R.drawable.control_button_chat_selector;

            case PTT:
                return R.drawable.ptt_selector;

            case VIDEO:
                return R.drawable.control_button_video_selector;

            case MAP:
                return R.drawable.control_button_map_selector;

            default:
                return 0;
        }
    }


    /**
     * Returns the index of the first child whose ordinal is larger, or the child count to append.
     * Example: children HEADSET(1) and CHAT(6), new PTT(5); HEADSET is not larger but CHAT is, so
     * PTT goes to index 1. Every child must carry a non-null ControlButtonType tag.
     */
    private int getPositionForNewButton(ControlButtonType newButtonTpe) {
        int i;
        for (i = 0; i<getChildCount(); i++) {
            View child = getChildAt(i);
            if (null == child) {
                return 0;
            }

            ControlButtonType childTag = (ControlButtonType)child.getTag();
            if (childTag.ordinal() > newButtonTpe.ordinal()) {
                return i;
            }
        }

        return i;
    }

    interface ActionControlsPanelListener {
        void onControlButtonClick(ControlButtonType controlButtonType, boolean isSelected);
    }
}
