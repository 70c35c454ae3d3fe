/*
 * Fills the in-app notification drawer with one row per notification model. Each model's
 * getViewType is used as an ordinal of InAppNotificationsDrawer.NotificationsType, which picks one
 * of three layouts and a holder class. Every holder gets the shared close listener, and most also
 * receive the constructor's Context cast to their own click-listener interface, so the Context
 * passed in must implement those interfaces. Binding is left to each holder's bind method. The
 * model list is held by reference, so the caller changes it and notifies the adapter.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.BaseInAppNotificationModel;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.ActiveSpeakerInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.ChatInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.GroupEditSuccessInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.GroupExpirationInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.GroupRemovedInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.PriorityInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders.UserEmergencyInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.GroupExpirationNotificationListener;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;

import java.util.ArrayList;

public class InAppNotificationsDrawerAdapter extends RecyclerView.Adapter<BaseInAppNotificationViewHolder>{

    private Context context;
    /**
     * Wildcard type: the adapter only reads models from this list.
     */
    private ArrayList<? extends BaseInAppNotificationModel> inAppNotificationModels;
    private LayoutInflater inflater;

    /**
     * Shared by every holder, so one listener handles close clicks for all notification rows.
     */
    private final NotificationInDrawerCloseClickListener closeClickListener;

    public InAppNotificationsDrawerAdapter(Context context, ArrayList inAppNotificationModels, NotificationInDrawerCloseClickListener closeClickListener){
        // One inflater from the constructor's Context serves every row, whatever the parent.
        inflater = LayoutInflater.from(context);
        this.inAppNotificationModels = inAppNotificationModels;
        this.context = context;
        this.closeClickListener = closeClickListener;
    }

    @NonNull
    @Override
    public BaseInAppNotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View viewItem;
        // viewType must be a valid ordinal of NotificationsType; a value outside the enum's range
        // throws ArrayIndexOutOfBoundsException.
        InAppNotificationsDrawer.NotificationsType type = InAppNotificationsDrawer.NotificationsType.values()[viewType];
        BaseInAppNotificationViewHolder holder = null;
        switch (type){
            case userEmergency:
                viewItem = inflater.inflate(R.layout.small_drawer_notification, parent, false);
                // The Context is cast to the holder's listener interface; if it does not implement
                // it, a ClassCastException is thrown here.
                holder = new UserEmergencyInAppNotificationViewHolder(closeClickListener, viewItem, (UserEmergencyInAppNotificationViewHolder.UserEmergencyNotificationClickListener) context);
                break;
            case activeSpeaker:
                viewItem = inflater.inflate(R.layout.base_drawer_notification, parent, false);
                holder = new ActiveSpeakerInAppNotificationViewHolder(closeClickListener, viewItem, (ActiveSpeakerInAppNotificationViewHolder.OnActiveSpeakerNotificationClickListener) context);
                break;
            case groupRemoved:
                viewItem = inflater.inflate(R.layout.small_drawer_notification, parent, false);
                holder = new GroupRemovedInAppNotificationViewHolder(closeClickListener, viewItem);
                break;
            case priority:
                viewItem = inflater.inflate(R.layout.base_drawer_notification, parent, false);
                holder = new PriorityInAppNotificationViewHolder(closeClickListener, viewItem);
                break;
            case chatMessage:
                viewItem = inflater.inflate(R.layout.base_drawer_notification, parent, false);
                holder = new ChatInAppNotificationViewHolder(closeClickListener, viewItem, (ChatInAppNotificationViewHolder.OnChatNotificationClickListener) context);
                break;
            case groupExpiration:
                viewItem = inflater.inflate(R.layout.group_expire_notification_in_drawer, parent, false);
                holder = new GroupExpirationInAppNotificationViewHolder(closeClickListener, viewItem, (GroupExpirationNotificationListener) context);
                break;
            case groupEditSuccess:
                viewItem = inflater.inflate(R.layout.small_drawer_notification, parent, false);
                // This holder takes the same GroupExpirationNotificationListener as the
                // group-expiration holder.
                holder = new GroupEditSuccessInAppNotificationViewHolder(closeClickListener, viewItem,(GroupExpirationNotificationListener) context);
                break;
            default:
                // A type not listed above yields a null holder.
                holder = null;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseInAppNotificationViewHolder holder, int position) {
        // The holder fills itself from its model; position must be within the list.
        holder.bind(inAppNotificationModels.get(position));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseInAppNotificationViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) { return inAppNotificationModels.get(position).getViewType();}

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return inAppNotificationModels.size();
    }
}
