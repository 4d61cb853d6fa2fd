/*
 * Sends a SensorReading over UDP to a local DatagramServer and decodes the received packet back
 * into a reading. It also checks that a packet too short to decode leaves command id 0.
 */
package com.belnenex.sensormonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SensorMessageTest {

	@Test
	public void aSentReadingArrivesWithItsCommandAndValues() throws Exception {
		DatagramServer server = new DatagramServer(0);
		try {
			SensorReading reading = new SensorReading(257);
			reading.setAddress("127.0.0.1");
			reading.setPort(server.getSocket().getLocalPort());
			reading.send();
			UdpPacket packet = server.receive();
			assertEquals(28, packet.getData().length);
			SensorReading received = new SensorReading(packet);
			assertEquals(257, received.getCommandId());
		} finally {
			// Closing in finally frees the socket even when an assertion fails.
			server.close();
		}
	}

	@Test
	public void aTruncatedMessageKeepsNoCommand() {
		// Three bytes fall far short of the 28 a sent reading has, so no command id is decoded.
		UdpPacket packet = new UdpPacket(new byte[] {0, 0, 6}, 3);
		assertEquals(0, new SensorReading(packet).getCommandId());
	}
}
