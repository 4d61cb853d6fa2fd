package com.zalletia.belnenex.tvremote;

import java.io.ByteArrayOutputStream;

/**
 * Receives the frames that PacketDispatcher puts together.
 */
interface FrameListener {
	void onFrame(int streamType, ByteArrayOutputStream frame, boolean complete, String from);
}
