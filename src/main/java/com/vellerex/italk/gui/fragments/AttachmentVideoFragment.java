/*
 * Plays a video attachment. afterViews parses the path into a Uri, attaches a MediaController
 * anchored to the video view and starts playback, and onPause pauses it.
 */
package com.vellerex.italk.gui.fragments;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

public class AttachmentVideoFragment extends Fragment {

    String attachmentVideoPath;
    VideoView videoView;

    public void afterViews() {
        initVideoView();
    }

    @Override
    public void onPause() {
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    private void initVideoView() {

        // A null or empty path skips setup, leaving the video view idle.
        if (TextUtils.isEmpty(attachmentVideoPath)) {
            return;
        }

        Uri uri = null;
        uri = Uri.parse(attachmentVideoPath);

        if (uri == null) {
            return;
        }

        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(uri);
        videoView.requestFocus();
        videoView.start();
    }
}
