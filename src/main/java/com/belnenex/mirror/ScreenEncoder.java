/*
 * Streams the screen as H.264 over one TCP connection, on its own thread. startEncoding starts run
 * and waits until run marks itself running. run connects to session.address and session.port, sets
 * up an AVC encoder whose input surface is fed by a virtual display that mirrors the screen, then
 * drains encoded buffers and sends each as a header plus payload. stopEncoding sets stopping,
 * closes the socket and waits until run's finally block releases the codec and socket and clears
 * the flag. The two volatile flags are the only coordination between the caller's thread and the
 * encoding thread.
 */
package com.belnenex.mirror;

import android.annotation.SuppressLint;
import android.hardware.display.DisplayManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import com.zalletia.escreen.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

class ScreenEncoder extends Thread {
	/**
	 * Set by stopEncoding and cleared by run's finally block, which is what ends stopEncoding's
	 * wait.
	 */
	private volatile boolean stopping;
	/**
	 * Set when run begins; startEncoding polls it, and the pre-21 drain loop keeps waiting on an
	 * empty encoder while it is true.
	 */
	private volatile boolean running;
	
	/**
	 * Supplies address, port, size, density, projection, listener and the reused byte buffers.
	 */
	final VideoEncoder session;
	/**
	 * Wait for each dequeueOutputBuffer call in microseconds: 10000 µs is 10 ms.
	 */
	private final long timeoutUs = 10000;
	/**
	 * Reused for every dequeue; sendBuffer reads offset, size, flags and presentation time from
	 * it.
	 */
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec codec;
	private Socket socket;
	private Surface surface;
	
	@SuppressLint("NewApi")
	public ScreenEncoder(VideoEncoder session) {
        this.session = session;
    }

