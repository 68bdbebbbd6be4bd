package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.ByteBuffer;

/* send: [chunk index, from 1][chunk bytes]. */
public final class WQSendContent extends ProtocolAction {
	private int index;
	private byte[] data = BaseProtocol.EMPTY_BYTES;

	public WQSendContent() {
	}

	public WQSendContent(int index, byte[] data) {
		this.index = index;
		this.data = data;
	}

	public final int getIndex() {
		return this.index;
	}

	public final boolean hasData() {
		return this.data.length > 0;
	}

	public final byte[] getData() {
		return this.data;
	}

	public final ContentType getType() {
		return ContentType.enum_SEND;
	}

	public final byte[] toBytes() {
		return ByteBuffer.allocate(4 + this.data.length).putInt(this.index).put(this.data).array();
	}

	final void parse(ByteBuffer body) {
		this.index = body.getInt();
		this.data = rest(body);
	}

	public final ProtocolAction doAction(BaseProtocol protocol) {
		return protocol.handleSend(this);
	}
}
