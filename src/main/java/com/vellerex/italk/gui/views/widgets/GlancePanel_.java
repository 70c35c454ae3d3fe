/*
 * Makes a tap on the sliding handle call onHandleClick once the panel's views exist. Each
 * constructor registers this object as a listener on its own notifier. onFinishInflate fires that
 * notifier once, and each static build method calls onFinishInflate itself because a panel made in
 * code is never inflated.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vellerex.italk.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GlancePanel_
    extends GlancePanel
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the click listener from being wired twice if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public GlancePanel_(Context context) {
        super(context);
        init_();
    }

    public GlancePanel_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public GlancePanel_(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public static GlancePanel build(Context context) {
        GlancePanel_ instance = new GlancePanel_(context);
        instance.onFinishInflate();
        return instance;
    }

    private void init_() {
        // Installs this instance's notifier just long enough to register the listener on it, then
        // restores the previous notifier so that other objects' registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static GlancePanel build(Context context, AttributeSet attrs) {
        GlancePanel_ instance = new GlancePanel_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static GlancePanel build(Context context, AttributeSet attrs, int defStyleAttr) {
        GlancePanel_ instance = new GlancePanel_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the handle is not found, no click listener is set.
        View view_simpleSlidingPanelHandle = hasViews.internalFindViewById(R.id.simpleSlidingPanelHandle);
        if (view_simpleSlidingPanelHandle!= null) {
            view_simpleSlidingPanelHandle.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    onHandleClick();
                }

            });
        }
    }

}
