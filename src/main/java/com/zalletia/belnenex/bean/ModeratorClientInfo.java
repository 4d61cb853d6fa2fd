/*
 * Holds one connected client's state as exchanged through Gson. The annotated fields map to JSON
 * keys that match MsgKey constants, while the transient clientIndex and isTouchable stay local.
 * Helper methods turn the raw int codes into booleans and an icon choice.
 */
package com.zalletia.belnenex.bean;

import com.zalletia.belnenex.R;
import com.google.gson.annotations.SerializedName;

import com.zalletia.escreen.util.Logger;

public class ModeratorClientInfo {
    /**
     * Int flag values; isModerator compares its field against TRUE.
     */
    public static final int FALSE = 0;
    public static final int TRUE = 1;

    @SerializedName(value = "castState")
    private int castState;
    /**
     * Because it is transient, Gson neither writes nor reads it.
     */
    private transient int clientIndex;

    @SerializedName(value = "clientName")
    private String clientName;

    @SerializedName(value = "clientType")
    private int clientType = -1;

    @SerializedName(value = "ipAddress")
    private String ipAddress;

    @SerializedName(value = "isModerator")
    private int isModerator;
    /**
     * Defaults to 1 and, being transient, is never filled from JSON, so only setIsTouchable
     * changes it.
     */
    private transient int isTouchable = 1;

    @SerializedName(value = "mirrorState")
    private int mirrorState;

    public int getCastState() {
        return this.castState;
    }

    public int getClientIcon() {
        // Android, iOS and AirPlay clients get the phone icon; every other code, including
        // UNKNOWN, gets the computer icon.
        return (clientType == ClientType.ANDROID || clientType == ClientType.IOS || clientType == ClientType.AIRPLAY)
                ? R.mipmap.icon_phone : R.mipmap.icon_computer;
    }

    public int getClientIndex() {
        return this.clientIndex;
    }

    public String getClientName() {
        return this.clientName;
    }

    public int getClientType() {
        return this.clientType;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public int getIsModerator() {
        return this.isModerator;
    }

    public int getIsTouchable() {
        return this.isTouchable;
    }

    public int getMirrorState() {
        Logger.d("HBYYYY", "getMirrorState: " + this.mirrorState);
        return this.mirrorState;
    }

    public boolean isCasting() {
        // FULLSCREEN_EXCLUDE is not counted.
        return castState == CastState.CASTING || castState == CastState.FULLSCREEN;
    }

    public boolean isController() {
        // Goes through getMirrorState, so each call also writes a debug log line.
        return getMirrorState() == MirrorState.CANMIRROR;
    }

    public boolean isModerator() {
        // Only exactly 1 counts; 0 or any other value, such as 2, gives false.
        return this.isModerator == TRUE;
    }

    public void setCastState(int castState) {
        this.castState = castState;
    }

    public void setClientIndex(int clientIndex) {
        this.clientIndex = clientIndex;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIsModerator(int isModerator) {
        this.isModerator = isModerator;
    }

    public void setIsTouchable(int isTouchable) {
        this.isTouchable = isTouchable;
    }

    public void setMirrorState(int mirrorState) {
        Logger.d("HBYYYY", "setMirrorState: " + mirrorState);
        this.mirrorState = mirrorState;
    }
}
