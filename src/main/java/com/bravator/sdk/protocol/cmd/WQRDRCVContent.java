package com.bravator.sdk.protocol.cmd;

import java.nio.ByteBuffer;

/* ready to receive: [index of the chunk wanted next, from 1]. */
public final class WQRDRCVContent extends ProtocolAction {
	private int count;

	public final void setCount(int count) {
		this.count = count;
	}

	public final int getCount() {
		return this.count;
	}

	public final ContentType getType() {
		return ContentType.enum_RDRCV;
	}

	public final byte[] toBytes() {
		return ByteBuffer.allocate(4).putInt(this.count).array();
	}

	final void parse(ByteBuffer body) {
		this.count = body.getInt();
	}
}
