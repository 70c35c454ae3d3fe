/*
 * Wires SoundSettingsFragment into the AndroidAnnotations lifecycle. onCreate copies fragment
 * arguments into the two visibility flags, fetches the VoiceManager and SettingsManager singletons
 * and calls afterInject. onCreateView inflates the sound settings layout through data binding.
 * onViewCreated then fires the view-changed notifier, whose callback looks up every view field and
 * calls afterViews, while onDestroyView releases the binding and clears those references. The
 * reset flow is rerouted so that file reading runs in the background and view updates are posted
 * to the UI thread.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundSettingsFragment_ extends SoundSettingsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public static final String SHOW_SWITCH_CONTROLS_ARG = "showSwitchControls";
    public static final String SHOW_MICROPHONE_LEVEL_ARG = "showMicrophoneLevel";
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    /**
     * Per-fragment notifier; onViewCreated notifies only the listeners registered while it was
     * current during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Store behind BeanHolder, keyed by class; it holds one bean per class, and a later put
     * replaces the earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in only around init_, so registerOnViewChangedListener attaches this fragment to
        // its own notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; an id the layout lacks also yields
        // null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view returned by the base class takes priority; otherwise the layout is inflated
        // through data binding without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container,
                savedInstanceState);
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(
                    LayoutInflater.from(getActivity()),
                    R.layout.sound_settings_fragment, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is cleared because the fragment instance can outlive its view
        // hierarchy.
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        switchAutoPlayOnBluetooth = null;
        switchSoundBoost = null;
        switchPttDuringCellularCall = null;
        switchPttBipOnIncoming = null;
        switchPttVibrationOnIncoming = null;
        switchPttBipOnOut = null;
        switchEarphonesLockPTT = null;
        microphoneVolumeSeekBar = null;
        microphoneLevel = null;
        resetToDefaults = null;
        linearLayoutMicrophoneVolumeSettings = null;
        relativeLayoutAutoPlayOnBluetooth = null;
        relativeLayoutSoundBoost = null;
        imageViewAutoPlayOnBluetooth = null;
        imageViewPttDuringCellularCall = null;
        imageViewSoundBoost = null;
        imageViewMicrophoneVolume = null;
        seekBarGainVolume = null;
    }

    /**
     * Both managers must be assigned before afterInject, which reads the model through
     * settingsManager.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        voiceManager = VoiceManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
        afterInject();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the view exists, which binds the fields and then runs
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder that stores optional arguments and yields a SoundSettingsFragment_ with them
     * attached.
     */
    public static SoundSettingsFragment_.FragmentBuilder_ builder() {
        return new SoundSettingsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(final Class<T> clazz) {
        // Unchecked cast of whatever was stored for the class; null if nothing was stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(final Class<T> clazz, final T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null; afterViews runs only
        // after all lookups are done.
        switchAutoPlayOnBluetooth = hasViews.internalFindViewById(R.id.switchAutoPlayOnBluetooth);
        switchSoundBoost = hasViews.internalFindViewById(R.id.switchSoundBoost);
        switchPttDuringCellularCall = hasViews.internalFindViewById(R.id.switchPttDuringCellularCall);
        switchPttBipOnIncoming = hasViews.internalFindViewById(R.id.switchPttBipOnIncoming);
        switchPttVibrationOnIncoming = hasViews.internalFindViewById(R.id.switchPttVibrationOnIncoming);
        switchPttBipOnOut = hasViews.internalFindViewById(R.id.switchPttBipOnOut);
        switchEarphonesLockPTT = hasViews.internalFindViewById(R.id.switchEarphonesLockPTT);
        microphoneVolumeSeekBar = hasViews.internalFindViewById(R.id.microphoneVolumeSeekBar);
        microphoneLevel = hasViews.internalFindViewById(R.id.microphoneLevel);
        resetToDefaults = hasViews.internalFindViewById(R.id.resetToDefaults);
        linearLayoutMicrophoneVolumeSettings = hasViews.internalFindViewById(R.id.linearLayoutMicrophoneVolumeSettings);
        relativeLayoutAutoPlayOnBluetooth = hasViews.internalFindViewById(R.id.relativeLayoutAutoPlayOnBluetooth);
        relativeLayoutSoundBoost = hasViews.internalFindViewById(R.id.relativeLayoutSoundBoost);
        imageViewAutoPlayOnBluetooth = hasViews.internalFindViewById(R.id.imageViewAutoPlayOnBluetooth);
        imageViewPttDuringCellularCall = hasViews.internalFindViewById(R.id.imageViewPttDuringCellularCall);
        imageViewSoundBoost = hasViews.internalFindViewById(R.id.imageViewSoundBoost);
        imageViewMicrophoneVolume = hasViews.internalFindViewById(R.id.imageViewMicrophoneVolume);
        seekBarGainVolume = hasViews.internalFindViewById(R.id.seekBarGainVolume);
        afterViews();
    }

    private void injectFragmentArguments_() {
        // If there is no bundle or a key is absent, the field defaults stand: showSwitchControls
        // true and showMicrophoneLevel false.
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(SHOW_SWITCH_CONTROLS_ARG)) {
                showSwitchControls = (boolean) args_
                        .getBoolean(SHOW_SWITCH_CONTROLS_ARG);
            }
            if (args_.containsKey(SHOW_MICROPHONE_LEVEL_ARG)) {
                showMicrophoneLevel = (boolean) args_
                        .getBoolean(SHOW_MICROPHONE_LEVEL_ARG);
            }
        }
    }

    /**
     * For example, builder().showMicrophoneLevel(true).build() stores only that key, so the
     * fragment keeps showSwitchControls true.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<SoundSettingsFragment_.FragmentBuilder_, SoundSettingsFragment> {

        @Override
        public SoundSettingsFragment build() {
            SoundSettingsFragment_ fragment_ = new SoundSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public SoundSettingsFragment_.FragmentBuilder_ showSwitchControls(boolean showSwitchControls) {
            args.putBoolean(SHOW_SWITCH_CONTROLS_ARG, showSwitchControls);
            return this;
        }
        public SoundSettingsFragment_.FragmentBuilder_ showMicrophoneLevel(boolean showMicrophoneLevel) {
            args.putBoolean(SHOW_MICROPHONE_LEVEL_ARG, showMicrophoneLevel);
            return this;
        }
    }

    @Override
    protected void setSpeakerAndMicrophoneLevels(final float microphoneLevelValue) {
        // Posted to the UI thread with no delay because setDefaultMicrophoneLevels below calls it
        // from a background thread and it touches views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SoundSettingsFragment_.super.setSpeakerAndMicrophoneLevels(microphoneLevelValue);
            }
        }, 0L);
    }

    @Override
    protected void updateSeekBarGainVolume() {
        // Posted to the UI thread for the same reason, since the background reset calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SoundSettingsFragment_.super.updateSeekBarGainVolume();
            }
        }, 0L);
    }

    @Override
    protected void setDefaultMicrophoneLevels() {
        // Runs the whole reset, including the raw JSON read and the gain save, on a background
        // thread; any Throwable that escapes goes to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SoundSettingsFragment_.super.setDefaultMicrophoneLevels();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
