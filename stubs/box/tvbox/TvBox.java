/*
 * Stand-in for the TV box, the device that the phone app drives. A device is not rebuilt here: this is
 * a plain JDK-only program that speaks what the app's code speaks, so that the app's jobs run against
 * it on this machine. It answers the discovery probe on UDP 48689 with
 * "ECloudBox:<name>:<tcpPort>:<speakerPort>:1:sn=0x0040", accepts control connections on TCP (2012 by
 * default) carrying frames "Command\r\n<body>\r\n\r\n", prints and records each frame it receives, and
 * answers the frames whose reply the app reads, from its state: its apps (listed, started and
 * uninstalled), its screen (drawn and sent as frames on UDP when asked with getScreenCap), the photo shown, the media played (its
 * position advances while playing; a stand-in decodes nothing, so every file plays mediaDuration ms),
 * the volume, and the files it saves. An Openfile or a Savefile makes it fetch the file from the
 * phone's web server, whose port the auth frame names, as a box that plays or keeps it would.
 *
 * As the mirroring TV it answers RTSP on TCP 51040 and prints the video headers it reads on 51030.
 * Between TVMirrorStart and TVMirrorStop it streams its own screen to the phones connected to TCP
 * 51035: five times a second a 128-byte little-endian header (length, type 0x0101) and a JPEG.
 *
 * Start: java stubs/box/tvbox/TvBox.java [name] [tcpPort]
 */
package tvbox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

public class TvBox {
	public static final int DISCOVERY_PORT = 48689;
	/** The commands this box answers; getFeatures lists them. */
	private static final String[] FEATURES = {"auth", "getFeatures", "HeartBeat", "Openfile", "OpenNetWorkFile", "OpenLink", "Savefile",
			"getCopyProgress", "serverinfo", "KEYEVENT", "MediaControl", "ImageControl", "GETAPPINFOSEVNET", "STARTAPPEVNET",
			"UNINSTALLAPPEVNET", "getScreenCap", "NetworkInfo", "Moderator", "ReverseControl", "Capture", "nav_visible"};

	private volatile String name;
	private final int speakerPort = 25123;
	private final ServerSocket control;
	private final DatagramSocket discovery;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	/** Each frame received, as "Command\r\nbody". */
	public final List<String> received = new CopyOnWriteArrayList<>();
	/** The bytes fetched for each Openfile, by the URL that the frame and the auth name. */
	public final Map<String, byte[]> fetched = new ConcurrentHashMap<>();
	private volatile int webPort;
	/** The phone that connected last. */
	private volatile InetAddress phone;
	/** The decoded path of the file last opened: the photo shown, or the media played. */
	public volatile String showing;
	private boolean slideshow;
	/** The player: state 0 stopped, 1 playing, 2 paused; the position as of playingSince. */
	private int state, position, volume = 7;
	private long playingSince;
	private static final int MAX_VOLUME = 15;
	/** A stand-in decodes no media: every file plays this long. */
	public volatile int mediaDuration = 180000;
	/** The room in the box's Upload folder. */
	public volatile long freeSpace = Long.MAX_VALUE;
	/** The files saved to the Upload folder, by name. */
	public final Map<String, byte[]> saved = new ConcurrentHashMap<>();
	private final Map<String, String> copies = new ConcurrentHashMap<>();
	/** The box's apps: label, package, class and type (0 a user app, 1 a system app). */
	private final List<String[]> apps = new CopyOnWriteArrayList<>(new String[][] {
			{"Settings", "com.box.settings", "com.box.settings.Main", "1"},
			{"Movies", "com.box.movies", "com.box.movies.Main", "0"},
			{"Games", "com.box.games", "com.box.games.Main", "0"}});
	/** The phones casting to the box, which a moderating phone manages. */
	private final List<Caster> casters = new CopyOnWriteArrayList<>();
	/** The packages of the apps started, in order. */
	public final List<String> launched = new CopyOnWriteArrayList<>();
	private long frames;
	/** The mirror receiver: RTSP control on 51040, the video on 51030, the session link on 52030; its screen's stream on 51035. */
	private final ServerSocket[] mirror;
	/**
	 * The box's own loopback address for the sensor link on UDP 12305, which the phone on the same
	 * machine listens on too: phones that send sensor readings reach the box there.
	 */
	public static final String SENSOR_ADDRESS = "127.0.0.2";
	private final DatagramSocket sensors;
	/** The sensor link's messages received: a command id, or "257 type=t x y z" for a sample. */
	public final List<String> sensorMessages = new CopyOnWriteArrayList<>();
	/** The RTSP methods, and the video headers ("type=0x0100 length=n time=ms"), received in order. */
	public final List<String> rtsp = new CopyOnWriteArrayList<>(), video = new CopyOnWriteArrayList<>();
	/** Whether a phone shows the box's screen, and the connections its screen is streamed on. */
	private volatile boolean streaming;
	private final List<Socket> viewers = new CopyOnWriteArrayList<>();

