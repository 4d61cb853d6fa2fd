/*
 * Captures device playback audio through the shared MediaProjection and streams it to host:port
 * over UDP, each packet carrying a 12-byte RTP-style header. CaptureThread records 16-bit stereo
 * PCM at 48000 Hz in fixed chunks, runs each chunk through MirrorAudioReSample and pushes the
 * output onto frameQueue. EncodeThread pops from that same queue, passes each item to
 * AndroidMirrorAACEncoder and sends the result with sendRtpPacket. ProjectionHolder must already
 * hold a projection when start() runs, since CaptureThread reads it as it begins.
 */
package mirror;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;

import com.belnenex.mirror.AndroidMirrorAACEncoder;
import com.belnenex.mirror.MirrorAudioReSample;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import common.FrameQueue;
import common.LoopThread;
import common.VideoFrame;

public class MirrorAudioEncoder {

    private final String tag = "MirrorAudioEncoder";
    /**
     * Used both as the FrameQueue capacity and as the fill level at which CaptureThread empties
     * the queue.
     */
    private final int queueSize = 20;
    private String host;
    private int port;
    private CaptureThread captureThread;
    private EncodeThread encodeThread;
    private FrameQueue frameQueue = new FrameQueue(queueSize);
    private AudioManager audioManager;
    private Context context;

    private final int sampleRate = 48000;  // 采样率
    private final int channelMask = AudioFormat.CHANNEL_IN_STEREO; // 声道配置
    private final int channelCount = 2 ;   // 声道数
    private final int frameSize = 1920;  // 每次读取的 PCM 数据大小 1920

    public MirrorAudioEncoder(Context context, String ip, int port) {
        this.host = ip;
        this.port = port;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        Log.d("belnenex", "Android AudioEncoder init");
    }

