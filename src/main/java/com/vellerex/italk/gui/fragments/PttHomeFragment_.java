/*
 * Wires the push-to-talk home fragment into the AndroidAnnotations lifecycle. onCreate installs
 * this instance's OnViewChangedNotifier and runs init_, which reads sizes and limits from
 * resources, looks up the manager singletons and restores saved fields, before the superclass's
 * onCreate runs. onViewCreated then fires the notifier, which reaches onViewChanged to bind views
 * and call afterViews. onSaveInstanceState and restoreSavedInstanceState_ share five bundle keys.
 * Several UI-updating overrides send their superclass calls through UiThreadExecutor so they can
 * be called from any thread.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;
import com.vellerex.italk.gui.views.helpers.MuteContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.PttButton;
import com.vellerex.italk.gui.views.widgets.TopHeaderPanel;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.PttState;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PttHomeFragment_
    extends PttHomeFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier that init_ registers this fragment on; calling notifyViewChanged on it drives
     * onViewChanged once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored by class through putBean; getBean returns null for a class that was never
     * stored.
     */
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    /**
     * Root view from onCreateView; internalFindViewById searches only inside it and returns null
     * while it is null.
     */
    private View contentView_;

    /**
     * Runs from onCreate before super.onCreate, so every field set here is ready when the
     * superclass's onCreate runs; the activity must already be attached, since resources and
     * managers come from getActivity().
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelOffset converts the dimension to pixels and truncates to an int, so
        // 72.6px becomes 72.
        this.pttBigSize = resources_.getDimensionPixelOffset(R.dimen.pttHomeBigButton);
        this.pttSmallSize = resources_.getDimensionPixelOffset(R.dimen.pttHomeSmallButton);
        this.pttHomeButtonMargin = resources_.getDimensionPixelOffset(R.dimen.ptt_home_button_margin);
        this.maxRecentContacts = resources_.getInteger(R.integer.ptt_home_recent_contacts_num);
        this.maxPinnedContacts = resources_.getInteger(R.integer.ptt_home_pinned_contacts_num);
        this.settingsManager = SettingsManager_.getInstance_(getActivity());
        this.activityManager = ActivityManager_.getInstance_(getActivity());
        this.addressBookManager = AddressBookManager_.getInstance_(getActivity());
        this.voiceManager = VoiceManager_.getInstance_(getActivity());
        this.applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        // Unlike the managers, which are looked up by activity alone, the two dialog helpers also
        // receive this fragment.
        this.muteContactDialogHelper = MuteContactDialogHelper_.getInstance_(getActivity(), this);
        this.permissionsManager = PermissionsManager_.getInstance_(getActivity());
        this.displayAppManager = DisplayAppManager_.getInstance_(getActivity());
        this.dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        // Runs last, so saved values override the initial values of the restored fields.
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a fresh creation, so the fields keep their initial values.
        if (savedInstanceState == null) {
            return ;
        }
        // These keys must match those written in onSaveInstanceState; a key missing from the
        // bundle yields 0, null or false.
        super.previousOrientationState = ((int) savedInstanceState.getInt("previousOrientationState"));
        super.menuContactId = savedInstanceState.getString("menuContactId");
        super.markedContactId = savedInstanceState.getString("markedContactId");
        this.activePTTContactId = savedInstanceState.getString("activePTTContactId");
        super.isShowCallControlsVolumeDialog = ((boolean) savedInstanceState.getBoolean("isShowCallControlsVolumeDialog"));
    }

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the shared current notifier and returns the previous one, so
        // registrations made while init_ runs go to this fragment's notifier; the previous one is
        // put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used as is; otherwise fragment_ptt_home is inflated
        // without attaching, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ptt_home, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references lets the destroyed hierarchy be released while the fragment
        // instance lives on; onViewChanged binds them again when a new view is created.
        contentView_ = null;
        this.recyclerViewRecent = null;
        this.recyclerViewPinned = null;
        this.imageViewExpandGrid = null;
        this.pttButton = null;
        this.imageViewCallControls = null;
        this.topHeaderPanel = null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must come after super.onViewCreated; it triggers onViewChanged, which relies on
        // contentView_ already set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PttHomeFragment_.FragmentBuilder_ builder() {
        return new PttHomeFragment_.FragmentBuilder_();
    }

    public <T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        this.recyclerViewRecent = hasViews.internalFindViewById(R.id.recyclerViewRecent);
        this.recyclerViewPinned = hasViews.internalFindViewById(R.id.recyclerViewPinned);
        this.imageViewExpandGrid = hasViews.internalFindViewById(R.id.imageViewExpandGrid);
        this.pttButton = hasViews.internalFindViewById(R.id.pttButton);
        this.imageViewCallControls = hasViews.internalFindViewById(R.id.imageViewCallControls);
        this.topHeaderPanel = hasViews.internalFindViewById(R.id.topHeaderPanel);
        // afterViews runs only after all six lookups; a view id absent from the layout leaves its
        // field null.
        afterViews();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in restoreSavedInstanceState_; renaming a key on only one side
        // silently loses that value.
        outState.putInt("previousOrientationState", super.previousOrientationState);
        outState.putString("menuContactId", super.menuContactId);
        outState.putString("markedContactId", super.markedContactId);
        outState.putString("activePTTContactId", this.activePTTContactId);
        outState.putBoolean("isShowCallControlsVolumeDialog", super.isShowCallControlsVolumeDialog);
    }

    protected void setPttButtonEnableMode() {
        // The superclass method is queued through UiThreadExecutor to run on the main thread with
        // zero delay, so this override may be called from background threads; the work runs later,
        // not before this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.setPttButtonEnableMode();
            }

        }
        , 0L);
    }

    protected void updateBottomNotificationMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.updateBottomNotificationMessage();
            }

        }
        , 0L);
    }

    /**
     * Same main-thread hand-off; state is final so the anonymous Runnable can capture the value
     * passed at call time.
     */
    protected void setPttStateUiThread(final PttState state) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.setPttStateUiThread(state);
            }

        }
        , 0L);
    }

    protected void setCallControlsImageView(final AudioSource audioSource) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.setCallControlsImageView(audioSource);
            }

        }
        , 0L);
    }

    protected void notifyDataSetChanged(final RecyclerView.Adapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.notifyDataSetChanged(adapter);
            }

        }
        , 0L);
    }

    /**
     * position is captured at call time; if the data changes before the queued Runnable runs, that
     * same index is still notified.
     */
    protected void notifyItemChange(final RecyclerView.Adapter adapter, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                PttHomeFragment_.super.notifyItemChange(adapter, position);
            }

        }
        , 0L);
    }

    /**
     * Used by onViewChanged through HasViews; the cast is unchecked, so a wrong target type fails
     * only where the result is assigned.
     */
    public <T extends View >T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    /**
     * build() creates the PttHomeFragment_ subclass, so the wiring above runs, and gives it the
     * arguments bundle collected by FragmentBuilder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PttHomeFragment_.FragmentBuilder_, PttHomeFragment >
    {


        public PttHomeFragment build() {
            PttHomeFragment_ fragment_ = new PttHomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