	public TvBox(String name, int tcpPort) throws IOException {
		this.name = name;
		control = new ServerSocket(tcpPort);
		discovery = bindDiscovery();
		mirror = new ServerSocket[] {new ServerSocket(51040), new ServerSocket(51030), new ServerSocket(52030), new ServerSocket(51035)};
		thread(this::answerDiscovery);
		sensors = new DatagramSocket(null);
		sensors.setReuseAddress(true);
		sensors.bind(new InetSocketAddress(SENSOR_ADDRESS, 12305));
		thread(this::readSensors);
		thread(() -> accept(control, this::serve));
		for (ServerSocket server : mirror) {
			thread(() -> accept(server, server.getLocalPort() == 51040 ? this::serveRtsp
					: server.getLocalPort() == 51030 ? this::serveVideo : server.getLocalPort() == 51035 ? this::streamScreen : this::serveSession));
		}
	}

	public static void main(String[] args) throws Exception {
		TvBox box = new TvBox(args.length > 0 ? args[0] : "TvBox", args.length > 1 ? Integer.parseInt(args[1]) : 2012);
		System.out.println("box " + box.name + " on TCP " + box.getPort() + ", discovery on UDP " + DISCOVERY_PORT);
		Thread.currentThread().join();
	}

	public int getPort() {
		return control.getLocalPort();
	}

