// Stand-in for the Android data binding runtime (androidx.databinding:databinding-runtime, not
// served): the base class of the generated *BindingImpl classes. It maps the views of an inflated
// layout into the bindings array (by "layout/<name>_<n>" and "binding_<n>" tags and by id, with
// included layouts bound through the mapper), schedules executeBindings on the main thread after
// an invalidate, and keeps the binding of each root view.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding {

    private static final String BINDING_TAG_PREFIX = "binding_";
    private static final String LAYOUT_TAG_PREFIX = "layout/";

    /** The binding that owns each root view (the real runtime keeps it in a view tag). */
    private static final Map<View, ViewDataBinding> sRootBindings = new WeakHashMap<>();

    private final View mRoot;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ViewDataBinding mContainingBinding;
    private LifecycleOwner mLifecycleOwner;
    private LifecycleEventObserver mLifecycleObserver;
    private boolean mPendingRebind;
    private boolean mIsExecutingPendingBindings;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /**
     * The binding component carries instance binding adapters; this app's adapters are static, so
     * it is not kept. The stand-in observes no fields, so localFieldCount is not used either.
     */
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    @NonNull
    public View getRoot() {
        return mRoot;
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, @Nullable Object value);

    protected abstract void executeBindings();

    /**
     * Called when an observed field changes. The stand-in observes no fields, so this is never
     * called and the default reports no change.
     */
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Schedules executePendingBindings on the main thread. An included binding defers to the
     * binding that contains it; with a lifecycle owner the pass waits until the owner is started.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        LifecycleOwner owner = mLifecycleOwner;
        if (owner != null && !owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mMainHandler.post(mRebindRunnable);
    }

    /** Runs the pending bindings now, from the outermost containing binding down. */
    public void executePendingBindings() {
        if (mContainingBinding == null) {
            executeBindingsInternal();
        } else {
            mContainingBinding.executePendingBindings();
        }
    }

    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /** Makes an included layout's binding run as part of this one. */
    protected void setContainedBinding(ViewDataBinding included) {
        if (included != null) {
            included.mContainingBinding = this;
        }
    }

    /**
     * With an owner, bindings wait while it is below STARTED and run when it starts. Null removes
     * the owner.
     */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        if (mLifecycleOwner == lifecycleOwner) {
            return;
        }
        if (mLifecycleOwner != null && mLifecycleObserver != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        }
        mLifecycleOwner = lifecycleOwner;
        if (lifecycleOwner != null) {
            if (mLifecycleObserver == null) {
                mLifecycleObserver = (source, event) -> {
                    if (event == Lifecycle.Event.ON_START) {
                        executePendingBindings();
                    }
                };
            }
            lifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
        }
    }

    /** Drops a scheduled pass and the lifecycle observer; the views keep what was bound. */
    public void unbind() {
        mMainHandler.removeCallbacks(mRebindRunnable);
        synchronized (this) {
            mPendingRebind = false;
        }
        if (mLifecycleOwner != null && mLifecycleObserver != null) {
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        }
    }

    protected void setRootTag(View view) {
        synchronized (sRootBindings) {
            sRootBindings.put(view, this);
        }
    }

    protected void setRootTag(View[] views) {
        for (View view : views) {
            setRootTag(view);
        }
    }

    /** The binding whose root is view, or null. */
    static ViewDataBinding getBinding(View view) {
        if (view == null) {
            return null;
        }
        synchronized (sRootBindings) {
            return sRootBindings.get(view);
        }
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    protected static <T extends ViewDataBinding> T inflateInternal(@NonNull LayoutInflater inflater,
            int layoutId, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * Collects the views of the layout under root into an array of numBindings slots: a root
     * tagged "layout/<name>_<n>" goes to slot n, a view tagged "binding_<n>" to slot n, a view
     * whose id is in viewsWithIds to the slot mapped there, and an included layout (listed in
     * includes under the slot of the view that holds it) is bound through the mapper and its
     * binding put in its slot.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    /** Same for a layout with several root views (a merge layout). */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View[] roots,
            int numBindings, IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        for (View root : roots) {
            mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        }
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view, Object[] bindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            // root of a layout bound already (by an include handled elsewhere)
            return;
        }
        String tag = view.getTag() instanceof String ? (String) view.getTag() : null;
        int slot = -1;
        if (isRoot && tag != null && tag.startsWith(LAYOUT_TAG_PREFIX)) {
            slot = tagNumber(tag, tag.lastIndexOf('_') + 1);
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)) {
            slot = tagNumber(tag, BINDING_TAG_PREFIX.length());
        }
        if (slot >= 0) {
            if (bindings[slot] == null) {
                bindings[slot] = view;
            }
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            int index = viewsWithIds.get(view.getId(), -1);
            if (index >= 0 && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        int includeSlot = includes == null ? -1 : slot;
        int nextInclude = 0;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = group.getChildAt(i);
            String layoutName = includeSlot >= 0 ? includedLayoutName(child) : null;
            int include = layoutName == null ? -1
                    : findInclude(includes, includeSlot, layoutName, nextInclude);
            if (include < 0) {
                mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
                continue;
            }
            nextInclude = include + 1;
            int index = includes.indexes[includeSlot][include];
            int layoutId = includes.layoutIds[includeSlot][include];
            // a merge layout adds several children in a row, tagged layout/<name>_0, _1, ...
            int last = i;
            while (last + 1 < count && layoutName.equals(includedLayoutNameAnyIndex(group.getChildAt(last + 1)))
                    && !isFirstRoot(group.getChildAt(last + 1))) {
                last++;
            }
            if (last == i) {
                bindings[index] = DataBindingUtil.bind(bindingComponent, child, layoutId);
            } else {
                View[] roots = new View[last - i + 1];
                for (int j = 0; j < roots.length; j++) {
                    roots[j] = group.getChildAt(i + j);
                }
                bindings[index] = DataBindingUtil.bind(bindingComponent, roots, layoutId);
                i = last;
            }
        }
    }

    /** Layout name of a view tagged "layout/<name>_0" (the first root of an included layout). */
    private static String includedLayoutName(View child) {
        return isFirstRoot(child) ? includedLayoutNameAnyIndex(child) : null;
    }

    private static boolean isFirstRoot(View child) {
        Object tag = child.getTag();
        return tag instanceof String && ((String) tag).startsWith(LAYOUT_TAG_PREFIX)
                && ((String) tag).endsWith("_0");
    }

    private static String includedLayoutNameAnyIndex(View child) {
        Object tag = child.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith(LAYOUT_TAG_PREFIX)) {
            return null;
        }
        String s = (String) tag;
        int underscore = s.lastIndexOf('_');
        if (underscore <= LAYOUT_TAG_PREFIX.length() || tagNumber(s, underscore + 1) < 0) {
            return null;
        }
        return s.substring(LAYOUT_TAG_PREFIX.length(), underscore);
    }

    private static int findInclude(IncludedLayouts includes, int slot, String layoutName, int from) {
        String[] names = includes.layouts[slot];
        if (names == null) {
            return -1;
        }
        for (int i = from; i < names.length; i++) {
            if (layoutName.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The decimal number at tag[start..], or -1 if there is none. */
    private static int tagNumber(String tag, int start) {
        if (start <= 0 || start >= tag.length()) {
            return -1;
        }
        int value = 0;
        for (int i = start; i < tag.length(); i++) {
            char c = tag.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }

    /**
     * The layouts included under each tagged view of a layout: for the view in slot index, the
     * included layout names, the slots their bindings go to and their layout ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }
}
