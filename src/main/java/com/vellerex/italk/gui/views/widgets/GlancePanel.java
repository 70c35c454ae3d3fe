/*
 * Shows fragments in a side panel that slides horizontally, and passes callbacks from the bottom
 * notification fragment on to whichever child fragment is showing. The panel is hidden, collapse
 * or expand. expand, collapse and an animated hide each move translationX over 300 ms, and each
 * records its new state only when its animation ends. setContentFragment replaces the
 * placeholder's child fragment, manages the child back stack and slides the panel open if it is
 * not already expanded. onBackPressed pops that stack and closes the panel once nothing is left.
 * The fragments are found through the hosting activity's fragment manager, so init must run with
 * that activity as context.
 */
package com.vellerex.italk.gui.views.widgets;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.BottomNotificationFragment;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.fragments.TalkFragment_;
import com.vellerex.italk.gui.views.helpers.OrientationHelper;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;

public
class GlancePanel extends LinearLayout implements BottomNotificationFragment.BottomNotificationFragmentListener {

    /**
     * Starts as hidden. It changes only in animation-end callbacks, so while an animation runs it
     * still holds the state from before that animation.
     */
    private PanelStates currentState = PanelStates.hidden;
    private BottomNotificationFragment bottomNotificationFragment;
    private Fragment placeHolderFragment;
    private ImageView imageViewSlidingPanelHandle;
    private RelativeLayout simpleSlidingPanelHandle;
    private RelativeLayout relativeLayoutMainContent;
    private Context context;

    public GlancePanel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public GlancePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public GlancePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Acts like a tap on the handle. It swaps expand and collapse, and does nothing while hidden.
     */
    public void togglePanel() {
        onHandleClick();
    }

    /**
     * Package-private so that the subclass's click listener on the handle can call it. The switch
     * reads the recorded state, so a tap during an animation acts on the state from before that
     * animation.
     */
    void onHandleClick() {
        switch (currentState) {
            case expand:
                collapse();
                break;
            case collapse:
                expand();
                break;
        }
    }

    public PanelStates getState() {
        return currentState;
    }

    /**
     * Stacking is the reverse of clearing. With removeOldStack true, the old stack is dropped and
     * the new fragment is not stacked. With false, the old stack stays and the new fragment is
     * pushed onto it.
     */
    public void setContentFragment(Fragment fragment, String tag, boolean removeOldStack) {
        setContentFragment(fragment, tag, removeOldStack, !removeOldStack);
    }

