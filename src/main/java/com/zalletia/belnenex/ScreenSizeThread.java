package com.zalletia.belnenex;

import java.io.IOException;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks the box once for its screen's size (serverinfo's "width:" and "height:"), over which the
 * air mouse moves the pointer; without an answer the pointer keeps 1280x720.
 */
class ScreenSizeThread extends Thread {
	final AirMouseActivity activity;

	ScreenSizeThread(AirMouseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Socket socket = activity.app.getSocket();
		if (socket == null) {
			return;
		}
		try {
			socket.getOutputStream().write("serverinfo\r\nserverinfo \r\n\r\n".getBytes());
			byte[] reply = new byte[1024];
			int length = socket.getInputStream().read(reply);
			String info = length > 0 ? new String(reply, 0, length) : "";
			String width = find(info, "width:(\\S+)"), height = find(info, "height:(\\S+)");
			if (activity.isNumeric(width) && activity.isNumeric(height) && !width.isEmpty() && !height.isEmpty()) {
				activity.screenWidth = Float.parseFloat(width);
				activity.screenHeight = Float.parseFloat(height);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String find(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group(1) : "";
	}
}
