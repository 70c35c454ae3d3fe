/*
 * A selection toolbar for a contact list. It counts the checked contacts, and how many of them are
 * not muted and not pinned. Those counts choose the mute and pin icons and the boolean passed to
 * the listener when those buttons are tapped. The host must call onContactChecked on every check
 * change. The click handlers call the listener directly, so it must be set before any tap. Back
 * hides the bar, clears the counts and notifies the listener.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class ContactQuickActionsBar extends RelativeLayout {

    private View rootView;

    private TextView textViewSelectedItemsCount;
    private ImageView imageViewBack;
    private ImageView imageViewMute;
    private ImageView imageViewPin;
    private ImageView imageViewDelete;

    private QuickActionsBarListener listener;

    /**
     * These defaults only last with the one-argument constructor. The attribute constructors
     * overwrite them: delete defaults to shown, pin to hidden.
     */
    private boolean toShowActionDelete = false;
    private boolean toShowActionPin = false;

    private int selectedItemsCount = 0;

    private boolean toMute = false;
    private boolean toPin = false;

    /**
     * A value above zero means some checked contact is not muted (or not pinned), so a tap asks to
     * mute (or pin) rather than undo it.
     */
    private int nonMutedCounter = 0;
    private int nonPinnedCounter = 0;


    public ContactQuickActionsBar(Context context) {
        super(context);
        init(context);
    }

    public ContactQuickActionsBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ContactQuickActionsBar, defStyleAttr, 0);
        // Attribute indices: 0 = show delete action, 1 = show pin action
        toShowActionDelete = a.getBoolean(0, true);
        toShowActionPin = a.getBoolean(1, false);
        a.recycle();
        init(context);
    }

    public ContactQuickActionsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context){

        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),R.layout.contact_quick_actions_bar, this, true);
        rootView = binding.getRoot();

        imageViewBack = rootView.findViewById(R.id.imageViewBack);
        imageViewMute = rootView.findViewById(R.id.imageViewMute);
        imageViewPin = rootView.findViewById(R.id.imageViewPin);
        imageViewDelete = rootView.findViewById(R.id.imageViewDelete);

        textViewSelectedItemsCount = rootView.findViewById(R.id.textViewCheckedItemsCount);

        imageViewBack.setOnClickListener(view-> {
            onBackPressed();
        });

        imageViewMute.setOnClickListener(view -> {
            // For example, with two checked contacts of which one is unmuted, nonMutedCounter is
            // 1, so toMute is true.
            toMute = nonMutedCounter > 0;
            listener.onQuickActionsBarMutePressed(toMute);
        });

        imageViewPin.setOnClickListener(view -> {
            toPin = nonPinnedCounter > 0;
            listener.onQuickActionsBarPinPressed(toPin);
        });

        // INVISIBLE keeps the pin's space in the layout, while delete uses GONE and gives its
        // space up.
        imageViewPin.setVisibility(toShowActionPin ? VISIBLE : INVISIBLE);

        imageViewDelete.setOnClickListener(view -> {
            listener.onQuickActionsBarDeletePressed();
        });
        imageViewDelete.setVisibility(toShowActionDelete ? VISIBLE : GONE);

    }

    public void setContactQuickActionsBarListener(QuickActionsBarListener listener){
        this.listener = listener;
    }

    public void onBackPressed(){
        this.setVisibility(GONE);
        reset();
        listener.onQuickActionsBarBackPressed();
    }

    /**
     * Unchecking must pass the same isMuted and isPinned as the earlier check, or the counters
     * drift. For example, check A (unmuted, pinned), then B (muted, unpinned): selected 2,
     * nonMuted 1, nonPinned 1. Uncheck A and nonMuted falls to 0, so the mute icon turns to
     * unmute.
     */
    public void onContactChecked(boolean isChecked, boolean isMuted, boolean isPinned){
        selectedItemsCount = isChecked ? selectedItemsCount + 1 : selectedItemsCount - 1;
        textViewSelectedItemsCount.setText(String.valueOf(selectedItemsCount));

        if(isChecked && !isMuted)
            nonMutedCounter++;
        else if(!isChecked && !isMuted)
            nonMutedCounter--;

        if(isChecked && !isPinned)
            nonPinnedCounter++;
        else if(!isChecked && !isPinned)
            nonPinnedCounter--;

        // A counter at or below zero means every checked contact is already muted or pinned, so
        // that icon switches to its undo form.
        initActionsIcons(nonMutedCounter <= 0, nonPinnedCounter <= 0);
    }

    /**
     * Icons and visibility are left as they are, and the count text becomes empty rather than "0".
     * toMute and toPin are recomputed on each tap, so the values set here are replaced before use.
     */
    public void reset(){
        selectedItemsCount = 0;

        nonMutedCounter = 0;
        nonPinnedCounter = 0;

        textViewSelectedItemsCount.setText("");

        toMute = true;
        toPin = true;
    }

    public void initActionsIcons(boolean isMuted, boolean isPinned) {
        if (!isMuted)
            imageViewMute.setImageResource(R.drawable.mute_action_bar);
        else
            imageViewMute.setImageResource(R.drawable.unmute);

        if (!isPinned)
            imageViewPin.setImageResource(R.drawable.pinned);
        else
            imageViewPin.setImageResource(R.drawable.unpin);
    }

    public interface QuickActionsBarListener{

        void onQuickActionsBarDeletePressed();

        void onQuickActionsBarBackPressed();

        void onQuickActionsBarPinPressed(boolean pin);

        void onQuickActionsBarMutePressed(boolean mute);
    }

}
