package com.bravator.sdk.protocol.cmd;

import com.bravator.sdk.protocol.BaseProtocol;

import java.nio.ByteBuffer;

/* The content of one frame; doAction hands a received content to the protocol's handler for it and
 * returns what is to be sent back (null: nothing). */
public abstract class ProtocolAction {

	public abstract ContentType getType();

	public abstract byte[] toBytes();

	abstract void parse(ByteBuffer body);

	public ProtocolAction doAction(BaseProtocol protocol) {
		return protocol.handleDefault();
	}

	static byte[] rest(ByteBuffer body) {
		byte[] data = new byte[body.remaining()];
		body.get(data);
		return data;
	}
}
