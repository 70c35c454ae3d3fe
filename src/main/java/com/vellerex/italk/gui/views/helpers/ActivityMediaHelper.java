/*
 * Turns transmission types and call flags into the media type, label and color shown for an active
 * transmission.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.sip.MediaType;

public class ActivityMediaHelper {
    public static MediaType getMediaType(TransmissionType transmissionType) {
        // Busy and Interrupted variants map to the same media as their plain type; any other
        // transmission type yields MediaType.None.
        if (transmissionType == TransmissionType.BusyVideo || transmissionType == TransmissionType.Video || transmissionType == TransmissionType.InterruptedVideo) {
            return MediaType.Video;
        } else if (transmissionType == TransmissionType.BusyAudio || transmissionType == TransmissionType.Audio || transmissionType == TransmissionType.InterruptedAudio) {
            return MediaType.Audio;
        }

        return MediaType.None;
    }

    public static String getActiveMediaText(MediaType mediaType, boolean isCallBusy, boolean isCallInterrupted, Context context) {
        if (context == null)
            return "";

        // Busy wins over the media type. In any other case, including MediaType.None, the talking
        // text shows unless the media is Video.
        if (isCallBusy) {
            return context.getString(R.string.busy);
        }else {
            return context.getString(mediaType == MediaType.Video ? R.string.sending_video : R.string.talking);
        }
    }

    public static int getActiveMediaColor(boolean isCallBusy, boolean isCallInterrupted, Context context) {
        // Busy takes precedence when both flags are set; with neither, the dark background color
        // is returned at half alpha.
        if (isCallBusy){
            return context.getResources().getColor(R.color.presence_busy);
        }else if (isCallInterrupted){
            return context.getResources().getColor(R.color.interrupted_orange);
        }

        return ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(context, R.color.wb_bg_dark), 0.5f);
    }

}
