/*
 * Maps the twenty view slots of the incoming-message-with-header row, passes them to the parent
 * constructor, then applies this layout's one binding: the theme primary colour on the
 * unread-messages text. mDirtyFlags is the shared state. invalidateAll sets bit 0x1 and requests a
 * rebind, hasPendingBindings reports any set bit, and executeBindings reads and clears the bits
 * under the same lock. The constructor ends with invalidateAll, so the colour is applied on the
 * first pass without any call from outside.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Colours the unread-messages header with the theme primary colour.
 */
public class ListRowIncomingChatMessageWithHeaderBindingImpl extends ListRowIncomingChatMessageWithHeaderBinding {

    /**
     * There are no included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views with an id and no binding take slots 2 and up. Slots 0 to 1 are the root and
        // the views found by their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.headerUnreadMessagesPart, 2);
        // The layout id date_header_container fills the dateHeaderContainer field, the seventh
        // constructor argument.
        sViewsWithIds.put(R.id.date_header_container, 3);
        sViewsWithIds.put(R.id.textViewDate, 4);
        sViewsWithIds.put(R.id.incomingMessageContactImage, 5);
        sViewsWithIds.put(R.id.MessageContainer, 6);
        sViewsWithIds.put(R.id.TextViewFrom, 7);
        sViewsWithIds.put(R.id.replayChatView, 8);
        sViewsWithIds.put(R.id.imageViewAttached, 9);
        sViewsWithIds.put(R.id.imageViewVideoIcon, 10);
        sViewsWithIds.put(R.id.progressBarReloadAttachment, 11);
        sViewsWithIds.put(R.id.audioPlayerView, 12);
        sViewsWithIds.put(R.id.relativeLayoutFileAttachment, 13);
        sViewsWithIds.put(R.id.fileTypeIcon, 14);
        sViewsWithIds.put(R.id.textViewFileName, 15);
        sViewsWithIds.put(R.id.textViewFileSize, 16);
        sViewsWithIds.put(R.id.relativeLayoutLocation, 17);
        sViewsWithIds.put(R.id.TextViewMessage, 18);
        sViewsWithIds.put(R.id.TextViewInfo, 19);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * Starts with all bits set, so the first executeBindings runs every binding.
     */
    private long mDirtyFlags = -1L;

    public ListRowIncomingChatMessageWithHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 slots: the root in 0, the tagged TextViewUnreadMessages in 1, and the 18 views found
        // only by id in 2 to 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ListRowIncomingChatMessageWithHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's field order, not slot order; for example, MessageContainer
        // comes first but reads slot 6, and TextViewUnreadMessages comes fifth from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[1]
            , (com.vellerex.italk.gui.views.widgets.AudioPlayerView) bindings[12]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (com.vellerex.italk.gui.views.widgets.CircleImageView) bindings[5]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[17]
            , (com.vellerex.italk.gui.views.widgets.ReplayChatView) bindings[8]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            );
        // Clears the binding tag that mapBindings used to find this view, leaving the tag free for
        // other use.
        this.TextViewUnreadMessages.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root, so a later bind on the same root view returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0x1 is set because this layout has one binding, the header colour.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so every id is accepted and nothing is stored.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable field is registered, so nothing here triggers a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under one lock, so an invalidate arriving after the read
        // schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // True on the first pass and after any invalidateAll; otherwise the header keeps the
        // colour set earlier.
        if ((dirtyFlags & 0x1L) != 0) {
            // The primary colour is read from the root's context on each pass, so a rebind picks
            // up whatever colour is current at that time.
            com.vellerex.italk.gui.binding.CustomBindingAdapter.setTextColor(this.TextViewUnreadMessages, com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext()), 0, 0, 0);
        }
    }
}
