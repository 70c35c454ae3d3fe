/*
 * Subclass of AccountImageFragment that wires its dependencies and views at runtime. onCreate
 * looks up the two managers and the image-size dimension before the parent's onCreate, with this
 * instance's OnViewChangedNotifier installed only for that span. onCreateView falls back to plain
 * inflation of the account image layout when the parent returns no view, and onViewCreated
 * triggers onViewChanged to bind the three view fields, which onDestroyView clears again.
 * setRegisterUserPresence is overridden to post the parent version to the UI thread, and
 * FragmentBuilder_ creates instances with arguments attached.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountImageFragment_ extends AccountImageFragment
    implements HasViews, OnViewChangedListener, BeanHolder {

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is restored after super.onCreate, so only init_ registers with this
    // instance's notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, and the bound fields then stay
    // null.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToParent is false because the fragment manager attaches the returned view.
      contentView_ = inflater.inflate(R.layout.fragment_account_image, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // With the fields null, the parent's null checks in onResume, onPause and
    // setRegisterUserPresence skip their work until the views are bound again.
    super.onDestroyView();
    contentView_ = null;
    circleImageViewContact = null;
    userPresenceButtonPart = null;
    accountImageFrameLayout = null;
  }

  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    registerContactImageSize = resources_.getDimensionPixelOffset(R.dimen.register_contact_image_size);
    applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
    contactImageManager = ContactImageManager_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    circleImageViewContact = ((ImageView) hasViews.internalFindViewById(R.id.circleImageViewContact));
    userPresenceButtonPart = ((UserPresenceButton) hasViews.internalFindViewById(R.id.userPresenceButtonPart));
    accountImageFrameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.accountImageFrameLayout));
  }

  @Override
  public void setRegisterUserPresence() {
    // Posted with a zero delay, so event handlers and other callers can use it from any thread,
    // and the parent's isAdded and null checks run on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AccountImageFragment_.super.setRegisterUserPresence();
      }
    }, 0);
  }

  /**
   * Bean registry for BeanHolder; getBean returns null for a class never stored, and putBean
   * replaces an earlier bean of the same class.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  @Override
  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AccountImageFragment> {

    @Override
    public AccountImageFragment build() {
      AccountImageFragment_ fragment_ = new AccountImageFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
