/*
 * Gives screens access to the chat service of the bound background service: creating and finding
 * conversations, paging and searching messages, sending messages with an optional attachment and
 * location, tracking unread counts, and managing attachment files. Most methods first ask
 * serviceConnectionManager for the bound service and return a neutral value (null, 0, false or -1)
 * or do nothing when it is not bound, so callers must handle those results until binding
 * completes. startChat and sendMessage lowercase the participant id before lookup, creation and
 * sending, so ids that differ only in case reach one conversation. The last two methods wrap a
 * local file in a FileProvider content URI and build an intent to share or open it.
 */
package com.vellerex.italk.gui.managers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.iTalkApp;
import com.vellerex.italk.service.iTalkService;
import com.pelberen.sdk.common.ImageWrapper;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;
import com.pelberen.sdk.models.chat.ChatMessage;
import com.pelberen.sdk.models.chat.RequestChatMessagesResult;
import com.pelberen.sdk.models.location.ExtendLocation;

import java.io.File;
import java.util.ArrayList;

public class ChatManager {

    AddressBookManager addressBookManager;

    /**
     * Supplies the bound service; assigned in ChatManager_.init_. Each method asks it again on
     * every call because the bound service it returns can be null.
     */
    ServiceConnectionManager serviceConnectionManager;

