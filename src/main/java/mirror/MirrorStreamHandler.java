package mirror;

/**
 * What NettyClient hands on from the box's screen stream: the connection's changes, its errors, and
 * each piece of the stream as it arrives (pieces follow TCP, not the stream's own frames).
 */
public interface MirrorStreamHandler {

    void onConnectionStatusChanged(boolean connected);

    void onExceptionCaught(Throwable cause);

    void feed(byte[] data);
}
