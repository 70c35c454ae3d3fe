/*
 * Adds AndroidAnnotations wiring to CameraCallFragment. onCreate makes this fragment's notifier
 * current. init_ then registers for view callbacks, reads five dialog dimensions in pixels, copies
 * contactId, displayName and isOpenFromMap from the arguments, and fetches VoiceManager,
 * AddressBookManager and the dialog helper, all before the parent's onCreate. After onViewCreated
 * the notifier calls onViewChanged, which binds the touch area, overlay, remote surface and end
 * button and then runs afterView. The builder writes the same three argument keys that
 * injectFragmentArguments_ reads, and showRemoveContactDialog is posted to the UI thread.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper_;
import com.vellerex.italk.gui.views.widgets.AppSurfaceView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CameraCallFragment_
    extends CameraCallFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys used both by the builder setters and by injectFragmentArguments_, so writer
     * and reader agree on each name.
     */
    public static final String IS_OPEN_FROM_MAP_ARG = "isOpenFromMap";
    public static final String CONTACT_ID_ARG = "contactId";
    public static final String DISPLAY_NAME_ARG = "displayName";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view, set in onCreateView and cleared in onDestroyView; view lookups search only this
     * tree.
     */
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is restored afterward, keeping the registration in init_ tied to this
        // fragment's notifier only.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments, dimensions and managers are all set before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // There is no root before onCreateView or after onDestroyView, so lookups return null
        // then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_camera_call only when the parent returns null; false leaves
            // attaching the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_camera_call, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the bound views when the hierarchy is torn down, so the fragment, which can
        // outlive its view, does not hold on to it.
        viewTouchPart = null;
        hidePart = null;
        surfaceViewRemote = null;
        buttonEndCall = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity must be non-null here; the resources come from the host activity.
        Resources resources_ = getActivity().getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelSize converts each dimension to whole pixels, and any nonzero size
        // gives at least 1.
        dialog_remove_contact_width = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_width);
        dialog_remove_contact_height = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_height);
        dialog_remove_contact_text_padding = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_padding);
        dialog_remove_contact_text_line_space = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_line_space);
        dialog_remove_contact_text_height = resources_.getDimensionPixelSize(R.dimen.dialog_remove_contact_text_height);
        injectFragmentArguments_();
        voiceManager = VoiceManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        // The helper receives this fragment as well as the activity.
        removeContactDialogHelper = RemoveContactDialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, once the root view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CameraCallFragment_.FragmentBuilder_ builder() {
        return new CameraCallFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @SuppressWarnings("unchecked")
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewTouchPart = ((View) hasViews.internalFindViewById(R.id.viewTouchPart));
        hidePart = ((View) hasViews.internalFindViewById(R.id.hidePart));
        surfaceViewRemote = ((AppSurfaceView) hasViews.internalFindViewById(R.id.surfaceViewRemote));
        buttonEndCall = ((Button) hasViews.internalFindViewById(R.id.buttonEndCall));
        // afterView runs only after all four fields are set, since it attaches listeners and the
        // surface holder to them.
        afterView();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Null arguments or a missing key leave the field at its declared value: contactId and
        // displayName null, isOpenFromMap false. For example, builder().contactId("c1").build()
        // gives contactId "c1", displayName null and isOpenFromMap false.
        if (args != null) {
            if (args.containsKey(CONTACT_ID_ARG)) {
                contactId = args.getString(CONTACT_ID_ARG);
            }
            if (args.containsKey(DISPLAY_NAME_ARG)) {
                displayName = args.getString(DISPLAY_NAME_ARG);
            }
            if (args.containsKey(IS_OPEN_FROM_MAP_ARG)) {
                isOpenFromMap = args.getBoolean(IS_OPEN_FROM_MAP_ARG);
            }
        }
    }

    @Override
    protected void showRemoveContactDialog(final String cameraDisplayName) {
        // Posts the dialog to the UI thread with an empty id and no delay, so a caller on any
        // thread gets it shown on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                // The qualified super call reaches CameraCallFragment's version; a plain call
                // would re-enter this override and post again.
                CameraCallFragment_.super.showRemoveContactDialog(cameraDisplayName);
            }
        }, 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CameraCallFragment_.FragmentBuilder_, CameraCallFragment>
    {


        @Override
        public CameraCallFragment build() {
            // Builds the subclass and sets the accumulated bundle as its arguments before
            // returning.
            CameraCallFragment_ fragment_ = new CameraCallFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CameraCallFragment_.FragmentBuilder_ contactId(String contactId) {
            // Each setter writes one key and returns the builder for chaining; calling the same
            // setter twice keeps the last value.
            args.putString(CONTACT_ID_ARG, contactId);
            return this;
        }

        public CameraCallFragment_.FragmentBuilder_ displayName(String displayName) {
            args.putString(DISPLAY_NAME_ARG, displayName);
            return this;
        }

        public CameraCallFragment_.FragmentBuilder_ isOpenFromMap(boolean isOpenFromMap) {
            args.putBoolean(IS_OPEN_FROM_MAP_ARG, isOpenFromMap);
            return this;
        }

    }

}
