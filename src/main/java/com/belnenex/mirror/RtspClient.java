package com.belnenex.mirror;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * The RTSP control session with the TV: SETUP, OPTIONS as keep-alive, TEARDOWN. Each request
 * returns the reply's status line when the TV answers "RTSP/1.0 200", else null. Replies are read
 * within the socket's timeout.
 */
class RtspClient {
	private final Socket socket;
	private final String url;
	private int cseq;
	private String session;

	RtspClient(Socket socket, String address) {
		this.socket = socket;
		this.url = "rtsp://" + address + "/mirror";
	}

	private String request(String method, String headers) {
		try {
			cseq++;
			String text = method + " " + url + " RTSP/1.0\r\nCSeq: " + cseq + "\r\n"
					+ (session != null ? "Session: " + session + "\r\n" : "") + headers + "\r\n";
			socket.getOutputStream().write(text.getBytes());
			StringBuilder reply = new StringBuilder();
			InputStream in = socket.getInputStream();
			while (reply.indexOf("\r\n\r\n") < 0) {
				int c = in.read();
				if (c < 0) {
					return null;
				}
				reply.append((char) c);
			}
			for (String line : reply.toString().split("\r\n")) {
				if (line.regionMatches(true, 0, "Session:", 0, 8)) {
					session = line.substring(8).trim();
				}
			}
			String status = reply.substring(0, reply.indexOf("\r\n"));
			return status.startsWith("RTSP/1.0 200") ? status : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	String setup() {
		return request("SETUP", "Transport: RTP/AVP/TCP;unicast\r\n");
	}

	String sendOptions() {
		return request("OPTIONS", "");
	}

	String teardown() {
		return request("TEARDOWN", "");
	}
}
