/*
 * Transport-facing base that keeps the shared WQTransferData session. It turns outgoing actions
 * into byte messages for the transport handler, and turns received bytes into reply bytes by
 * letting the decoded content act on the subclass's handle* methods. idleFlag, retryCount and
 * timer track whether a reply is awaited, and reset and resetSession mark an exchange as finished.
 * The transport thread starts before the fields are set, and sendToHandler drops messages until
 * setHandler supplies a handler.
 */
package com.bravator.sdk.protocol;

import android.os.Handler;
import android.os.Message;

import com.bravator.sdk.protocol.cmd.ContentType;
import com.bravator.sdk.protocol.cmd.MessageType;
import com.bravator.sdk.protocol.cmd.ProtocolAction;
import com.bravator.sdk.protocol.cmd.WQAckContent;
import com.bravator.sdk.protocol.cmd.WQCommandContent;
import com.bravator.sdk.protocol.cmd.WQEofContent;
import com.bravator.sdk.protocol.cmd.WQErrorContent;
import com.bravator.sdk.protocol.cmd.WQSendContent;
import com.bravator.sdk.protocol.cmd.WQTransferData;

import java.io.IOException;
import java.util.Timer;

public abstract class BaseProtocol {
	public static byte[] EMPTY_BYTES = new byte[0];
	public Boolean busyFlag = new Boolean(false);
	public int retryCount;
	/**
	 * True when no reply is awaited; setNotIdle clears it before any send that expects a response.
	 */
	private Boolean idleFlag;
	public WQTransferData transferData;
	private Handler handler;
	public int pendingCommand;
	public Timer timer;
	public boolean ready;

	public BaseProtocol() throws IOException {
		(new TransportThread(this)).start();
		retryCount = 0;
		idleFlag = new Boolean(false);
		this.transferData = new WQTransferData();
		this.pendingCommand = -1;
		this.timer = null;
		this.ready = false;
	}

	public abstract ProtocolAction handleAck(WQAckContent ack);

	public abstract ProtocolAction handleAdCommand(
			WQCommandContent command);

	public abstract ProtocolAction handleEof(WQEofContent eof);

	public abstract ProtocolAction handleError(WQErrorContent error);

	public abstract ProtocolAction handleSend(WQSendContent send);

	public abstract ProtocolAction handleSettingCommand(
			WQCommandContent command);

	public abstract ProtocolAction handleTimeout();

	public abstract ProtocolAction handleDefault();

	public abstract void advanceState();

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected final void sendAction(ProtocolAction action) {
		sendToHandler(action, MessageType.enum_SEND_ASYNC.getValue());
	}

	public final boolean isIdle() {
		return this.idleFlag;
	}

	/**
	 * Frames that fail verification against the current session clear ready and produce no reply.
	 * Error code 33 clears the session id before the content runs. Otherwise the content's
	 * doAction runs against this protocol, and a non-null action is put into the received frame
	 * and returned as the bytes to send back.
	 */
	public final byte[] processBytes(byte[] receivedBytes) {
		byte[] responseBytes = null;
		ProtocolAction action = null;
		WQTransferData validData = new WQTransferData(receivedBytes);
		if (this.transferData.verify(validData)) {
			if (validData.getContentType() == ContentType.enum_ERROR.getValue()) {
				WQErrorContent errorContent = (WQErrorContent) validData.getContent();
				int errorCode = errorContent.getErrorCode();
				if (errorCode == 33) {
					resetTransferData();
				}
			}
			action = validData.getContent().doAction(this);
			boolean hasAction = action != null;
			if (hasAction) {
				// The reply reuses the received frame and replaces only its content.
				validData.setContent(action);
				responseBytes = validData.toBytes();
			}

		} else {
			this.ready = false;
		}
		return responseBytes;
	}

	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	protected final void sendNoReceive(ProtocolAction action) {
		sendToHandler(action, MessageType.enum_SEND_NO_RECV.getValue());
	}

	public final void setNotIdle() {
		synchronized (this.idleFlag) {
			this.idleFlag = false;
		}
	}

	/**
	 * Posts a RECV message with no payload, with nothing framed to send.
	 */
	public final void sendReceiveSignal() {
		Message msg = handler.obtainMessage();
		msg.obj = null;
		msg.what = MessageType.enum_RECV.getValue();
		handler.sendMessage(msg);
	}

	/**
	 * Overridable hook; an empty session id makes AdProtocol.ensureStarted throw until a new
	 * handshake succeeds.
	 */
	protected void resetTransferData() {
		this.transferData.setSessionId("");
	}

	/**
	 * Builds a new frame from a copy of the current session data plus the action, and serialises
	 * it now.
	 */
	private void sendToHandler(ProtocolAction action, int messageType) {
		if (handler != null) {
			WQTransferData transferData = new WQTransferData();
			transferData.copyFrom(this.transferData);
			transferData.setContent(action);
			Message msg = handler.obtainMessage();
			msg.obj = transferData.toBytes();
			msg.what = messageType;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Ends the current exchange and also clears ready.
	 */
	public final void reset() {
		resetSession();
		this.ready = false;
	}

	/**
	 * Marks the protocol idle, clears the retry count and cancels any pending timer.
	 */
	public final void resetSession() {
		synchronized (this.idleFlag) {
			this.retryCount = 0;
			this.idleFlag = true;
			cancelTimer();
		}
	}
}
