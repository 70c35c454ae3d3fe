/*
 * Holds what a bottom notification view should show: its kind, either a single line or two lines
 * of text, an optional pair of start indicator resources and a set of display flags. Each setter
 * for a notification kind picks that kind and writes only the fields the kind uses; none of them
 * clear fields they do not touch, so a reused instance keeps flags and text from earlier calls.
 * isSingleLine decides the layout by whether the single-line text is non-empty.
 */
package com.vellerex.italk.gui.models;

import android.text.TextUtils;

import com.vellerex.italk.gui.views.widgets.BottomNotificationView;

public class BottomNotificationModel {

    private BottomNotificationView.NotificationType type = BottomNotificationView.NotificationType.SessionMessage;
    private String singleLineMessage = "";
    private String firstLineMessage = "";
    private String secondLineMessage = "";
    /**
     * Both resource ids stay -1 until a PTT setter writes them.
     */
    private int startIndicationBgResId = -1;
    private int startIndicationResId = -1;
    private boolean firstLineBold = false;
    private boolean secondLineBold = false;
    private boolean showProgress = false;
    private boolean showCancelButton = false;
    private boolean isShowLongTime = false;
    private boolean isMute = false;
    private boolean isShowMuteButton = false;
    /**
     * Left at 0 until the gravity overload of setSessionMessage sets it.
     */
    private int twoLinesGravity;

    public BottomNotificationView.NotificationType getType() {
        return type;
    }

    public void setType(BottomNotificationView.NotificationType type) {
        this.type = type;
    }

    public String getSingleLineMessage() {
        return singleLineMessage;
    }

    public String getFirstLineMessage() {
        return firstLineMessage;
    }

    public String getSecondLineMessage() {
        return secondLineMessage;
    }

    public int getStartIndicationBgResId() {
        return startIndicationBgResId;
    }

    public int getStartIndicationResId() {
        return startIndicationResId;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isShowCancelButton() {
        return showCancelButton;
    }

    public boolean isShowLongTime() {
        return isShowLongTime;
    }

    public boolean isShowMuteButton() {
        return isShowMuteButton;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setShowMuteButton(boolean showMuteButton) {
        isShowMuteButton = showMuteButton;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isFirstLineBold() {
        return firstLineBold;
    }

    public boolean isSecondLineBold() {
        return secondLineBold;
    }

    public int getTwoLinesGravity() {
        return twoLinesGravity;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a null single-line message also counts as
     * two-line. The two-line setters do not clear this text, so a message set earlier keeps this
     * true.
     */
    public boolean isSingleLine() {
        return !TextUtils.isEmpty(singleLineMessage);
    }

    public void setSessionMessage(String message) {
        this.singleLineMessage = message;
        type = BottomNotificationView.NotificationType.SessionMessage;
    }

    /**
     * Two-line session message with the second line bold, storing the gravity for the two-line
     * layout.
     */
    public void setSessionMessage(String firstLine, String secondLine, int gravity) {
        this.firstLineMessage = firstLine;
        this.secondLineMessage = secondLine;
        secondLineBold = true;
        twoLinesGravity = gravity;
        this.type = BottomNotificationView.NotificationType.SessionMessage;
    }

    /**
     * Two-line session message that also shows the mute button in the state given by IsMute; bold
     * and gravity are left as they were.
     */
    public void setSessionMessage(String firstLine, String secondLine, boolean IsMute) {
        type = BottomNotificationView.NotificationType.SessionMessage;
        this.firstLineMessage = firstLine;
        this.secondLineMessage = secondLine;
        isShowMuteButton = true;
        isMute = IsMute;
    }

    /**
     * Shared by the long and short PTT setters, which set isShowLongTime first and then delegate
     * here.
     */
    private void setPttMessage(String message, int startIndicationResId, int startIndicationBgResId) {
        this.type = BottomNotificationView.NotificationType.OutgoingSessionInteraction;
        this.singleLineMessage = message;
        this.startIndicationBgResId = startIndicationBgResId;
        this.startIndicationResId = startIndicationResId;
    }

    public void setPttLongMessage(String message, int startIndicationResId, int startIndicationBgResId) {
        isShowLongTime = true;
        setPttMessage(message, startIndicationResId, startIndicationBgResId);
    }

    public void setPttShortMessage(String message, int startIndicationResId, int startIndicationBgResId) {
        isShowLongTime = false;
        setPttMessage(message, startIndicationResId, startIndicationBgResId);
    }

    /**
     * Focus mode uses two lines with the second one bold, plus a cancel button.
     */
    public void setFocusModeButton(String firstLine, String secondLine) {
        this.type = BottomNotificationView.NotificationType.FocusMode;
        this.firstLineMessage = firstLine;
        this.secondLineMessage = secondLine;
        secondLineBold = true;
        showCancelButton = true;
    }

    /**
     * Connection notices show a single line with a progress indicator; no other setter resets
     * showProgress.
     */
    public void setConnectivityMode(String message) {
        this.type = BottomNotificationView.NotificationType.Connection;
        this.singleLineMessage = message;
        showProgress = true;
    }

    /**
     * GPS notices set only the kind and the single line, so flags from earlier calls remain.
     */
    public void setNoGPSMode(String message) {
        this.type = BottomNotificationView.NotificationType.GPS;
        this.singleLineMessage = message;
    }

}
