package com.zalletia.escreen.util;

public interface Callback {

    /**
     * Takes no arguments, so the receiver has to read any new state itself.
     */
    void onUpdate();
}
