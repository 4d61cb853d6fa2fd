/*
 * Checks that PacketDispatcher rebuilds frames that PacketSender cuts into packets. The packets
 * come from sending a frame through a real PacketSender and copying each one its listener sees.
 * They are then fed to the dispatcher in chosen orders, duplicated, left incomplete or altered. A
 * listener collects every frame the dispatcher rebuilds, so the count and the bytes show what was
 * delivered.
 */
package com.zalletia.belnenex.tvremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalletia.escreen.util.PacketSender;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PacketDispatcherTest {

	/** The packets PacketSender cuts a frame into, each in its own 1450-byte buffer. */
	private static List<byte[]> packets(long id, byte[] frame) {
		final List<byte[]> packets = new ArrayList<byte[]>();
		PacketSender sender = new PacketSender();
		sender.setListener(packet -> packets.add(packet.clone()));
		sender.sendPacket(7, 0, id, 0, new byte[1450], frame);
		return packets;
	}

	private static byte[] frame(int size, int seed) {
		byte[] frame = new byte[size];
		for (int i = 0; i < size; i++) {
			// Bytes are i * seed cut to 8 bits, so seed 3 gives 0, 3, 6, and frames with different
			// seeds differ in content.
			frame[i] = (byte) (i * seed);
		}
		return frame;
	}

	@Test
	public void rebuildsFramesFromPacketsInAnyOrderAndDropsUnfinishedOnes() {
		final List<byte[]> frames = new ArrayList<byte[]>();
		PacketDispatcher dispatcher = new PacketDispatcher();
		dispatcher.setListener((type, stream, complete, from) -> frames.add(stream.toByteArray()));

		byte[] first = frame(3000, 3);
		// The 3000-byte frame is expected to come out as three packets, indexes 0 to 2, fed last,
		// first, first again, then the middle one.
		List<byte[]> firstPackets = packets(1, first);
		dispatcher.dispatch(null, firstPackets.get(2));
		dispatcher.dispatch(null, firstPackets.get(0));
		// A repeated packet must neither complete the frame nor be counted twice.
		dispatcher.dispatch(null, firstPackets.get(0));
		assertEquals(0, frames.size());
		dispatcher.dispatch(null, firstPackets.get(1));
		assertEquals(1, frames.size());
		assertArrayEquals(first, frames.get(0));

		// A frame whose last packet never came is dropped by the next frame.
		dispatcher.dispatch(null, packets(2, frame(2000, 5)).get(0));
		byte[] third = frame(1400, 7);
		dispatcher.dispatch(null, packets(3, third).get(0));
		assertEquals(2, frames.size());
		assertArrayEquals(third, frames.get(1));
	}

	@Test
	public void ignoresPacketsWhoseHeaderDoesNotFit() {
		final List<ByteArrayOutputStream> frames = new ArrayList<ByteArrayOutputStream>();
		PacketDispatcher dispatcher = new PacketDispatcher();
		dispatcher.setListener((type, stream, complete, from) -> frames.add(stream));
		byte[] packet = packets(1, frame(100, 1)).get(0);
		// Puts 2000 into the header int at offset 36; the dispatcher must then deliver nothing for
		// this packet.
		PacketSender.writeInt(packet, 36, 2000);
		dispatcher.dispatch(null, packet);
		assertEquals(0, frames.size());
	}
}
