/*
 * Keeps the app's chat conversations and messages in a local SQLite store through ChatDbAdapter,
 * and moves them to and from an XMPP server through XmppService. sendMessage builds outgoing
 * messages, sends them as text, location or file, and stores them. Incoming messages, delivery
 * receipts, file status changes and contact updates arrive as EventBus events, are written to the
 * store and, except contact updates, re-posted as chat events. An in-memory list mirrors the
 * conversation table: initialize loads it, it grows when an unknown participant writes and it
 * shrinks on removal. afterInject must run first, because it opens the database and registers for
 * events. Older history is paged from the server archive, backwards from a conversation's first
 * updated date.
 */
package com.pelberen.sdk.services.chatService;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.pelberen.sdk.common.ImageWrapper;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.common.StatisticsReporter;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.XmppMessage;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatConversationMessageState;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.chat.RequestChatMessagesResult;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.services.Location.LocationService;
import com.pelberen.sdk.services.callLogsService.ActivityService;
import com.pelberen.sdk.services.chatService.events.ChatConversationsChangeEvent;
import com.pelberen.sdk.services.chatService.events.ChatMessageStateChangeEvent;
import com.pelberen.sdk.services.chatService.events.ChatMessagesLoadedFromServerEvent;
import com.pelberen.sdk.services.chatService.events.IncomingChatMessagesEvent;
import com.pelberen.sdk.services.chatService.events.XmppAttachedFileStatusChangeEvent;
import com.pelberen.sdk.services.chatService.events.XmppIncomingChatMessagesEvent;
import com.pelberen.sdk.services.chatService.events.XmppReceiptReceivedEvent;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.voipService.VoipService;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.utils.FileUtils;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class ChatService
{
    private static final String LOG_TAG = ChatService.class.getName();

    private final int retryCounter = 3;

    /**
     * None of these collaborators is assigned in this class, so they must be set before
     * afterInject, which already uses chatDbAdapter.
     */
    ActivityService activityService;
    ContactsService contactsService;
    ChatAttachmentFileHelper chatAttachmentFileHelper;
    VoipService voipService;
    Context context;

    SettingsProvider settingsProvider;
    XmppService xmppService;
    LocationService locationService;
    ChatDbAdapter chatDbAdapter;
    /**
     * Null until afterInject opens it; most methods check it and return null, zero or false while
     * it is still null.
     */
    private SQLiteDatabase db;

    /**
     * In-memory mirror of the conversation table. Adds, removes and clears happen inside
     * synchronized (this), while lookups iterate over a copy rather than over the field itself.
     */
    private List<ChatConversation> chatConversations = new ArrayList<>();
    private ChatMessagesDateComparator chatMessagesDateComparator = new ChatMessagesDateComparator();

    /**
     * Conversation ids whose archive fetch is running; a second request for the same id returns at
     * once instead of fetching again.
     */
    private HashSet<String> requestMessagesFromMamHashSet = new HashSet<>();
    /**
     * Local ids of messages whose attachment is being downloaded, held only for the length of the
     * download so a repeated request for the same message is refused.
     */
    private HashSet<String> requestDownloadAttachmentMessages = new HashSet<>();

    /**
     * Orders messages by date, oldest first, treating a null message like a null date and sorting
     * both before any dated message.
     */
    public class ChatMessagesDateComparator implements Comparator<ChatMessage>
    {
        @Override
        public int compare(ChatMessage o1, ChatMessage o2)
        {

            Date date1 = o1 != null ?
                    o1.getDate() :
                    null;
            Date date2 = o2 != null ?
                    o2.getDate() :
                    null;

            // Example: two undated messages compare equal, while an undated one against a dated
            // one gives -1 (or 1 the other way round), so undated messages come first.
            if (date1 == null && date2 == null)
            {
                return 0;
            }

            if (date2 == null)
            {
                return 1;
            }

            if (date1 == null)
            {
                return -1;
            }

            return date1.compareTo(date2);
        }
    }

    /**
     * Must run once before the other calls: it subscribes this object to the GENERAL and XMPP
     * buses, which is how the onEvent handlers below receive anything, and opens the writable
     * database kept in db.
     */
    void afterInject()
    {
        SdkEventBusProvider.register(this, EventBusType.GENERAL, EventBusType.XMPP);
        db = chatDbAdapter.getWritableDatabase();
    }

    /**
     * Joins the non-empty addresses into one tab-separated string, each composed into a URI with
     * the registration domain. Returns an empty string when the list or the domain is null.
     * Example: ["alice", "", "bob"] gives the composed alice URI, one tab, then the composed bob
     * URI, with no extra tab for the skipped entry.
     */
    private String getAddressesWithDomain(List<String> addresses)
    {
        if (addresses == null)
        {
            return "";
        }

        String domain = settingsProvider.getSettingsModel().getRegisterDomain();

        if (domain == null)
        {
            return "";
        }

        StringBuilder finalAddresses = new StringBuilder();

        for (String address: addresses)
        {
            if (TextUtils.isEmpty(address))
            {
                continue;
            }

            if (finalAddresses.length() > 0)
            {
                finalAddresses.append("\t");
            }

            finalAddresses.append(SipAddressUtils.composeUri(address, domain, false, false));
        }

        return finalAddresses.toString();
    }

    /**
     * Strips each non-empty address back to its plain form with SipAddressUtils.stripUri. Returns
     * null, not an empty list, when the list is null or no registration domain is set; the domain
     * is only checked for presence and is not passed to stripUri.
     */
    private ArrayList<String> getAddressesWithoutDomain(List<String> addresses)
    {
        if (addresses == null)
        {
            return null;
        }

        ArrayList<String> addressesWithoutDomain = new ArrayList<>();
        String domain = settingsProvider.getSettingsModel().getRegisterDomain();

        if (domain == null)
        {
            return null;
        }

        for (String address: addresses)
        {
            if (TextUtils.isEmpty(address))
            {
                continue;
            }

            String strippedAddress = SipAddressUtils.stripUri(address, true, true);
            addressesWithoutDomain.add(strippedAddress);
        }

        return addressesWithoutDomain;
    }

    /**
     * Case-sensitive lookup by local conversation id over a copy of the list, skipping null
     * entries; unlike getConversationById, "ABC" does not match "abc" here.
     */
    private ChatConversation getChatConversationById(String id)
    {
        if (TextUtils.isEmpty(id) || chatConversations == null)
        {
            return null;
        }

        List<ChatConversation> chatConversations = new ArrayList<>(this.chatConversations);

        for (ChatConversation conversation: chatConversations)
        {
            if (conversation == null)
            {
                continue;
            }

            if (id.equals(conversation.getId()))
            {
                return conversation;
            }
        }

        return null;
    }

    /**
     * Falls back to an empty string when the participant is not a known contact; the
     * ContactsDetailsUpdateEvent handler can fill the name in later.
     */
    private String getConversationDisplayName(String participantId)
    {
        Contact contact = contactsService.getContact(participantId);

        if (contact != null)
        {
            return contact.getDisplayName();
        }

        return "";
    }

    /**
     * Finds the conversation for a participant, case-insensitively, or creates and stores a new
     * one; returns null when creation fails, for example when the database is not open or the
     * insert yields -1.
     */
    private ChatConversation createChatConversationIfNotExist(String participantId)
    {
        ChatConversation conversation = getConversationByParticipant(participantId);
        if (conversation == null)
        {
            conversation = createChatConversationByParticipants(participantId);
        }

        return conversation;
    }

    /**
     * Converts an XMPP message into a ChatMessage, inserts it and keeps the conversation's date
     * range, last message and unread count in step. Returns null only when no conversation is
     * given; when the insert reports no row the model is still returned, just without a local id.
     */
    private ChatMessage saveMessageToStorage(XmppMessage message, ChatConversation chatConversation)
    {
        Log.d(LOG_TAG, String.format("XmppIncomingGroupMessageEvent: From: %s, Message: %s", message.getFrom(),
                message.getMessage()));

        if (chatConversation == null)
        {
            return null;
        }

        String stanzaId = message.getMessageId();

        ChatAttachment attachment = null;

        // An attachment object is made only when the message carries an attachment type; the
        // download URL is copied only when non-empty, and the local path stays unset until
        // downloadAttachment fills it.
        if (message.getChatAttachmentType() != null)
        {
            attachment = new ChatAttachment();
            attachment.setChatAttachmentType(message.getChatAttachmentType());
            attachment.setFileName(message.getFileName());

            {
                if (!TextUtils.isEmpty(message.getDownloadUrl()))
                {
                    attachment.setDownloadUrl(message.getDownloadUrl());
                }
            }
        }

        ChatMessage messageModel = new ChatMessage();

        messageModel.setMessage(message.getMessage());
        messageModel.setOutGoing(message.isOutgoing());
        messageModel.setFromId(message.getFrom());
        messageModel.setFromDisplayName(message.getFromDisplayName());
        messageModel.setState(message.getChatConversationMessageState());
        messageModel.setChatConversation(chatConversation);
        // The server stanza id is kept as the external id; messageExistsByStanzaId uses it to drop
        // duplicates, and the receipt handler passes a stanza id to find the row to update.
        messageModel.setExternalId(stanzaId);
        messageModel.setChatConversationId(chatConversation.getId());
        messageModel.setDate(message.getDate());
        messageModel.setChatAttachment(attachment);
        messageModel.setLocation(message.getLocation());
        messageModel.setThreadId(message.getThreadId());

        long messageId = chatDbAdapter.addChatMessage(db, messageModel);

        // A negative result is treated as no row; the model then keeps no local id.
        if (messageId > -1)
        {
            messageModel.setId(Long.toString(messageId));
        }

        // Only widens the date range. Example: first date 10:00 and a message dated 09:30 move the
        // first date to 09:30, in the table and in memory; a message dated exactly 10:00 changes
        // nothing. Moving the first date back makes the next archive request start from the
        // earlier date.
        if (message.getDate() != null &&
                chatConversation.getFirstUpdatedDate() != null &&
                message.getDate().getTime() < chatConversation.getFirstUpdatedDate().getTime())
        {
            chatDbAdapter.updateConversationFirstUpdatedDate(db, chatConversation.getId(), message.getDate());
            chatConversation.setFirstUpdatedDate(message.getDate());
        }

        // Only a strictly newer message becomes the conversation's last message, so archive
        // messages older than the current last message never replace it.
        if (message.getDate() != null &&
                chatConversation.getLastUpdatedDate() != null &&
                message.getDate().getTime() > chatConversation.getLastUpdatedDate().getTime())
        {
            chatDbAdapter.updateConversationLastUpdatedDate(db, chatConversation.getId(), message.getDate());
            chatConversation.setLastUpdatedDate(message.getDate());
            chatConversation.setLastMessage(messageModel);
        }

        // The in-memory unread count goes up for every saved incoming message.
        if (!message.isOutgoing())
        {
            chatConversation.setUnreadMessages(chatConversation.getUnreadMessages() + 1);
        }
        // This writes to the store only when the count is zero, which marks every message of the
        // conversation read; a non-zero count stays in memory only.
        updateConversationUnReadMessage(chatConversation.getId(), chatConversation.getUnreadMessages());
        // Persists the last updated date again, whether or not the block above changed it.
        updateConversationLastUpdatedDate(chatConversation.getId(), chatConversation.getLastUpdatedDate());

        // This receive path passes true; sendMessage passes false for messages it sends.
        if (settingsProvider.getSettingsModel().isReportStatistics())
        {
            StatisticsReporter.reportChat(true, message.getChatConversationMessageState());
        }

        return messageModel;
    }

    /**
     * Fetches up to count older messages for a participant from the server archive, passing the
     * conversation's first updated date, and stores the new ones. Returns null when count is zero,
     * the participant is empty or no conversation with a first date exists, and an empty list when
     * the server returns nothing.
     */
    private ArrayList<ChatMessage> getMessagesFromMamHistory(String participantId, int count)
    {
        ArrayList<ChatMessage> messageList = new ArrayList<>();

        if (count == 0 || TextUtils.isEmpty(participantId))
        {
            return null;
        }

        Date firstDate = getFirstUpdateDate(participantId);

        if (firstDate == null)
        {
            return null;
        }

        List<XmppMessage> xmppMessages = xmppService.getOldMessagesFromMam(participantId, firstDate, count);

        if (xmppMessages == null)
        {
            return messageList;
        }

        for (XmppMessage message: xmppMessages)
        {
            // Looked up per message; since getFirstUpdateDate found a conversation above, this
            // normally returns that same one rather than creating another.
            ChatConversation conversation = createChatConversationIfNotExist(participantId);

            if (conversation == null)
            {
                continue;
            }

            // Skips messages already stored under the same stanza id, so overlapping archive pages
            // do not create duplicate rows.
            if (chatDbAdapter.messageExistsByStanzaId(db, conversation.getId(), message.getMessageId()))
            {
                continue;
            }

            ChatMessage localMessage = saveMessageToStorage(message, conversation);

            if (localMessage == null)
            {
                continue;
            }

            // History messages do not count as unread.
            if (!message.isOutgoing())
            {
                // Undoes the in-memory increment made by saveMessageToStorage, so an incoming
                // archived message leaves the count where it was.
                conversation.setUnreadMessages(conversation.getUnreadMessages() - 1);
            }

            // Only newly stored messages are returned; skipped duplicates and failed saves are
            // left out.
            messageList.add(localMessage);
        }

        return messageList;
    }

    /**
     * Group messages are keyed by their group id and one-to-one messages by the sender,
     * lower-cased to match how participants are stored. Example: group id "Team@host" gives
     * participant "team@host" whoever the sender is. Returns null when no usable id exists or the
     * database is not open.
     */
    private ChatConversation getChatConversationByXmppMessage(XmppMessage xmppMessage)
    {
        String conversationId;

        if (!TextUtils.isEmpty(xmppMessage.getGroupId()))
        {
            conversationId = xmppMessage.getGroupId();
        }
        else
        {
            conversationId = xmppMessage.getFrom();
        }

        if (conversationId == null || db == null)
        {
            return null;
        }

        return createChatConversationIfNotExist(conversationId.toLowerCase());
    }

    /**
     * Uploads and sends a file, passing the local message and conversation ids along with it, then
     * stores the returned stanza id as the message's external id. The message must already have a
     * local id, which sendMessage gives it by inserting the row before calling this.
     */
    protected void sendMessageAttachment(boolean groupChat,
                                         String to,
                                         String attachmentPath,
                                         String messageText,
                                         ChatMessage message,
                                         String chatConversationId,
                                         String threadId)
    {
        String messageId = xmppService.sendFile(groupChat, to, attachmentPath, messageText, locationService.getLastLocation(), message.getId(), chatConversationId, threadId);

        chatDbAdapter.updateChatMessageExternalId(db, chatConversationId, message.getId(), messageId);
    }

    /**
     * Downloads a message's attachment on the calling thread and records the file path on the
     * message and in the store. Returns null for a null message, a message without attachment, a
     * download already running for the same id, or an empty path from the service. The guard entry
     * is removed on both success and failure, so a failed download can be retried.
     */
    public String downloadAttachment(ChatMessage message)
    {
        if (message == null ||
                message.getChatAttachment() == null ||
                requestDownloadAttachmentMessages.contains(message.getId()))
        {
            return null;
        }

        requestDownloadAttachmentMessages.add(message.getId());

        String filePath = xmppService.downloadAttachment(message.getChatAttachment().getDownloadUrl(),
                message.getChatAttachment().getChatAttachmentType(),
                message.getChatAttachment().getFileName());

        if (TextUtils.isEmpty(filePath))
        {
            requestDownloadAttachmentMessages.remove(message.getId());
            return null;
        }

        message.getChatAttachment().setPath(filePath);
        chatDbAdapter.updateChatMessageAttachedFilePath(db,
                message.getChatConversationId(),
                message.getId(),
                filePath);

        requestDownloadAttachmentMessages.remove(message.getId());

        return filePath;
    }

    public boolean addFileToExternalStorage(String filePath, ChatAttachmentType chatAttachmentType)
    {
        return chatAttachmentFileHelper.addFileToExternalStorage(filePath, chatAttachmentType);
    }

    public String getAttachmentGeneralType(ChatAttachmentType chatAttachmentType)
    {
        return chatAttachmentFileHelper.getAttachmentGeneralType(chatAttachmentType);
    }

    /**
     * Case-insensitive match on participant id over a copy of the list; participantId must not be
     * null, since equalsIgnoreCase is called on it.
     */
    public ChatConversation getConversationByParticipant(String participantId)
    {

        List<ChatConversation> chatConversations = new ArrayList<>(this.chatConversations);

        for (ChatConversation conversation: chatConversations)
        {
            if (participantId.equalsIgnoreCase(conversation.getParticipantId()))
            {
                return conversation;
            }
        }

        return null;
    }

    /**
     * Like getChatConversationById but case-insensitive; an empty id returns null.
     */
    public ChatConversation getConversationById(String id)
    {
        if (TextUtils.isEmpty(id))
        {
            return null;
        }

        List<ChatConversation> chatConversations = new ArrayList<>(this.chatConversations);

        for (ChatConversation conversation: chatConversations)
        {
            if (id.equalsIgnoreCase(conversation.getId()))
            {
                return conversation;
            }
        }

        return null;
    }

    /**
     * Loads conversations from the store into memory and announces them. Does nothing if the
     * database is not open or a transaction is running, and keeps the previous list if the adapter
     * returns null.
     */
    public void initialize()
    {
        if (db == null || db.inTransaction())
        {
            return;
        }

        // Runs before loading, so messages left marked in progress show as failed rather than in
        // progress.
        chatDbAdapter.updateAllChatMessageStateFromProgressToFailed(db);

        ArrayList<ChatConversation> loadedChatConversations = chatDbAdapter.getChatConversations(db);
        if (loadedChatConversations == null)
        {
            return;
        }

        chatConversations = loadedChatConversations;

        // Sticky, so subscribers that register later still receive the current list.
        SdkEventBusProvider.get().postSticky(new ChatConversationsChangeEvent(chatConversations));
    }

    /**
     * Returns a copy, so callers cannot add or remove entries in the service's list; the
     * conversation objects themselves are shared.
     */
    public List<ChatConversation> getChatConversations()
    {
        return new ArrayList<>(this.chatConversations);
    }

    /**
     * Reads a page from the store; when it yields fewer than limit messages, the remainder is
     * requested from the server archive. Example: limit 20 and 12 local messages request 8 more
     * remotely and return the 12 with the flag true, while 20 local messages return with false and
     * no remote request. Remote messages are not in the returned result; they are posted in a
     * ChatMessagesLoadedFromServerEvent, and that fetch finishes before this method returns.
     */
    public RequestChatMessagesResult getChatMessageFromConversation(String chatConversationId, int offset, int limit)
    {
        if (db == null)
        {
            return null;
        }

        ChatConversation chatConversation = getChatConversationById(chatConversationId);
        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessage(db, chatConversationId, offset, limit, chatConversation);

        if (chatMessages.size() == limit)
        {
            return new RequestChatMessagesResult(false, chatMessages, chatConversationId);
        }

        getRemoteChatMessageFromConversationAtBackground(chatConversationId, limit - chatMessages.size());

        return new RequestChatMessagesResult(true, chatMessages, chatConversationId);
    }

    /**
     * Resolves the local id to its participant and pages the archive for it; null when the id is
     * unknown.
     */
    public ArrayList<ChatMessage> getRemoteChatMessageFromConversation(String chatConversationId, int maxCount)
    {
        ChatConversation chatConversation = getChatConversationById(chatConversationId);

        if (chatConversation == null)
        {
            return null;
        }

        return getMessagesFromMamHistory(chatConversation.getParticipantId(), maxCount);
    }

    /**
     * The start point for archive paging; null when no conversation exists for the participant.
     */
    public Date getFirstUpdateDate(String participantId)
    {
        ChatConversation chatConversation = getConversationByParticipant(participantId);

        if (chatConversation != null)
        {
            return chatConversation.getFirstUpdatedDate();
        }

        return null;
    }

    /**
     * Returns the last updated date of an existing conversation, or null. When no conversation
     * exists one is created as a side effect and null is still returned, so the result alone does
     * not tell a new conversation from one without a date.
     */
    public Date getLastMessageDateOrCreateConversation(String participantId)
    {
        ChatConversation chatConversation = getConversationByParticipant(participantId);

        if (chatConversation != null)
        {
            if (chatConversation.getLastUpdatedDate() != null)
            {
                return chatConversation.getLastUpdatedDate();
            }
        }
        else
        {
            createChatConversationByParticipants(participantId);
        }

        return null;
    }

    /**
     * An unknown id passes a null conversation on to the adapter query.
     */
    public ArrayList<ChatMessage> getChatMessageFromConversation(String conversationId, String fromMessageId)
    {
        if (db == null)
        {
            return null;
        }

        ChatConversation chatConversation = getChatConversationById(conversationId);
        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessagesFromConversationUntilMessageId(db, chatConversation, fromMessageId);
        return chatMessages;
    }

    public ArrayList getChatMessageFromConversationFromMessageId(String conversationId, String messageId)
    {
        if (db == null)
        {
            return null;
        }

        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessageFromConversationFromMessageId(db, conversationId, messageId);

        return chatMessages;
    }

    /**
     * Attaches the in-memory conversation object to each message found; messages whose
     * conversation is not in memory get null.
     */
    public ArrayList getChatMessagesUntilMessageIdWithFilter(String conversationId, String messageId)
    {
        if (db == null)
        {
            return null;
        }

        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessagesUntilMessageIdWithFilter(db, conversationId, messageId);

        for (ChatMessage message : chatMessages)
        {
            message.setChatConversation(getChatConversationById(message.getChatConversationId()));
        }

        return chatMessages;
    }

    public String getFirstUnreadMessageIdForConversation(String conversationId)
    {
        if (db == null)
        {
            return null;
        }

        return chatDbAdapter.getFirstUnreadMessageIdForConversation(db, conversationId);
    }

    /**
     * Paged search; each result gets its in-memory conversation attached, as in the unpaged
     * overload below.
     */
    public ArrayList<ChatMessage> getChatMessageByQuery(String query, int offset, int limit)
    {
        if (db == null)
        {
            return null;
        }

        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessageByQuery(db, query, offset, limit);

        for (ChatMessage chatMessage: chatMessages)
        {
            chatMessage.setChatConversation(getChatConversationById(chatMessage.getChatConversationId()));
        }

        return chatMessages;
    }

    public ArrayList<ChatMessage> getChatMessageByQuery(String query)
    {
        if (db == null)
        {
            return null;
        }

        ArrayList<ChatMessage> chatMessages = chatDbAdapter.getChatMessageByQuery(db, query);

        for (ChatMessage chatMessage: chatMessages)
        {
            chatMessage.setChatConversation(getChatConversationById(chatMessage.getChatConversationId()));
        }

        return chatMessages;
    }

    public ChatMessage getLastChatMessage(String chatConversationId)
    {
        if (db == null)
        {
            return null;
        }

        ChatMessage chatMessage = chatDbAdapter.getLastChatMessage(db, chatConversationId);

        return chatMessage;
    }

    /**
     * Returns an empty string, not null, when the database is not open;
     * getUnreadMessagesCountByAddress treats empty as no conversation.
     */
    public String getChatIdByParticipant(String participantId)
    {
        if (db == null)
        {
            return "";
        }

        return chatDbAdapter.getChatIdByParticipant(db, participantId);
    }

    /**
     * Inserts only; createChatConversationByParticipants adds the entry to the in-memory list
     * itself after this returns.
     */
    public long addChatConversation(ChatConversation chatConversation)
    {
        long id = chatDbAdapter.addChatConversation(db, chatConversation);
        return id;
    }

    /**
     * Sends without an explicit location; the overload below then picks one from LocationService.
     */
    public ChatMessage sendMessage(String message,
                                   ChatAttachment attachment,
                                   String to,
                                   String chatConversationId,
                                   String threadId)
    {
        return sendMessage(message, attachment, null, to, chatConversationId, threadId);
    }

    /**
     * Builds an outgoing message, sends it through XMPP as a location, file or plain text, stores
     * it, and updates the conversation date, statistics and recent activity. The model is returned
     * even when sending or storing fails; its state and id show the outcome, and the id is "-1"
     * when the database is not open.
     */
    public ChatMessage sendMessage(String message,
                                   ChatAttachment attachment,
                                   Location location,
                                   String to,
                                   String chatConversationId,
                                   String threadId)
    {
        String attachmentPath = null;
        ChatAttachmentType chatAttachmentType = null;

        if (attachment != null)
        {
            chatAttachmentType = attachment.getChatAttachmentType();
            attachmentPath = attachment.getPath();
        }

        // A location message carries coordinates, never a file, so any path given with it is
        // dropped.
        if (chatAttachmentType == ChatAttachmentType.location)
        {
            attachmentPath = null;
        }

        // An explicit location wins; otherwise a location message asks for a high-accuracy fix,
        // while other messages only attach the last known one.
        Location loc = null;

        if (location != null)
        {
            loc = location;
        }
        else
        {
            if (chatAttachmentType == ChatAttachmentType.location)
            {
                loc = locationService.getHighAccuracyLocation();
            }
            else
            {
                loc = locationService.getLastLocation();
            }
        }

        // A location message with no text uses the reverse-geocoded address of the point as its
        // text.
        if (loc != null && chatAttachmentType == ChatAttachmentType.location && TextUtils.isEmpty(message))
        {
            message = locationService.reverseGeocode(loc.getLatitude(), loc.getLongitude());
        }

        ChatMessage messageModel = new ChatMessage();

        messageModel.setMessage(message);
        messageModel.setChatConversationId(chatConversationId);
        messageModel.setChatConversation(getChatConversationById(chatConversationId));
        messageModel.setFromId(settingsProvider.getAccountSettings().getUserName());
        messageModel.setFromDisplayName(settingsProvider.getAccountSettings().getDisplayName());
        messageModel.setDate(new Date());
        messageModel.setOutGoing(true);
        messageModel.setUnreadMessage(false);
        messageModel.setChatAttachment(attachment);
        messageModel.setLocation(loc);
        messageModel.setThreadId(threadId);

        // An empty recipient marks the message failed; the one-to-one branches below set the state
        // again from the send result.
        if (TextUtils.isEmpty(to))
        {
            Log.e(LOG_TAG, "Nothing got from contact list to send im");
            messageModel.setState(ChatConversationMessageState.Failed);
        }

        long messageId = -1;

        // Group chat is decided by whether the recipient resolves to a Group contact; group sends
        // do not set Sending or Failed in this method.
        boolean groupChat = contactsService.getContact(to) instanceof Group;

        // Location and plain text are sent first and stored afterwards, so the external id
        // returned by the send is part of the inserted row.
        if (chatAttachmentType == ChatAttachmentType.location)
        {
            messageModel.setExternalId(xmppService.sendLocation(groupChat, to, message, threadId, loc));

            if (!groupChat)
            {
                if (messageModel.getExternalId() != null)
                {
                    messageModel.setState(ChatConversationMessageState.Sending);
                }
                else
                {
                    messageModel.setState(ChatConversationMessageState.Failed);
                }
            }
            messageId = db != null ? chatDbAdapter.addChatMessage(db, messageModel) : -1;
            messageModel.setId(Long.toString(messageId));
        }
        else
        {
            // Files are stored first so the row has a local id to pass on; the external id is
            // written afterwards by sendMessageAttachment.
            if (!TextUtils.isEmpty(attachmentPath))
            {
                messageId = db != null ? chatDbAdapter.addChatMessage(db, messageModel) : -1;
                messageModel.setId(Long.toString(messageId));

                // Image attachments are compressed before upload, and the original file is sent
                // when compression returns null; the stored attachment keeps the path it was
                // given.
                if (attachment.getChatAttachmentType() != null &&
                        attachment.getChatAttachmentType().getDisplayName().equalsIgnoreCase("image"))
                {
                    File compressedImage = FileUtils.compressImage(new File(attachmentPath));

                    if (compressedImage != null)
                    {
                        attachmentPath = compressedImage.getPath();
                    }
                }
                sendMessageAttachment(groupChat, to, attachmentPath, message, messageModel, chatConversationId, threadId);

            }
            else
            {
                if (groupChat)
                {
                    messageModel.setExternalId(xmppService.sendGroupMessage(to, message, loc, threadId));
                }
                else
                {
                    messageModel.setExternalId(xmppService.sendMessage(to, message, threadId, loc));

                    if (messageModel.getExternalId() != null)
                    {
                        messageModel.setState(ChatConversationMessageState.Sending);
                    }
                    else
                    {
                        messageModel.setState(ChatConversationMessageState.Failed);
                    }
                }
                messageId = db != null ? chatDbAdapter.addChatMessage(db, messageModel) : -1;
                messageModel.setId(Long.toString(messageId));
            }
        }

        // The send time becomes the conversation's last updated date in the store and, if the
        // conversation is loaded, in memory.
        chatDbAdapter.updateConversationLastUpdatedDate(db, chatConversationId, messageModel.getDate());

        ChatConversation conversation = getChatConversationById(chatConversationId);

        if (conversation != null)
        {
            conversation.setLastUpdatedDate(messageModel.getDate());
        }

        if (settingsProvider.getSettingsModel().isReportStatistics())
        {
            StatisticsReporter.reportChat(false, messageModel.getState());
        }

        // Every message handled here is also recorded in recent activity, whatever its state.
        activityService.addChatMessageToRecentActivity(messageModel);

        return messageModel;
    }

    /**
     * Creates a conversation for a lower-cased participant with both dates set to now and inserts
     * it; only after a successful insert is it added to memory and a sticky change event posted
     * with a copy of the list. Returns null when the database is not open or the insert yields -1;
     * participantId must not be null.
     */
    public ChatConversation createChatConversationByParticipants(String participantId)
    {
        if (db == null)
        {
            return null;
        }

        ChatConversation chatConversation = new ChatConversation();
        chatConversation.setParticipantId(participantId.toLowerCase());
        chatConversation.setDisplayName(getConversationDisplayName(chatConversation.getParticipantId()));
        chatConversation.setLastUpdatedDate(new Date());
        chatConversation.setFirstUpdatedDate(new Date());

        long newConversationId = addChatConversation(chatConversation);

        if (newConversationId == -1)
        {
            return null;
        }

        String chatId = Long.toString(newConversationId);

        if (TextUtils.isEmpty(chatId))
        {
            return null;
        }

        chatConversation.setId(chatId);

        synchronized (this)
        {
            chatConversations.add(chatConversation);
        }
        SdkEventBusProvider.get().postSticky(new ChatConversationsChangeEvent(new ArrayList<>(chatConversations)));

        return chatConversation;
    }

    /**
     * Only the zero case reaches the store: it clears the unread flag on every message in the
     * conversation. Example: 3 does nothing, 0 marks all read.
     */
    public void updateConversationUnReadMessage(String conversationId, long unReadMessages)
    {
        if (db == null)
        {
            return;
        }

        if (unReadMessages == 0)
        {
            chatDbAdapter.updateChatMessagesIsUnreadByConversationId(db, conversationId, false);
        }
    }

    public void updateConversationLastUpdatedDate(String conversationId, Date lastUpdatedDate)
    {
        if (db == null)
        {
            return;
        }

        chatDbAdapter.updateConversationLastUpdatedDate(db, conversationId, lastUpdatedDate);
    }

    /**
     * Stores the path already set on the message's attachment, so the message must carry an
     * attachment.
     */
    public void updateMessageAttachmentFilePath(ChatMessage message, String chatConversationId)
    {
        if (db == null)
        {
            return;
        }

        chatDbAdapter.updateChatMessageAttachedFilePath(db, chatConversationId, message.getId(), message.getChatAttachment().getPath());
    }

    /**
     * Deletes one message and keeps attachment files, recent activity and the conversation in
     * step. updateLast only controls whether the new last date is written to the store; the
     * in-memory date is updated either way. When no last message is found after the delete, the
     * conversation is removed from the store and from memory.
     */
    public boolean removeMessage(String messageId, String chatId, boolean updateLast)
    {
        if (db == null || TextUtils.isEmpty(messageId))
        {
            return false;
        }

        // get the last message id before removing current message to check if current message is the last message to update contact in recent activity
        boolean isLastCallLog = false;
        String lastChatMessageId = chatDbAdapter.getLastChatMessageId(db, chatId);
        if (!TextUtils.isEmpty(lastChatMessageId) && lastChatMessageId.equals(messageId))
        {
            isLastCallLog = true;
        }

        ChatConversation chatConversation = getChatConversationById(chatId);
        ChatMessage message = chatDbAdapter.getChatMessageByMessageId(db, chatConversation, messageId);

        // A stored attachment file is deleted and the row marked hidden before the row itself is
        // removed.
        if (message != null &&
                (message.getChatAttachment() != null) &&
                (message.getChatAttachment().getPath() != null))
        {
            chatAttachmentFileHelper.deleteFile(message.getChatAttachment().getPath());
            message.getChatAttachment().setHideAttachment(true);
            chatDbAdapter.updateChatMessageAttachedHide(db, chatId, messageId, true);
        }

        boolean result = chatDbAdapter.removeMessage(db, messageId, chatId);

        if (result)
        {
            // Read again after the delete; a null result is taken to mean no messages remain.
            ChatMessage lastMessage = chatDbAdapter.getLastChatMessage(db, chatId);

            if (lastMessage != null)
            {
                lastMessage.setChatConversation(chatConversation);
            }

            // update last message for contact in recent activity.
            if(isLastCallLog && chatConversation != null)
            {
                activityService.updateContactLastChatMessage(chatConversation.getParticipantId(), lastMessage);
            }

            if (lastMessage != null)
            {
                if (updateLast)
                {
                    chatDbAdapter.updateConversationLastUpdatedDate(db, chatId, lastMessage.getDate());
                }
                if (chatConversation != null)
                {
                    chatConversation.setLastUpdatedDate(lastMessage.getDate());
                }
            }
            else
            {
                chatDbAdapter.removeChatConversation(db, chatId);
                if (chatConversation != null)
                {
                    synchronized (this)
                    {
                        chatConversations.remove(chatConversation);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Removes a conversation from the store first and, only on success, from memory, then posts a
     * sticky copy of the list.
     */
    public boolean removeChatConversation(String conversationId)
    {
        if (db == null)
        {
            return false;
        }

        boolean result;

        result = chatDbAdapter.removeChatConversation(db, conversationId);

        if (result)
        {
            ChatConversation chatConversation = getChatConversationById(conversationId);

            synchronized (this)
            {
                chatConversations.remove(chatConversation);
            }

            SdkEventBusProvider.get().postSticky(new ChatConversationsChangeEvent(new ArrayList<>(chatConversations)));
        }

        return result;
    }

    /**
     * Clears the store and the in-memory list without posting a change event or deleting
     * attachment files; removeMyData also deletes media.
     */
    public void resetAllChatConversation()
    {
        chatDbAdapter.resetAllChatConversation(db);

        synchronized (this)
        {
            chatConversations.clear();
        }
    }

    public int getUnreadConversationsCount()
    {
        if (db == null)
        {
            return 0;
        }

        return chatDbAdapter.getUnreadConversationsCount(db);
    }

    public int getUnreadMessagesCount()
    {
        if (db == null)
        {
            return 0;
        }

        return chatDbAdapter.getUnreadMessagesCount(db);
    }

    /**
     * Maps an address to its conversation id first; an address with no conversation counts as
     * zero.
     */
    public int getUnreadMessagesCountByAddress(String address)
    {
        if (db == null)
        {
            return 0;
        }

        String conversationId = getChatIdByParticipant(address);

        if (TextUtils.isEmpty(conversationId))
        {
            return 0;
        }

        return chatDbAdapter.getUnreadMessagesCountByAddress(db, conversationId);
    }

    /**
     * Deletes the file, marks the row hidden and then removes the message row; the conversation
     * list and its dates are left as they are.
     */
    public void removeAttachment(String messageId, String chatId, String filePath, ChatAttachmentType chatAttachmentType)
    {
        chatAttachmentFileHelper.deleteFile(filePath);
        chatDbAdapter.updateChatMessageAttachedHide(db, chatId, messageId, true);
        chatDbAdapter.removeMessage(db, messageId, chatId);
    }

    public String writeImageToInternalStorage(ImageWrapper imageWrapper, ChatAttachmentType chatAttachmentType)
    {
        return chatAttachmentFileHelper.writeImageToInternalStorage(imageWrapper, chatAttachmentType);
    }

    public void rotateImage(String filePath)
    {
        chatAttachmentFileHelper.rotateImage(filePath);
    }

    public String writeBitmapToInternalStorage(Bitmap bitmap, ChatAttachmentType chatAttachmentType)
    {
        return chatAttachmentFileHelper.writeBitmapToInternalStorage(bitmap, chatAttachmentType);
    }

    /**
     * The attachment type is not used; only the path decides which file is deleted.
     */
    public void removeAttachmentFileFromStorage(String filePath, ChatAttachmentType chatAttachmentType)
    {
        chatAttachmentFileHelper.deleteFile(filePath);
    }

    /**
     * Storage path for a new mp4 file; getAudioPath does the same for mp3.
     */
    public String getInternalVideoPath()
    {
        return chatAttachmentFileHelper.getInternalStoragePath(ChatAttachmentType.mp4, null);
    }

    /**
     * Wipes all chat data: every conversation in the store, the app's internal media files and the
     * in-memory list.
     */
    public void removeMyData()
    {
        chatDbAdapter.resetAllChatConversation(db);
        chatAttachmentFileHelper.removeAppInternalMediaData();

        if (chatConversations != null)
        {
            synchronized (this)
            {
                chatConversations.clear();
            }
        }
    }

    public String getAudioPath()
    {
        return chatAttachmentFileHelper.getInternalStoragePath(ChatAttachmentType.mp3, null);
    }

    public long getMaxFileSizeToUpload()
    {
        return xmppService.getMaxFileSizeToUpload();
    }

    /**
     * Stores each new incoming message and posts them together in one sticky
     * IncomingChatMessagesEvent. Messages from muted contacts are stored and counted like the
     * others but kept in a separate list; only the unmuted list is sorted by date, oldest first.
     * The event is posted even when both lists are empty.
     */
    @Subscribe()
    public void onEvent(final XmppIncomingChatMessagesEvent xmppIncomingChatMessagesEvent)
    {
        if (xmppIncomingChatMessagesEvent.messages == null)
        {
            return;
        }

        ArrayList<ChatMessage> incomingMessages = new ArrayList<>();
        ArrayList<ChatMessage> mutedMessages = new ArrayList<>();

        for (XmppMessage message : xmppIncomingChatMessagesEvent.messages)
        {
            // Creates the conversation when the sender or group has none yet, so a first message
            // opens a new conversation.
            ChatConversation chatConversation = getChatConversationByXmppMessage(message);

            if (chatConversation == null)
            {
                continue;
            }

            // A stanza id already stored in this conversation is skipped, so a redelivered message
            // is neither saved nor reported twice.
            if (chatDbAdapter.messageExistsByStanzaId(db, chatConversation.getId(), message.getMessageId()))
            {
                continue;
            }

            boolean isMute = false;
            // Mute is read from the contact for the conversation's participant, which for group
            // messages is the group.
            Contact contact = contactsService.getContact(chatConversation.getParticipantId());

            if (contact != null)
            {
                isMute = contact.isMute();
            }

            ChatMessage messageModel = saveMessageToStorage(message, chatConversation);

            if (messageModel == null)
            {
                continue;
            }

            if (!isMute)
            {
                incomingMessages.add(messageModel);
            }
            else
            {
                mutedMessages.add(messageModel);
            }
        }

        Collections.sort(incomingMessages, chatMessagesDateComparator);

        SdkEventBusProvider.get().postSticky(new IncomingChatMessagesEvent(incomingMessages, mutedMessages));
    }

    /**
     * Updates a sent message's delivery state from a receipt. The conversation is found by
     * participant and the row by stanza id; the adapter returns the local id of the changed row,
     * and only when it is non-empty is a sticky state change posted with that id. Priority 8 makes
     * EventBus deliver the receipt here before lower-priority subscribers on the same thread mode.
     */
    @Subscribe(priority = 8)
    public void onEvent(XmppReceiptReceivedEvent xmppReceiptReceivedEvent)
    {
        Log.d(LOG_TAG, String.format("XmppReceiptReceivedEvent: Message Id: %s", xmppReceiptReceivedEvent.receiptMessageStanzaId));

        ChatConversation chatConversation = getConversationByParticipant(xmppReceiptReceivedEvent.participantId);

        if (chatConversation == null)
        {
            return;
        }

        String messageId = chatDbAdapter.updateChatMessageState(db, chatConversation.getId(), xmppReceiptReceivedEvent.receiptMessageStanzaId, xmppReceiptReceivedEvent.state);

        if (!TextUtils.isEmpty(messageId))
        {
            SdkEventBusProvider.get().postSticky(new ChatMessageStateChangeEvent(messageId, chatConversation.getId(), xmppReceiptReceivedEvent.state));
        }
    }

    /**
     * Applies a file transfer status to the message with the given local id, in memory and in the
     * store, and posts a non-sticky state change; unknown conversations or messages are ignored.
     */
    @Subscribe()
    public void onEvent(XmppAttachedFileStatusChangeEvent xmppAttachedFileStatusChangeEvent)
    {
        ChatConversation chatConversation = getChatConversationById(xmppAttachedFileStatusChangeEvent.chatConversationId);

        if (chatConversation == null)
        {
            return;
        }

        ChatMessage messageModel = chatDbAdapter.getChatMessageByMessageId(db, chatConversation, xmppAttachedFileStatusChangeEvent.messageId);

        if (messageModel == null)
        {
            return;
        }

        messageModel.setState(xmppAttachedFileStatusChangeEvent.state);

        chatDbAdapter.updateChatMessageAttachedFileStatus(db,
                chatConversation.getId(),
                xmppAttachedFileStatusChangeEvent.messageId,
                xmppAttachedFileStatusChangeEvent.state);

        SdkEventBusProvider.get().post(new ChatMessageStateChangeEvent(xmppAttachedFileStatusChangeEvent.messageId,
                xmppAttachedFileStatusChangeEvent.chatConversationId,
                messageModel.getState()));
    }

    /**
     * Refreshes the display name of conversations whose participant id equals an updated contact
     * key. The match is case-sensitive while participant ids are stored lower-cased, so only a
     * lower-case key matches; a conversation whose contact is no longer found keeps its old name.
     */
    @Subscribe
    public void onEvent(ContactsDetailsUpdateEvent contactsDetailsUpdateEvent)
    {
        if (chatConversations == null)
        {
            return;
        }

        for (String contactKey: contactsDetailsUpdateEvent.updateContactKeys)
        {
            List<ChatConversation> chatConversations = new ArrayList<>(this.chatConversations);

            for (ChatConversation conversation: chatConversations)
            {
                if (TextUtils.equals(conversation.getParticipantId(), contactKey))
                {
                    if (contactsService.getContact(contactKey) != null)
                    {
                        conversation.setDisplayName(contactsService.getContact(contactKey).getDisplayName());
                        chatDbAdapter.updateConversationDisplayName(db, conversation.getId(), conversation.getDisplayName());
                    }
                }
            }
        }
    }

    /**
     * Fetches older messages for one conversation from the archive on the calling thread and posts
     * them, null included, in a sticky ChatMessagesLoadedFromServerEvent. A conversation already
     * being fetched is skipped; the entry is cleared afterwards so later pages can be requested.
     */
    protected void getRemoteChatMessageFromConversationAtBackground(String conversationId, int limit)
    {
        if (requestMessagesFromMamHashSet.contains(conversationId))
        {
            return;
        }

        requestMessagesFromMamHashSet.add(conversationId);
        ArrayList<ChatMessage> remoteChatMessages = getRemoteChatMessageFromConversation(conversationId, limit);
        SdkEventBusProvider.get().postSticky(new ChatMessagesLoadedFromServerEvent(conversationId, remoteChatMessages));
        requestMessagesFromMamHashSet.remove(conversationId);
    }
}
