/*
 * Holds a user's connection state plus a mode: PresenceType says whether the user is connected and
 * PresenceMode refines that. The instance checks report a mode only when the type is Connected,
 * and the static helpers also accept a null Presence.
 */
package com.pelberen.sdk.models.presence;

/**
 * Represnets the SDK presence of a UC
 */
public class Presence{
    private PresenceType presenceType;
    private PresenceMode presenceMode;

    public PresenceMode getPresenceMode() {
        return presenceMode;
    }

    /**
     * A new Presence is Disconnected with mode available, so isOnline stays false until the type
     * becomes Connected.
     */
    public Presence() {
        presenceType = PresenceType.Disconnected;
        presenceMode = PresenceMode.available;
    }

    public Presence(PresenceType type, PresenceMode mode) {
        this.presenceType = type;
        this.presenceMode = mode;
    }

    /**
     * The mode alone is not enough; a Disconnected presence whose mode is emergency still returns
     * false.
     */
    public boolean isEmergency() {
        return presenceType == PresenceType.Connected && presenceMode == PresenceMode.emergency;
    }

    public boolean isDND() {
        return presenceType == PresenceType.Connected && presenceMode == PresenceMode.dnd;
    }

    public boolean isStandby() {
        return presenceType == PresenceType.Connected && presenceMode == PresenceMode.standby;
    }

    public boolean isConnected() {
        return presenceType == PresenceType.Connected;
    }

    public boolean isDisconnected() {
        return presenceType == PresenceType.Disconnected;
    }

    /**
     * Returns false for a null Presence or a null mode before the type is checked, so a Connected
     * presence with no mode counts as not connected here, while the instance isConnected returns
     * true for it.
     */
    public static boolean isConnected(Presence av) {
        return av != null && av.getPresenceMode() != null && av.isConnected();

    }

    /**
     * True only for Connected with mode available; for example, Connected with away is false.
     */
    public static boolean isOnline(Presence av) {
        return av != null && av.isConnected() && av.presenceMode == PresenceMode.available;
    }
}
