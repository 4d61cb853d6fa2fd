package com.zalletia.belnenex.bean;

/**
 * Integer codes for a client's moderator state: zero for normal, one for moderator.
 */
public interface ModeratorState {
    int NORMAL = 0;
    int moderator = 1;
}
