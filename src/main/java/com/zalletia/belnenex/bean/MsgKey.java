/*
 * String keys and values for the JSON messages exchanged with the peer. Each constant is a field
 * name or message type, while the VALUE_ entries are literal values rather than keys. The strings
 * must match the other side exactly and are case-sensitive.
 */
package com.zalletia.belnenex.bean;

public interface MsgKey {
    /**
     * Interface fields are compile-time constants inlined into each user, so changing a value
     * means rebuilding every class that reads it.
     */
    String ADD_MODERATOR = "addModerator";
    String AUDIO_CONTROL = "audioControl";
    String BOARD_EXISTS = "boardExists";
    String CANCEL_CAST_INVITE = "cancelCastInvite";
    String CANCEL_CAST_REQUEST = "cancelCastRequest";
    String CAPTURE_TO_BOARD = "captureToBoard";
    String CAST_MODE = "castMode";
    String CAST_STATE = "castState";
    String CHECK_ONLINE = "checkOnline";
    String CLIENT_NAME = "clientName";
    String CLIENT_TYPE = "clientType";
    String DEVICE_NAME = "deviceName";
    String DEVICE_TYPE = "deviceType";
    String DISCONNECT = "disconnect";
    String DISCONNECT_CLIENT = "disconnectClient";
    String EXIT_FULLSCREEN = "exitFullscreen";
    String FEATURES = "features";
    String FLAVOR = "flavor";
    String GET_MODERATOR_LIST = "getModeratorList";
    /**
     * The string value is what gets sent, and for entries such as this one it differs from the
     * constant name.
     */
    String H3CCAMERASTATE = "cameraState";
    String H3CSPEAKERSTATE = "microphoneState";
    String H3CUNDOCOUNT = "remainUndoAnnotationCount";
    String HARDCODESTATE = "hardCodeState";
    String HEARTBEAT = "heartbeat";
    String HTTP_SERVER_PORT = "serverHttpPort";
    String IMAGE_CONTROL = "imageControl";
    String INVITE_CAST = "inviteCast";
    String IP_ADDRESS = "ipAddress";
    String IS_MODERATOR = "isModerator";
    /**
     * Has the same spelling as ModeratorClientInfo.isTouchable, but that field is transient, so
     * Gson never fills it.
     */
    String IS_TOUCHABLE = "isTouchable";
    String MAC_ADDRESS = "macAddress";
    String MIRROR_MODE = "mirrorMode";
    String MIRROR_STATE = "mirrorState";
    String MULTI_SCREEN = "multiScreen";
    String PIN_MODE = "pinMode";
    String PLATFORM = "platform";
    String REMOVE_MODERATOR = "removeModerator";
    String REPLY_CAST_INVITE = "replyCastInvite";
    String REPLY_CAST_REQUEST = "replyCastRequest";
    String REPLY_CLIENT_INFO = "replyClientInfo";
    /**
     * The wire string here, like the one in REQUEST_EXCLUSIVE_CAST, says Screen rather than Cast.
     */
    String REPLY_EXCLUSIVE_CAST = "replyExclusiveScreenRequest";
    String REPLY_EXIT_FULLSCREEN = "replyExitFullscreen";
    String REPLY_HEARTBEAT = "replyHeartbeat";
    String REPLY_INFO = "replyInfo";
    String REPLY_MODERATOR_ADD = "replyModeratorAdd";
    String REPLY_MODERATOR_LIST = "replyModeratorList";
    String REPLY_MODERATOR_REMOVE = "replyModeratorRemove";
    String REPLY_ONLINE = "replyOnline";
    String REPLY_UNKNOWN = "replyUnknown";
    String REPORT_CLIENT_INFO = "reportClientInfo";
    String REPORT_INFO = "reportInfo";
    String REQUEST_CAST = "requestCast";
    String REQUEST_CHANGE_PERIPHERAL = "requestChangePeripheralState";
    String REQUEST_CHANGE_PERIPHERAL_EXPECT = "expectedState";
    String REQUEST_EXCLUSIVE_CAST = "requestExclusiveScreen";
    String ROTATION = "rotation";
    String STOP_CAST = "stopCast";
    String STOP_GROUPS = "stopGroups";
    String SUPPORT_MIRROR = "supportMirror";
    String UPDATE_MODERATOR_LIST = "updateModeratorList";
    String VALUE_FALSE = "false";
    /**
     * A single letter, not the word null.
     */
    String VALUE_NULL = "N";
    String VALUE_TRUE = "true";
    String VERSION_CODE = "versionCode";
    String VERSION_NAME = "versionName";
    String VIDEO_CONTROL = "videoControl";
}
