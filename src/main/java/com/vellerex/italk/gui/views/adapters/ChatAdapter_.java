package com.vellerex.italk.gui.views.adapters;

import android.content.Context;

import com.vellerex.italk.gui.managers.AddressBookManager_;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Subclass that supplies the context and the address book manager to ChatAdapter. Instances are
 * made only through the static factories.
 */
public final class ChatAdapter_ extends ChatAdapter {
  private Context context_;
  private Object rootFragment_;

  private ChatAdapter_(Context context) {
    context_ = context;
    init_();
  }

  private ChatAdapter_(Context context, Object rootFragment) {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  public static ChatAdapter_ getInstance_(Context context) {
    return new ChatAdapter_(context);
  }

  public static ChatAdapter_ getInstance_(Context context, Object rootFragment) {
    return new ChatAdapter_(context, rootFragment);
  }

  private void init_() {
    addressBookManager = AddressBookManager_.getInstance_(context_);
    context = context_;
  }

  /**
   * Swaps in a new context and fetches the manager again for it.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Runs the parent update on the UI thread with no delay, so callers may call it from any thread.
   */
  @Override
  public void updateView(final int itemIndex) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        ChatAdapter_.super.updateView(itemIndex);
      }
    }, 0L);
  }
}