	/**
	 * Sends the phone a message about the box's state, to its UDP port 12305: a big-endian command
	 * id and payload length, then the payload.
	 */
	public void sendStatus(int commandId, byte[] payload) throws IOException {
		ByteBuffer message = ByteBuffer.allocate(8 + payload.length).putInt(commandId).putInt(payload.length).put(payload);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(message.array(), message.capacity(), phone, 12305));
		}
	}

	/**
	 * Reads the phone's sensor link: command ids 258 to 263 switch a sensor on and off, 257 is a
	 * sample (x, y, z floats, accuracy and sensor type ints), all big-endian after the 8-byte header.
	 */
	private void readSensors() {
		byte[] buffer = new byte[1024];
		while (!sensors.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				sensors.receive(packet);
				ByteBuffer message = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
				int command = message.getInt(0);
				String reading = command == 257 && packet.getLength() >= 28
						? "257 type=" + message.getInt(24) + " " + message.getFloat(8) + " " + message.getFloat(12) + " " + message.getFloat(16)
						: String.valueOf(command);
				sensorMessages.add(reading);
				System.out.println("box sensor <- " + reading);
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Another phone starts casting to the box; the moderating phone hears the new list. */
	public synchronized void addClient(String name, String ip, int type) throws IOException {
		casters.add(new Caster(name, ip, type));
		sendStatus(0x703, castersJson().getBytes(StandardCharsets.UTF_8));
	}

	/** A moderator command about one of the casting phones, which changes the list the phone hears. */
	private synchronized void moderate(String command, String ip) {
		for (Caster caster : casters) {
			if (caster.ip.equals(ip)) {
				if (command.equals("accept")) {
					caster.moderator = 1;
				} else if (command.equals("cast") || command.equals("stopcast")) {
					caster.cast = command.equals("cast") ? 1 : 0;
				} else if (command.equals("control")) {
					caster.mirror = 1 - caster.mirror;
				} else if (command.equals("disconnect")) {
					casters.remove(caster);
				}
				break;
			}
		}
		try {
			sendStatus(0x703, castersJson().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.println("box could not send its casting phones: " + e);
		}
	}

	private String castersJson() {
		StringBuilder json = new StringBuilder("[");
		for (Caster caster : casters) {
			json.append(json.length() > 1 ? "," : "").append(String.format(
					"{\"clientName\":\"%s\",\"ipAddress\":\"%s\",\"clientType\":%d,\"castState\":%d,\"isModerator\":%d,\"mirrorState\":%d}",
					caster.name, caster.ip, caster.type, caster.cast, caster.moderator, caster.mirror));
		}
		return json.append("]").toString();
	}

	/** A phone casting to the box, as the moderator sees it. */
	private static class Caster {
		final String name, ip;
		final int type;
		int cast, moderator, mirror;

		Caster(String name, String ip, int type) {
			this.name = name;
			this.ip = ip;
			this.type = type;
		}
	}

	/** Closes the connections from the phone; the box still accepts new ones. */
	public void dropClients() {
		for (Socket client : clients) {
			close(client);
		}
	}

	/** Stops answering altogether. */
	public void stop() {
		discovery.close();
		sensors.close();
		close(control);
		for (ServerSocket server : mirror) {
			close(server);
		}
		dropClients();
	}

	/** Waits up to the given time for a frame that starts with the given words; returns it, or null. */
	public String await(String words, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			for (String frame : received) {
				if (frame.startsWith(words) && (frame.length() == words.length() || " \r".indexOf(frame.charAt(words.length())) >= 0)) {
					return frame;
				}
			}
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** A phone's search on this machine holds the discovery port half a second at a time: waits for it. */
	private static DatagramSocket bindDiscovery() throws IOException {
		for (int i = 0;; i++) {
			try {
				return new DatagramSocket(DISCOVERY_PORT);
			} catch (BindException e) {
				if (i == 100) {
					throw e;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
	}

	private void answerDiscovery() {
		byte[] buffer = new byte[1024];
		while (!discovery.isClosed()) {
			try {
				DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
				discovery.receive(probe);
				String text = new String(probe.getData(), 0, probe.getLength(), "ISO-8859-1");
				if (text.startsWith("getScreenCap", 20)) {
					sendScreen(probe);
				} else if (text.length() >= 33 && text.startsWith("FindECloudBox", 20)) {
					byte[] reply = ("ECloudBox:" + name + ":" + getPort() + ":" + speakerPort + ":1:sn=0x0040").getBytes();
					discovery.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void accept(ServerSocket server, Consumer<Socket> handler) {
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				thread(() -> handler.accept(client));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers each RTSP request of the mirroring phone with 200 OK and the session. */
	private void serveRtsp(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
			String line, method = null, cseq = "0";
			while ((line = in.readLine()) != null) {
				if (method == null) {
					method = line.split(" ")[0];
				} else if (line.startsWith("CSeq:")) {
					cseq = line.substring(5).trim();
				} else if (line.isEmpty()) {
					rtsp.add(method);
					System.out.println("box rtsp <- " + method + " " + cseq);
					client.getOutputStream().write(("RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\nSession: " + name.hashCode() + "\r\n\r\n")
							.getBytes(StandardCharsets.ISO_8859_1));
					method = null;
				}
			}
		} catch (IOException e) {
			// the phone closed the session
		} finally {
			clients.remove(client);
			close(client);
		}
	}

	/** Reads the mirrored screen: 128-byte little-endian headers (length, type, timestamp) and their payloads. */
	private void serveVideo(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] header = new byte[128];
			while (true) {
				in.readFully(header);
				ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				int length = fields.getInt(0);
				long millis = (fields.getInt(12) & 0xffffffffL) * 1000 + ((fields.getInt(8) & 0xffffffffL) * 1000 + (1L << 31) >> 32);
				in.readFully(new byte[length]);
				String frame = String.format("type=0x%04x length=%d time=%d", fields.getShort(4), length, millis);
				video.add(frame);
				System.out.println("box video <- " + frame);
			}
		} catch (IOException e) {
			// the phone ended the stream
		} finally {
			clients.remove(client);
			close(client);
		}
	}

	/** Sends the box's screen while a phone shows it (TVMirrorStart); TVMirrorStop ends the stream. */
	private void streamScreen(Socket client) {
		viewers.add(client);
		try {
			OutputStream out = client.getOutputStream();
			while (!client.isClosed()) {
				if (streaming) {
					byte[] picture = drawScreen(1280, 720);
					out.write(ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN).putInt(picture.length).putShort((short) 0x0101).array());
					out.write(picture);
					out.flush();
				}
				Thread.sleep(200);
			}
		} catch (IOException | InterruptedException e) {
			// the phone or TVMirrorStop closed the stream
		} finally {
			viewers.remove(client);
			clients.remove(client);
			close(client);
		}
	}

	/** Holds the mirroring session link open until the phone closes it. */
	private void serveSession(Socket client) {
		try {
			while (client.getInputStream().read() >= 0) {
				// the phone sends nothing on it
			}
		} catch (IOException e) {
			// closed
		} finally {
			clients.remove(client);
			close(client);
		}
	}

	private void serve(Socket client) {
		phone = client.getInetAddress();
		try {
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				pending.write(buffer, 0, n);
				String text = pending.toString("UTF-8");
				int length;
				while ((length = frameLength(text)) > 0) {
					String frame = text.substring(0, length).replaceAll("(\r\n)+$", "");
					text = text.substring(length);
					if (frame.isEmpty()) {
						continue;
					}
					received.add(frame);
					System.out.println("box <- " + frame.replace("\r\n", " | "));
					byte[] reply = frame.startsWith("GETAPPINFOSEVNET\r\n") ? appList() : text(answer(client, frame));
					if (reply != null) {
						out.write(reply);
						out.flush();
					}
				}
				pending.reset();
				pending.write(text.getBytes("UTF-8"));
			}
		} catch (IOException e) {
			// the phone or dropClients() closed the connection
		} finally {
			clients.remove(client);
			close(client);
		}
	}

	/**
	 * The length of the first whole frame with its end, or -1: a blank line ends a frame, and its
	 * Title line ends an OpenNetWorkFile, which the app sends without one.
	 */
	private static int frameLength(String text) {
		if (text.startsWith("\r\n")) {
			return 2;
		}
		if (text.startsWith("OpenNetWorkFile\r\n")) {
			int title = text.indexOf("\r\nTitle ");
			int end = title < 0 ? -1 : text.indexOf("\r\n", title + 2);
			return end < 0 ? -1 : end + 2;
		}
		int end = text.indexOf("\r\n\r\n");
		return end < 0 ? -1 : end + 4;
	}

	/** The reply to one frame, written in one piece, or null where the app reads none. */
	private String answer(Socket client, String frame) {
		int lineEnd = frame.indexOf("\r\n");
		String command = lineEnd < 0 ? frame : frame.substring(0, lineEnd);
		String body = lineEnd < 0 ? "" : frame.substring(lineEnd + 2);
		switch (command) {
			case "auth": {
				// "<storage root> <web port> <token>"; the root may hold spaces
				String[] words = body.split(" ");
				webPort = words.length >= 3 ? Integer.parseInt(words[words.length - 2]) : 0;
				return null;
			}
			case "getFeatures":
				return "server_features:" + String.join(",", FEATURES) + "\r\n";
			case "Openfile": {
				// "Open <encoded path> <mime type>[ <previous> <next>]"
				String[] words = body.split(" ");
				open(URLDecoder.decode(words[1], StandardCharsets.UTF_8), words[2]);
				String url = "http://" + client.getInetAddress().getHostAddress() + ":" + webPort + words[1];
				thread(() -> fetch(url));
				return null;
			}
			case "OpenNetWorkFile": {
				// "Open <encrypted url> <type>\r\nTitle <title>": the box plays the stream under its title
				String[] words = body.split("\r\n")[0].split(" ");
				open(body.substring(body.indexOf("\r\nTitle ") + 8), words[2]);
				return null;
			}
			case "Savefile": {
				// "Save <encoded path> <mime type>": the box copies the file into its Upload folder
				String path = body.split(" ")[1];
				String url = "http://" + client.getInetAddress().getHostAddress() + ":" + webPort + path;
				String fileName = new java.io.File(URLDecoder.decode(path, StandardCharsets.UTF_8)).getName();
				copies.put(fileName, "0\r\nC");
				thread(() -> save(fileName, url));
				return null;
			}
			case "getCopyProgress":
				return "getCopyProgress\r\n" + body + "\r\n" + copies.getOrDefault(body, "0\r\nE") + "\r\n";
			case "STARTAPPEVNET":
				launched.add(body);
				return null;
			case "UNINSTALLAPPEVNET":
				apps.removeIf(app -> app[1].equals(body));
				return null;
			case "NetworkInfo":
				// the network other phones join to reach the box; its own access point is open
				return "{\"ssid\":\"BelneNex-" + name + "\",\"password\":\"\",\"ipAddress\":\""
						+ client.getLocalAddress().getHostAddress() + "\",\"isAp\":false}";
			case "Moderator":
				moderate(body.split(" ")[0], body.split(" ")[1]);
				return null;
			case "serverinfo":
				if (body.startsWith("name ")) {
					// renamed from the phone
					name = body.substring(5);
					return null;
				}
				return "name:" + name + " version:24 width:1280 height:720";
			case "TVMirrorStart":
			case "TVMirrorStartV2":
				streaming = true;
				return null;
			case "TVMirrorStop":
				streaming = false;
				for (Socket viewer : viewers) {
					close(viewer);
				}
				return null;
			case "KEYEVENT":
				key(Integer.parseInt(body.trim()));
				return null;
			case "MediaControl":
				return mediaControl(body.trim().split(" "));
			case "ImageControl":
				return imageControl(body.trim());
			default:
				return null;
		}
	}

	private static byte[] text(String reply) {
		return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The apps as GETAPPINFOSEVNET answers: a little-endian total length, then for each app its
	 * label, package, class, type (0 a user app, 1 a system app) and icon, each after its length.
	 */
	private byte[] appList() {
		ByteArrayOutputStream list = new ByteArrayOutputStream();
		for (String[] app : apps) {
			for (int i = 0; i < 3; i++) {
				byte[] field = app[i].getBytes(StandardCharsets.UTF_8);
				writeIntLE(list, field.length);
				list.write(field, 0, field.length);
			}
			writeIntLE(list, 4);
			writeIntLE(list, Integer.parseInt(app[3]));
			writeIntLE(list, 0);
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		writeIntLE(reply, list.size() + 4);
		reply.write(list.toByteArray(), 0, list.size());
		return reply.toByteArray();
	}

	private static void writeIntLE(ByteArrayOutputStream out, int value) {
		for (int i = 0; i < 4; i++) {
			out.write(value >> (8 * i));
		}
	}

	/**
	 * Answers getScreenCap with one frame of the box's screen: a JPEG drawn here, in packets of a
	 * 44-byte big-endian header (1, stream type, frame id, total length, index, last index,
	 * timestamp, payload length, direction) and at most 1400 bytes of it.
	 */
	private void sendScreen(DatagramPacket request) throws IOException {
		byte[] frame = drawScreen(320, 180);
		int last = (frame.length - 1) / 1400;
		long id = ++frames;
		for (int index = 0; index <= last; index++) {
			int length = Math.min(1400, frame.length - index * 1400);
			ByteBuffer packet = ByteBuffer.allocate(44 + length);
			packet.putInt(1).putInt(1).putLong(id).putInt(frame.length).putInt(index).putInt(last)
					.putLong(System.currentTimeMillis()).putInt(length).putInt(0).put(frame, index * 1400, length);
			discovery.send(new DatagramPacket(packet.array(), packet.capacity(), request.getSocketAddress()));
		}
	}

	/** The box's screen as a JPEG: its name and what it shows. */
	private byte[] drawScreen(int width, int height) throws IOException {
		BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(new Color(0x20, 0x40, 0x80));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.drawString(name + ": " + (showing == null ? "home" : new java.io.File(showing).getName()), 10, height / 2);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(screen, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	private synchronized void open(String path, String mimeType) {
		showing = path;
		if (mimeType.startsWith("audio/") || mimeType.startsWith("video/") || mimeType.startsWith("radio/")) {
			state = 1;
			position = 0;
			playingSince = System.currentTimeMillis();
		}
	}

	/** The playing position: it advances while playing, up to the end, where playing stops. */
	private synchronized int position() {
		if (state == 1) {
			long now = System.currentTimeMillis();
			position = (int) Math.min(mediaDuration, position + now - playingSince);
			playingSince = now;
			if (position == mediaDuration) {
				state = 0;
			}
		}
		return position;
	}

	private synchronized void key(int keyCode) {
		if (keyCode == 24 || keyCode == 25) {
			volume = Math.max(0, Math.min(MAX_VOLUME, volume + (keyCode == 24 ? 1 : -1)));
		}
	}

	private synchronized String mediaControl(String[] words) {
		int now = position();
		switch (words[0]) {
			case "play":
				state = showing == null ? 0 : 1;
				playingSince = System.currentTimeMillis();
				return null;
			case "pause":
				state = state == 1 ? 2 : state;
				return null;
			case "finish":
				state = 0;
				position = 0;
				return null;
			case "seekTo":
				position = Math.max(0, Math.min(mediaDuration, Integer.parseInt(words[1])));
				return null;
			case "setVolume":
				volume = Math.max(0, Math.min(MAX_VOLUME, Integer.parseInt(words[1])));
				return null;
			case "setVolumeOn":
				// the phone that shows the box's screen plays its sound, or stops
				return null;
			case "getCurrentPos":
				return String.valueOf(now);
			case "getDuration":
				return String.valueOf(mediaDuration);
			case "getVolume":
				return volume + "/" + MAX_VOLUME;
			default:
				// getCurrentPosition, getMediaDuration, getCurrentVolume and getPlayingInfo
				return "CurrentPosition:" + now + " MediaDuration:" + mediaDuration + " CurrentVolume:" + volume + "/"
						+ MAX_VOLUME + " State:" + state;
		}
	}

	/** imagecurrentpos names the photo shown, with "$" while a slideshow runs and "@" (slideshows offered) else. */
	private synchronized String imageControl(String command) {
		if (command.equals("play")) {
			slideshow = true;
		} else if (command.equals("finish")) {
			slideshow = false;
			showing = null;
		} else if (command.equals("imagecurrentpos")) {
			return (showing == null ? "" : showing) + (slideshow ? "$" : "@");
		}
		return null;
	}

	/** Copies a file of the phone, keeping "percent\r\nstatus" for getCopyProgress: C copying, T done, E error, SD no space. */
	private void save(String fileName, String url) {
		try {
			URLConnection connection = new URL(url).openConnection();
			long length = connection.getContentLengthLong();
			ByteArrayOutputStream copy = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					copy.write(buffer, 0, n);
					if (copy.size() > freeSpace) {
						copies.put(fileName, "0\r\nSD");
						return;
					}
					copies.put(fileName, (length > 0 ? copy.size() * 100 / length : 0) + "\r\nC");
				}
			}
			saved.put(fileName, copy.toByteArray());
			copies.put(fileName, "100\r\nT");
		} catch (IOException e) {
			copies.put(fileName, "0\r\nE");
		}
	}

	private void fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			byte[] bytes = in.readAllBytes();
			fetched.put(url, bytes);
			System.out.println("box fetched " + bytes.length + " bytes from " + url);
		} catch (IOException e) {
			System.out.println("box could not fetch " + url + ": " + e);
		}
	}

	private static void thread(Runnable task) {
		Thread thread = new Thread(task, "tvbox");
		thread.setDaemon(true);
		thread.start();
	}

	private static void close(java.io.Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
