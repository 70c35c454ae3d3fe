/*
 * Binds the chat fragment layout. Its root RelativeLayout holds the message area, the list, a date
 * strip and an included attachment panel that has its own binding. Two image buttons are tinted on
 * API 21 and above. The included binding is registered as a child, and invalidation, pending
 * checks, the lifecycle owner and execution are each forwarded to it after this binding's own
 * work. The dirty word is -1L at start, bit 0 after invalidateAll and zero after a pass.
 */
package com.vellerex.italk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Tints the two attach buttons with the theme primary colour and runs the included
 * attachment panel binding.
 */
public class FragmentChatBindingImpl extends FragmentChatBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the thirteen slots that mapBindings fills.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // Index 0 means the include sits directly under the root view; its binding lands in slot
        // 3.
        sIncludes.setIncludes(0
            , new String[] {"attachment_panel"}
            , new int[] {3}
            , new int[] {R.layout.attachment_panel});
        // Views with an id and no binding take slots 4 and up. Slots 0 to 3 are the root,
        // the views found by their binding tags and the included layout bindings.
        sViewsWithIds = new SparseIntArray();
        // The id-mapped views start at slot 4, just after the include's slot 3.
        sViewsWithIds.put(R.id.textViewUnavailable, 4);
        sViewsWithIds.put(R.id.layoutMessage, 5);
        sViewsWithIds.put(R.id.cardViewEditText, 6);
        sViewsWithIds.put(R.id.messageEditText, 7);
        sViewsWithIds.put(R.id.audioRecordView, 8);
        sViewsWithIds.put(R.id.replayChatView, 9);
        sViewsWithIds.put(R.id.chatListRecyclerView, 10);
        sViewsWithIds.put(R.id.relativeLayoutDate, 11);
        // Slot 12 is the last, matching the count of 13.
        sViewsWithIds.put(R.id.textViewDate, 12);
    }
    // views
    @Nullable
    private final com.vellerex.italk.databinding.AttachmentPanelBinding mboundView3;
    /**
     * -1L marks every bit dirty, so the first pass tints even without invalidateAll.
     */
    private long mDirtyFlags = -1L;

    public FragmentChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 = the root in slot 0, the two buttons in slots 1 and 2, the include in slot 3, and
        // the id-mapped views in slots 4 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // bindings[0], the root, is also passed in as a RelativeLayout field, which is why
        // rootView has its tag cleared below.
        super(bindingComponent, root, 0
            , (com.vellerex.italk.gui.views.widgets.AudioRecordView) bindings[8]
            , (androidx.cardview.widget.CardView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[10]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.LinearLayout) bindings[5]
            , (com.vellerex.italk.gui.views.widgets.KeyNotifyEditText) bindings[7]
            , (android.widget.RelativeLayout) bindings[11]
            , (com.vellerex.italk.gui.views.widgets.ReplayChatView) bindings[9]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[4]
            );
        this.imageViewAttachFileButton.setTag(null);
        this.imageViewAttachImageButton.setTag(null);
        // Must be assigned before the invalidateAll at the end of this constructor, which calls
        // into it.
        this.mboundView3 = (com.vellerex.italk.databinding.AttachmentPanelBinding) bindings[3];
        // Sets this binding as the container of the included one.
        setContainedBinding(this.mboundView3);
        this.rootView.setTag(null);
        setRootTag(root);
        // Runs after mboundView3 is set; calling it earlier would dereference a null field.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Marks the included panel dirty too, so one call refreshes both.
        mboundView3.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, even when this binding's own word is
        // zero.
        if (mboundView3.hasPendingBindings()) {
            return true;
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
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included layout binds against the same owner as this one.
        this.mboundView3.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Tint lists on views exist only from API 21; older builds keep the plain look.
            if (getBuildSdkInt() >= 21) {
                // setImageTintList tints the drawn image, unlike the background tints in the other
                // bindings.
                this.imageViewAttachFileButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
                this.imageViewAttachImageButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(com.vellerex.italk.gui.views.helpers.ThemeColorsHelper.getPrimaryColor(getRoot().getContext())));
            }
        }
        // Sits outside the dirty check, so the child's pending bindings run on every pass of this
        // one.
        executeBindingsOn(mboundView3);
    }
}
