/* Stand-in for the protocol ad server that com.bravator.sdk (AdSdk/AdProtocol) talks to. UDP on 127.0.0.1,
 * a free port, one frame (WQTransferData) per datagram; answers computed from a data folder
 * (stubs/data/protocol): settings/<path> for the app-setting command; ads/*.xml, the ad configs in name order
 * (GET_AD: the first, GET_NEXT_AD and GET_OFFLINE_AD: the next in turn) whose images/<FileName> goes out
 * in CHUNK-byte SEND chunks from index 1 on RDRCV, then EOF; pages/<PagePackageID> on GET_CONTENT. Hello gets
 * an ack with a new session, user actions and offline counts an ack, a frame of an unknown session error 33.
 * An HTTP server on 127.0.0.1 serves pages/<path> to the JVM's proxy requests (point() sets http.proxyHost).
 * log holds what it received. */
package com.bravator.stub;

import com.bravator.sdk.protocol.cmd.CommandType;
import com.bravator.sdk.protocol.cmd.ErrorLogger;
import com.bravator.sdk.protocol.cmd.ProtocolAction;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQHelloContent;
import com.bravator.sdk.protocol.cmd.WQRDRCVContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProtocolAdServer extends Thread {
	static final int CHUNK = 200;
	public final DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	public final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
	public final Map<String, byte[]> sessions = new ConcurrentHashMap<>(); // session id -> file in transfer
	public final List<String> log = new CopyOnWriteArrayList<>();
	private final File dir;
	private final File[] ads;
	private int next;

	public ProtocolAdServer(File dir) throws IOException {
		this.dir = dir;
		ads = new File(dir, "ads").listFiles();
		Arrays.sort(ads);
		http.createContext("/", x -> {
			byte[] page = read("pages" + x.getRequestURI().getPath());
			log.add("HTTP " + x.getRequestURI());
			x.sendResponseHeaders(page.length > 0 ? 200 : 404, page.length > 0 ? page.length : -1);
			x.getResponseBody().write(page);
			x.close();
		});
		http.start();
		setDaemon(true);
		start();
	}

	/** Points the SDK (this JVM) at this server. */
	public void point() {
		System.setProperty("bravator.host", "127.0.0.1");
		System.setProperty("bravator.port", "" + socket.getLocalPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
	}

	public byte[] read(String name) {
		try {
			return Files.readAllBytes(new File(dir, name).toPath());
		} catch (IOException e) {
			return new byte[0];
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65535];
		while (true) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				WQTransferData frame = new WQTransferData(Arrays.copyOf(buffer, p.getLength()));
				ProtocolAction reply = answer(frame);
				frame.setContent(reply);
				byte[] out = frame.toBytes();
				socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (Exception e) {
				if (socket.isClosed()) {
					return;
				}
			}
		}
	}

	// the reply to a frame; the frame's session is set to a new one on hello
	private synchronized ProtocolAction answer(WQTransferData frame) {
		ProtocolAction c = frame.getContent();
		String session = frame.getSessionId();
		if (c instanceof WQHelloContent) {
			session = "S" + System.nanoTime();
			sessions.put(session, new byte[0]);
			frame.setSessionId(session);
			log.add("HELLO " + ((WQHelloContent) c).getAppKey());
			return new WQAckContent(session, c);
		}
		if (!sessions.containsKey(session)) {
			log.add("ERROR 33 " + session);
			return new WQErrorContent(33);
		}
		if (c instanceof WQRDRCVContent) {
			log.add("RDRCV " + ((WQRDRCVContent) c).getCount());
			return chunk(session, ((WQRDRCVContent) c).getCount());
		}
		WQCommandContent command = (WQCommandContent) c;
		CommandType type = command.getCommand();
		String text = command.getText();
		log.add(type + " " + text);
		WQCommandContent answer = new WQCommandContent();
		answer.setCommand(type);
		switch (type) {
		case enum_CMD_CLIENT_APP_SETTING:
			answer.setData(read("settings/" + text));
			return answer;
		case enum_CMD_GET_CONTENT:
			sessions.put(session, read("pages/" + ErrorLogger.extractValue(text, "ResourceID")));
			return chunk(session, 1);
		case enum_CMD_USER_ACTION:
		case enum_CMD_OFFLINE_AD_COUNT:
			return new WQAckContent(session, command);
		default:
			String config = new String(read("ads/" + ads[type == CommandType.enum_CMD_GET_AD ? 0 : next++ % ads.length].getName()));
			byte[] image = read("images/" + ErrorLogger.extractValue(config, "FileName"));
			sessions.put(session, image);
			answer.setSize(image.length);
			answer.setData(URLEncoder.encode(config, StandardCharsets.UTF_8).getBytes());
			return answer;
		}
	}

	// chunk index (from 1) of the session's file, or EOF past its end
	private ProtocolAction chunk(String session, int index) {
		byte[] file = sessions.get(session);
		int from = (index - 1) * CHUNK;
		if (from >= file.length) {
			return new WQEofContent(index);
		}
		return new WQSendContent(index, Arrays.copyOfRange(file, from, Math.min(file.length, from + CHUNK)));
	}
}