    /**
     * Ignores a null fragment. tag must be non-null when addToStack is true, because it is
     * compared with equals below.
     */
    public void setContentFragment(Fragment fragment, String tag, boolean removeOldStack, boolean addToStack) {
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = placeHolderFragment.getChildFragmentManager().beginTransaction();
        // The slide animations are set only when the panel is already expanded and the stack is
        // kept. Content that arrives while the panel is opening, or that replaces a cleared stack,
        // appears without a slide.
        if (currentState == PanelStates.expand && !removeOldStack) {
            // Under right-to-left layout the enter, exit and pop directions are mirrored.
            if (OrientationHelper.isRtlLayout(context)) {
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }
        ft.replace(R.id.placeHolderFragment, fragment, tag);
        // The stack is cleared with immediate pops after ft is built but before it is committed,
        // so the replace is committed over an empty stack.
        if (removeOldStack) {
            removePrevBackStack();
        }
        if (addToStack) {
            // If the top entry already has this tag, it is popped first. Opening the talk fragment
            // twice in a row therefore leaves one entry for it instead of two.
            int index = placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() - 1;
            if (index >= 0) {
                if (tag.equals(placeHolderFragment.getChildFragmentManager().getBackStackEntryAt(index).getName())) {
                    placeHolderFragment.getChildFragmentManager().popBackStackImmediate();
                }
            }
            ft.addToBackStack(tag);
        }
        // commit is asynchronous, so the expand below can start before the new child is attached.
        ft.commit();
        // If the panel is already expanded, only its content changes. From collapse or hidden, the
        // panel also slides in.
        if (currentState == PanelStates.expand) {
            return;
        }
        expand();
    }

    /**
     * At the end of the slide it hides the placeholder view, turns the handle arrow to its
     * collapsed rotation and records collapse. The handle's visibility is left as it is.
     */
    public void collapse() {
        Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (placeHolderFragment.getView() != null) {
                    placeHolderFragment.getView().setVisibility(View.GONE);
                }
                setImageViewSlidingPanelHandle(false);
                currentState = PanelStates.collapse;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // The placeholder view must exist here, because getView() is dereferenced without a check.
        // Example: a view 540 px wide gives -540 in left-to-right layout and 540 in right-to-left.
        final float endTranslation = OrientationHelper.isRtlLayout(context) ? placeHolderFragment.getView().getWidth() : -placeHolderFragment.getView().getWidth();
        animate().setDuration(300).translationX(endTranslation).setListener(myAnimatorListener).start();
    }

    public void expand() {
        // hide sets the content and the handle to GONE. They are made visible again before the
        // slide so they are on screen while moving back to translationX 0.
        placeHolderFragment.getView().setVisibility(View.VISIBLE);
        simpleSlidingPanelHandle.setVisibility(View.VISIBLE);
        Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setImageViewSlidingPanelHandle(true);
                currentState = PanelStates.expand;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        animate().setDuration(300).translationX(0).setListener(myAnimatorListener).start();
    }

    /**
     * With animate false, it only moves the panel and leaves visibility, state and the back stack
     * as they are. init relies on this because the state is already hidden. With animate true, the
     * back stack is cleared at once. When the slide ends, the content and handle become GONE, the
     * state becomes hidden and the child left in the container is removed.
     */
    public void hide(boolean animate) {
        // The width that setPanelWidth gave the content holds before the first layout too, when
        // init hides the panel and the views still measure 0.
        final int contentWidth = relativeLayoutMainContent.getLayoutParams().width;
        // Example: a 1080 px screen gives a content width of 810, so the translation is -810 in
        // left-to-right layout and 810 in right-to-left.
        final float newTranslation = OrientationHelper.isRtlLayout(context) ? contentWidth : -contentWidth;
        if (!animate) {
            setTranslationX(newTranslation);
            return;
        }
        Animator.AnimatorListener myAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (placeHolderFragment.getView() == null) {
                    return;
                }
                placeHolderFragment.getView().setVisibility(View.GONE);
                if (simpleSlidingPanelHandle != null) {
                    simpleSlidingPanelHandle.setVisibility(View.GONE);
                }

                currentState = PanelStates.hidden;
                if (placeHolderFragment != null) {
                    FragmentTransaction transaction = placeHolderFragment.getChildFragmentManager().beginTransaction();
                    Fragment frag = placeHolderFragment.getChildFragmentManager().findFragmentById(R.id.placeHolderFragment);
                    if (frag != null) {
                        // The stack was already cleared when the animation started, so this
                        // removes whatever child is still in the container. The next
                        // setContentFragment then starts empty.
                        transaction.remove(frag).commit();
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        animate().setDuration(300).translationX(newTranslation).setListener(myAnimatorListener).start();
        // Runs as soon as the slide starts, not after it, so the pops take effect while the panel
        // is still moving.
        removePrevBackStack();
    }

    /**
     * Pops one child entry. The panel closes only if both the back stack and the child fragment
     * list are empty after that pop, or if there was nothing to pop. isUserClick chooses hide over
     * collapse.
     */
    public void onBackPressed(boolean isUserClick) {
        if (placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            placeHolderFragment.getChildFragmentManager().popBackStackImmediate();
            if (placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() == 0 && placeHolderFragment.getChildFragmentManager().getFragments().size() == 0) {
                closePanel(isUserClick);
            }
        } else {
            closePanel(isUserClick);
        }
    }

    public Fragment getPlaceHolderFragment() {
        return placeHolderFragment;
    }

    /**
     * If the tag names the top entry, the call goes through onBackPressed, so the panel may close.
     * The animation flag is passed on as isUserClick: true hides the panel and false collapses it.
     * Otherwise a fragment with that tag is removed at once with commitNow, and the stack entries
     * are left as they are. An empty stack makes this a no-op.
     */
    public void removeFromBackStackByTag(String tag, boolean animation) {
        int index = placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() - 1;

        if (index < 0) {
            return;
        }
        if (TextUtils.equals(tag, placeHolderFragment.getChildFragmentManager().getBackStackEntryAt(index).getName())) {
            onBackPressed(animation);
        } else {
            Fragment fragment = placeHolderFragment.getChildFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                placeHolderFragment.getChildFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commitNow();
            }
        }
    }

    /**
     * True only when the stack is non-empty and its top entry's name equals tag. Fragments added
     * without the back stack never count.
     */
    public boolean isTheFrontFragment(String tag) {
        int index = placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() - 1;
        return index >= 0 && placeHolderFragment.getChildFragmentManager().getBackStackEntryAt(index).getName().equals(tag);
    }

    public void updateBottomNotificationMessage() {
        bottomNotificationFragment.updateBottomNotificationView();
    }

    /**
     * Each popBackStackImmediate is applied before the count is read again, so the loop ends at
     * zero.
     */
    private void removePrevBackStack() {
        while (placeHolderFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            placeHolderFragment.getChildFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * context must be an AppCompatActivity that already holds the placeholder and bottom
     * notification fragments. The casts and the lookups depend on this.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.glance_panel, this, true);
        simpleSlidingPanelHandle = (RelativeLayout) findViewById(R.id.simpleSlidingPanelHandle);
        placeHolderFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.placeHolderFragment);
        bottomNotificationFragment = (BottomNotificationFragment) ((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.bottomNotificationView);
        relativeLayoutMainContent = findViewById(R.id.relativeLayoutMainContent);
        imageViewSlidingPanelHandle = findViewById(R.id.imageViewSlidingPanelHandle);

        // generic motion events on the handle are never consumed
        simpleSlidingPanelHandle.setOnGenericMotionListener((view, motionEvent) -> false);
        // Must come before hide(false), which reads the width from these layout params.
        setPanelWidth();
        // currentState still holds its initial hidden value here, because field initializers run
        // before the constructor calls init.
        if (currentState == PanelStates.hidden) {
            hide(false);
        } else if (currentState == PanelStates.expand) {
            setTranslationX(0);
        }
        setImageViewSlidingPanelHandle(currentState == PanelStates.expand);
        // Registered only after the views and fragments have been looked up, since the callbacks
        // use placeHolderFragment.
        bottomNotificationFragment.setListener(this);
    }


    /**
     * Reads the direction from this view's own configuration rather than from OrientationHelper. A
     * missing arrow view is skipped.
     */
    private void setImageViewSlidingPanelHandle(boolean isExpanded) {
        if (imageViewSlidingPanelHandle == null) {
            return;
        }
        if (isExpanded) {
            // need to put arrow in expand state
            imageViewSlidingPanelHandle.setRotation(isRtlLayout() ? 180 : 0);
        } else {
            // need to put arrow in collapse  state
            imageViewSlidingPanelHandle.setRotation(isRtlLayout() ? 0 : 180);
        }

    }

    /**
     * Gives the content three quarters of the screen width, dividing by 4 first in integers. A
     * 1080 px screen gives 270 × 3 = 810, and a 1081 px screen also gives 810. context must be an
     * Activity for the cast.
     */
    private void setPanelWidth() {
        if (relativeLayoutMainContent != null) {
            relativeLayoutMainContent.getLayoutParams().width = ((WindowManagerHelper.getScreenWidth((Activity) context) / 4) * 3);
        }
    }

    private void closePanel(boolean isUserClick) {
        if (isUserClick) { //close panel
            hide(true);
        } else { // collapse
            collapse();
        }
    }


    private boolean isRtlLayout() {
        return getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * hidden is set only by an animated hide, collapse only by collapse and expand only by expand.
     * Each is set when its animation ends.
     */
    public enum PanelStates {
        collapse, expand, hidden
    }

    /**
     * Returns the last fragment in the child manager's list, or null when the list is empty. The
     * listener callbacks below forward to this fragment.
     */
    private Fragment getCurrentFragment() {
        if (placeHolderFragment.getChildFragmentManager().getFragments().size() > 0) {
            return placeHolderFragment.getChildFragmentManager().getFragments().get(placeHolderFragment.getChildFragmentManager().getFragments().size() - 1);
        }

        return null;
    }

    //**********************************//
    //********** BottomNotificationFragment Callbacks **********//
    //**********************************//
    @Override
    public void openTalkFragment(String contactName) {
        // Keeps the old content and stacks the talk fragment. Because of the same-tag check in
        // setContentFragment, a talk fragment already on top is replaced rather than stacked
        // twice.
        setContentFragment(TalkFragment_.builder().contactId(contactName).build(), TalkFragment.TAG, false);
    }

    @Override
    public void onFocusContactCancelButtonClick() {
        // Forwards the click only if the current child implements the same listener interface.
        // Otherwise the click is dropped.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BottomNotificationFragment.BottomNotificationFragmentListener) {
            ((BottomNotificationFragment.BottomNotificationFragmentListener) fragment).onFocusContactCancelButtonClick();
        }
    }

    @Override
    public void onContactMutedButtonClick(boolean enableMuteContact, String name) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BottomNotificationFragment.BottomNotificationFragmentListener) {
            ((BottomNotificationFragment.BottomNotificationFragmentListener) fragment).onContactMutedButtonClick(enableMuteContact, name);
        }
    }

    @Override
    public boolean showGPSMessage() {
        // The panel always answers false.
        return false;
    }
}