    /**
     * Creates a conversation with one participant and returns its id. Returns null when the
     * service is not bound or when the chat service gives back no conversation. Only startChat
     * calls it, after a lookup finds no existing id; participantId must be non-null because it is
     * lowercased.
     */
    private String startNewChatConversation(String participantId) {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }
        ChatConversation conversation = serviceConnectionManager
                .getBoundService().getChatService()
                .createChatConversationByParticipants(participantId.toLowerCase());
        if (conversation == null) {
            return null;
        } else {
            return conversation.getId();
        }
    }

    public ChatConversation getConversationById(String conversationId) {

        // Null here means unbound; otherwise the result is whatever the chat service finds, which
        // can itself be null for an unknown id.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager
                .getBoundService()
                .getChatService()
                .getConversationById(conversationId);
    }

    /**
     * Get chat unread messages for a given contact id
     */
    public long getConversationUnreadMessagesByContactId(String phoneNumber) {
        // Unlike most methods here, this one also accepts a null serviceConnectionManager. It
        // returns 0 when unbound, when no conversation has this participant, and when nothing is
        // unread, so 0 cannot tell these apart. The number is passed as given, without the
        // lowercasing that startChat applies.
        if (serviceConnectionManager != null
                && serviceConnectionManager.getBoundService() != null) {
            ChatConversation conversation = serviceConnectionManager
                    .getBoundService().getChatService()
                    .getConversationByParticipant(phoneNumber);
            if (conversation != null) {
                return conversation.getUnreadMessages();
            }
        }

        return 0;
    }

    /**
     * Get chat unread messages for a given phone number
     */
    public int getChatUnreadMessages(String address) {
        // Asks the chat service for the count by address rather than through a conversation
        // object; 0 when unbound, which also matches "no unread messages".
        if (serviceConnectionManager != null
                && serviceConnectionManager.getBoundService() != null) {
            return serviceConnectionManager
                    .getBoundService()
                    .getChatService()
                    .getUnreadMessagesCountByAddress(address);
        }

        return 0;
    }

    public ArrayList<ChatMessage> getChatMessageByQuery(String query,
                                                        int pageNumber, int pageSize) {
        // Null means unbound. pageNumber and pageSize are passed unchanged, so their base and
        // allowed range are set by the chat service.
        if (serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessageByQuery(query, pageNumber, pageSize);
    }

    public ArrayList<ChatMessage> getChatMessageByQuery(String query) {
        // Unpaged form of the query; how many results come back is decided entirely by the chat
        // service.
        if (serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessageByQuery(query);
    }

    public String startChat(String phoneNumber) {
        // Reuses an existing conversation and creates one only when the lookup gives null or "".
        // For example "ABC" is looked up as "abc", and if nothing is found a conversation for
        // "abc" is created. A null result means unbound, empty input or failed creation.
        if (serviceConnectionManager.getBoundService() == null
                || TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        String chatId = serviceConnectionManager.getBoundService()
                .getChatService()
                .getChatIdByParticipant(phoneNumber.toLowerCase());
        if (chatId == null || chatId.isEmpty()) {
            chatId = startNewChatConversation(phoneNumber.toLowerCase());
        }

        return chatId;
    }

    public boolean isOverMaxAttachmentSize(String filePath) {
        // File.length() is 0 for a missing file, so such a path counts as over the limit only when
        // the limit is 0.
        long fileSize = new File(filePath).length();
        long maxFileSizeToUpload = getMaxFileSizeToUpload();
        // -1, which getMaxFileSizeToUpload returns when unbound, turns the check off. Otherwise a
        // file exactly at the limit already counts as too big: a limit of 1000 and a size of 1000
        // give true.
        if (maxFileSizeToUpload != -1 && fileSize >= maxFileSizeToUpload) {
            return true;
        }

        return false;
    }

    public ChatMessage sendMessage(String body, ChatAttachment attachment,
                                   ChatConversation conversation, String scenarioId) {
        // Passes null coordinates so no location is attached.
        return sendMessage(body, attachment, null, null, conversation, scenarioId);
    }

    public ChatMessage sendMessage(String body, ChatAttachment attachment,
                                   Double latitude, Double longitude, ChatConversation conversation,
                                   String scenarioId) {

        iTalkService service = serviceConnectionManager.getBoundService();
        // A null conversation is rejected here because its participant id and id are read below.
        if (service == null || conversation == null) {
            return null;
        }

        ExtendLocation location = null;
        // A location is built only when both coordinates are given; a latitude without a
        // longitude, or the reverse, is dropped.
        if (latitude != null && longitude != null) {
            location = new ExtendLocation();
            location.setLatitude(latitude);
            location.setLongitude(longitude);
        }

        // The participant id must be non-null because it is lowercased here. The conversation id
        // and scenarioId are passed unchanged.
        ChatMessage message = serviceConnectionManager.getBoundService()
                .getChatService()
                .sendMessage(body, attachment, location,
                        conversation.getParticipantId().toLowerCase(),
                        conversation.getId(), scenarioId);
        // The returned message becomes the conversation's last message, so the caller's in-memory
        // conversation shows the send without a reload.
        conversation.setLastMessage(message);

        return message;
    }

    /**
     * Get the amount of all conversations unread messages
     *
     * @return unread messages amount
     */
    public int getUnreadMessagesCount() {
        // Total over all conversations; when unbound it returns 0, the same as having nothing
        // unread.
        if (serviceConnectionManager.getBoundService() == null) {
            return 0;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getUnreadMessagesCount();
    }

    /**
     * Update conversation unreadMessages
     *
     * @param conversationId conversation unique id
     * @param unreadMessages unreadMessages amount
     */
    public void updateConversationUnReadMessage(String conversationId,
                                                Long unreadMessages) {
        // When unbound the new count is silently not stored.
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }

        serviceConnectionManager.getBoundService().getChatService()
                .updateConversationUnReadMessage(conversationId, unreadMessages);
    }

    public boolean removeMessage(String conversationId, String messageId, boolean markAsDeleted) {
        // False stands both for unbound and for rejected input; the chat service receives the call
        // only with two non-empty ids.
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(messageId)) {
            return false;
        }

        // markAsDeleted is passed through unchanged; what it changes is decided by the chat
        // service.
        return serviceConnectionManager.getBoundService().getChatService()
                .removeMessage(conversationId, messageId, markAsDeleted);
    }

    public boolean removeChatConversation(ChatConversation conversation) {
        // Checks the service, the object and its id in one guard; each failure returns false
        // before the chat service is asked.
        if (serviceConnectionManager.getBoundService() == null || conversation == null || conversation.getId() == null) {
            return false;
        }
        return serviceConnectionManager.getBoundService()
                .getChatService().removeChatConversation(conversation.getId());
    }

    /**
     * Remove chat conversation
     */
    public boolean removeChatConversationById(String conversationId) {

        // Only null is rejected here; an empty id still reaches the chat service, unlike in
        // removeMessage.
        if(serviceConnectionManager.getBoundService() == null || conversationId == null){
            return false;
        }

        return serviceConnectionManager
                .getBoundService()
                .getChatService()
                .removeChatConversation(conversationId);
    }

    public RequestChatMessagesResult getChatMessageFromConversation(String conversationId, int skipAmount, int iMaxReturnedMessages) {
        // skipAmount and iMaxReturnedMessages are passed unchanged. The result type bundles the
        // messages with whatever extra data the chat service reports.
        if (serviceConnectionManager.getBoundService() == null || conversationId == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessageFromConversation(conversationId, skipAmount, iMaxReturnedMessages);
    }

    public ArrayList<ChatMessage> getChatMessageFromConversation(String conversationId, String fromMessageId) {
        // Both ids are required; a null for either one returns null, the same as unbound.
        if (serviceConnectionManager.getBoundService() == null || conversationId == null || fromMessageId == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessageFromConversation(conversationId, fromMessageId);
    }

    public ArrayList<ChatMessage> getChatMessagesUntilMessageIdWithFilter(String conversationId, String unreadMessageId) {
        // Only the conversation id is checked; unreadMessageId may be null and is passed as given.
        if (serviceConnectionManager.getBoundService() == null || conversationId == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessagesUntilMessageIdWithFilter(conversationId, unreadMessageId);

    }

    public ArrayList<ChatMessage> getChatMessageFromConversationFromMessageId(String conversationId, String messageId) {
        // Both ids are required; null for either returns null, the same as unbound.
        if (serviceConnectionManager.getBoundService() == null || conversationId == null || messageId == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getChatMessageFromConversationFromMessageId(conversationId, messageId);
    }

    /**
     * Get first unread message id for given conversation
     */
    public String getFirstUnreadMessageIdForConversation(String conversationId) {

        // Null means unbound or no conversation id; the chat service may also return null.
        if (serviceConnectionManager.getBoundService() == null || conversationId == null) {
            return null;
        }

        return serviceConnectionManager
                .getBoundService()
                .getChatService()
                .getFirstUnreadMessageIdForConversation(conversationId);

    }

    /**
     * Remove attachment from message
     */
    public void removeAttachment(String conversationId, String messageId, String attachmentId, ChatAttachmentType type) {
        // Only attachmentId is checked. The conversation id, message id and type are passed
        // unchanged, so null values for them reach the chat service.
        if (serviceConnectionManager.getBoundService() == null || attachmentId == null) {
            return;
        }

        serviceConnectionManager
                .getBoundService()
                .getChatService()
                .removeAttachment(conversationId, messageId, attachmentId, type);
    }

    /**
     * Write image to iTalk Storage
     */
    public String writeImageToInternalStorage(ImageWrapper imageWrapper, ChatAttachmentType type) {
        // Returns the string the chat service gives for the written image, or null when unbound.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager
                .getBoundService()
                .getChatService()
                .writeImageToInternalStorage(imageWrapper, type);
    }

    /**
     * Write bitmap to iTalk Storage
     */
    public String writeBitmapToInternalStorage(Bitmap bitmap, ChatAttachmentType type) {
        // Same as writeImageToInternalStorage, but takes a Bitmap already in memory instead of an
        // ImageWrapper.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager
                .getBoundService()
                .getChatService()
                .writeBitmapToInternalStorage(bitmap, type);
    }

    /**
     * Delete local attachment from iTalk Storage
     */
    public void removeAttachmentFileFromStorage(String filePath, ChatAttachmentType type) {
        // When unbound the file is left in place without any error.
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }

        serviceConnectionManager
                .getBoundService()
                .getChatService()
                .removeAttachmentFileFromStorage(filePath, type);
    }

    /**
     * Get chat module attachments video path
     */
    public String getVideoPath() {
        // Delegates to getInternalVideoPath; null when unbound.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getInternalVideoPath();
    }

    /**
     * Get chat module attachments audio path
     */
    public String getAudioPath() {
        // Delegates to the chat service's getAudioPath; null when unbound.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .getAudioPath();
    }

    public long getMaxFileSizeToUpload() {
        // -1 marks "unbound"; isOverMaxAttachmentSize reads it as "no limit".
        if (serviceConnectionManager.getBoundService() == null) {
            return -1;
        }

        return serviceConnectionManager.getBoundService().getChatService().getMaxFileSizeToUpload();
    }

    public String downloadAttachment(ChatMessage chatMessage) {
        // Returns the chat service's result for the download, or null when unbound.
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .downloadAttachment(chatMessage);
    }

    public void updateMessageAttachment(ChatMessage chatMessage,
                                        String chatConversationId) {
        // Delegates to updateMessageAttachmentFilePath; does nothing when unbound.
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }

        serviceConnectionManager.getBoundService().getChatService()
                .updateMessageAttachmentFilePath(chatMessage, chatConversationId);
    }

    public boolean addFileToExternalStorage(String filePath, ChatAttachmentType type) {
        // False when unbound, otherwise the chat service's own result.
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        return serviceConnectionManager.getBoundService().getChatService()
                .addFileToExternalStorage(filePath, type);
    }

    public Intent getIntentToShareFile(File data, ChatAttachmentType type) {
        // FileProvider.getUriForFile throws IllegalArgumentException when the file is outside the
        // provider's configured paths, so data must lie under one of them.
        Uri uri = FileProvider.getUriForFile(iTalkApp.getContext(), "com.vellerex.italk.provider", data);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        String fileMimeType = null;
        // The MIME type comes from the chat service's general type for the attachment type.
        if (serviceConnectionManager.getBoundService() != null) {
            fileMimeType = serviceConnectionManager
                    .getBoundService().getChatService()
                    .getAttachmentGeneralType(type);
        }
        // When unbound or when no type is known, no type is set.
        if (fileMimeType != null) {
            intent.setType(fileMimeType);
        }

        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // temp permission for receiving app to read this file
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The intent is returned without being started; FLAG_ACTIVITY_NEW_TASK lets it be started
        // from a non-Activity context.
        return intent;
    }

    public Intent getIntentToOpenFile(File data, ChatAttachmentType type) {
        // Same content URI as for sharing, but for ACTION_VIEW, with a MIME type chosen locally
        // instead of by the chat service.
        Uri uri = FileProvider.getUriForFile(iTalkApp.getContext(), "com.vellerex.italk.provider", data);
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // type must be non-null: a switch on a null enum throws NullPointerException. The old and
        // new Office formats share one type, so docx opens as application/msword and xlsx as
        // application/vnd.ms-excel.
        switch (type) {
            case txt:
                intent.setDataAndType(uri, "text/plain");
                break;
            case pdf:
                intent.setDataAndType(uri, "application/pdf");
                break;
            case doc:
            case docx:
                intent.setDataAndType(uri, "application/msword");
                break;
            case ppt:
            case pptx:
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                break;
            case xls:
            case xlsx:
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                break;
            default:
                intent.setDataAndType(uri, "*/*");
                break;
        }
        // temp permission for receiving app to read this file
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }
}