    /**
     * An interrupt is only printed, so it cuts one sleep short and the caller's polling loop goes
     * on.
     */
    private void pause(long millis) {
    	try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    
    private boolean sendFrame(byte[] frame, int frameLength, short type,
                              long timestamp) {
        boolean ret=false;
        // Header in session.metaBuffer: a 4-byte frame length, a 2-byte type, 2 zero bytes, then
        // the timestamp bytes written into session.timeBuffer, which is rewound so put copies it
        // from its start.
        session.timeBuffer.rewind();
        TimestampWriter.create(timestamp).writeTo(session.timeBuffer, 0);

        session.metaBuffer.rewind();
        session.metaBuffer.position(0);
        session.metaBuffer.putInt(frameLength);
        session.metaBuffer.putShort(type);
        session.metaBuffer.putShort((short) 0);
        session.metaBuffer.put(session.timeBuffer);
        try{
            // The whole backing array of metaBuffer is sent, whatever its position, so the header
            // length is its capacity; a zero-length frame sends the header alone.
            socket.getOutputStream().write(session.metaBuffer.array());
            if(frameLength>0)
                socket.getOutputStream().write(frame, 0, frameLength);
            socket.getOutputStream().flush();
            ret=true;
        }catch (Exception e){
            // Any failure, including a write after stopEncoding has closed the socket, lands here
            // and makes the method return false.
            Log.d("castapp", "send h264 failed");
        }
        return ret;
    }
    
    private void closeSocket() {
    	if (socket != null)
    		try {
    			socket.close(); 
    			socket = null;
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    }
    
    /**
     * Opens a fresh socket: connect waits at most 5 s and later reads time out after 3 s. On
     * failure it logs and returns false, and the unconnected socket stays in the field for
     * closeSocket.
     */
    private boolean connect() {
    	boolean ret = false;
    	try {
    		socket = new Socket();
            InetAddress inetAddress=InetAddress.getByName(session.address);
            socket.connect(new InetSocketAddress(inetAddress, session.port), 5000);
            socket.setSoTimeout(3000);
            ret = true;
    	} catch (IOException e) {
    		e.printStackTrace();
    		Logger.error("rtsp socket connect failed");
    	}
        return ret;
    }

    /**
     * Blocks the caller, polling every 50 ms, until run has set running, so a stopEncoding call
     * right after sees the thread as started.
     */
    public void startEncoding() {
    	start();
        while (!running) {
        	pause(50);
        }
    }
    
    @SuppressLint("NewApi")
	protected void sendBuffer(MediaCodec.BufferInfo bufferInfo, ByteBuffer content) {
    	// session.buffer only grows. A 60000-byte frame after a 40000-byte array replaces it;
    	// smaller frames reuse it.
    	if (session.buffer.length < bufferInfo.size)
    		session.buffer = new byte[bufferInfo.size];
    	content.position(bufferInfo.offset);
    	content.limit(bufferInfo.offset + bufferInfo.size);
    	content.get(session.buffer, 0, bufferInfo.size);
    	boolean ret = false;
    	
    	// Microseconds to milliseconds: a presentation time of 1,500,000 µs gives 1500.
    	long timestamp = bufferInfo.presentationTimeUs/1000;
    	// Codec-config buffers go as type 256 and report status 0 to the listener; every other
    	// buffer goes as type 257.
    	if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
    		ret = sendFrame(session.buffer, bufferInfo.size, (short) 256, timestamp);
    		if (session.listener != null) session.listener.onStatusCode(0);
    	} else {
    		ret = sendFrame(session.buffer, bufferInfo.size, (short) 257, timestamp);
    	}
    	
        if(!ret)
        	session.frameCount = 259;
    }
    
    protected void releaseVirtualDisplay(Surface surface) {
    	if (session.virtualDisplay != null) {
        	session.virtualDisplay.release();
        	session.virtualDisplay = null;
        	Logger.error("destroy virtualDisplay");
        }		
    }
    
    /**
     * Attaches the encoder's surface to a mirroring virtual display only when the projection is
     * active; otherwise it just logs, and the encoder still starts with nothing drawn into it.
     */
    protected void createVirtualDisplay2(Surface surface, int width, int height, int densityDpi) {	
    		if (session.projectionHolder.isActive()) {

    			session.virtualDisplay = MediaProjectionHolder.getInstance().getProjection().createVirtualDisplay("castapp mirror",
    					width, height, densityDpi,
    					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
    					surface, null, null);
    			Logger.error("create virtualDisplay");
    		} else {
    			Logger.error("onSurfaceCreated failed");
    		}

    }	
    
    /**
     * Does nothing unless run has started. Closing the socket first makes a blocked send fail so
     * the encoding thread reaches its stop check; the caller then polls until run's finally block
     * clears stopping.
     */
    public void stopEncoding() {
    	if (!running) return;
    	stopping = true;
    	closeSocket();
    	while (stopping) {
    		pause(50);
    	}
    	running = false;
    }
    
    @SuppressLint("NewApi")
    void drainOutput() {
    	// Once stopping, the encoder is told its input has ended so it emits an end-of-stream
    	// buffer, which both loops below release without sending and then leave on.
    	if (stopping)
        	codec.signalEndOfInputStream();
    	
    	// Before API 21, output is read through the getOutputBuffers array, which must be fetched
    	// again when the codec reports that it changed.
    	if (android.os.Build.VERSION.SDK_INT < 21) {
        	ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        	while (true) {
    			int outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
    			if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
    				// An empty dequeue retries while running and returns once running is false.
    				if (this.running)
    					continue;
    				else
    					return;
    			} else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
    				outputBuffers = codec.getOutputBuffers();
    			} else if (outIndex >= 0) {
    				ByteBuffer bb = outputBuffers[outIndex];
    	        	bb.position(bufferInfo.offset);
    	        	bb.limit(bufferInfo.offset + bufferInfo.size);
    	        	boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    	        	if (!endOfStream)
    	        		sendBuffer(bufferInfo, bb);
    	        	codec.releaseOutputBuffer(outIndex, false);
    		        if (endOfStream)
    		        	break;
    	        }
    		}
        } else {
	    	while (true) {
				int outIndex = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
				// From API 21, an empty dequeue leaves only when stopping; otherwise it waits
				// again, so one call keeps draining until stop or end of stream.
				if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
    				if (this.stopping)
    					break;
    			} else if (outIndex >= 0) {
	    			ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
	    			if (outBuffer != null) {
		    			boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		    			if (!endOfStream)
		    				sendBuffer(bufferInfo, outBuffer);
		    			codec.releaseOutputBuffer(outIndex, false);
		    			if (endOfStream)
		    				break;
	    			}
	    		}
	    	}
        }
    }

    @SuppressLint("NewApi")
	void releaseCodec() {
    	try {
    		// The virtual display is released before the codec stops because it renders into the
    		// codec's surface. One try covers every step, so an exception skips the releases after
    		// it.
    		releaseVirtualDisplay(surface);
    	   	codec.stop();
	    	codec.release();
	    	surface.release();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    @SuppressLint("NewApi")
	void configureEncoder() {
    	
        // AVC at session.width × session.height fed from a surface, at 4,000,000 bit/s and 30
        // frames/s, with a key frame every 10 s.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
        		session.width, session.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface 
                );
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE,  30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        
        try {
			codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be made after configure and before start; the virtual display
        // then draws into it.
        surface = codec.createInputSurface();
        createVirtualDisplay2(surface, session.width, session.height, session.densityDpi);
        codec.start();
    }
    
	@Override
	public void run() {
		long time = System.currentTimeMillis();
		running = true;
		try {
			if (connect()) {
				configureEncoder();
				
				// stopEncoding sets stopping and waits: the loop ends, and the last drain sends
				// the end of the stream.
				while (running && !stopping) {
					drainOutput();
				}
				
				drainOutput();
			} else {
				// A failed connect is reported to the listener as status 256.
				if (session.listener != null) session.listener.onStatusCode(256);
			}
		} catch (Exception e) {
			Logger.error("encode error");
		} finally {
			// A run of 100 ms or less, such as a failed connect, is padded by a 100 ms sleep. Then
			// codec and socket are released and both flags cleared, which ends stopEncoding's
			// polling.
			long span = System.currentTimeMillis() - time;
			if (span <= 100) pause(100);
			releaseCodec();
			closeSocket();
			stopping = false;
			running = false;
		}
	}
	
}
