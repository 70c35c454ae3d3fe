/*
 * Subclass of AccountDetailsFragment that wires its dependencies and views at runtime through the
 * AndroidAnnotations API. In onCreate it installs this instance's OnViewChangedNotifier and runs
 * init_, which reads a dimension and looks up the manager and helper instances; the previous
 * notifier is restored afterwards. onCreateView keeps any view the parent returns and otherwise
 * inflates the layout through data binding. onViewCreated then fires onViewChanged, which looks up
 * every view field by id and calls afterViews last; onDestroyView drops the view, the binding and
 * those fields, setPresencePart is moved onto the UI thread, and FragmentBuilder_ creates
 * instances with arguments attached.
 */
package com.vellerex.italk.gui.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.DisplayAppManager_;
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;
import com.vellerex.italk.gui.views.helpers.UpdateVersionDialogsHelper_;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountDetailsFragment_ extends AccountDetailsFragment
    implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Collects the listeners registered during init_ and is notified from onViewCreated, so
   * onViewChanged binds fields only once the view exists.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Root view searched by internalFindViewById; it is null before onCreateView and after
   * onDestroyView, and lookups then return null.
   */
  private View contentView_;

  /**
   * Set only when the parent's onCreateView returns null; unbound and cleared in onDestroyView.
   */
  private ViewDataBinding viewDataBinding_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this instance's notifier the current one, so registerOnViewChangedListener inside
    // init_ attaches to it; the previous notifier is put back after super.onCreate, which limits
    // the registration to this call.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Injection runs before super.onCreate, so the manager fields and the dimension are already
    // set when the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the type the caller expects must match the view with that id, otherwise a
    // ClassCastException appears at the caller's assignment.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the parent wins; the data-binding inflation below is only a fallback.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToParent is false because the fragment manager adds the returned view to the
      // container itself.
      viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_register_user_details, container, false);
      contentView_ = viewDataBinding_.getRoot();
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    // Fields are cleared after the parent's teardown so the parent can still use them; nulling
    // them releases the old view hierarchy while the fragment instance lives on, and onViewChanged
    // fills them again on the next onViewCreated.
    super.onDestroyView();
    contentView_ = null;
    viewDataBinding_.unbind();
    viewDataBinding_ = null;
    textViewDevelopedBy = null;
    textViewUserPresence = null;
    relativeLayoutSettingsPart = null;
    relativeLayoutLoginPart = null;
    userPresenceButton = null;
    relativeLayoutAppSettingsPart = null;
    relativeLayoutTechnicianSettingsPart = null;
    relativeLayoutPreferencesPart = null;
    imageViewPresenceArrow = null;
    relativeLayoutPresencePart = null;
    imageViewPresence = null;
    relativeLayoutOnline = null;
    relativeLayoutLogOut = null;
    relativeLayoutExit = null;
    relativeLayoutHelpPart = null;
    relativeLayoutPrivacyPart = null;
    relativeLayoutUpdateVersionPart = null;
    relativeLayoutNotificationsPart = null;
    textViewUpdateVersionNumber = null;
    buttonUpdateVersion = null;
    textViewDevelopedByUpdatePanel = null;
    scrollView = null;
    imageViewSettingBackground = null;
    relativeLayoutSoundPart = null;
    imageViewContact = null;
    textViewContactDisplayName = null;
    textViewContactId = null;
    imageViewBackButton = null;
    imageViewContactRoleColor = null;
    relativeLayoutDarkLightPart = null;
  }

  /**
   * Reads the big contact image size in pixels and looks up each manager with the activity
   * context; the two helpers also receive this fragment. It calls getActivity(), so it needs an
   * attached fragment, as it has in onCreate.
   */
  private void init_(Bundle savedInstanceState) {
    Resources resources_ = getActivity().getResources();
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    registerContactBigImageSize = resources_.getDimensionPixelOffset(R.dimen.register_contact_big_image_size);
    applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
    settingsManager = SettingsManager_.getInstance_(getActivity());
    loginManager = LoginManager_.getInstance_(getActivity());
    voiceManager = VoiceManager_.getInstance_(getActivity());
    applicationVersionsManager = ApplicationVersionsManager_.getInstance_(getActivity());
    serviceConnectionManager = ServiceConnectionManager_.getInstance_(getActivity());
    updateVersionDialogsHelper = UpdateVersionDialogsHelper_.getInstance_(getActivity(), this);
    contactImageManager = ContactImageManager_.getInstance_(getActivity());
    dayNightModeManager = DisplayAppManager_.getInstance_(getActivity());
    dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated, when contentView_ is set, so the lookups in
    // onViewChanged can find the views.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Entry point for creating the fragment; arguments set on the builder are handed to the new
   * instance in build.
   */
  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each lookup yields null when the id is not in the inflated layout, and that field then stays
    // null.
    textViewDevelopedBy = ((TextView) hasViews.internalFindViewById(R.id.textViewDevelopedBy));
    textViewUserPresence = ((TextView) hasViews.internalFindViewById(R.id.textViewUserPresence));
    relativeLayoutSettingsPart = hasViews.internalFindViewById(R.id.relativeLayoutSettingsPart);
    relativeLayoutLoginPart = hasViews.internalFindViewById(R.id.relativeLayoutLoginPart);
    userPresenceButton = ((UserPresenceButton) hasViews.internalFindViewById(R.id.userPresenceButton));
    relativeLayoutAppSettingsPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutAppSettingsPart));
    relativeLayoutTechnicianSettingsPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutTechnicianSettingsPart));
    relativeLayoutPreferencesPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutPreferencesPart));
    imageViewPresenceArrow = ((ImageView) hasViews.internalFindViewById(R.id.imageViewPresenceArrow));
    relativeLayoutPresencePart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutPresencePart));
    imageViewPresence = ((ImageView) hasViews.internalFindViewById(R.id.imageViewPresence));
    relativeLayoutOnline = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutOnline));
    relativeLayoutLogOut = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutLogOut));
    relativeLayoutExit = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutExit));
    relativeLayoutHelpPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutHelpPart));
    relativeLayoutPrivacyPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutPrivacyPart));
    relativeLayoutUpdateVersionPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutUpdateVersionPart));
    relativeLayoutNotificationsPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutNotificationsPart));
    textViewUpdateVersionNumber = ((TextView) hasViews.internalFindViewById(R.id.textViewUpdateVersionNumber));
    buttonUpdateVersion = ((Button) hasViews.internalFindViewById(R.id.buttonUpdateVersion));
    textViewDevelopedByUpdatePanel = ((TextView) hasViews.internalFindViewById(R.id.textViewDevelopedByUpdatePanel));
    scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
    imageViewSettingBackground = ((ImageView) hasViews.internalFindViewById(R.id.imageViewSettingBackground));
    relativeLayoutSoundPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutSoundPart));
    imageViewContact = ((CircleImageView) hasViews.internalFindViewById(R.id.imageViewContact));
    textViewContactDisplayName = ((TextView) hasViews.internalFindViewById(R.id.textViewContactDisplayName));
    textViewContactId = ((TextView) hasViews.internalFindViewById(R.id.textViewContactId));
    imageViewBackButton = ((ImageView) hasViews.internalFindViewById(R.id.imageViewBackButton));
    imageViewContactRoleColor = ((ImageView) hasViews.internalFindViewById(R.id.imageViewContactRoleColor));
    relativeLayoutDarkLightPart = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayoutDarkLightPart));
    // Called last, so afterViews can rely on every field above having been assigned.
    afterViews();
  }

  @Override
  protected void setPresencePart() {
    // Posting with a zero delay through UiThreadExecutor lets callers invoke setPresencePart from
    // any thread while the parent implementation runs on the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AccountDetailsFragment_.super.setPresencePart();
      }
    }, 0);
  }

  /**
   * Bean registry for BeanHolder, one per fragment instance; getBean returns null for a class
   * never stored, and putBean replaces an earlier bean of the same class.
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

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AccountDetailsFragment> {

    @Override
    public AccountDetailsFragment build() {
      // Builds this subclass rather than the parent, so the wiring above takes place; args holds
      // whatever was set on the builder.
      AccountDetailsFragment_ fragment_ = new AccountDetailsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
