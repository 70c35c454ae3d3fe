package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.models.MessageType;
import com.vellerex.italk.gui.views.helpers.BitmapHelper;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.holders.ChatMessageViewHolder;
import com.vellerex.italk.gui.views.holders.IncomingChatMessageViewHolder;
import com.vellerex.italk.gui.views.holders.IncomingChatMessageWithHeaderViewHolder;
import com.vellerex.italk.gui.views.holders.OutgoingChatMessageViewHolder;
import com.vellerex.italk.gui.views.holders.OutgoingChatMessageWithHeaderViewHolder;
import com.vellerex.italk.gui.views.listeners.ChatMessageRecyclerViewClickListener;
import com.vellerex.italk.gui.views.listeners.DownloadAttachmentListener;
import com.pelberen.sdk.models.chat.BaseChatMessage;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.contacts.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

/**
 * Rows of a chat conversation. The list is the fragment's own: index 0 is the newest message, drawn
 * at the bottom of a reversed layout, and a ChatLoadingItem (or null) at the end stands for older
 * messages being loaded. The row kinds are the MessageType codes: a message opening a new day
 * carries a date header, the oldest unread incoming message carries the unread header, and in a
 * group a message following one from the same sender is drawn without the sender's name and image.
 * Rows whose message id is in the selection list are highlighted.
 */
