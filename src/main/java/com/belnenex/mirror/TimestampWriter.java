/*
 * Splits milliseconds into whole seconds and a 32-bit binary fraction; for example, 1500 ms gives
 * 1 and 2^31.
 */
package com.belnenex.mirror;

import java.nio.ByteBuffer;

public class TimestampWriter {
	private long ptsFraction;
	private long ptsSeconds;
	private static TimestampWriter instance = new TimestampWriter();

	private TimestampWriter() {
		
	}
	
	public void writeTo(ByteBuffer buffer, int offset) {
		// Writes seconds at offset+4 and the fraction at offset, in the buffer's own byte order.
		buffer.putInt(offset + 4, (int) ptsSeconds);
		buffer.putInt(offset, (int) ptsFraction);
	}

	public static TimestampWriter create(long ms) {
		TimestampWriter writer = new TimestampWriter();
		writer.setTime(ms);
		return writer;
	}
	
	public void setTime(long ms) {
		ptsSeconds = ms/1000;
		ptsFraction = (long) (((ms%1000) / 1000.0) * (1L << 32));
	}
}
