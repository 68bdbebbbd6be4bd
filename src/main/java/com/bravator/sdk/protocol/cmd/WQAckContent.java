package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.ByteBuffer;

/* ack: [acked content type][session length][session][acked content's bytes]. */
public final class WQAckContent extends ProtocolAction {
	private WQTransferData.Session session = new WQTransferData.Session();
	private byte ackedType;
	private byte[] ackedData = BaseProtocol.EMPTY_BYTES;

	public WQAckContent() {
	}

	public WQAckContent(String sessionId, ProtocolAction acked) {
		this.session.id = sessionId;
		this.ackedType = acked.getType().getCode();
		this.ackedData = acked.toBytes();
	}

	public final WQTransferData.Session getSession() {
		return this.session;
	}

	public final byte getAckedType() {
		return this.ackedType;
	}

	public final byte[] getAckedData() {
		return this.ackedData;
	}

	public final ContentType getType() {
		return ContentType.enum_ACK;
	}

	public final byte[] toBytes() {
		byte[] id = this.session.id.getBytes();
		return ByteBuffer.allocate(2 + id.length + this.ackedData.length).put(this.ackedType)
				.put((byte) id.length).put(id).put(this.ackedData).array();
	}

	final void parse(ByteBuffer body) {
		this.ackedType = body.get();
		byte[] id = new byte[body.get()];
		body.get(id);
		this.session.id = new String(id);
		this.ackedData = rest(body);
	}

	public final ProtocolAction doAction(BaseProtocol protocol) {
		return protocol.handleAck(this);
	}
}
