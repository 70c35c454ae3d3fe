/*
 * Abstract binding for pdf_fragment_dialog that exposes the dialog's pager, its previous and next
 * buttons, the link text and the containers around them as final fields. The static inflate
 * overloads inflate R.layout.pdf_fragment_dialog through ViewDataBinding.inflateInternal. bind
 * wraps a view that already holds that layout. The overloads without a component argument use
 * DataBindingUtil.getDefaultComponent().
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.vellerex.italk.R;

@SuppressWarnings("unchecked")
public abstract class PdfFragmentDialogBinding extends ViewDataBinding {

  /**
   * Keeps the capitalized name of its id R.id.ButtonsContainer.
   */
  public final RelativeLayout ButtonsContainer;

  /**
   * Filled from the view with id R.id.bottom_container; the field name differs from that id.
   */
  public final LinearLayout bottomContainer;

  public final RelativeLayout helpContainer;

  public final Button nextButton;

  public final Button previousButton;

  /**
   * A TextView, not a Button, despite its name.
   */
  public final TextView urlLinkButton;

  public final ViewPager viewPager;

  /**
   * The views arrive by position in the order MapSearch-style subclasses use, so this order must
   * match PdfFragmentDialogBindingImpl's super call; the two Buttons could be swapped without a
   * compile error.
   */
  protected PdfFragmentDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout ButtonsContainer, LinearLayout bottomContainer, RelativeLayout helpContainer,
      Button nextButton, Button previousButton, TextView urlLinkButton, ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ButtonsContainer = ButtonsContainer;
    this.bottomContainer = bottomContainer;
    this.helpContainer = helpContainer;
    this.nextButton = nextButton;
    this.previousButton = previousButton;
    this.urlLinkButton = urlLinkButton;
    this.viewPager = viewPager;
  }

  @NonNull
  public static PdfFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdfFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PdfFragmentDialogBinding>inflateInternal(inflater, R.layout.pdf_fragment_dialog, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent (root null, attachToRoot false).
   */
  @NonNull
  public static PdfFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PdfFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PdfFragmentDialogBinding>inflateInternal(inflater, R.layout.pdf_fragment_dialog, null, false, component);
  }

  /**
   * The view must be the root of pdf_fragment_dialog, because the lookup is keyed by that layout
   * id.
   */
  public static PdfFragmentDialogBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PdfFragmentDialogBinding bind(@NonNull View view, @Nullable Object component) {
    return (PdfFragmentDialogBinding)bind(component, view, R.layout.pdf_fragment_dialog);
  }
}
