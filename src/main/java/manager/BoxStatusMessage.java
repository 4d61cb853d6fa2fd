package manager;

import com.belnenex.sensormonitor.SensorMessage;
import com.belnenex.sensormonitor.UdpPacket;

/**
 * A message about the box's state that the box sends to the phone's UDP port 12305, in the link's
 * format (command id, payload length, payload): 0x700 the mirroring mode, 0x701 the screen's
 * rotation, 0x702 the screens are to close (the reason), each an int; 0x703 the phones that cast
 * to it (JSON), 0x704 a message (text), 0x705 a file was opened.
 */
public class BoxStatusMessage extends SensorMessage {
	public static final int HEARTBEAT = 0x700, ROTATION = 0x701, FINISH = 0x702, CLIENTS = 0x703, MESSAGE = 0x704,
			FILE_OPENED = 0x705;
	/** Set by SensorMessage's constructor through decode, so it has no initializer of its own. */
	private byte[] payload;

	public BoxStatusMessage(UdpPacket packet) {
		super(packet);
	}

	@Override
	protected void decode(byte[] data) {
		payload = data;
	}

	@Override
	protected byte[] encode() {
		return payload == null ? new byte[0] : payload;
	}

	public int getInt() {
		return payload == null || payload.length < 4 ? 0 : ((payload[0] & 0xff) << 24) | ((payload[1] & 0xff) << 16) | ((payload[2] & 0xff) << 8) | (payload[3] & 0xff);
	}

	public String getText() {
		return new String(encode(), java.nio.charset.StandardCharsets.UTF_8);
	}
}
