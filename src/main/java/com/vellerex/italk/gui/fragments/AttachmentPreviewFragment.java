/*
 * Shows a chosen file before it is sent to a chat. afterViews places an image or video viewer for
 * the file in the placeholder and fills the message box. The send button builds a ChatAttachment
 * from the path and type and passes it with the trimmed text to ChatManager. The fields come from
 * fragment arguments and view lookups done by the subclass before afterViews runs, and click
 * listeners are attached only while the fragment is resumed.
 */
package com.vellerex.italk.gui.fragments;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ChatManager;
import com.pelberen.sdk.models.chat.ChatAttachment;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatConversation;

public class AttachmentPreviewFragment extends GlanceContentFragment {

    public static final String TAG = AttachmentPreviewFragment.class.getName();
    String previewFilePath;
    String chatConversationId;
    ChatAttachmentType chatAttachmentType;
    String message;
    String attachedMessageId;
    FrameLayout frameLayoutSendPart;
    ImageView imageViewBack;
    EditText messageEditText;
    RelativeLayout placeHolder;
    RelativeLayout relativeLayoutSendPart;
    ChatManager chatManager;
    private Drawable drawableSend;

    protected void afterViews() {
        initAttachmentPreviewFragment();
        initEditText();

        drawableSend = getResources().getDrawable(R.drawable.chat_send_message, null);
        initSendAttachmentButton();
    }

    protected void initSendAttachmentButton() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set here and cleared in onPause, so taps are handled only while the
        // fragment is resumed.
        frameLayoutSendPart.setOnClickListener(view -> sendFile());
        imageViewBack.setOnClickListener(v -> onBackPressed(true));
    }

    @Override
    public void onPause() {
        super.onPause();
        frameLayoutSendPart.setOnClickListener(null);
        imageViewBack.setOnClickListener(null);
    }

    private void initEditText() {
        if (!TextUtils.isEmpty(message)) {
            if (messageEditText != null) {
                messageEditText.setText(message);
            }
        }
    }

    private void sendFile() {
        // message stays null if the box has no text; otherwise non-empty text is trimmed, e.g. "
        // hi " becomes "hi" and "   " becomes an empty string.
        String message = null;
        if (messageEditText.getText() != null) {
            message = messageEditText.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                message = messageEditText.getText().toString().trim();
            }
        }

        ChatAttachment chatAttachment = new ChatAttachment();

        chatAttachment.setChatAttachmentType(chatAttachmentType);
        chatAttachment.setPath(previewFilePath);

        // The conversation is looked up by the id from the arguments and sent together with the
        // optional attachedMessageId; the screen closes right after the send call.
        ChatConversation chatConversation = chatManager.getConversationById(chatConversationId);

        chatManager.sendMessage(message, chatAttachment, chatConversation, attachedMessageId);

        onBackPressed(true);
    }

    private void initAttachmentPreviewFragment() {
        // A null or empty path shows an error toast and closes the preview. A null type just
        // leaves the placeholder empty.
        if (TextUtils.isEmpty(previewFilePath)) {
            Toast.makeText(getContext(), getText(R.string.error_preview_path_empty), Toast.LENGTH_LONG).show();
            onBackPressed(true);
            return;
        }

        if (chatAttachmentType == null) {
            return;
        }

        Fragment fragment = null;
        switch (chatAttachmentType) {
            case jpg://chat image
            case jpeg://chat image
            case png:
                fragment = AttachmentImageFragment_.builder().attachmentImagePath(previewFilePath).build();
                break;
            case mp4://chat mp4
                fragment = AttachmentVideoFragment_.builder().attachmentVideoPath(previewFilePath).build();
                break;
        }

        // Any type other than jpg, jpeg, png or mp4 leaves fragment null, so nothing is shown.
        if (fragment == null) {
            return;
        }

        // replace removes any viewer already in the placeholder. The tag is the concrete class
        // name, e.g. AttachmentImageFragment_.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.placeHolder, fragment, fragment.getClass().getSimpleName())
                .commit();
    }
}
