/*
 * Extends PjSipAdapter so that each instance fills the inherited settingsProvider and soundManager
 * from a Context, and two adapter operations run off the caller's thread. Calls to deleteSipCall
 * and checkRegistration return at once and run the base implementation later on
 * BackgroundExecutor, so their effects are not yet visible when the call returns.
 */
package com.pelberen.sdk.services.sip.pj;

import android.content.Context;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.services.sip.pj.models.SipCall;

import org.androidannotations.api.BackgroundExecutor;

public final class PjSipAdapter_
    extends PjSipAdapter
{

    private Context context_;
    private Object rootFragment_;

    private PjSipAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private PjSipAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PjSipAdapter_ getInstance_(Context context) {
        return new PjSipAdapter_(context);
    }

    public static PjSipAdapter_ getInstance_(Context context, Object rootFragment) {
        return new PjSipAdapter_(context, rootFragment);
    }

    /**
     * Called by both constructors and by rebind, so a new Context always gets freshly obtained
     * settings and sound helpers.
     */
    private void init_() {
        settingsProvider = SettingsProvider_.getInstance_(context_);
        soundManager = SoundManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void deleteSipCall(final SipCall sipCall) {
        // Runs after a 100 ms delay. Any throwable from the base delete is passed to the default
        // uncaught exception handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 100L, "") {


            @Override
            public void execute() {
                try {
                    PjSipAdapter_.super.deleteSipCall(sipCall);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkRegistration() {
        // Runs after a 1000 ms delay, with the same error handling as deleteSipCall.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 1000L, "") {


            @Override
            public void execute() {
                try {
                    PjSipAdapter_.super.checkRegistration();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
