/*
 * Integer client-kind codes. ModeratorClientInfo defaults to UNKNOWN and shows the phone icon only
 * for ANDROID, IOS and AIRPLAY.
 */
package com.zalletia.belnenex.bean;

public interface ClientType {
    int AIRPLAY = 10;
    int ANDROID = 1;
    int CHROME = 4;
    int DONGLE = 3;
    int IOS = 2;
    int LINUX = 6;
    int MAC_OS = 5;
    int OS_CCAST = 13;
    int OS_CCAST2 = 15;
    int OS_MIRACAST = 12;
    int OS_UBUNTU = 11;
    int OS_WEBCAST = 14;
    int RECEIVER = -2;
    int UNKNOWN = -1;
    int WINDOWS = 0;
}
