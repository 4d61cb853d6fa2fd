package com.zalletia.belnenex.tvremote;

import android.view.MotionEvent;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.MimeTypes;
import com.zalletia.belnenex.UrlCodec;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Sends the remote's keys, text, touches and air-mouse moves to the device on the app's socket.
 * Each message is "Command\r\n<body>\r\n\r\n":
 * KEYEVENT (Android key code), TextInput ("type text"), Openfile ("Open path mime"),
 * RemoteMode (mode), MouseEvent ("action dx dy" on the touch pad, layout 0),
 * TouchEvent ("action x y", x and y as 0..1 of the mirrored screen, layout 1),
 * LongPress (the same for a long press), AirMouse ("cursor x y state", "accel ax ay state",
 * "start id", "stop id"). Without a socket nothing is sent.
 */
public class RemoteController {
	/** Set while a screen reads the device's reply to a request on the shared socket. */
	public static volatile boolean isReceiving;
	private final ContextApp app;
	private float scaleX = 1, scaleY = 1;
	private int width, height;
	private int layout;
	private float lastX, lastY;

	public RemoteController(ContextApp app) {
		this.app = app;
	}

	protected void send(String command, String body) {
		Socket socket = app.getSocket();
		if (socket != null) {
			try {
				socket.getOutputStream().write((command + "\r\n" + body + "\r\n\r\n").getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setFile(File file) {
		String path = file.getAbsolutePath();
		send("Openfile", "Open " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path));
	}

	/** The box's media volume, as the music remote sets it. */
	public void setVolume(int volume) {
		send("MediaControl", "setVolume " + volume);
	}

	public void sendKey(int keyCode) {
		send("KEYEVENT", String.valueOf(keyCode));
	}

	/** type 0: "<length before the edit> <whole text>"; type 1: "0 <committed text>". */
	public void sendText(String text, int type) {
		send("TextInput", type + " " + text);
	}

	public void setMode(int mode) {
		send("RemoteMode", String.valueOf(mode));
	}

	/** 0 is the touch pad, 1 the mirrored screen. */
	public void setLayout(int layout) {
		this.layout = layout;
	}

	/** The factors applied to pad moves. */
	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/** The factors and the size of the view showing the mirrored screen. */
	public void setScale(float scaleX, float scaleY, int width, int height) {
		setScale(scaleX, scaleY);
		this.width = width;
		this.height = height;
	}

	private String position(MotionEvent event) {
		if (layout == 1 && width > 0 && height > 0) {
			return event.getX() * scaleX / width + " " + event.getY() * scaleY / height;
		}
		return event.getX() * scaleX + " " + event.getY() * scaleY;
	}

	public void handleTouch(MotionEvent event) {
		int action = event.getActionMasked();
		if (layout == 1) {
			send("TouchEvent", action + " " + position(event));
			return;
		}
		float dx = action == MotionEvent.ACTION_DOWN ? 0 : (event.getX() - lastX) * scaleX;
		float dy = action == MotionEvent.ACTION_DOWN ? 0 : (event.getY() - lastY) * scaleY;
		lastX = event.getX();
		lastY = event.getY();
		send("MouseEvent", action + " " + dx + " " + dy);
	}

	public void handleLongPress(MotionEvent event) {
		send("LongPress", event.getActionMasked() + " " + position(event));
	}

	public void sendCursor(float x, float y, int state) {
		send("AirMouse", "cursor " + x + " " + y + " " + state);
	}

	public void sendAcceleration(float ax, float ay, int state) {
		send("AirMouse", "accel " + ax + " " + ay + " " + state);
	}

	public void startAirMouse(int id) {
		send("AirMouse", "start " + id);
	}

	public void stopAirMouse(int id) {
		send("AirMouse", "stop " + id);
	}
}
