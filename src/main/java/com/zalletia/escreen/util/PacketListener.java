package com.zalletia.escreen.util;

public interface PacketListener {

    /**
     * The array is overwritten by the next packet, and only the header field at 36 gives the real
     * payload length.
     */
    void onPacket(byte[] bytes);
}
