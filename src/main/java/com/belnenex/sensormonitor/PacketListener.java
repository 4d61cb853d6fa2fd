/*
 * Callback for each UDP packet a UdpResponder receives.
 */
package com.belnenex.sensormonitor;

public interface PacketListener {
    public void onPacket(UdpPacket packet);
}
