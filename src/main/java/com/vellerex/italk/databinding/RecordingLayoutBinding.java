/*
 * Holds typed references to the views of the recording_layout resource and offers the static entry
 * points that create or wrap that view tree. Each inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.recording_layout, and each bind overload wraps a
 * tree that already exists. Overloads without a component argument fill it in with
 * DataBindingUtil.getDefaultComponent() and then call the overload that takes one. A concrete
 * subclass finds the views and hands them to the protected constructor, which stores them in the
 * public final fields that callers use after creation.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class RecordingLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView dustin;

  @NonNull
  public final ImageView dustinCover;

  @NonNull
  public final FrameLayout imageAudio;

  @NonNull
  public final FrameLayout imageSend;

  @NonNull
  public final CardView imageViewAudio;

  @NonNull
  public final ImageView imageViewLock;

  @NonNull
  public final ImageView imageViewLockArrow;

  @NonNull
  public final ImageView imageViewMic;

  @NonNull
  public final CardView imageViewSend;

  @NonNull
  public final ImageView imageViewSlideToCancel;

  @NonNull
  public final LinearLayout layoutDustin;

  @NonNull
  public final CardView layoutLock;

  @NonNull
  public final LinearLayout layoutSlideCancel;

  @NonNull
  public final LinearLayout linearLayoutDeleteShadow;

  @NonNull
  public final LinearLayout recording;

  @NonNull
  public final TextView textViewCancel;

  @NonNull
  public final TextView textViewTime;

  /**
   * Arguments are matched by position, so a subclass must pass views in exactly this order.
   * Swapping two of the same type, such as the ImageView pair dustin and dustinCover, still
   * compiles but binds each field to the other view. _localFieldCount goes to the superclass
   * unchanged.
   */
  protected RecordingLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView dustin, ImageView dustinCover, FrameLayout imageAudio, FrameLayout imageSend,
      CardView imageViewAudio, ImageView imageViewLock, ImageView imageViewLockArrow,
      ImageView imageViewMic, CardView imageViewSend, ImageView imageViewSlideToCancel,
      LinearLayout layoutDustin, CardView layoutLock, LinearLayout layoutSlideCancel,
      LinearLayout linearLayoutDeleteShadow, LinearLayout recording, TextView textViewCancel,
      TextView textViewTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dustin = dustin;
    this.dustinCover = dustinCover;
    this.imageAudio = imageAudio;
    this.imageSend = imageSend;
    this.imageViewAudio = imageViewAudio;
    this.imageViewLock = imageViewLock;
    this.imageViewLockArrow = imageViewLockArrow;
    this.imageViewMic = imageViewMic;
    this.imageViewSend = imageViewSend;
    this.imageViewSlideToCancel = imageViewSlideToCancel;
    this.layoutDustin = layoutDustin;
    this.layoutLock = layoutLock;
    this.layoutSlideCancel = layoutSlideCancel;
    this.linearLayoutDeleteShadow = linearLayoutDeleteShadow;
    this.recording = recording;
    this.textViewCancel = textViewCancel;
    this.textViewTime = textViewTime;
  }

  @NonNull
  public static RecordingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a parent and attachToRoot false, the parent only supplies layout parameters, and the
    // caller must add the returned root view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RecordingLayoutBinding>inflateInternal(inflater, R.layout.recording_layout, root, attachToRoot, component);
  }

  @NonNull
  public static RecordingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RecordingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // This passes a null parent and false, so the new root gets no layout parameters from a parent
    // and is attached nowhere until the caller adds it.
    return ViewDataBinding.<RecordingLayoutBinding>inflateInternal(inflater, R.layout.recording_layout, null, false, component);
  }

  public static RecordingLayoutBinding bind(@NonNull View view) {
    // Wraps a view tree already inflated from recording_layout instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RecordingLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding resolved for R.layout.recording_layout is of this type, so
    // the view passed in should come from that layout.
    return (RecordingLayoutBinding)bind(component, view, R.layout.recording_layout);
  }
}
