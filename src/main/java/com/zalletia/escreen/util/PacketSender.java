package com.zalletia.escreen.util;

import java.io.ByteArrayOutputStream;

public class PacketSender {

    private PacketListener listener;

    private ByteArrayOutputStream buffer;
    private boolean firstPacket;

    public PacketSender() {

        buffer = new ByteArrayOutputStream();
        firstPacket = true;
    }

    /**
     * Big-endian: bytes offset to offset+3, most significant first.
     */
    public static void writeInt(byte buffer[], int offset, int value) {

        buffer[offset++] = (byte) (value >> 24 & 0xff);
        buffer[offset++] = (byte) (value >> 16 & 0xff);
        buffer[offset++] = (byte) (value >> 8 & 0xff);
        buffer[offset++] = (byte) (value & 0xff);
    }

    public static void writeLong(byte buffer[], int offset, long value) {

        buffer[offset++] = (byte) (value >> 56 & 0xff);
        buffer[offset++] = (byte) (value >> 48 & 0xff);
        buffer[offset++] = (byte) (value >> 40 & 0xff);
        buffer[offset++] = (byte) (value >> 32 & 0xff);
        buffer[offset++] = (byte) (value >> 24 & 0xff);
        buffer[offset++] = (byte) (value >> 16 & 0xff);
        buffer[offset++] = (byte) (value >> 8 & 0xff);
        buffer[offset++] = (byte) (value & 0xff);
    }

    /**
     * The header is 44 bytes: 1 at 0, stream type at 4, id at 8 (long), total length at 16, index
     * at 20, last index at 24, timestamp at 28 (long), payload length at 36, direction at 40. The
     * payload starts at 44, so packet needs at least 1444 bytes.
     */
    public void sendPacket(int streamType,
                           long timestamp,
                           long sessionId,
                           int direction,
                           byte packet[],
                           byte data[]) {

        int length = data.length;
        int size = length / 1400;
        int remainder = length % 1400;
        // count is the index of the last packet. 3000 bytes gives packets 0 and 1 full plus packet
        // 2 with 200 bytes, count 2. 2800 bytes gives count 1. Empty data sends nothing.
        int count = remainder <= 0 ? size - 1 : size;


        // 发送完整片段
        for (int index = 0; index < size; index++) {

            writeInt(packet, 0, 1);
            writeInt(packet, 4, streamType);
            writeLong(packet, 8, sessionId);
            writeInt(packet, 16, length);                   // 数据总长度
            writeInt(packet, 20, index);               // 包序号
            writeInt(packet, 24, count);                // 最后一个包的序号
            writeLong(packet, 28, timestamp);
            writeInt(packet, 36, 1400);               // 该包长度
            writeInt(packet, 40, direction);
            System.arraycopy(data, index * 1400, packet, 44, 1400);

            if (listener != null) {
                // The same array is reused for every packet, so the listener must finish with it
                // before returning.
                listener.onPacket(packet);
            }
        }

        // 发送剩余片段
        if (remainder > 0) {

            writeInt(packet, 0, 1);
            writeInt(packet, 4, streamType);
            writeLong(packet, 8, sessionId);
            writeInt(packet, 16, length);
            writeInt(packet, 20, size);
            writeInt(packet, 24, count);
            writeLong(packet, 28, timestamp);
            writeInt(packet, 36, remainder);  // 该包长度
            writeInt(packet, 40, direction);
            System.arraycopy(data, size * 1400, packet, 44, remainder);

            if (listener != null) {
                listener.onPacket(packet);
            }
        }
    }

    public void setListener(PacketListener listener) {
        this.listener = listener;
    }
}
