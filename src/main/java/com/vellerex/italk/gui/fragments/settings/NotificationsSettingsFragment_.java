/*
 * Extends NotificationsSettingsFragment to supply its managers, inflate its layout through data
 * binding, bind its widget fields and keep four dialog flags across recreation. During onCreate
 * the manager instances are assigned and any saved flags restored before the parent's onCreate
 * runs. onCreateView inflates the layout only when the parent returns no view. onViewCreated then
 * fires the notifier, whose callback onViewChanged looks up each widget by id and finally calls
 * afterViews. onDestroyView drops the view, binding and widget references, and onSaveInstanceState
 * writes the flags under the keys that restoreSavedInstanceState_ reads back.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NotificationsSettingsFragment_
    extends NotificationsSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. onCreate makes it the current one so that the registration in init_
     * adds this fragment to it, and onViewCreated later fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    /**
     * Beans keyed by class for getBean/putBean; each class maps to at most one bean, and a second
     * put for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while setup runs; the previous one is kept and
        // put back once onCreate finishes, so other components keep their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the managers and restored dialog flags are already
        // in place when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, since contentView_ is null then.
     * The cast is unchecked, so asking for the wrong view type fails only where the caller uses
     * the result.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to supply the view; the data-binding layout is inflated
        // only when it returns null, with attachToParent false because the fragment system adds
        // the view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_notifications_settings, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and widget references are cleared so nothing holds the destroyed view; the
        // fields stay null until the next onCreateView and onViewChanged fill them again.
        contentView_ = null;
        // unbind detaches the binding from the old view before the reference is dropped.
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        constraintLayoutPttPtvNotification = null;
        constraintLayoutChatNotification = null;
        constraintLayoutIncomingPttIndication = null;
        switchNetworkVoiceIndication = null;
        switchBatteryIndication = null;
        textViewPttPtvValue = null;
        textViewChatValue = null;
        textViewIncomingPttIndicationValue = null;
    }

    /**
     * The order is: register as listener, assign managers, then restore the saved dialog flags.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // DialogHelper also receives this fragment as its second argument.
        dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        permissionsManager = PermissionsManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this registered listener, passing this fragment as the HasViews,
        // so lookups run against the contentView_ just returned from onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NotificationsSettingsFragment_.FragmentBuilder_ builder() {
        return new NotificationsSettingsFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClazz) {
        // Unchecked cast; returns null when no bean was put for that class.
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public<T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the id is absent from the layout. afterViews is called last,
        // so every widget field is assigned before it runs.
        constraintLayoutPttPtvNotification = ((ConstraintLayout) hasViews.internalFindViewById(R.id.constraintLayoutPttPtvNotification));
        constraintLayoutChatNotification = ((ConstraintLayout) hasViews.internalFindViewById(R.id.constraintLayoutChatNotification));
        constraintLayoutIncomingPttIndication = ((ConstraintLayout) hasViews.internalFindViewById(R.id.constraintLayoutIncomingPttIndication));
        switchNetworkVoiceIndication = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchNetworkVoiceIndication));
        switchBatteryIndication = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchBatteryIndication));
        textViewPttPtvValue = ((TextView) hasViews.internalFindViewById(R.id.textViewPttPtvValue));
        textViewChatValue = ((TextView) hasViews.internalFindViewById(R.id.textViewChatValue));
        textViewIncomingPttIndicationValue = ((TextView) hasViews.internalFindViewById(R.id.textViewIncomingPttIndicationValue));
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_, or a flag silently
        // resets to false after recreation.
        outState.putBoolean("showPttPtvNotificationDialog", showPttPtvNotificationDialog);
        outState.putBoolean("showChatNotificationDialog", showChatNotificationDialog);
        outState.putBoolean("showPttIndicationDialog", showPttIndicationDialog);
        outState.putBoolean("showAllowOverOtherAppsDialog", showAllowOverOtherAppsDialog);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On first creation there is no bundle, so the flags keep their field defaults.
        if (savedInstanceState == null) {
            return ;
        }
        // getBoolean returns false for a key that is not in the bundle.
        showPttPtvNotificationDialog = savedInstanceState.getBoolean("showPttPtvNotificationDialog");
        showChatNotificationDialog = savedInstanceState.getBoolean("showChatNotificationDialog");
        showPttIndicationDialog = savedInstanceState.getBoolean("showPttIndicationDialog");
        showAllowOverOtherAppsDialog = savedInstanceState.getBoolean("showAllowOverOtherAppsDialog");
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NotificationsSettingsFragment>
    {


        @Override
        public NotificationsSettingsFragment build() {
            // build creates the subclass rather than the parent, so injection and view binding
            // take place, and attaches the builder's arguments.
            NotificationsSettingsFragment_ notificationsSettingsFragment_ = new NotificationsSettingsFragment_();
            notificationsSettingsFragment_.setArguments(args);
            return notificationsSettingsFragment_;
        }
    }

}
