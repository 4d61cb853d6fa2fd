/*
 * Integer cast-state codes; ModeratorClientInfo.isCasting checks CASTING and FULLSCREEN.
 */
package com.zalletia.belnenex.bean;

public interface CastState {
    int CASTING = 1;
    int FULLSCREEN = 2;
    int FULLSCREEN_EXCLUDE = 3;
    int NORMAL = 0;
}
