package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;
import com.bravator.sdk.protocol.ad.AdData;

import java.nio.ByteBuffer;

/* eof: [index asked for past the last chunk]; it ends the transfer when the receiver holds every chunk before it. */
public final class WQEofContent extends ProtocolAction {
	private int index;

	public WQEofContent() {
	}

	public WQEofContent(int index) {
		this.index = index;
	}

	public final boolean matches(AdData ad) {
		return ad.getChunkCount() == this.index;
	}

	public final ContentType getType() {
		return ContentType.enum_EOF;
	}

	public final byte[] toBytes() {
		return ByteBuffer.allocate(4).putInt(this.index).array();
	}

	final void parse(ByteBuffer body) {
		this.index = body.getInt();
	}

	public final ProtocolAction doAction(BaseProtocol protocol) {
		return protocol.handleEof(this);
	}
}
