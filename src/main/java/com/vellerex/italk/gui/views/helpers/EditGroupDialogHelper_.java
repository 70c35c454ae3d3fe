/*
 * Subclasses EditGroupDialogHelper to supply its address book manager and its threading. init_
 * fills the inherited manager field. The four overrides wrap the base methods so that each server
 * call leaves the calling thread and each result comes back on the UI thread. The chain works
 * through virtual dispatch: the base extendGroupDuration, running in the background, calls
 * onExtendGroupDurationResult, which lands in this class's override and is posted to the UI
 * thread. deleteGroup and onDeleteGroupResult pair the same way.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.pelberen.sdk.models.contacts.Group;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

/**
 * Supplies the address book manager that EditGroupDialogHelper extends and deletes groups
 * through, moves those server calls to the background executor and their results to the UI
 * thread. Each getInstance_ call builds a new helper.
 */
public final class EditGroupDialogHelper_
    extends EditGroupDialogHelper
{

    private Context context_;
    private Object rootFragment_;

    private EditGroupDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private EditGroupDialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static EditGroupDialogHelper_ getInstance_(Context context) {
        return new EditGroupDialogHelper_(context);
    }

    public static EditGroupDialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new EditGroupDialogHelper_(context, rootFragment);
    }

    /**
     * Must run after context_ is set, since the manager is looked up with it. Both constructors
     * and rebind keep that order.
     */
    private void init_() {
        addressBookManager = AddressBookManager_.getInstance_(context_);
    }

    /**
     * Replaces the held context and runs init_ again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void extendGroupDuration(final String groupId, final int hours, final EditGroupDialogHelper.EditGroupDialogHelperListener listener) {
        // Returns at once: the base method, and so the address book call, runs later on an
        // executor thread, and the dialog code that called it does not wait.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    EditGroupDialogHelper_.super.extendGroupDuration(groupId, hours, listener);
                } catch (Throwable e) {
                    // When the server call throws, the result method is never reached and the
                    // listener hears nothing. The error goes to the default uncaught exception
                    // handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void onExtendGroupDurationResult(final String groupId, final int hours, final boolean success, final EditGroupDialogHelper.EditGroupDialogHelperListener listener) {
        // Reached from the background thread through the base extendGroupDuration. Posting here
        // lets the listener update views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditGroupDialogHelper_.super.onExtendGroupDurationResult(groupId, hours, success, listener);
            }

        }
        , 0L);
    }

    @Override
    protected void deleteGroup(final Group group, final EditGroupDialogHelper.EditGroupDialogHelperListener listener) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Same background pattern as extendGroupDuration: the base method's call to
                    // onDeleteGroupResult comes back through the override below.
                    EditGroupDialogHelper_.super.deleteGroup(group, listener);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void onDeleteGroupResult(final Group group, final boolean success, final EditGroupDialogHelper.EditGroupDialogHelperListener listener) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                EditGroupDialogHelper_.super.onDeleteGroupResult(group, success, listener);
            }

        }
        , 0L);
    }

}