    /**
     * Builds the packet in one 1024-byte array, with the header in bytes 0 to 11 and the payload
     * from offset 12, so a dataLen above 1012 makes the copy throw, which is caught and printed,
     * and that packet is dropped.
     */
    private void sendRtpPacket(DatagramSocket socket, InetAddress address, int port, byte[] data, int dataLen, int sequenceNumber, int timestamp) {
        try {
            byte[] rtpHeader = new byte[1024];
            int payloadType = 96;
            int csrcCount = 0;

            // A port of zero or less sends nothing; otherwise byte 0 becomes 0x80, meaning RTP
            // version 2 with no padding, no extension and a CSRC count of zero, and payload type
            // 96 is in the dynamic range.
            if (port > 0) {
                // Construct RTP header
                rtpHeader[0] = (byte) (0x80 | (byte) csrcCount);
                rtpHeader[1] = (byte) payloadType;
                // Sequence number and timestamp are written big-endian, and only the low 16 bits
                // of sequenceNumber fit, so 0x1234 gives byte 2 = 0x12 and byte 3 = 0x34.
                rtpHeader[2] = (byte) (sequenceNumber >> 8);
                rtpHeader[3] = (byte) (sequenceNumber);
                rtpHeader[4] = (byte) (timestamp >> 24);
                rtpHeader[5] = (byte) (timestamp >> 16);
                rtpHeader[6] = (byte) (timestamp >> 8);
                rtpHeader[7] = (byte) (timestamp >> 0);

                // SSRC (32 bits)
                rtpHeader[8] = (byte) (0x01); // First byte of SSRC

                // Copy data into RTP packet
                System.arraycopy(data, 0, rtpHeader, 12, dataLen);

                // Bytes 9 to 11 stay zero from the new array, so the SSRC is 0x01000000, and the
                // length counts the 12 header bytes plus the payload.
                DatagramPacket packet = new DatagramPacket(rtpHeader, dataLen + 12, address, port);
                socket.send(packet);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each worker is created only when its field is null, so a second start() does not spawn
     * another capture or encode thread.
     */
    public void start() {
        // 录音
        if (captureThread == null) {
            captureThread = new CaptureThread();
            captureThread.start();
        }
        // 编码
        if (encodeThread == null) {
            encodeThread = new EncodeThread();
            encodeThread.start();
        }
    }

    /**
     * Signals each thread to end its loop and drops the reference, so a later start() builds new
     * threads.
     */
    public void stop() {
        if (null != captureThread) {
            captureThread.stopLoop();
            captureThread = null;
        }

        if (null != encodeThread) {
            encodeThread.stopLoop();
            encodeThread = null;
        }
    }

    /**
     * Sets up the recorder once, then reads and queues PCM chunks inside its own isLooping() loop,
     * releasing the recorder when that loop ends or throws.
     */
    public class CaptureThread extends LoopThread {
        @Override
        protected void loop() {
            Log.d(tag, "AudioRecoderThread start");

            AudioRecord audioRecord = null;
            MirrorAudioReSample audioReSample = new MirrorAudioReSample();
            audioReSample.a(sampleRate, 44100, channelCount, 2);

            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            MediaProjection mMediaProjection = ProjectionHolder.getInstance().getProjection();
            AudioPlaybackCaptureConfiguration captureFilter = null;
            // Playback capture needs Android 10 (Q) or later, and this filter matches only audio
            // whose usage is USAGE_MEDIA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                captureFilter = new AudioPlaybackCaptureConfiguration.Builder(mMediaProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .build();
            }
            AudioFormat audioFormat = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelMask)
                    .build();
            if (Build.VERSION.SDK_INT >= 23) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    audioRecord = new AudioRecord.Builder()
                            .setAudioFormat(audioFormat)
                            .setBufferSizeInBytes(minBufferSize)
                            .setAudioPlaybackCaptureConfig(captureFilter)
                            .build();
                }
            }

            try {

                audioRecord.startRecording();

                // The state is checked after startRecording, and a failure throws into the catch
                // below, so the thread ends after the finally block releases the recorder.
                if(audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
                {
                    Log.d(tag,"AudioRecord instance failed to start recording");
                    throw new IllegalStateException("AudioRecord instance failed to start recording");
                }

                // 1920 bytes of 16-bit stereo is 1920 / (2 channels × 2 bytes) = 480 samples per
                // channel, or 10 ms at 48000 Hz.
                byte[] pcmBuffer = new byte[frameSize];

                byte[] temp =  new byte[4096];

                while (isLooping()) {
                    // 填充 buffer
                    int bytes = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                    // A short read is topped up with one more read into the rest of the buffer. If
                    // that is still short, it is logged and the chunk is processed anyway with
                    // whatever the tail already held.
                    if (bytes != pcmBuffer.length) {
                        if(isLooping())
                        {
                            int num = pcmBuffer.length-bytes;
                            int numBytes = audioRecord.read(pcmBuffer,bytes,num);
                            if(numBytes != num)
                                Log.e("belnenex","There's a bit of a carton in the voice");
                        }
                        else
                        {
                            break;
                        }
                    }
                    // A positive result is used as the number of bytes in temp, and zero or less
                    // queues nothing for this chunk.
                    int size = audioReSample.c(pcmBuffer, frameSize, temp);
                    if (size > 0) {
                        VideoFrame frame = new VideoFrame(temp, size, 0, 0L, false);
                        frameQueue.enqueue(frame);
                    }

                    // When the encoder falls behind and the queue reaches 20 items, every queued
                    // item is discarded at once rather than only the oldest, which keeps delay
                    // bounded at the cost of a gap in the audio.
                    if(frameQueue.size() >= queueSize) {
                        frameQueue.clear();
                        Log.e("belnenex","the quene is full, drop some frames.");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(audioRecord != null) {
                    audioRecord.stop();
                    audioRecord.release();
                }
            }

            audioReSample.b();
            Log.d(tag, "AudioRecoderThread exit");
        }
    }

    /**
     * Opens one UDP socket and resolves host once. It then encodes and sends one packet per
     * dequeued item until stopped or until an exception ends the loop.
     */
    public class EncodeThread extends LoopThread {
        @Override
        protected void loop() {
            Log.d(tag, "AudioEncoderThread start.");

            DatagramSocket socket = null;
            AndroidMirrorAACEncoder aacEncoder = new AndroidMirrorAACEncoder();

            byte[] frameData = new byte[4096];
            int seq = 0;
            // 网络会话
            try {
                socket = new DatagramSocket();
                InetAddress address = InetAddress.getByName(host);
                while (isLooping()) {
                    int dataLen = 0;
                    VideoFrame frame = frameQueue.dequeue(50); // 等待一个音频帧，最多 50 毫秒
                    // A null result just repeats the loop, which rechecks isLooping, so stopping
                    // does not wait for another frame.
                    if (frame != null) {
                        dataLen = aacEncoder.a(frame.getData(), frame.getSize(), frameData);
                        sendRtpPacket(socket, address, port, frameData, dataLen, seq, (int) frame.getTimestamp());
                        // Keeps seq within the 16-bit RTP field, so after 65535 is sent the next
                        // packet carries 0.
                        if(seq < 65535)
                            seq++;
                        else
                            seq = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached whether the loop ended normally or through the caught exception.
            aacEncoder.finalize();

            Log.d(tag, "AudioEncoderThread exit.");
        }
    }
}
