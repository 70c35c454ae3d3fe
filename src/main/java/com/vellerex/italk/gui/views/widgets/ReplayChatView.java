/*
 * Shows a compact preview of the chat message being replied to: the author's name, and either the
 * message text or an attachment summary. The designType styled attribute picks the look: 0 shows a
 * delete button that hides the whole view, while any other value hides that button and uses dark
 * text. setChatMessage fills the views and keeps the message for getChatMessage and getThreadId.
 * reset clears only the kept message, not what is on screen.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.chat.ChatAttachmentType;
import com.pelberen.sdk.models.chat.ChatMessage;

import java.io.File;

public class ReplayChatView extends LinearLayout {

    TextView replayMessage;
    TextView replayAuthor;
    /**
     * Defaults to 0, which is also used when the attribute is missing.
     */
    int designType = 0;
    Button imageViewDeleteReplay;
    ImageView imageViewAttachedReplay;
    ProgressBar progressImageViewReplay;
    ChatMessage chatMessage;

    public ReplayChatView(Context context) {
        super(context);
        initView(context, null);
    }

    public ReplayChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ReplayChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public ReplayChatView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated straight into this layout, so the returned view is this LinearLayout itself.
        View view = inflate(getContext(), R.layout.replay_chat_message_part, this);
        replayMessage      = view.findViewById(R.id.replayMessage);
        replayAuthor       = view.findViewById(R.id.replayAuthor);
        imageViewDeleteReplay = view.findViewById(R.id.imageViewDeleteReplay);
        imageViewAttachedReplay = view.findViewById(R.id.imageViewAttachedReplay);
        progressImageViewReplay = view.findViewById(R.id.progressImageViewReplay);

        final TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ReplayChatView, 0, 0);
        try {
            // Reads the first attribute of the ReplayChatView styleable, falling back to 0. When
            // attrs is null, as in the one-argument constructor, the default is used.
            designType = array.getInt(0, 0);

        } finally {
            // Recycled in finally, so the TypedArray goes back to the pool even if reading it
            // throws.
            array.recycle();
        }

        if (designType == 0) {
            imageViewDeleteReplay.setVisibility(VISIBLE);
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.message_replay_bg));

        }
        else {
            imageViewDeleteReplay.setVisibility(GONE);
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.in_out_message_replay));
            replayMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));
            replayAuthor.setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));
        }
    }

    public void setChatMessage(ChatMessage chatMessage, String userName) {
        this.chatMessage = chatMessage;
        replayAuthor.setText(userName);
        // The delete button only hides this view; the kept message stays until reset is called.
        imageViewDeleteReplay.setOnClickListener(v->{
            setVisibility(GONE);
        });
        // Clears any audio icon left by an earlier message, since the same view is filled again
        // for each reply.
        replayMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // For an attachment the message text is not shown; showAttachment puts the file name and
        // size in its place.
        if (chatMessage.getChatAttachment() == null){
            replayMessage.setText(chatMessage.getMessage());
            imageViewAttachedReplay.setVisibility(GONE);
        }
        else{
            imageViewAttachedReplay.setVisibility(VISIBLE);
            showAttachment(chatMessage.getChatAttachment().getPath(), chatMessage.getChatAttachment().getChatAttachmentType());
        }
    }
    /**
     * Only the kept message is dropped; the author, the text and the image still show their last
     * content.
     */
    public void reset(){
        this.chatMessage = null;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
    public String getThreadId(){
        if (chatMessage != null) return chatMessage.getExternalId();
        return null;
    }
    private void showAttachment(String imagePath, ChatAttachmentType chatAttachmentType) {
        // On an empty path or a missing type this returns early, leaving the image view as
        // setChatMessage left it.
        if (TextUtils.isEmpty(imagePath) || chatAttachmentType == null) {
            return;
        }
        Uri uri = Uri.parse(imagePath);
        if (uri == null) return;
        if (progressImageViewReplay != null) progressImageViewReplay.setVisibility(GONE);
        if (imageViewAttachedReplay != null) {
            // Removes the dark frame and padding that an earlier location attachment may have set.
            imageViewAttachedReplay.setBackground(null);
            imageViewAttachedReplay.setPadding(0, 0, 0, 0);
        }
        switch (chatAttachmentType) {

            case png:
            case jpg:
            case jpeg:
                if(imageViewAttachedReplay != null) {
                    imageViewAttachedReplay.setImageURI(uri);
                    imageViewAttachedReplay.setVisibility(VISIBLE);
                }
                setFileInfo(imagePath);
                break;
            // Audio gets an icon to the left of the file info and no image.
            case mp3:
                replayMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline, 0, 0, 0);
                setFileInfo(imagePath);
                imageViewAttachedReplay.setVisibility(GONE);
                break;
            case mp4:
            case _3gp:
                if(imageViewAttachedReplay != null) {
                    // The thumbnail is decoded synchronously from the file path on the calling
                    // thread.
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(imagePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    imageViewAttachedReplay.setImageBitmap(thumb);
                    imageViewAttachedReplay.setVisibility(VISIBLE);
                }
                setFileInfo(imagePath);
                break;
            case doc:
            case docx:
            case pptx:
            case ppt:
            case xls:
            case xlsx:
            case pdf:
                // Document types show a fixed icon for their format; the image view stays visible
                // as setChatMessage left it.
                setFileTypeImage(chatAttachmentType, imageViewAttachedReplay);
                setFileInfo(imagePath);
                break;
            // Location sets no text, so replayMessage keeps whatever it showed before.
            case location:
                if(imageViewAttachedReplay != null) {
                    imageViewAttachedReplay.setImageURI(uri);
                    imageViewAttachedReplay.setVisibility(VISIBLE);
                    // A translucent black background with 2 px padding draws a thin dark frame
                    // around the location image.
                    imageViewAttachedReplay.setBackgroundColor(Color.argb(200, 0, 0, 0));
                    imageViewAttachedReplay.setPadding(2, 2, 2, 2);
                }
                break;
        }
    }
    /**
     * Only document types map to an icon; any other type leaves the image unchanged.
     */
    private void setFileTypeImage(ChatAttachmentType chatAttachmentType, ImageView iconView) {
        if(iconView != null && chatAttachmentType != null ){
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
            }
        }
    }
    private void setFileInfo(String imagePath) {
        if(replayMessage != null){

            String name = "";
            // Takes the part after the last slash only when a slash exists and is not the last
            // character. For example, "/a/b/photo.jpg" gives "photo.jpg", while "photo.jpg" or
            // "/a/" gives an empty name.
            if (imagePath.lastIndexOf("/") != -1 && imagePath.lastIndexOf("/") < imagePath.length() - 1) {
                name = imagePath.substring(imagePath.lastIndexOf("/") + 1);
            }
            File file = new File(imagePath);
            // The size is whole kilobytes, cut down by integer division, and File.length gives 0
            // for a missing file. Example: 2500 bytes shows "photo.jpg (2 KB)", and anything under
            // 1024 bytes shows 0 KB.
            int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            replayMessage.setText(String.format("%s (%d %s)", name, file_size, "KB"));
        }
    }


}
