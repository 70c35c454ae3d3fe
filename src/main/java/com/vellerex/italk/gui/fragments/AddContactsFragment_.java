/*
 * Subclass of AddContactsFragment that fills the parent's view fields, its ignoreContacts array
 * and its layout. onCreate puts this fragment's own notifier in place while init_ registers the
 * fragment as a listener, reads the ignoreContacts argument and then overlays any saved state.
 * onCreateView inflates the data-bound layout when the parent returns no view, and onViewCreated
 * fires the notifier. The notifier's callback, onViewChanged, looks up three views and then runs
 * afterViews. onDestroyView drops those references, and FragmentBuilder_ creates instances
 * carrying the argument bundle.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddContactsFragment_ extends AddContactsFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String IGNORE_CONTACTS_ARG = "ignoreContacts";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  private View contentView_;

  private ViewDataBinding viewDataBinding_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped only around init_ and super.onCreate, so
    // registerOnViewChangedListener inside init_ attaches this fragment to its own notifier; the
    // previous notifier is put back afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    // Before onCreateView, and after onDestroyView, every lookup yields null, so view fields
    // filled in that window stay null.
    if (view == null) {
      return null;
    }
    return (T) view.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Data-binding inflation is used only when the parent's onCreateView returns null; otherwise
    // the parent's view is kept and viewDataBinding_ is not set.
    if (contentView_ == null) {
      viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_add_contacts, container, false);
      contentView_ = viewDataBinding_.getRoot();
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    viewDataBinding_.unbind();
    viewDataBinding_ = null;
    // The view fields are cleared so the fragment holds no destroyed views; onViewChanged assigns
    // them again when the next view is created.
    imageViewBack = null;
    buttonAdd = null;
    searchViewPanel = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Saved state is read after the arguments, so a restored value replaces the argument value.
    restoreSavedInstanceState_(savedInstanceState);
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
  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> beanType) {
    return (T) beans_.get(beanType);
  }

  @Override
  public <T> void putBean(Class<T> beanType, T bean) {
    beans_.put(beanType, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    imageViewBack = hasViews.internalFindViewById(R.id.imageViewBack);
    buttonAdd = hasViews.internalFindViewById(R.id.buttonAdd);
    searchViewPanel = hasViews.internalFindViewById(R.id.searchViewPanel);
    // afterViews runs only after all three fields have been looked up, so it can use them.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_ != null) {
      // The key check means a missing argument leaves ignoreContacts at its current value rather
      // than setting it to null.
      if (args_.containsKey(IGNORE_CONTACTS_ARG)) {
        ignoreContacts = args_.getStringArray(IGNORE_CONTACTS_ARG);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putStringArray(IGNORE_CONTACTS_ARG, ignoreContacts);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      return;
    }
    // A saved bundle without the key still sets ignoreContacts to null, because getStringArray
    // returns null for an absent key.
    ignoreContacts = savedInstanceState.getStringArray(IGNORE_CONTACTS_ARG);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AddContactsFragment> {

    @Override
    public AddContactsFragment build() {
      AddContactsFragment_ fragment_ = new AddContactsFragment_();
      // args is the builder's bundle, filled by setters such as ignoreContacts below.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ ignoreContacts(String[] ignoreContacts) {
      args.putStringArray(IGNORE_CONTACTS_ARG, ignoreContacts);
      return this;
    }
  }
}
