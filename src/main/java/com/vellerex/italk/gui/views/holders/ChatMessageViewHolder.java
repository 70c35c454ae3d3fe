/*
 * Holds the views of one chat message row, looked up once by id when the holder is created and
 * exposed through getters. They cover the message text and info line, image and video attachment
 * icons, an audio player, a file attachment block with name, size and type icon, a progress bar, a
 * location block and a ReplayChatView. The holder does no binding itself; a view whose id is
 * absent from the inflated layout is stored as null, so callers must check what a getter returns.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.AudioPlayerView;
import com.vellerex.italk.gui.views.widgets.ReplayChatView;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
    private TextView TextViewMessage;
    private TextView TextViewInfo;
    private ImageView imageViewAttached;
    private ImageView imageViewVideoIcon;
    private AudioPlayerView audioPlayerView;
    private RelativeLayout relativeLayoutFileAttachment;
    private TextView textViewFileName;
    private TextView textViewFileSize;
    private ImageView fileTypeIcon;
    private ViewGroup MessageContainer;
    private ProgressBar progressBarReloadAttachment;
    private RelativeLayout relativeLayoutLocation;
    private ReplayChatView replayChatView;

    
    /**
     * Same object as itemView, kept so callers can reach the whole row through getParentView.
     */
    private View parentView;

    /**
     * Casts happen here, so a layout whose view under one of these ids has another type fails at
     * construction with ClassCastException rather than at bind time.
     */
    public ChatMessageViewHolder(View itemView) {
        super(itemView);
        TextViewMessage = (TextView) itemView.findViewById(R.id.TextViewMessage);        
        TextViewInfo = (TextView) itemView.findViewById(R.id.TextViewInfo);        
        MessageContainer = (ViewGroup) itemView.findViewById(R.id.MessageContainer);        
        imageViewAttached = (ImageView) itemView.findViewById(R.id.imageViewAttached);
        imageViewVideoIcon = (ImageView) itemView.findViewById(R.id.imageViewVideoIcon);
        audioPlayerView = (AudioPlayerView) itemView.findViewById(R.id.audioPlayerView);
        relativeLayoutFileAttachment = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutFileAttachment);
        fileTypeIcon = (ImageView) itemView.findViewById(R.id.fileTypeIcon);
        textViewFileSize = (TextView) itemView.findViewById(R.id.textViewFileSize);
        textViewFileName = (TextView) itemView.findViewById(R.id.textViewFileName);
        progressBarReloadAttachment = (ProgressBar) itemView.findViewById(R.id.progressBarReloadAttachment);
        relativeLayoutLocation = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutLocation);
        replayChatView = (ReplayChatView)itemView.findViewById(R.id.replayChatView);

        this.parentView = itemView;
    }

    public TextView getTextViewMessage() {
        return TextViewMessage;
    }

    public TextView getTextViewInfo() {
        return TextViewInfo;
    }

    public ImageView getImageViewAttached() {
        return imageViewAttached;
    }

    public ImageView getImageViewVideoIcon() {
        return imageViewVideoIcon;
    }

    public AudioPlayerView getAudioPlayerView() {
        return audioPlayerView;
    }
    public RelativeLayout getRelativeLayoutFileAttachment() {
        return relativeLayoutFileAttachment;
    }
    public ImageView getFileTypeIcon(){
        return fileTypeIcon;
    }
    public TextView getTextViewFileName(){
        return textViewFileName;
    }
    public TextView getTextViewFileSize(){
        return textViewFileSize;
    }
    public ProgressBar getProgressBarReloadAttachment(){
        return progressBarReloadAttachment;
    }
    public RelativeLayout getRelativeLayoutLocation(){ return relativeLayoutLocation; }

    public View getParentView() {
        return parentView;
    }
    public ReplayChatView getReplayChatView() { return replayChatView; }

}
