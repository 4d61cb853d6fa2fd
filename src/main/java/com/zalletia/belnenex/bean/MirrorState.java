/*
 * Two mirror-state codes; ModeratorClientInfo.isController is true only for CANMIRROR.
 */
package com.zalletia.belnenex.bean;

public interface MirrorState {
    int CANMIRROR = 1;
    int CANNOTMIRROR = 0;
}