@EBean
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Older messages are asked for once the last row is this close to being shown.
     */
    private static final int LOAD_MORE_THRESHOLD = 1;

    @Bean
    AddressBookManager addressBookManager;

    @RootContext
    Context context;

    private ArrayList<BaseChatMessage> chatMessages;
    private ArrayList<String> selectedMessageIds;
    private ChatMessageRecyclerViewClickListener clickListener;
    private DownloadAttachmentListener downloadAttachmentListener;
    private RecyclerView recyclerView;
    private long unreadMessagesCount;
    private boolean isGroup;
    private String conversationDisplayName;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean isLoading;

    /**
     * Attachments and location images asked for already, so each is asked for only once.
     */
    private final HashSet<String> requestedDownloads = new HashSet<>();

    private final RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            if (onLoadMoreListener == null || isLoading || !(view.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            int lastVisibleItem = ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition();
            int totalItemCount = getItemCount();
            if (totalItemCount > 0 && lastVisibleItem + LOAD_MORE_THRESHOLD >= totalItemCount - 1) {
                isLoading = true;
                onLoadMoreListener.onLoadMore(totalItemCount);
            }
        }
    };

    /**
     * Binds the adapter to a conversation's list. It may be called again for the same list, for
     * example when the chat is shown again; the selection list is only read.
     */
    public void initialize(ArrayList<BaseChatMessage> chatMessages, ArrayList<String> selectedMessageIds,
                           ChatMessageRecyclerViewClickListener clickListener, DownloadAttachmentListener downloadAttachmentListener,
                           RecyclerView recyclerView, long unreadMessagesCount, boolean isGroup, String conversationDisplayName) {
        this.chatMessages = chatMessages;
        this.selectedMessageIds = selectedMessageIds;
        this.clickListener = clickListener;
        this.downloadAttachmentListener = downloadAttachmentListener;
        this.unreadMessagesCount = unreadMessagesCount;
        this.isGroup = isGroup;
        this.conversationDisplayName = conversationDisplayName;
        this.isLoading = false;

        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(loadMoreScrollListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(loadMoreScrollListener);
        }
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Ends the pending load, so scrolling to the end asks for more again.
     */
    public void onFinishLoading() {
        isLoading = false;
    }

    public void setUnreadMessagesCount(long unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
        notifyDataSetChanged();
    }

    public void resetUnreadMessagesCount() {
        setUnreadMessagesCount(0);
    }

    @UiThread
    public void updateView(int itemIndex) {
        notifyItemChanged(itemIndex);
    }

    @Override
    public int getItemCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        BaseChatMessage item = chatMessages.get(position);
        if (!(item instanceof ChatMessage)) {
            return MessageType.LoadingMore.get();
        }
        ChatMessage chatMessage = (ChatMessage) item;
        boolean withDate = isFirstOfDay(position);
        if (chatMessage.isOutGoing()) {
            return withDate ? MessageType.OutgoingWithDate.get() : MessageType.Outgoing.get();
        }
        if (isUnreadHeaderPosition(position)) {
            return withDate ? MessageType.IncomingWithDateAndUnreadMessages.get() : MessageType.IncomingWithUnreadMessages.get();
        }
        if (withDate) {
            return MessageType.IncomingWithDateHeader.get();
        }
        return isFollowingSameSender(position) ? MessageType.IncomingWithMargin.get() : MessageType.Incoming.get();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MessageType messageType = MessageType.fromValue(viewType);
        if (messageType == null) {
            messageType = MessageType.LoadingMore;
        }
        switch (messageType) {
            case Outgoing:
                return new OutgoingChatMessageViewHolder(inflater.inflate(R.layout.list_row_outgoing_chat_message, parent, false));
            case OutgoingWithDate:
                return new OutgoingChatMessageWithHeaderViewHolder(inflater.inflate(R.layout.list_row_outgoing_chat_message_with_header, parent, false));
            case IncomingWithDateHeader:
            case IncomingWithUnreadMessages:
            case IncomingWithDateAndUnreadMessages:
                return new IncomingChatMessageWithHeaderViewHolder(
                        DataBindingUtil.inflate(inflater, R.layout.list_row_incoming_chat_message_with_header, parent, false).getRoot());
            case Incoming:
            case IncomingWithMargin:
                return new IncomingChatMessageViewHolder(inflater.inflate(R.layout.list_row_incoming_chat_message, parent, false));
            default:
                return new LoadingViewHolder(parent.getContext());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ChatMessageViewHolder) || !(chatMessages.get(position) instanceof ChatMessage)) {
            return;
        }
        ChatMessage chatMessage = (ChatMessage) chatMessages.get(position);
        ChatMessageViewHolder messageHolder = (ChatMessageViewHolder) holder;

        bindMessage(messageHolder, chatMessage);

        if (holder instanceof OutgoingChatMessageViewHolder) {
            bindOutgoing((OutgoingChatMessageViewHolder) holder, chatMessage);
        }
        if (holder instanceof OutgoingChatMessageWithHeaderViewHolder) {
            OutgoingChatMessageWithHeaderViewHolder headerHolder = (OutgoingChatMessageWithHeaderViewHolder) holder;
            bindDateHeader(headerHolder.getDateHeaderContainer(), headerHolder.getTextViewHeaderDate(), chatMessage, isFirstOfDay(position));
        }
        if (holder instanceof IncomingChatMessageViewHolder) {
            int viewType = getItemViewType(position);
            bindIncoming((IncomingChatMessageViewHolder) holder, chatMessage, viewType == MessageType.IncomingWithMargin.get());
        }
        if (holder instanceof IncomingChatMessageWithHeaderViewHolder) {
            IncomingChatMessageWithHeaderViewHolder headerHolder = (IncomingChatMessageWithHeaderViewHolder) holder;
            bindDateHeader(headerHolder.getDateHeaderContainer(), headerHolder.getTextViewHeaderDate(), chatMessage, isFirstOfDay(position));
            boolean showUnread = isUnreadHeaderPosition(position);
            if (headerHolder.getHeaderUnreadMessagesPart() != null) {
                headerHolder.getHeaderUnreadMessagesPart().setVisibility(showUnread ? View.VISIBLE : View.GONE);
            }
            if (showUnread && headerHolder.getTextViewUnreadMessages() != null) {
                headerHolder.getTextViewUnreadMessages().setText(context.getString(R.string.header_unread_messages, unreadMessagesCount));
            }
        }
    }

    /**
     * Text, time, reply preview, attachment, selection and clicks, common to every message row.
     */
    private void bindMessage(ChatMessageViewHolder holder, ChatMessage chatMessage) {
        if (holder.getTextViewMessage() != null) {
            holder.getTextViewMessage().setText(chatMessage.getMessage());
            holder.getTextViewMessage().setVisibility(TextUtils.isEmpty(chatMessage.getMessage()) ? View.GONE : View.VISIBLE);
        }
        if (holder.getTextViewInfo() != null) {
            holder.getTextViewInfo().setText(chatMessage.getDate() != null
                    ? DateHelper.getDisplayDate(chatMessage.getDate(), false, false, context) : "");
        }

        bindReplay(holder, chatMessage);
        bindAttachment(holder, chatMessage);

        boolean isSelected = selectedMessageIds != null && selectedMessageIds.contains(chatMessage.getId());
        holder.getParentView().setBackgroundColor(isSelected
                ? ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(context, R.color.wb_primary), 0.2F)
                : Color.TRANSPARENT);

        holder.getParentView().setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.chatMessageItemClicked(view, chatMessage);
            }
        });
        holder.getParentView().setOnLongClickListener(view -> {
            if (clickListener != null) {
                clickListener.chatMessageItemLongClicked(chatMessage);
            }
            return true;
        });
    }

    /**
     * A reply shows the message it answers, found in the loaded list by its external id.
     */
    private void bindReplay(ChatMessageViewHolder holder, ChatMessage chatMessage) {
        if (holder.getReplayChatView() == null) {
            return;
        }
        ChatMessage repliedMessage = TextUtils.isEmpty(chatMessage.getThreadId()) ? null : findMessageByExternalId(chatMessage.getThreadId());
        if (repliedMessage == null) {
            holder.getReplayChatView().setVisibility(View.GONE);
            return;
        }
        holder.getReplayChatView().setChatMessage(repliedMessage, getSenderName(repliedMessage));
        holder.getReplayChatView().setVisibility(View.VISIBLE);
    }

    private void bindAttachment(ChatMessageViewHolder holder, ChatMessage chatMessage) {
        ImageView imageViewAttached = holder.getImageViewAttached();
        setVisibility(imageViewAttached, View.GONE);
        setVisibility(holder.getImageViewVideoIcon(), View.GONE);
        setVisibility(holder.getAudioPlayerView(), View.GONE);
        setVisibility(holder.getRelativeLayoutFileAttachment(), View.GONE);
        setVisibility(holder.getRelativeLayoutLocation(), View.GONE);
        setVisibility(holder.getProgressBarReloadAttachment(), View.GONE);

        ChatAttachment attachment = chatMessage.getChatAttachment();
        if (attachment == null || attachment.getChatAttachmentType() == null) {
            return;
        }
        ChatAttachmentType type = attachment.getChatAttachmentType();
        String path = attachment.getPath();
        boolean isLocal = !TextUtils.isEmpty(path) && new File(path).exists();

        if (!isLocal) {
            // Not on the device yet: a location image is drawn from the message's location, any
            // other attachment is downloaded. The row is updated when it arrives.
            setVisibility(holder.getProgressBarReloadAttachment(), View.VISIBLE);
            if (type == ChatAttachmentType.location) {
                setVisibility(holder.getRelativeLayoutLocation(), View.VISIBLE);
            }
            requestDownload(chatMessage, type);
            return;
        }

        View attachmentView;
        switch (type) {
            case jpg:
            case jpeg:
            case png:
            case gif:
            case location:
                if (imageViewAttached != null) {
                    int requiredSize = context.getResources().getDisplayMetrics().widthPixels / 2;
                    imageViewAttached.setImageBitmap(BitmapHelper.getBitmapFromStorageUri(Uri.fromFile(new File(path)), context, requiredSize, requiredSize));
                    imageViewAttached.setVisibility(View.VISIBLE);
                }
                if (type == ChatAttachmentType.location) {
                    setVisibility(holder.getRelativeLayoutLocation(), View.VISIBLE);
                }
                attachmentView = imageViewAttached;
                break;
            case mp4:
            case _3gp:
                if (imageViewAttached != null) {
                    Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                    imageViewAttached.setImageBitmap(thumbnail);
                    imageViewAttached.setVisibility(View.VISIBLE);
                }
                setVisibility(holder.getImageViewVideoIcon(), View.VISIBLE);
                attachmentView = imageViewAttached;
                break;
            case mp3:
            case aac:
                if (holder.getAudioPlayerView() != null) {
                    holder.getAudioPlayerView().setUri(Uri.fromFile(new File(path)));
                    holder.getAudioPlayerView().setVisibility(View.VISIBLE);
                }
                attachmentView = null;
                break;
            default:
                if (holder.getFileTypeIcon() != null) {
                    setFileTypeImage(type, holder.getFileTypeIcon());
                }
                if (holder.getTextViewFileName() != null) {
                    holder.getTextViewFileName().setText(!TextUtils.isEmpty(attachment.getFileName())
                            ? attachment.getFileName() : new File(path).getName());
                }
                if (holder.getTextViewFileSize() != null) {
                    holder.getTextViewFileSize().setText(Formatter.formatShortFileSize(context, new File(path).length()));
                }
                setVisibility(holder.getRelativeLayoutFileAttachment(), View.VISIBLE);
                attachmentView = holder.getRelativeLayoutFileAttachment();
                break;
        }

        if (attachmentView != null) {
            attachmentView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.chatAttachmentClicked(chatMessage, view);
                }
            });
            // A long press on the attachment selects the message like one on the row.
            attachmentView.setOnLongClickListener(view -> {
                if (clickListener != null) {
                    clickListener.chatMessageItemLongClicked(chatMessage);
                }
                return true;
            });
        }
    }

    private void requestDownload(ChatMessage chatMessage, ChatAttachmentType type) {
        if (downloadAttachmentListener == null || chatMessage.getId() == null || !requestedDownloads.add(chatMessage.getId())) {
            return;
        }
        if (type == ChatAttachmentType.location) {
            downloadAttachmentListener.onDownloadLocationImage(chatMessage);
        } else if (!TextUtils.isEmpty(chatMessage.getChatAttachment().getDownloadUrl())) {
            downloadAttachmentListener.onDownloadAttachment(chatMessage);
        }
    }

    /**
     * The status line of an own message, with the send progress while its file is on the way.
     */
    private void bindOutgoing(OutgoingChatMessageViewHolder holder, ChatMessage chatMessage) {
        ChatConversationMessageState state = chatMessage.getState();
        boolean isSending = state == ChatConversationMessageState.Created || state == ChatConversationMessageState.Sending
                || state == ChatConversationMessageState.InProgress;
        if (holder.getProgressBarSendFile() != null) {
            holder.getProgressBarSendFile().setVisibility(isSending && chatMessage.getChatAttachment() != null ? View.VISIBLE : View.GONE);
        }
        if (holder.getStatus() != null) {
            holder.getStatus().setText(getStateMark(state));
        }
    }

    /**
     * One mark per stage: a dot while sending, a check once the server has it, two once it was
     * delivered or read, and an exclamation mark when sending failed.
     */
    private static String getStateMark(ChatConversationMessageState state) {
        if (state == null) {
            return "";
        }
        switch (state) {
            case Created:
            case Sending:
            case InProgress:
                return "\u2022";
            case Answered:
            case Completed:
                return "\u2713";
            case Delivered:
            case Displayed:
                return "\u2713\u2713";
            default:
                return "!";
        }
    }

    /**
     * In a group the sender's name and role colour are shown on the first of the sender's
     * consecutive messages; the following ones keep only the image's place. A private chat shows
     * neither.
     */
    private void bindIncoming(IncomingChatMessageViewHolder holder, ChatMessage chatMessage, boolean followsSameSender) {
        if (holder.getTextViewFrom() != null) {
            holder.getTextViewFrom().setText(getSenderName(chatMessage));
            holder.getTextViewFrom().setVisibility(isGroup && !followsSameSender ? View.VISIBLE : View.GONE);
        }
        if (holder.getIncomingMessageContactImage() != null) {
            if (!isGroup) {
                holder.getIncomingMessageContactImage().setVisibility(View.GONE);
            } else if (followsSameSender) {
                holder.getIncomingMessageContactImage().setVisibility(View.INVISIBLE);
            } else {
                holder.getIncomingMessageContactImage().setVisibility(View.VISIBLE);
                Contact sender = chatMessage.getFromId() != null ? addressBookManager.getContact(chatMessage.getFromId()) : null;
                if (sender != null && !TextUtils.isEmpty(sender.getColor())) {
                    try {
                        holder.getIncomingMessageContactImage().setBorderColor(Color.parseColor(sender.getColor()));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }
    }

    private void bindDateHeader(View container, TextView textViewDate, ChatMessage chatMessage, boolean show) {
        if (container != null) {
            container.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show && textViewDate != null && chatMessage.getDate() != null) {
            textViewDate.setText(DateHelper.getDisplayDate(chatMessage.getDate(), true, false, context));
        }
    }

    /**
     * "you" for an own message; otherwise the sender's name in a group, the conversation's name in
     * a private chat.
     */
    private String getSenderName(ChatMessage chatMessage) {
        if (chatMessage.isOutGoing()) {
            return context.getString(R.string.you);
        }
        if (!isGroup) {
            return conversationDisplayName;
        }
        if (!TextUtils.isEmpty(chatMessage.getFromDisplayName())) {
            return chatMessage.getFromDisplayName();
        }
        Contact sender = chatMessage.getFromId() != null ? addressBookManager.getContact(chatMessage.getFromId()) : null;
        return sender != null ? sender.getDisplayName() : chatMessage.getFromId();
    }

    private ChatMessage findMessageByExternalId(String externalId) {
        for (BaseChatMessage item : chatMessages) {
            if (item instanceof ChatMessage && externalId.equals(((ChatMessage) item).getExternalId())) {
                return (ChatMessage) item;
            }
        }
        return null;
    }

    /**
     * The oldest message of the list, or one sent on another day than the message before it.
     */
    private boolean isFirstOfDay(int position) {
        ChatMessage chatMessage = (ChatMessage) chatMessages.get(position);
        ChatMessage olderMessage = getMessageAt(position + 1);
        if (olderMessage == null) {
            return true;
        }
        if (chatMessage.getDate() == null || olderMessage.getDate() == null) {
            return false;
        }
        return !DateHelper.isTheSameDayAndYear(chatMessage.getDate(), olderMessage.getDate());
    }

    /**
     * The unread messages are the newest ones; the header sits on the oldest of them.
     */
    private boolean isUnreadHeaderPosition(int position) {
        return unreadMessagesCount > 0 && position == unreadMessagesCount - 1;
    }

    private boolean isFollowingSameSender(int position) {
        if (!isGroup) {
            return false;
        }
        ChatMessage chatMessage = (ChatMessage) chatMessages.get(position);
        ChatMessage olderMessage = getMessageAt(position + 1);
        return olderMessage != null && !olderMessage.isOutGoing()
                && chatMessage.getFromId() != null && chatMessage.getFromId().equals(olderMessage.getFromId());
    }

    private ChatMessage getMessageAt(int position) {
        if (position < 0 || position >= chatMessages.size() || !(chatMessages.get(position) instanceof ChatMessage)) {
            return null;
        }
        return (ChatMessage) chatMessages.get(position);
    }

    private static void setFileTypeImage(ChatAttachmentType chatAttachmentType, ImageView iconView) {
        switch (chatAttachmentType) {
            case doc:
            case docx:
                iconView.setImageResource(R.drawable.file_word_04);
                break;
            case pptx:
            case ppt:
                iconView.setImageResource(R.drawable.file_powerpoint_04);
                break;
            case xls:
            case xlsx:
                iconView.setImageResource(R.drawable.file_excel);
                break;
            case pdf:
                iconView.setImageResource(R.drawable.file_pdf_2x);
                break;
            default:
                iconView.setImageResource(R.drawable.attachment_03);
                break;
        }
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Asked for older messages; position is the number of rows when the end was reached.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int position);
    }

    /**
     * The row at the end of the list while older messages load.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(Context context) {
            super(createView(context));
        }

        private static View createView(Context context) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            frameLayout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            return frameLayout;
        }
    }
}
