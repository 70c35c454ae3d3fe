/*
 * Keeps a vertical list of in-app notifications with the newest at the top. addNotification stamps
 * an id, inserts the model at position 0 and, if the model is not sticky, starts a five-second
 * timer that removes it. The close button in a row removes that row through onCloseClick. Every
 * change to the model list is followed by the matching adapter notify call at the same position.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.BaseInAppNotificationModel;
import com.vellerex.italk.gui.views.adapters.InAppNotificationsDrawerAdapter;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator;

public class InAppNotificationsDrawer extends LinearLayout implements NotificationInDrawerCloseClickListener {
    InAppNotificationsDrawerAdapter adapter;
    private final Context context;
    private RecyclerView inAppNotificationRecyclerView;

    /**
     * getNotificationsByType compares each constant's ordinal() with a model's view type. The
     * order of these constants must therefore match the view type numbers the models report, and
     * reordering or inserting a constant changes which models match.
     */
    public enum NotificationsType {
        chatMessage,
        activeSpeaker,
        groupExpiration,
        groupEditSuccess,
        groupRemoved,
        priority,
        userEmergency
    }

    /**
     * init replaces this with a fresh list before building the adapter, and that fresh list is the
     * one the adapter receives.
     */
    private ArrayList<BaseInAppNotificationModel> inAppNotificationModels = new ArrayList<>();

    public InAppNotificationsDrawer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public InAppNotificationsDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public InAppNotificationsDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.in_app_notification_drawer, this, true);
        inAppNotificationRecyclerView = findViewById(R.id.inAppNotificationRecyclerView);
        inAppNotificationModels = new ArrayList<>();
        adapter = new InAppNotificationsDrawerAdapter(context, inAppNotificationModels, this);
        inAppNotificationRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        inAppNotificationRecyclerView.setAdapter(adapter);
        inAppNotificationRecyclerView.setItemAnimator(new SlideInRightAnimator());
    }

    /**
     * Counts down 5000 ms with 1000 ms ticks that do nothing, then removes the model. If the model
     * was already closed, removeNotification finds no index and does nothing.
     */
    private void startTimer(BaseInAppNotificationModel model){
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                removeNotification(model);
            }
        }.start();
    }

    public void addNotification(BaseInAppNotificationModel inAppNotificationModel) {
        // Overwrites any id the caller set with the current time in milliseconds.
        inAppNotificationModel.id = String.valueOf(System.currentTimeMillis());
        inAppNotificationModels.add(0, inAppNotificationModel);
        // Scrolling to 0 keeps the newest notification in view.
        inAppNotificationRecyclerView.scrollToPosition(0);
        adapter.notifyItemInserted(0);
        if (!inAppNotificationModel.isSticky) {
            startTimer(inAppNotificationModel);
        }
    }

    /**
     * Builds a new list on each call, so the caller can change it without touching the drawer's
     * list. Returns an empty list when no model matches.
     */
    public ArrayList<BaseInAppNotificationModel> getNotificationsByType(NotificationsType type) {
        ArrayList<BaseInAppNotificationModel> modelsList = new ArrayList<>();
        for (BaseInAppNotificationModel model : inAppNotificationModels) {
            if (model.getViewType() == type.ordinal()) {
                modelsList.add(model);
            }
        }
        return modelsList;
    }

    public void removeNotification(BaseInAppNotificationModel inAppNotificationModel) {
        // indexOf matches by equals. The index is read before removal so the adapter can be told
        // which row went away.
        int index = inAppNotificationModels.indexOf(inAppNotificationModel);
        if (index > -1) {
            inAppNotificationModels.remove(inAppNotificationModel);
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onCloseClick(BaseInAppNotificationViewHolder holder) {
        // Skips holders with no bound position (-1) and positions past the end of the list.
        if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < inAppNotificationModels.size()) {
            inAppNotificationModels.remove(holder.getAdapterPosition());
            adapter.notifyItemRemoved(holder.getAdapterPosition());
        }
    }
}
