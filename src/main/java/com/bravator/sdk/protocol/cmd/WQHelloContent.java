package com.bravator.sdk.protocol.cmd;

import java.nio.ByteBuffer;

/* hello: [major][minor][app key]; answered by an ack carrying a new session. */
public final class WQHelloContent extends ProtocolAction {
	private byte major;
	private byte minor;
	private String appKey = "";

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final String getAppKey() {
		return this.appKey;
	}

	public final void setVersion(int major, int minor) {
		this.major = (byte) major;
		this.minor = (byte) minor;
	}

	public final ContentType getType() {
		return ContentType.enum_HELLO;
	}

	public final byte[] toBytes() {
		byte[] key = this.appKey.getBytes();
		return ByteBuffer.allocate(2 + key.length).put(this.major).put(this.minor).put(key).array();
	}

	final void parse(ByteBuffer body) {
		this.major = body.get();
		this.minor = body.get();
		this.appKey = new String(rest(body));
	}
}
