package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.ErrorLogger;
import com.bravator.sdk.protocol.cmd.MessageType;
import com.bravator.sdk.protocol.cmd.WQTransferData;
import com.bravator.sdk.protocol.transport.Transport;
import com.bravator.sdk.protocol.transport.UdpTransport;

import java.io.IOException;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/* The protocol's transport thread: sends the frames the protocol hands its Handler and feeds the replies
 * to processBytes, sending back what that returns, until it returns nothing (the protocol then is idle; the
 * idle flag itself is not read here: RequestHandler clears it for its next request while a reply is still
 * being handled). One frame is one datagram
 * (UdpTransport): Transport.receive gives no length, so only datagrams keep frames apart. A reply that
 * does not come within the timeout goes to handleTimeout; after RETRIES of them, to advanceState.
 * The server: host, port and timeout (ms) below, or the system properties bravator.host/.port/.timeout. */
public final class TransportThread extends HandlerThread implements Handler.Callback {
	public static String host = "proto.adserver.example";
	public static int port = 7620;
	public static int timeout = 10000;
	private static final int RETRIES = 3;
	private BaseProtocol protocol;
	private Transport transport;
	private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();

	public TransportThread(BaseProtocol protocol) {
		super("TransportThread");
		this.protocol = protocol;
	}

	@Override
	public final void start() {
		super.start();
		this.protocol.setHandler(new Handler(getLooper(), this));
	}

	@Override
	public final boolean handleMessage(Message m) {
		if (m.what == MessageType.enum_SEND_ASYNC.getValue()) {
			this.replies.clear();
		}
		if (m.what != MessageType.enum_RECV.getValue()) {
			send((byte[]) m.obj);
		}
		if (m.what != MessageType.enum_SEND_NO_RECV.getValue()) {
			receive();
		}
		return true;
	}

	private void receive() {
		int misses = 0;
		try {
			do {
				byte[] answer;
				byte[] reply = this.replies.poll(Integer.getInteger("bravator.timeout", timeout),
						TimeUnit.MILLISECONDS);
				if (reply != null) {
					misses = 0;
					answer = this.protocol.processBytes(reply);
				} else if (++misses > RETRIES) {
					this.protocol.advanceState();
					return;
				} else {
					WQTransferData data = new WQTransferData();
					data.copyFrom(this.protocol.transferData);
					data.setContent(this.protocol.handleTimeout());
					answer = data.toBytes();
				}
				if (answer == null) {
					return;
				}
				send(answer);
			} while (true);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	private void send(byte[] bytes) {
		try {
			this.transport = UdpTransport.getInstance(
					InetAddress.getByName(System.getProperty("bravator.host", host)),
					Integer.getInteger("bravator.port", port));
			if (this.receiver == null) {
				this.receiver = new Receiver();
				this.receiver.start();
			}
			this.transport.send(bytes);
		} catch (IOException e) {
			ErrorLogger.logError(e);
		}
	}

	private volatile Receiver receiver;

	// queues every datagram that comes in
	private final class Receiver extends Thread {
		Receiver() {
			setDaemon(true);
		}

		@Override
		public final void run() {
			try {
				while (true) {
					byte[] buffer = new byte[65535];
					transport.receive(buffer);
					replies.add(buffer);
				}
			} catch (IOException e) {
				ErrorLogger.logError(e);
				receiver = null; // the next send starts another
			}
		}
	}
}
