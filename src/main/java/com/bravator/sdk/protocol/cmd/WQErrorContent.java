package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.ByteBuffer;

/* error: [code]; 33: the frame's session is unknown to the server. */
public final class WQErrorContent extends ProtocolAction {
	private int errorCode;

	public WQErrorContent() {
	}

	public WQErrorContent(int errorCode) {
		this.errorCode = errorCode;
	}

	public final int getErrorCode() {
		return this.errorCode;
	}

	public final ContentType getType() {
		return ContentType.enum_ERROR;
	}

	public final byte[] toBytes() {
		return ByteBuffer.allocate(4).putInt(this.errorCode).array();
	}

	final void parse(ByteBuffer body) {
		this.errorCode = body.getInt();
	}

	public final ProtocolAction doAction(BaseProtocol protocol) {
		return protocol.handleError(this);
	}
}
