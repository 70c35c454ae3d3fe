/*
 * Has the same constructors as InAppNotificationsDrawer, plus static build methods for creating
 * the drawer in code. Nothing registers on its notifier, so the one-time notification in
 * onFinishInflate reaches no listener, and the drawer behaves just like its parent.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InAppNotificationsDrawer_
    extends InAppNotificationsDrawer
    implements HasViews
{

    /**
     * Limits the notification in onFinishInflate to the first call.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public InAppNotificationsDrawer_(Context context) {
        super(context);
        init_();
    }

    public InAppNotificationsDrawer_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public InAppNotificationsDrawer_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Calls onFinishInflate itself, because a drawer built in code is never inflated.
     */
    public static InAppNotificationsDrawer build(Context context) {
        InAppNotificationsDrawer_ instance = new InAppNotificationsDrawer_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Installs this instance's notifier and restores the previous one immediately, so the
        // shared notifier setting ends as it started.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T)findViewById(id));
    }

    public static InAppNotificationsDrawer build(Context context, AttributeSet attrs) {
        InAppNotificationsDrawer_ instance = new InAppNotificationsDrawer_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static InAppNotificationsDrawer build(Context context, AttributeSet attrs, int defStyleAttr) {
        InAppNotificationsDrawer_ instance = new InAppNotificationsDrawer_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
